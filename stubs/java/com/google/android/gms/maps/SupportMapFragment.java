/*
 * Stand-in for Google Maps' SupportMapFragment (com.google.android.gms.maps), which no registry serves.
 * Plain stand-in: does no real work; its view is an empty FrameLayout and getMap() gives a GoogleMap
 * stand-in that keeps markers and camera but draws nothing.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SupportMapFragment extends Fragment {

    private final GoogleMap map = new GoogleMap();

    public SupportMapFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(getActivity());
    }

    public GoogleMap getMap() {
        return map;
    }
}
