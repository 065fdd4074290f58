/*
 * Declares the map operations the ride status screen calls: lifecycle hooks, clearing the map,
 * moving the camera, and showing or hiding the passenger, taxi and destination markers. Subclasses
 * implement them and reach the owning screen through the field the constructor sets.
 */
package br.com.renrabex.taxifonecliente.view;

import com.google.android.gms.maps.model.LatLng;

/**
 * The map of the ride status screen: passenger, taxi and destination markers.
 */
public abstract class CallStatusMapManager {

    /**
     * Assigned by the constructor; subclasses use it to reach the screen whose map they draw.
     */
    protected CallStatusFragment callStatusFragment;

    protected CallStatusMapManager(CallStatusFragment callStatusFragment) {
        this.callStatusFragment = callStatusFragment;
    }

    public abstract void onStart();

    public abstract void onCreateView();

    public abstract void clearMap();

    public abstract void goToLocation(LatLng latLng, int zoom);

    public abstract void showPassenger(LatLng origin);

    public abstract void hidePassenger();

    public abstract void showTaxi(LatLng taxiLatLng, String heading);

    public abstract void hideTaxi();

    public abstract void showDestination(LatLng destination);

    public abstract void fitContent();
}
