/*
 * Stand-in for Google Maps' Marker (com.google.android.gms.maps.model), which no registry serves.
 * Plain stand-in: does no real work (nothing is drawn); a marker keeps its position and title and
 * leaves its map's list of markers on remove().
 */
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {

    private final List<Marker> owner;
    private final LatLng position;
    private final String title;

    /** Made by GoogleMap.addMarker; owner is the map's list of markers. */
    public Marker(List<Marker> owner, MarkerOptions options) {
        this.owner = owner;
        this.position = options.position;
        this.title = options.title;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public void remove() {
        owner.remove(this);
    }
}
