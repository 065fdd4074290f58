/*
 * Base for the map tests. Before each test it signs in against the stub server, grants fine
 * location and makes a current GPS fix on Rua Augusta the device's last known location. showMap
 * then opens the map activity and returns its GoogleMap once the origin title has text.
 */
package br.com.renrabex.taxifonecliente.view;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.widget.TextView;

import br.com.renrabex.taxifonecliente.R;
import br.com.renrabex.taxifonecliente.StubServerTest;
import br.com.renrabex.taxifonecliente.activity.MapActivity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Signs in with a device location in Rua Augusta; showMap opens the map there.
 */
public abstract class MapTest extends StubServerTest {

    /**
     * Both fields are set by showMap. Subclasses use the controller to pause and resume the map
     * around other screens.
     */
    protected MapActivity activity;
    protected ActivityController<MapActivity> mapScreen;

    @Before
    public void signInWithDeviceLocation() {
        signIn("ana@example.com", "segredo1");
        Application application = RuntimeEnvironment.getApplication();
        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = (LocationManager) application.getSystemService(Context.LOCATION_SERVICE);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(-23.5541);
        location.setLongitude(-46.6521);
        // Stamped with the current time, so the fix is as recent as the test.
        location.setTime(System.currentTimeMillis());
        // The provider is enabled and given this fix, which the map turns into its starting
        // origin.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    /**
     * Opens the map, waits for the origin from the device location and gives the map.
     */
    protected GoogleMap showMap() {
        mapScreen = Robolectric.buildActivity(MapActivity.class).setup();
        activity = mapScreen.get();
        TextView originTitle = activity.findViewById(R.id.originTitleTextView);
        // The origin title gets text only once the device location has become an address.
        waitFor(() -> originTitle.getText().length() > 0);
        MapFragment mapFragment = (MapFragment) activity.getSupportFragmentManager().findFragmentByTag(MapFragment.FRAGMENT_TAG);
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) mapFragment.getChildFragmentManager().getFragments().get(0)).getMapAsync(googleMap -> map[0] = googleMap);
        return waitFor(() -> map[0]);
    }
}
