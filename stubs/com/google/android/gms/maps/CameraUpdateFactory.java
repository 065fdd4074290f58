// Stand-in for Google Play services maps: makes the camera changes the app uses.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Stand-in for Google Play services maps: builds the camera changes the app uses.
 */
public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(map -> {
            CameraPosition current = map.getCameraPosition();
            return new CameraPosition(latLng, GoogleMap.clampZoom(zoom), current.tilt, current.bearing);
        });
    }

    /**
     * Centres the bounds in the map's padded area and takes the largest zoom at which they fit
     * with {@code padding} pixels on every side.
     */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return new CameraUpdate(map -> {
            double west = WebMercator.x(bounds.southwest.longitude);
            double east = WebMercator.x(bounds.northeast.longitude);
            if (east < west) east += WebMercator.TILE;
            double north = WebMercator.y(bounds.northeast.latitude);
            double south = WebMercator.y(bounds.southwest.latitude);

            float density = map.density();
            double availableWidth = (map.width() - map.paddingLeft() - map.paddingRight() - 2.0 * padding) / density;
            double availableHeight = (map.height() - map.paddingTop() - map.paddingBottom() - 2.0 * padding) / density;
            double zoom = GoogleMap.MAX_ZOOM;
            if (availableWidth <= 0 || availableHeight <= 0) {
                zoom = GoogleMap.MIN_ZOOM;
            } else {
                if (east - west > 0) zoom = Math.min(zoom, log2(availableWidth / (east - west)));
                if (south - north > 0) zoom = Math.min(zoom, log2(availableHeight / (south - north)));
            }
            LatLng centre = new LatLng(WebMercator.latitude((north + south) / 2),
                    WebMercator.longitude((west + east) / 2));
            CameraPosition current = map.getCameraPosition();
            return new CameraPosition(centre, GoogleMap.clampZoom((float) zoom), current.tilt, current.bearing);
        });
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2);
    }
}
