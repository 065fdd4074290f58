// Stand-in for Google Play services maps: the map-ready callback.
package com.google.android.gms.maps;

/**
 * Stand-in for Google Play services maps: called once the map of a SupportMapFragment exists.
 */
public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
