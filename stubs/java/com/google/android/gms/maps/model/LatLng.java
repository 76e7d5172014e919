/*
 * Stand-in for Google Maps' LatLng (com.google.android.gms.maps.model), which no registry serves.
 * Plain stand-in: does no real work, it only carries the point the app's map code passes around.
 */
package com.google.android.gms.maps.model;

public final class LatLng {

    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public String toString() {
        return "lat/lng: (" + latitude + "," + longitude + ")";
    }
}
