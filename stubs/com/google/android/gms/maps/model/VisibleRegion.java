// Stand-in for Google Play services maps: the region the camera shows.
package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Play services maps: the part of the map the camera shows, as a bounds.
 */
public final class VisibleRegion {

    public final LatLngBounds latLngBounds;

    public VisibleRegion(LatLngBounds latLngBounds) {
        this.latLngBounds = latLngBounds;
    }
}
