// Stand-in for Google Play services maps: a marker image, kept as given.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/**
 * Stand-in for Google Play services maps: a marker image, kept as whatever it was made from
 * (a bitmap, a resource id or an asset name). Nothing is drawn.
 */
public final class BitmapDescriptor {

    final Bitmap bitmap;
    final int resourceId;
    final String assetName;

    BitmapDescriptor(Bitmap bitmap, int resourceId, String assetName) {
        this.bitmap = bitmap;
        this.resourceId = resourceId;
        this.assetName = assetName;
    }

    @Override
    public String toString() {
        if (bitmap != null) return "BitmapDescriptor{bitmap " + bitmap.getWidth() + "x" + bitmap.getHeight() + "}";
        if (assetName != null) return "BitmapDescriptor{asset " + assetName + "}";
        return "BitmapDescriptor{resource " + resourceId + "}";
    }
}
