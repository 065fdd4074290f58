/*
 * Hosts a Google map inside the map fragment's container and turns camera movement into
 * origin-address updates. onCreateView adds a SupportMapFragment once; when the map arrives,
 * initializeMap sets padding and a camera-idle listener, then runs the one deferred call stored in
 * mapOnLoadCallback. While no destination marker exists, a camera stop away from currentLatLng
 * goes through originOnDrag, a 300 ms debounced notifyCenterChange and setCurrentPosition. That
 * last step either moves the camera to a nearby point of interest or reverse-geocodes the center
 * and starts the radar. skipNotifyCenterChange is a one-shot flag that suppresses the next
 * notification, and showTaxis keeps driver-keyed vehicle markers in step with a JSON list.
 */
package br.com.renrabex.taxifonecliente.view;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Location;
import android.os.Handler;
import android.util.Log;

import androidx.fragment.app.FragmentTransaction;

import br.com.adavlissoftware.commons.utils.PreferencesUtils;
import br.com.renrabex.taxifonecliente.R;
import br.com.renrabex.taxifonecliente.asyncTask.ReverseGeocodeAndShowAddressTask;
import br.com.renrabex.taxifonecliente.model.PointOfInterest;
import br.com.renrabex.taxifonecliente.remote.model.ConfigResponse;
import br.com.renrabex.taxifonecliente.service.AddressService;
import br.com.renrabex.taxifonecliente.util.Callback;
import br.com.renrabex.taxifonecliente.util.Preferences;

