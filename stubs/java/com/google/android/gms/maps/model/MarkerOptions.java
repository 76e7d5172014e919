/*
 * Stand-in for Google Maps' MarkerOptions (com.google.android.gms.maps.model), which no registry serves.
 * Plain stand-in: does no real work, it only keeps the position and title the app gives a marker.
 */
package com.google.android.gms.maps.model;

public final class MarkerOptions {

    LatLng position;
    String title;

    public MarkerOptions() {
    }

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }
}
