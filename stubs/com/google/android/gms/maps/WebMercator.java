// Part of the Google Play services maps stand-in: Web Mercator arithmetic.
package com.google.android.gms.maps;

/**
 * Part of the Google Play services maps stand-in: Web Mercator world coordinates, where the whole
 * world is TILE units wide at zoom 0 and every zoom level doubles it (one unit = one dp).
 */
final class WebMercator {

    static final double TILE = 256.0;

    private WebMercator() {
    }

    static double x(double longitude) {
        return (longitude + 180.0) / 360.0 * TILE;
    }

    static double y(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        sin = Math.max(-0.9999, Math.min(0.9999, sin));
        return TILE * (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI));
    }

    static double longitude(double x) {
        return x / TILE * 360.0 - 180.0;
    }

    static double latitude(double y) {
        double mercator = Math.PI * (1 - 2 * y / TILE);
        return Math.toDegrees(Math.atan(Math.sinh(mercator)));
    }
}
