// Stand-in for Google Play services maps: the visible region computed from the camera.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.VisibleRegion;

/**
 * Stand-in for Google Play services maps: the region the camera showed when it was asked for,
 * computed from camera, padding and map size (Web Mercator, bearing and tilt ignored).
 */
public final class Projection {

    private final VisibleRegion visibleRegion;

    Projection(VisibleRegion visibleRegion) {
        this.visibleRegion = visibleRegion;
    }

    public VisibleRegion getVisibleRegion() {
        return visibleRegion;
    }
}
