/*
 * Robolectric tests of the ride status screen against the stub server, with an account stored in
 * preferences instead of a login. A ride is requested through the service client, as the call
 * screen sends it. Each nextPoll then advances the main looper ten seconds, and the status text
 * and markers move through the stub's ride: taxi on the way, arrived, passenger aboard. Other
 * tests check that markers placed before the map loads are drawn once it loads. They also check
 * that a confirmed cancel clears the ride on screen and on the server, and that leaving by back
 * forces the next config refresh.
 */
package br.com.renrabex.taxifonecliente.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import br.com.adavlissoftware.commons.utils.PreferencesUtils;
import br.com.renrabex.taxifonecliente.ConfigTracker;
import br.com.renrabex.taxifonecliente.R;
import br.com.renrabex.taxifonecliente.StubServerTest;
import br.com.renrabex.taxifonecliente.remote.model.CallTaxiRequest;
import br.com.renrabex.taxifonecliente.remote.model.CallTaxiResponse;
import br.com.renrabex.taxifonecliente.remote.model.ConfigResponse;
import br.com.renrabex.taxifonecliente.remote.model.LoginRequest;
import br.com.renrabex.taxifonecliente.remote.service.OriginalServiceResultHandler;
import br.com.renrabex.taxifonecliente.service.ConfigService;
import br.com.renrabex.taxifonecliente.service.TaxifoneServiceClientFactory;
import br.com.renrabex.taxifonecliente.view.CallStatusFragment;
import br.com.renrabex.taxifonecliente.view.NativeCallStatusMapManager;

