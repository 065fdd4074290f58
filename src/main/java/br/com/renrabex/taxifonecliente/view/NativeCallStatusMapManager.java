/*
 * Shows passenger, taxi and destination markers on a Google map for an ongoing call. onCreateView
 * adds a SupportMapFragment once; onMapReady registers for onMapLoaded, which replays the queued
 * calls. Each show method creates its marker on the first call after loading and only moves it
 * afterwards. fitContent frames whichever markers currently exist. hidePassenger latches
 * isShowPassenger off, so later showPassenger calls create no passenger marker; showDestination
 * calls it, so a destination replaces the passenger pin for good.
 */
package br.com.renrabex.taxifonecliente.view;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.fragment.app.FragmentTransaction;

import br.com.adavlissoftware.commons.utils.PreferencesUtils;
import br.com.renrabex.taxifonecliente.R;
import br.com.renrabex.taxifonecliente.remote.model.ConfigResponse;
import br.com.renrabex.taxifonecliente.util.StringUtils;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Map for the call-status screen. It counts as loaded only after onMapLoaded, once rendering has
 * finished, not just after onMapReady. Earlier calls are kept in order and run once it has
 * loaded.
 */
public class NativeCallStatusMapManager extends CallStatusMapManager implements OnMapReadyCallback, GoogleMap.OnMapLoadedCallback {

    private static final String TAG = NativeCallStatusMapManager.class.getSimpleName();
    /**
     * Zoom used when the passenger marker is first shown and when fitContent has a single marker
     * to frame.
     */
    private static final int ZOOM_DEFAULT = 18;

    private GoogleMap map;
    private boolean isMapLoaded;
    private SupportMapFragment mapFragment;
    private Marker passengerMarker;
    private Marker taxiMarker;
    private Marker destinationMarker;
    private LatLng taxiLatLng;
    /**
     * Unlike a single slot, every call made before loading is kept and replayed in arrival order.
     */
    private final List<GoogleMap.OnMapLoadedCallback> onMapLoadedCallbacks = new ArrayList<>();
    /**
     * Once cleared it is never set back to true, which blocks new passenger markers for the rest
     * of this manager's life.
     */
    private boolean isShowPassenger = true;
    private ConfigResponse config;

