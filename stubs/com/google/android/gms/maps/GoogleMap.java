// Stand-in for Google Play services maps: keeps camera, padding, markers and listeners; draws nothing.
package com.google.android.gms.maps;

import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.VisibleRegion;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for Google Play services maps: keeps camera, padding, markers and listeners; draws
 * nothing. Camera changes (moveCamera and animateCamera alike) take effect at once; the
 * camera-idle listener is then called from the main looper, once per burst of changes. The map
 * counts as loaded right after its ready callbacks, which fires the loaded callback and an
 * initial camera idle.
 */
public final class GoogleMap {

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    static final float MIN_ZOOM = 2f;
    static final float MAX_ZOOM = 21f;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Resources resources;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private View view;
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM, 0, 0);
    private int paddingLeft;
    private int paddingTop;
    private int paddingRight;
    private int paddingBottom;
    private OnCameraIdleListener onCameraIdleListener;
    private OnMapLoadedCallback onMapLoadedCallback;
    private boolean loaded;
    private boolean idlePending;
    private boolean loadedPending;

    GoogleMap(Resources resources) {
        this.resources = resources;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void moveCamera(CameraUpdate update) {
        camera = update.applyTo(this);
        scheduleCameraIdle();
    }

    /** No animation here: the camera is at its end position when this returns. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public void setPadding(int left, int top, int right, int bottom) {
        paddingLeft = left;
        paddingTop = top;
        paddingRight = right;
        paddingBottom = bottom;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        onCameraIdleListener = listener;
    }

    /** A callback set once the map is loaded is called from the main looper right away. */
    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        onMapLoadedCallback = callback;
        if (callback != null && loaded) scheduleLoaded();
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, markers);
        markers.add(marker);
        return marker;
    }

    public Projection getProjection() {
        double scale = Math.pow(2, camera.zoom) * density();
        int width = width();
        int height = height();
        double targetX = paddingLeft + (width - paddingLeft - paddingRight) / 2.0;
        double targetY = paddingTop + (height - paddingTop - paddingBottom) / 2.0;
        double centreX = WebMercator.x(camera.target.longitude);
        double centreY = WebMercator.y(camera.target.latitude);
        double west = centreX - targetX / scale;
        double east = centreX + (width - targetX) / scale;
        double north = Math.max(0, centreY - targetY / scale);
        double south = Math.min(WebMercator.TILE, centreY + (height - targetY) / scale);
        double westLongitude = WebMercator.longitude(west);
        double eastLongitude = WebMercator.longitude(east);
        if (east - west >= WebMercator.TILE) {
            westLongitude = -180;
            eastLongitude = 179.999999;
        }
        LatLng southwest = new LatLng(WebMercator.latitude(south), westLongitude);
        LatLng northeast = new LatLng(WebMercator.latitude(north), eastLongitude);
        return new Projection(new VisibleRegion(new LatLngBounds(southwest, northeast)));
    }

    /**
     * Stand-in only (not in the real map API): the markers currently on the map, in the order
     * they were added, for tests to inspect.
     */
    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(new ArrayList<>(markers));
    }

    static float clampZoom(float zoom) {
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }

    void setView(View view) {
        this.view = view;
    }

    /** Called by SupportMapFragment after the ready callbacks; only the first call counts. */
    void onReadyCallbacksDone() {
        if (loaded) return;
        loaded = true;
        scheduleLoaded();
        scheduleCameraIdle();
    }

    int width() {
        if (view != null && view.getWidth() > 0) return view.getWidth();
        return resources.getDisplayMetrics().widthPixels;
    }

    int height() {
        if (view != null && view.getHeight() > 0) return view.getHeight();
        return resources.getDisplayMetrics().heightPixels;
    }

    float density() {
        return resources.getDisplayMetrics().density;
    }

    int paddingLeft() {
        return paddingLeft;
    }

    int paddingTop() {
        return paddingTop;
    }

    int paddingRight() {
        return paddingRight;
    }

    int paddingBottom() {
        return paddingBottom;
    }

    private void scheduleCameraIdle() {
        if (idlePending) return;
        idlePending = true;
        handler.post(() -> {
            idlePending = false;
            OnCameraIdleListener listener = onCameraIdleListener;
            if (listener != null) listener.onCameraIdle();
        });
    }

    private void scheduleLoaded() {
        if (loadedPending) return;
        loadedPending = true;
        handler.post(() -> {
            loadedPending = false;
            OnMapLoadedCallback callback = onMapLoadedCallback;
            if (callback != null) callback.onMapLoaded();
        });
    }
}