import com.annimon.stream.Optional;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class NativeAddressSelectionMapManager extends AddressSelectionMapManager {

    private static final String TAG = NativeAddressSelectionMapManager.class.getSimpleName();
    /**
     * Debounce window in milliseconds: notifyCenterChange only proceeds if no newer drag was
     * recorded within this span.
     */
    private static final long NOTIFY_CENTER_CHANGE_DELAY = 300;
    /**
     * Used for the first camera placed on the last saved origin, and as the fallback when the
     * config has no default zoom.
     */
    private static final int ZOOM_DEFAULT = 17;

    private GoogleMap map;
    private SupportMapFragment supportMapFragment;
    /**
     * Stays false until the getMapAsync callback has run initializeMap; until then the show
     * methods store themselves in mapOnLoadCallback instead of drawing.
     */
    private boolean isMapLoaded;
    /**
     * A single slot: each deferring call overwrites it, so only the latest call made before
     * loading runs. It is cleared after it runs.
     */
    private Callback mapOnLoadCallback;
    private Marker originMarker;
    private Marker destinationMarker;
    private LatLng originLatLng;
    private LatLng destinationLatLng;
    /**
     * Last center that was handled; the idle listener compares the camera target with it to ignore
     * stops at a position already processed.
     */
    private LatLng currentLatLng;
    private Address address;
    /**
     * One-shot: the next originOnDrag or setCurrentPosition that sees it true resets it and skips
     * the notification. It is set by mapFitContent and by the three-argument showOrigin.
     */
    private boolean skipNotifyCenterChange;
    /**
     * Time of the most recent drag; each pending notifyCenterChange compares its own run time
     * against it.
     */
    private Date lastDragTime;
    private Runnable lastDragRunnable;
    /**
     * Vehicle markers keyed by the "driver_number" value from showTaxis input, so repeated updates
     * move markers instead of recreating them.
     */
    private Map<String, Marker> taxiMarkers = new HashMap<>();
    /**
     * Loaded once per map creation; setCurrentPosition and getZoomDefault read it without a null
     * check.
     */
    private ConfigResponse config;

    public NativeAddressSelectionMapManager(MapFragment mapFragment) {
        super(mapFragment);
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onCreateView() {
        // The fragment is null only on the first call, so a recreated view keeps the existing map
        // and its state.
        if (supportMapFragment == null) {
            config = PreferencesUtils.getObject("config", ConfigResponse.class);
            isMapLoaded = false;
            createMap();
        }
    }

    private void createMap() {
        supportMapFragment = SupportMapFragment.newInstance();
        FragmentTransaction supportTransaction = mapFragment.getChildFragmentManager().beginTransaction();
        supportTransaction.add(R.id.map_conteiner, supportMapFragment);
        supportTransaction.commit();
        // The map is delivered asynchronously; map stays null until this lambda runs.
        supportMapFragment.getMapAsync(googleMap -> {
            this.map = googleMap;
            initializeMap();
        });
    }

    private void initializeMap() {
        // Centralizando mapa na última posição
        LatLng lastOriginLatLng = Preferences.getLastOriginLatLng();
        if (lastOriginLatLng != null) {
            CameraUpdate update = CameraUpdateFactory.newLatLngZoom(lastOriginLatLng, ZOOM_DEFAULT);
            map.moveCamera(update);
        }
        // Padding is given in dp and converted to pixels (left, top, right, bottom = 30, 45, 30,
        // 60 dp). At density 2 this gives 60, 90, 60 and 120 px, which shifts the point the camera
        // treats as center.
        float density = supportMapFragment.getResources().getDisplayMetrics().density;
        map.setPadding((int) (30 * density), (int) (45 * density), (int) (30 * density), (int) (60 * density));
        map.getUiSettings().setZoomControlsEnabled(false);
        // Camera stops are ignored while a destination marker is shown, so framing origin and
        // destination does not change the origin. A stop exactly at currentLatLng only clears the
        // skip flag.
        map.setOnCameraIdleListener(() -> {
            if (destinationMarker != null) return;
            if (map.getCameraPosition().target.equals(currentLatLng)) {
                Log.d(TAG, "center é igual a currentLatLng; ignorando map OnCameraIdle");
                skipNotifyCenterChange = false;
            } else {
                originOnDrag();
            }
        });
        // The flag is set before the pending callback runs, so the replayed showOrigin or
        // showOriginAndDestination draws instead of deferring itself again.
        isMapLoaded = true;
        if (mapOnLoadCallback != null) {
            Log.d(TAG, "executando mapOnLoadCallback");
            mapOnLoadCallback.execute();
            mapOnLoadCallback = null;
        }
    }

    private void originOnDrag() {
        // The center is recorded immediately, so a second idle event at the same spot is dropped
        // by the listener.
        currentLatLng = map.getCameraPosition().target;
        mapFragment.originFixedMarkerSetVisible(true);
        if (skipNotifyCenterChange) {
            skipNotifyCenterChange = false;
        } else {
            // Every drag overwrites lastDragTime and posts its own check. For drags at t=0 and
            // t=200 ms, the first check runs near t=300 and sees a delta of 100 < 300, so it
            // returns. The second runs near t=500 with a delta of at least 300 and notifies.
            lastDragTime = new Date();
            lastDragRunnable = () -> notifyCenterChange(new Date());
            // The Handler binds to the calling thread's looper, here the thread delivering camera
            // events.
            new Handler().postDelayed(lastDragRunnable, NOTIFY_CENTER_CHANGE_DELAY);
        }
    }

    /**
     * newDragTime is the time the check runs, not the time of the drag that posted it.
     */
    private void notifyCenterChange(Date newDragTime) {
        if (lastDragTime != null) {
            long dragTimeDelta = newDragTime.getTime() - lastDragTime.getTime();
            Log.d(TAG, "dragTimeDelta: " + dragTimeDelta);
            if (dragTimeDelta < NOTIFY_CENTER_CHANGE_DELAY) return;
        }
        // The camera target is read at run time, so the final resting position is used rather than
        // the one captured at the drag.
        LatLng center = map.getCameraPosition().target;
        Log.d(TAG, "notifyCenterChange: " + center);
        setCurrentPosition(center);
    }

    private void setCurrentPosition(LatLng newCurrentLatLng) {
        currentLatLng = newCurrentLatLng;
        if (skipNotifyCenterChange) {
            skipNotifyCenterChange = false;
        } else {
            // If a point of interest from the config is returned and the center is not already at
            // it, the camera is moved there with the current zoom kept. That move passes through
            // the idle listener again and re-enters this method at the point's position.
            Optional<PointOfInterest> nearPointOfInterest = AddressService.getNearPointOfInterest(currentLatLng, config.getPointsItems());
            if (nearPointOfInterest.isPresent() && !AddressService.isSameLocation(currentLatLng, nearPointOfInterest.get().getLatLng())) {
                PointOfInterest point = nearPointOfInterest.get();
                mapFragment.getActivity().runOnUiThread(() -> showOrigin(new LatLng(point.lat, point.lng), false));
            } else {
                // Otherwise the camera center is reverse-geocoded for display and the radar is
                // restarted.
                showCurrentPosition();
                mapFragment.startUpdatingRadar();
            }
        }
    }

    private void showCurrentPosition() {
        // The current address value is handed to the task and then cleared, so any stored address
        // is passed to at most one geocode.
        new ReverseGeocodeAndShowAddressTask(activity, mapFragment, address).execute(map.getCameraPosition().target);
        address = null;
    }

    @Override
    public void showOrigin(LatLng latLng) {
        // The one-argument form always resets the zoom to the configured default.
        showOrigin(latLng, true);
    }

    @Override
    public void showOrigin(LatLng newOriginLatLng, boolean isResetZoom) {
        // A null position is ignored and leaves any earlier deferred call in place.
        if (newOriginLatLng == null) return;
        if (isMapLoaded) {
            Log.d(TAG, String.format("showOrigin: %s", newOriginLatLng != null ? newOriginLatLng.toString() : ""));
            // The current zoom is kept unless a reset is asked for. Both markers are removed and
            // the fixed center pin is shown, because the origin is then marked by the camera
            // center.
            float zoom = map.getCameraPosition().zoom;
            if (isResetZoom) zoom = getZoomDefault();
            removeOriginAndDestination();
            mapFragment.originFixedMarkerSetVisible(true);
            CameraUpdate update = CameraUpdateFactory.newLatLngZoom(newOriginLatLng, zoom);
            map.animateCamera(update);
        } else {
            Log.d(TAG, "showOrigin: mapa não carregado, estabelecendo mapOnLoadCallback");
            // This replaces any earlier pending callback.
            mapOnLoadCallback = () -> showOrigin(newOriginLatLng, isResetZoom);
        }
    }

    private int getZoomDefault() {
        // A zoom from the config takes priority over 17.
        Integer zoom = config.getZoomDefault();
        if (zoom == null) zoom = ZOOM_DEFAULT;
        return zoom;
    }

    @Override
    public void showOrigin(LatLng newOriginLatLng, boolean isResetZoom, boolean isSkipNotifyCenterChange) {
        // The flag is set even when the map is not loaded yet; it stays set until the next camera
        // stop consumes it.
        skipNotifyCenterChange = isSkipNotifyCenterChange;
        showOrigin(newOriginLatLng, isResetZoom);
    }

    /**
     * Each position field is cleared together with its marker, so a marker and its LatLng are both
     * present or both null.
     */
    private void removeOriginAndDestination() {
        if (originMarker != null) {
            originMarker.remove();
            originMarker = null;
            originLatLng = null;
        }
        if (destinationMarker != null) {
            destinationMarker.remove();
            destinationMarker = null;
            destinationLatLng = null;
        }
    }

    @Override
    public void showOriginAndDestination(LatLng newOriginLatLng, LatLng newDestinationLatLng) {
        // Both points are required. Real markers replace the fixed center pin, and existing
        // markers are moved rather than added again.
        if (newOriginLatLng == null || newDestinationLatLng == null) return;
        if (isMapLoaded) {
            mapFragment.originFixedMarkerSetVisible(false);
            if (originMarker == null) {
                originMarker = map.addMarker(new MarkerOptions().position(newOriginLatLng)
                        .icon(createOriginBitmap()));
            } else {
                originMarker.setPosition(newOriginLatLng);
            }
            if (destinationMarker == null) {
                destinationMarker = map.addMarker(new MarkerOptions().position(newDestinationLatLng)
                        .icon(createDestinationBitmap()));
            } else {
                destinationMarker.setPosition(newDestinationLatLng);
            }
            mapFitContent();
        } else {
            mapOnLoadCallback = () -> showOriginAndDestination(newOriginLatLng, newDestinationLatLng);
        }
    }

    private void mapFitContent() {
        // The framing animation is programmatic, so the next center-change notification is
        // suppressed.
        skipNotifyCenterChange = true;
        List<LatLng> positions = new ArrayList<>();
        if (originMarker != null) positions.add(originMarker.getPosition());
        if (destinationMarker != null) positions.add(destinationMarker.getPosition());
        // With one marker the camera centers on it at the default zoom. With two, the camera fits
        // both with 45 dp padding (135 px at density 3). With none, nothing moves.
        if (positions.size() == 1) {
            CameraUpdate update = CameraUpdateFactory.newLatLngZoom(positions.get(0), getZoomDefault());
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

    @Override
    public void zoomIn() {
        if (map == null) return;
        float zoom = map.getCameraPosition().zoom;
        // Zoom steps by one only while the result stays at or below 21: from 20.5 the result would
        // be 21.5, so the camera stays put.
        zoom++;
        if (zoom <= 21) {
            CameraUpdate update = CameraUpdateFactory.newLatLngZoom(map.getCameraPosition().target, zoom);
            map.animateCamera(update);
        }
    }

    @Override
    public void zoomOut() {
        if (map == null) return;
        float zoom = map.getCameraPosition().zoom;
        // Lower limit is 5: from 5.5 the result 4.5 is refused.
        zoom--;
        if (zoom >= 5) {
            CameraUpdate update = CameraUpdateFactory.newLatLngZoom(map.getCameraPosition().target, zoom);
            map.animateCamera(update);
        }
    }

    @Override
    public int getZoom() {
        // Returns 0 before the map exists; otherwise the fractional zoom is truncated, so 16.8
        // becomes 16.
        if (map == null) return 0;
        return (int) map.getCameraPosition().zoom;
    }

    @Override
    public boolean isMapLoaded() {
        return isMapLoaded;
    }

    @Override
    public void getDataForRadarAndExecute() {
        // The radar radius is the distance in meters from the camera target to the visible
        // region's northeast corner. Location.distanceBetween writes it into distance[0]. Before
        // the map has loaded nothing is scheduled.
        if (isMapLoaded) {
            int zoom = (int) map.getCameraPosition().zoom;
            LatLng center = map.getCameraPosition().target;
            LatLng northeast = map.getProjection().getVisibleRegion().latLngBounds.northeast;
            float[] distance = new float[1];
            Location.distanceBetween(center.latitude, center.longitude, northeast.latitude, northeast.longitude, distance);
            mapFragment.updateRadarAndScheduleNewExecution(zoom, center.latitude, center.longitude, distance[0]);
        }
    }

    @Override
    public void showTaxis(String drivers) {
        // Entries are indexed by driver_number, so a duplicated number keeps the last entry.
        // Markers whose driver is absent are removed, known drivers are moved, and new ones get an
        // icon chosen by moto_taxi. Any parse or asset error is logged and stops the update, which
        // can leave markers partly updated.
        if (map == null) return;
        try {
            // Obtendo todos os taxis em círculo informados na resposta
            Map<String, JSONObject> circleTaxis = new HashMap<>();
            JSONArray jsonArray = new JSONArray(drivers);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String driverNumber = jsonObject.getString("driver_number");
                circleTaxis.put(driverNumber, jsonObject);
            }
            // Removendo marcadores que não constam na resposta
            Map<String, Marker> currentTaxis = new HashMap<>();
            for (Map.Entry<String, Marker> markerEntry : taxiMarkers.entrySet()) {
                if (circleTaxis.containsKey(markerEntry.getKey())) {
                    currentTaxis.put(markerEntry.getKey(), markerEntry.getValue());
                } else {
                    markerEntry.getValue().remove();
                }
            }
            // The map is swapped for the filtered copy instead of removing entries while iterating
            // over taxiMarkers.
            taxiMarkers = currentTaxis;
            // Criando bitmaps que serão utilizados pelos marcadores
            BitmapDescriptor taxiBitmap = createVehicleBitmap("ic_taxi.png");
            BitmapDescriptor motorbikeBitmap = createVehicleBitmap("ic_motorbike.png");
            // Criando/alterando marcadores existentes ou criando mais marcadores para os taxis em círculo
            for (Map.Entry<String, JSONObject> circleTaxisEntry : circleTaxis.entrySet()) {
                String driverNumber = circleTaxisEntry.getKey();
                JSONObject jsonTaxi = circleTaxisEntry.getValue();
                double taxiLat = jsonTaxi.getDouble("taxi_lat");
                double taxiLng = jsonTaxi.getDouble("taxi_lng");
                LatLng taxiLatLng = new LatLng(taxiLat, taxiLng);
                // Se o marcador do taxi já existir, alteramos seu LatLng
                if (taxiMarkers.containsKey(driverNumber)) {
                    taxiMarkers.get(driverNumber).setPosition(taxiLatLng);
                    // Senão adicionamos novo marcador
                } else {
                    boolean isMotorbike = jsonTaxi.getInt("moto_taxi") != 0;
                    BitmapDescriptor bitmap = isMotorbike ? motorbikeBitmap : taxiBitmap;
                    Marker taxiMarker = this.map.addMarker(new MarkerOptions()
                            .position(taxiLatLng).icon(bitmap));
                    taxiMarkers.put(driverNumber, taxiMarker);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "erro inesperado", e);
        }
    }

    /**
     * The icon size in dp depends on zoom: below 12 gives 13, from 12 to below 14 gives 19,
     * otherwise 25. For example, zoom 13.5 gives 19 dp.
     */
    private BitmapDescriptor createVehicleBitmap(String assetName) throws Exception {
        if (map == null) return null;
        int size = 25;
        float zoom = map.getCameraPosition().zoom;
        if (zoom < 12) {
            size = 13;
        } else if (zoom >= 12 && zoom < 14) {
            size = 19;
        }
        return createMarkerBitmapFromAssets(size, size, assetName);
    }

    private BitmapDescriptor createOriginBitmap() {
        return createMarkerBitmapFromResources(40, 40, R.drawable.ic_map_marker);
    }

    private BitmapDescriptor createDestinationBitmap() {
        // The destination flag is wider than tall: 52 by 40 dp.
        return createMarkerBitmapFromResources(52, 40, R.drawable.ic_flag_centralized);
    }

    private BitmapDescriptor createMarkerBitmapFromResources(int width, int height, int resourceId) {
        Bitmap bitmap = BitmapFactory.decodeResource(mapFragment.getContext().getResources(), resourceId);
        return scaleMarkerBitmap(width, height, bitmap);
    }

    private BitmapDescriptor createMarkerBitmapFromAssets(int width, int height, String assetName) {
        // Asset read failures are rethrown unchecked; within showTaxis they reach its catch and
        // are logged.
        try (InputStream stream = mapFragment.getActivity().getAssets().open(assetName)) {
            Bitmap bitmap = BitmapFactory.decodeStream(stream);
            return scaleMarkerBitmap(width, height, bitmap);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Sizes are in dp and converted to pixels: 40 dp at density 2.5 becomes 100 px. Filtering is
     * off, so scaling uses nearest-neighbour sampling.
     */
    private BitmapDescriptor scaleMarkerBitmap(int width, int height, Bitmap bitmap) {
        float density = mapFragment.getContext().getResources().getDisplayMetrics().density;
        bitmap = Bitmap.createScaledBitmap(bitmap, (int) (width * density),
                (int) (height * density), false);
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }

}
