/*
 * Stand-in for Google Maps' CameraUpdateFactory (com.google.android.gms.maps), which no registry serves.
 * Plain stand-in: does no real work.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newCameraPosition(CameraPosition position) {
        return new CameraUpdate(position);
    }
}
