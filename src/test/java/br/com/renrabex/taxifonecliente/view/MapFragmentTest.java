/*
 * Tests the map screen's origin, camera and vehicle radar against the stub server, starting from
 * the device location that MapTest sets. The origin follows the street under the camera and goes
 * back to the device location once the last location update is more than five minutes old. The
 * camera snaps onto a nearby point of interest, and the zoom buttons stop at 5 and 21. Calling
 * with no origin shows a toast, but a destination can still be chosen. The radar's markers follow
 * the zoomed range, and its polling continues after a failed request.
 */
package br.com.renrabex.taxifonecliente.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.TextView;

import br.com.adavlissoftware.commons.utils.PreferencesUtils;
import br.com.renrabex.taxifonecliente.R;
import br.com.renrabex.taxifonecliente.activity.AddressSearchActivity;
import br.com.renrabex.taxifonecliente.activity.MapActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.nio.file.Paths;
import java.time.Duration;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MapFragmentTest extends MapTest {

    @Test
    public void showsTheStreetUnderTheDeviceLocationAsTheOriginAndComesBackToItAfterFiveMinutes() {
        GoogleMap map = showMap();
        TextView originTitle = activity.findViewById(R.id.originTitleTextView);
        assertEquals("Rua Augusta, 500", originTitle.getText().toString());
        assertEquals("Consolação, São Paulo, SP", ((TextView) activity.findViewById(R.id.originDescriptionTextView)).getText().toString());

        // Moving the camera to another street makes the origin follow it, so that the later return
        // to Rua Augusta can be seen.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(-23.5645, -46.6527), 17));
        waitFor(() -> originTitle.getText().toString().equals("Avenida Paulista, 1000"));
        // the last location update six minutes ago
        mapScreen.pause();
        // Set while the map is paused, so resume reads a last update 6 × 60 × 1000 = 360000 ms
        // old. That is past the five minutes after which the origin goes back to the device
        // location.
        PreferencesUtils.setLong(MapFragment.LOCATION_LAST_UPDATE_TIME_PREFS_KEY, System.currentTimeMillis() - 6 * 60 * 1000);
        mapScreen.resume();
        waitFor(() -> originTitle.getText().toString().equals("Rua Augusta, 500"));
    }

    @Test
    public void snapsOntoANearPointOfInterestAndKeepsTheZoomBetween5And21() {
        GoogleMap map = showMap();
        TextView originTitle = activity.findViewById(R.id.originTitleTextView);
        // 100 m from MASP, a point of interest of the config
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(-23.5605, -46.6559), 17));
        waitFor(() -> originTitle.getText().toString().equals("Avenida Paulista, 1000"));
        // The camera target itself moves from the place given to the point of interest, 0.0009° of
        // latitude, or about 100 m, further south.
        assertEquals(new LatLng(-23.5614, -46.6559), map.getCameraPosition().target);

        // At 21 a zoom-in must leave the zoom at 21, and at 5 a zoom-out must leave it at 5. The
        // last click shows that the buttons step by one, giving 6.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(map.getCameraPosition().target, 21));
        activity.findViewById(R.id.zoomInButton).performClick();
        assertEquals(21f, map.getCameraPosition().zoom, 0);
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(map.getCameraPosition().target, 5));
        activity.findViewById(R.id.zoomOutButton).performClick();
        assertEquals(5f, map.getCameraPosition().zoom, 0);
        activity.findViewById(R.id.zoomInButton).performClick();
        assertEquals(6f, map.getCameraPosition().zoom, 0);
    }

    @Test
    public void callWithNoOriginAsksForTheAddress() {
        LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // No last known location, so the map has no origin to start from.
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        // Built directly instead of through showMap, which would wait for an origin title that
        // never gets text.
        activity = Robolectric.buildActivity(MapActivity.class).setup().get();
        activity.findViewById(R.id.callTaxiButton).performClick();
        assertEquals(activity.getString(R.string.incorrect_address), ShadowToast.getTextOfLatestToast());

        // a destination may still be chosen first
        activity.findViewById(R.id.destinationLayout).performClick();
        Address destination = new Address(new Locale("pt", "BR"));
        destination.setFeatureName("MASP");
        destination.setLatitude(-23.5614);
        destination.setLongitude(-46.6559);
        // The destination screen started by the click is answered with the address as if it had
        // been chosen there. The title then shows its feature name.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra(AddressSearchActivity.EXTRA_OUT_ADDRESS, destination));
        assertEquals("MASP", ((TextView) activity.findViewById(R.id.destinationTitleTextView)).getText().toString());
    }

    /**
     * On a Brazilian device, whose decimals take a comma.
     */
    @Test
    @Config(qualifiers = "pt-rBR")
    public void radarShowsTheTaxisInRangeAndKeepsPolling() throws Exception {
        GoogleMap map = showMap();
        TextView eta = activity.findViewById(R.id.etaMinsTextView);
        // Avenida Paulista: taxis 101, 102 and motorbike 201 within a few hundred metres; 103 far off
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(-23.5645, -46.6527), 15));
        waitForTaxis(map, 3);
        assertEquals("1 min", eta.getText().toString());
        // This is taxi 101's marker, kept so that after the range shrinks it can be checked to be
        // the very same object.
        Marker nearest = findMarker(map, new LatLng(-23.5650, -46.6520));

        // at zoom 18 the radar's radius keeps only taxi 101
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(-23.5645, -46.6527), 18));
        waitForTaxis(map, 1);
        // assertSame shows that the radar kept the existing marker rather than making a new one
        // for the taxi that remains.
        assertSame(nearest, map.getMarkers().get(0));

        // a failed run still schedules the next one
        int port = server.getPort();
        server.stop();
        // Ten seconds of looper time is one radar period, so the next run fires against the
        // stopped server. The real-time sleep lets its failing request come back, and the idle
        // runs whatever the failure posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        // Restarted on the same port with the same data, so only a run scheduled after the failure
        // can bring the three vehicles back.
        server = new StubServer(port, Paths.get("stubs/server/data"));
        server.start();
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(-23.5645, -46.6527), 15));
        waitForTaxis(map, 3);
    }

    /**
     * Runs the main looper 5 s a round, half the radar's period, until the map shows that many
     * vehicles: a run in flight queues the next one only once it answers.
     */
    private static void waitForTaxis(GoogleMap map, int count) {
        waitFor(() -> {
            // Each round moves the looper clock on by 5 s, so two rounds cover one radar period.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            return map.getMarkers().size() == count;
        });
    }

    /**
     * Matches by exact LatLng equality, so the position must be exactly the stub's coordinate.
     * With no marker there, the test fails.
     */
    private static Marker findMarker(GoogleMap map, LatLng position) {
        for (Marker marker : map.getMarkers()) {
            if (marker.getPosition().equals(position)) {
                return marker;
            }
        }
        throw new AssertionError("no marker at " + position);
    }
}