import com.github.kevinsawicki.http.HttpRequest;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class CallStatusActivityTest extends StubServerTest {

    /**
     * Marker positions are compared with these values exactly, so they must match what the stub's
     * ride reports.
     */
    private static final LatLng PASSENGER = new LatLng(-23.5645, -46.6527);
    private static final LatLng TAXI_101 = new LatLng(-23.565, -46.652);
    private static final LatLng DESTINATION = new LatLng(-23.554, -46.652);

    @Before
    public void signIn() {
        LoginRequest account = new LoginRequest();
        account.setEmail("ana@example.com");
        account.setPassword("segredo1");
        // Stores the account under the key "account" instead of signing in through the login
        // screen.
        PreferencesUtils.setObject("account", account);
    }

    @Test
    public void showsTheRideAndFollowsTheTaxiUntilThePassengerIsOnBoard() {
        callTaxi();
        CallStatusActivity activity = Robolectric.buildActivity(CallStatusActivity.class).setup().get();
        waitForStatus(activity, "Táxi 101 a caminho: chegada em cerca de 1 min.");
        GoogleMap map = map(activity);
        // The assertion relies on the order passenger first, then taxi.
        assertEquals(Arrays.asList(PASSENGER, TAXI_101), markers(map));

        nextPoll();
        // Gives null while the taxi marker is still at its start, so the wait ends with the taxi's
        // new position.
        LatLng taxi = waitFor(() -> TAXI_101.equals(markers(map).get(1)) ? null : markers(map).get(1));
        // The taxi has moved partway toward the passenger, so its latitude lies between -23.565
        // and -23.5645.
        assertTrue(taxi.latitude > TAXI_101.latitude && taxi.latitude < PASSENGER.latitude);

        nextPoll();
        waitForStatus(activity, "Táxi 101 chegou ao local de embarque.");
        // On arrival, the taxi marker sits at the passenger's position.
        assertEquals(Arrays.asList(PASSENGER, PASSENGER), markers(map));
        nextPoll();
        waitForStatus(activity, "Passageiro a bordo do táxi 101.");
        // With the passenger aboard, the first marker is the midpoint of passenger and
        // destination, (-23.55925, -46.65235), and the second marker is the destination.
        assertEquals(Arrays.asList(new LatLng((PASSENGER.latitude + DESTINATION.latitude) / 2,
                (PASSENGER.longitude + DESTINATION.longitude) / 2), DESTINATION), markers(map));
    }

    @Test
    public void whatIsShownBeforeTheMapLoadsIsAllDrawnOnceItLoads() {
        // No ride is called here; the test drives a second manager directly.
        CallStatusActivity activity = Robolectric.buildActivity(CallStatusActivity.class).setup().get();
        CallStatusFragment fragment = (CallStatusFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(CallStatusFragment.class.getName());
        // This manager is separate from the screen's own; its passenger and taxi are set before
        // its map exists.
        NativeCallStatusMapManager manager = new NativeCallStatusMapManager(fragment);
        manager.onCreateView();
        manager.showPassenger(PASSENGER);
        manager.showTaxi(TAXI_101, null);
        // Commits the map fragment the manager added, so that map(activity), which takes the
        // newest child fragment, finds it.
        fragment.getChildFragmentManager().executePendingTransactions();
        GoogleMap map = map(activity);
        // Markers only appear once the map has loaded asynchronously.
        waitFor(() -> !map.getMarkers().isEmpty());
        assertEquals(Arrays.asList(PASSENGER, TAXI_101), markers(map));
    }

    @Test
    public void cancelEndsTheRideAndThenNoRideIsShown() {
        String code = callTaxi();
        CallStatusActivity activity = Robolectric.buildActivity(CallStatusActivity.class).setup().get();
        // Matched as a prefix, so the arrival estimate after this text is ignored.
        waitForStatus(activity, "Táxi 101 a caminho");
        activity.findViewById(R.id.cancelButton).performClick();
        // Cancel first asks for confirmation; the positive button sends the cancel.
        AlertDialog confirmation = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.cancel_ride_confirmation), shadowOf(confirmation).getMessage().toString());
        confirmation.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        waitForStatus(activity, "Você não tem corrida em andamento.");
        assertEquals(View.GONE, activity.findViewById(R.id.cancelButton).getVisibility());
        // An empty list means every marker was removed.
        assertEquals(new ArrayList<>(), markers(map(activity)));
        // Queries the stub server directly to confirm the ride is cancelled there too.
        assertTrue(HttpRequest.get("http://127.0.0.1:" + server.getPort() + "/status?code=" + code).body()
                .contains("<statusText>Cancelado</statusText>"));
    }

    @Test
    public void leavingByBackForcesTheNextConfigRefresh() {
        // A freshly saved complete config, so no update is due before the screen opens.
        new ConfigService().saveConfig(new ConfigResponse());
        ConfigTracker tracker = new ConfigTracker(RuntimeEnvironment.getApplication());
        assertFalse(tracker.isConfigUpdateDue());
        CallStatusActivity activity = Robolectric.buildActivity(CallStatusActivity.class).setup().get();

        // Going back finishes the screen and leaves the tracker reporting an update as due.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertTrue(tracker.isConfigUpdateDue());
    }

    /**
     * An accepted immediate ride from Avenida Paulista to Rua Augusta, sent as the call screen sends it.
     */
    private static String callTaxi() {
        CallTaxiRequest request = new CallTaxiRequest();
        // The same credentials as the account stored before each test.
        request.setEmail("ana@example.com");
        request.setPassword("segredo1");
        // Coordinates are sent as "lat,lng" strings, for example "-23.5645,-46.6527".
        request.setLatLng(PASSENGER.latitude + "," + PASSENGER.longitude);
        request.setDestinationLatLng(DESTINATION.latitude + "," + DESTINATION.longitude);
        // A one-element array lets the anonymous handler hand back the result.
        CallTaxiResponse[] response = new CallTaxiResponse[1];
        TaxifoneServiceClientFactory.create().call(request, new OriginalServiceResultHandler() {
            @Override
            public void onSucess(Object result) {
                response[0] = (CallTaxiResponse) result;
            }

            @Override
            public void onFailure(String message) {
                // A failure reply raises an assertion error carrying the server's message.
                throw new AssertionError(message);
            }
        });
        // Returns the ride's code, which the cancel test uses to query the server's status.
        return waitFor(() -> response[0]).getCode();
    }

    private static void nextPoll() {
        // Advances the main looper's clock ten seconds at once, so the screen's next timed step
        // runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
    }

    private static void waitForStatus(CallStatusActivity activity, String status) {
        TextView statusTextView = activity.findViewById(R.id.statusTextView);
        // Matched as a prefix, so trailing text such as an estimate does not matter.
        waitFor(() -> statusTextView.getText().toString().startsWith(status));
    }

    /**
     * The map of the status screen's newest map fragment.
     */
    private static GoogleMap map(CallStatusActivity activity) {
        CallStatusFragment fragment = (CallStatusFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(CallStatusFragment.class.getName());
        // The last child fragment is the newest map, so a manager created in a test is found
        // before the screen's own map.
        List<Fragment> maps = fragment.getChildFragmentManager().getFragments();
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) maps.get(maps.size() - 1)).getMapAsync(googleMap -> map[0] = googleMap);
        // Waits until the asynchronous callback has delivered the map.
        return waitFor(() -> map[0]);
    }

    private static List<LatLng> markers(GoogleMap map) {
        // Positions follow the order in which the map lists its markers.
        List<LatLng> positions = new ArrayList<>();
        for (Marker marker : map.getMarkers()) {
            positions.add(marker.getPosition());
        }
        return positions;
    }
}
