// Stand-in for Google Play services maps: UI switches, kept and ignored.
package com.google.android.gms.maps;

/**
 * Stand-in for Google Play services maps: the map's UI switches, kept and otherwise ignored.
 */
public final class UiSettings {

    private boolean zoomControlsEnabled;

    UiSettings() {
    }

    public void setZoomControlsEnabled(boolean enabled) {
        this.zoomControlsEnabled = enabled;
    }
}
