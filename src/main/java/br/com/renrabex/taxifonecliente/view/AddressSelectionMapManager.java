/*
 * Abstract map control for the origin screen. create returns the native implementation, and every
 * map action below, from lifecycle hooks to showing taxis, is left to subclasses.
 */
package br.com.renrabex.taxifonecliente.view;

import android.app.Activity;

import com.google.android.gms.maps.model.LatLng;

/**
 * The map of MapFragment, where the passenger picks the origin.
 */
public abstract class AddressSelectionMapManager {

    protected MapFragment mapFragment;
    protected Activity activity;

    protected AddressSelectionMapManager(MapFragment mapFragment) {
        this.mapFragment = mapFragment;
        // Read once here. If the fragment is not yet attached, getActivity() gives null and the
        // field stays null.
        this.activity = mapFragment.getActivity();
    }

    /**
     * Only the native map exists, whatever the config's map type.
     */
    public static AddressSelectionMapManager create(MapFragment mapFragment, String mapType) {
        return new NativeAddressSelectionMapManager(mapFragment);
    }

    public abstract void onStart();

    public abstract void onCreateView();

    public abstract void showOrigin(LatLng latLng);

    public abstract void showOrigin(LatLng latLng, boolean isResetZoom);

    /**
     * The shorter showOrigin overloads leave out some flags; the values used for them are set by
     * the subclass.
     */
    public abstract void showOrigin(LatLng latLng, boolean isResetZoom, boolean isSkipNotifyCenterChange);

    public abstract void showOriginAndDestination(LatLng origin, LatLng destination);

    public abstract void zoomIn();

    public abstract void zoomOut();

    public abstract int getZoom();

    public abstract boolean isMapLoaded();

    public abstract void getDataForRadarAndExecute();

    public abstract void showTaxis(String drivers);
}
