/*
 * Stand-in for Google Maps' CameraUpdate (com.google.android.gms.maps), which no registry serves.
 * Plain stand-in: does no real work, it only carries the camera position to GoogleMap.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {

    final CameraPosition position;

    CameraUpdate(CameraPosition position) {
        this.position = position;
    }
}
