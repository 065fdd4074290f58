// Stand-in for Google Play services maps: a camera change applied by GoogleMap.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

/**
 * Stand-in for Google Play services maps: a camera change, worked out against the map's current
 * camera, padding and size when the map applies it.
 */
public final class CameraUpdate {

    interface Change {
        CameraPosition applyTo(GoogleMap map);
    }

    private final Change change;

    CameraUpdate(Change change) {
        this.change = change;
    }

    CameraPosition applyTo(GoogleMap map) {
        return change.applyTo(map);
    }
}