    public NativeCallStatusMapManager(CallStatusFragment callStatusFragment) {
        super(callStatusFragment);
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onCreateView() {
        // The fragment is null only on the first call, so recreated views reuse the existing map.
        if (mapFragment == null) {
            config = PreferencesUtils.getObject("config", ConfigResponse.class);
            isMapLoaded = false;
            createMap();
        }
    }

    @Override
    public void clearMap() {
    }

    private void createMap() {
        mapFragment = SupportMapFragment.newInstance();
        FragmentTransaction supportTransaction = callStatusFragment.getChildFragmentManager().beginTransaction();
        supportTransaction.add(R.id.map_conteiner, mapFragment);
        supportTransaction.commit();
        // This object receives onMapReady.
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.map = googleMap;
        map.getUiSettings().setZoomControlsEnabled(false);
        // The loaded state is tied to onMapLoaded, registered here, rather than to this ready
        // callback.
        map.setOnMapLoadedCallback(this);
    }

    @Override
    public void onMapLoaded() {
        // The flag is set before the pending actions run, so they draw directly instead of
        // deferring themselves again.
        isMapLoaded = true;
        // Unregistered so the pending actions run at most once.
        map.setOnMapLoadedCallback(null);
        // Each queued lambda calls the public method again; with isMapLoaded now true, it draws
        // directly.
        for (GoogleMap.OnMapLoadedCallback callback : onMapLoadedCallbacks) {
            callback.onMapLoaded();
        }
        onMapLoadedCallbacks.clear();
    }

    @Override
    public void goToLocation(LatLng latLng, int zoom) {
        // A null position is dropped instead of queued.
        if (latLng == null) return;
        if (isMapLoaded) {
            CameraUpdate update = CameraUpdateFactory.newLatLngZoom(latLng, zoom);
            map.animateCamera(update);
        } else {
            onMapLoadedCallbacks.add(() -> goToLocation(latLng, zoom));
        }
    }

    @Override
    public void showPassenger(LatLng origin) {
        if (isMapLoaded) {
            // The first call adds the marker and zooms to it at 18, but only while the passenger
            // is not hidden. Later calls move the marker without moving the camera.
            if (passengerMarker == null) {
                if (isShowPassenger) {
                    passengerMarker = map.addMarker(new MarkerOptions()
                            .position(origin).icon(createPassengerBitmap()));
                    map.animateCamera(CameraUpdateFactory.newLatLngZoom(origin, ZOOM_DEFAULT));
                }
            } else {
                passengerMarker.setPosition(origin);
            }
        } else {
            onMapLoadedCallbacks.add(() -> showPassenger(origin));
        }
    }

    @Override
    public void hidePassenger() {
        // This also affects showPassenger calls still queued for the map load.
        isShowPassenger = false;
        if (passengerMarker != null) {
            passengerMarker.remove();
            passengerMarker = null;
        }
    }

    @Override
    public void showTaxi(LatLng newTaxiLatLng, String heading) {
        if (StringUtils.isNullOrEmpty(heading)) heading = "";
        if (isMapLoaded) {
            // The taxi position is recorded only once the marker is actually drawn.
            this.taxiLatLng = newTaxiLatLng;
            if (taxiMarker == null) {
                taxiMarker = map.addMarker(new MarkerOptions()
                        .position(taxiLatLng).icon(createTaxiBitmap()));
            } else {
                taxiMarker.setPosition(taxiLatLng);
            }
        } else {
            String finalHeading = heading;
            onMapLoadedCallbacks.add(() -> showTaxi(newTaxiLatLng, finalHeading));
        }
    }

    @Override
    public void hideTaxi() {
        // The marker and its position are cleared together, so the next showTaxi adds a fresh
        // marker.
        if (taxiMarker != null) {
            taxiMarker.remove();
            taxiMarker = null;
            taxiLatLng = null;
        }
    }

    @Override
    public void showDestination(LatLng destination) {
        if (isMapLoaded) {
            // Showing the destination removes the passenger pin and latches it off.
            hidePassenger();
            if (destinationMarker == null) {
                destinationMarker = map.addMarker(new MarkerOptions()
                        .position(destination).icon(createDestinationBitmap()));
            } else {
                destinationMarker.setPosition(destination);
            }
        } else {
            onMapLoadedCallbacks.add(() -> showDestination(destination));
        }
    }

    @Override
    public void fitContent() {
        // With one marker the camera centers on it at zoom 18. With several, it fits all of them
        // with 45 dp padding (135 px at density 3). With none, the camera does not move.
        List<LatLng> positions = new ArrayList<>();
        if (passengerMarker != null) positions.add(passengerMarker.getPosition());
        if (taxiMarker != null) positions.add(taxiMarker.getPosition());
        if (destinationMarker != null) positions.add(destinationMarker.getPosition());
        if (positions.size() == 1) {
            CameraUpdate update = CameraUpdateFactory.newLatLngZoom(positions.get(0), ZOOM_DEFAULT);
            map.animateCamera(update);
        } else if (positions.size() > 1) {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (LatLng position : positions) {
                builder.include(position);
            }
            int padding = (int) (45 * mapFragment.getContext().getResources().getDisplayMetrics().density);
            CameraUpdate update = CameraUpdateFactory.newLatLngBounds(builder.build(), padding);
            map.animateCamera(update);
        }
    }

    private BitmapDescriptor createPassengerBitmap() {
        return createMarkerBitmapFromResources(40, 40, R.drawable.ic_map_marker);
    }

    private BitmapDescriptor createTaxiBitmap() {
        return createMarkerBitmapFromResources(40, 40, R.drawable.ic_map_taxi);
    }

    private BitmapDescriptor createDestinationBitmap() {
        return createMarkerBitmapFromResources(52, 40, R.drawable.ic_flag_centralized);
    }

    private BitmapDescriptor createMarkerBitmapFromResources(int width, int height, int resourceId) {
        // Icons come from drawable resources; sizes are passed in dp.
        Bitmap bitmap = BitmapFactory.decodeResource(mapFragment.getContext().getResources(), resourceId);
        return scaleMarkerBitmap(width, height, bitmap);
    }

    private BitmapDescriptor scaleMarkerBitmap(int width, int height, Bitmap bitmap) {
        // The dp sizes are converted to pixels, so 40 dp at density 2 becomes 80 px. Filtering is
        // off during scaling.
        float density = mapFragment.getContext().getResources().getDisplayMetrics().density;
        bitmap = Bitmap.createScaledBitmap(bitmap, (int) (width * density),
                (int) (height * density), false);
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }

}
