/*
 * Robolectric tests of the address search screen, opened from the map. Before each test, the map
 * opens with the stub server's config and a stored origin, and the test waits for the map to name
 * the origin. Each test opens the search from the origin or destination panel and picks a row in a
 * tab, found by its text1 title. It then hands the search's result back to the map and checks the
 * title the map shows. One test instead checks that a refused autocomplete key is reported to the
 * server's error endpoint and that the empty message appears.
 */
package br.com.renrabex.taxifonecliente.activity;

import static br.com.renrabex.taxifonecliente.StubServerTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import br.com.renrabex.taxifonecliente.R;
import br.com.renrabex.taxifonecliente.StubServerTest;
import br.com.renrabex.taxifonecliente.remote.model.ConfigResponse;
import br.com.renrabex.taxifonecliente.service.FoursquareServiceTest;
import br.com.renrabex.taxifonecliente.util.Preferences;

import com.google.android.gms.maps.model.LatLng;

import java.io.File;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.simpleframework.xml.core.Persister;

@RunWith(RobolectricTestRunner.class)
public class AddressSearchActivityTest extends StubServerTest {

    private MapActivity map;

    @Before
    public void openTheMap() throws Exception {
        // Loads the stub server's own config file, so the screens run with the settings the server
        // serves.
        Preferences.setConfigResponse(new Persister().read(ConfigResponse.class, new File("stubs/server/data/config.xml")));
        Preferences.setLastOriginLatlng(new LatLng(-23.5645, -46.6527));
        // Granted, so no permission request is pending when the search's result comes back.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        map = Robolectric.buildActivity(MapActivity.class).setup().get();
        // the map first names the street under its centre
        waitFor(() -> "Avenida Paulista, 1000".equals(text(R.id.originTitleTextView)));
    }

    @Test
    public void originTypedAndChosenBecomesTheMapsOrigin() {
        AddressSearchActivity search = openSearch(R.id.originLayout);
        Fragment around = tab(search, 0);
        EditText field = around.getView().findViewById(R.id.searchEditText);
        field.setText("consolação");
        // Starts the search as the keyboard's search key would.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);

        chooseAndReturn(search, around, "Rua da Consolação, 2000");
        waitFor(() -> "Rua da Consolação, 2000".equals(text(R.id.originTitleTextView)));
    }

    @Test
    public void airportTabFillsFromFoursquareAndSetsTheDestination() {
        AddressSearchActivity search = openSearch(R.id.destinationLayout);
        ViewPager pager = search.findViewById(R.id.viewPager);
        // Index 3 is the airport tab; its title is checked before the test switches to it.
        assertEquals("Aeroporto", pager.getAdapter().getPageTitle(3));
        pager.setCurrentItem(3);

        // The tab's rows come from the Foursquare request, which the connection factory routes to
        // the stub server like every other URL.
        chooseAndReturn(search, tab(search, 3), "Aeroporto de Congonhas");
        waitFor(() -> "Aeroporto de Congonhas".equals(text(R.id.destinationTitleTextView)));
    }

    @Test
    public void withAutocompleteTheChosenPlacesDetailsBecomeTheOrigin() {
        // Keeps the config's own Google key and only switches autocomplete on.
        useAutocomplete(Preferences.getConfigResponse().getGoogleApiKey());
        AddressSearchActivity search = openSearch(R.id.originLayout);
        Fragment around = tab(search, 0);
        ((EditText) around.getView().findViewById(R.id.searchEditText)).setText("augusta");

        chooseAndReturn(search, around, "Rua Augusta, 500");
        waitFor(() -> "Rua Augusta, 500".equals(text(R.id.originTitleTextView)));
        // The description comes from the chosen place's details, not from the autocomplete row.
        assertEquals("Consolação, São Paulo, SP", text(R.id.originDescriptionTextView));
    }

    @Test
    public void aRefusedAutocompleteIsReportedAndNothingFoundIsSaid() {
        // A key that autocomplete rejects with REQUEST_DENIED, as the assertion below expects.
        useAutocomplete("revoked-key");
        // Records the paths the stub server receives, so the error report can be found among them.
        List<String> requested = FoursquareServiceTest.recordRequests(server);
        Fragment around = tab(openSearch(R.id.originLayout), 0);
        ((EditText) around.getView().findViewById(R.id.searchEditText)).setText("paulista");

        // No search action is sent here; typing alone starts autocomplete, and the empty message
        // appears once it fails.
        waitFor(() -> around.getView().findViewById(R.id.emptyTextView).getVisibility() == View.VISIBLE);
        // Passing the list as the message prints every recorded request when no error report
        // matches.
        assertTrue(requested.toString(), requested.stream().anyMatch(url -> url.startsWith("/serviceError?")
                && url.contains("service=google_place_autocomplete") && url.contains("key=revoked-key") && url.contains("error=REQUEST_DENIED")));
    }

    /**
     * The change is stored back, because the screens read the config from preferences.
     */
    private static void useAutocomplete(String googleKey) {
        ConfigResponse config = Preferences.getConfigResponse();
        config.setAddressAutocomplete(true);
        config.setGoogleApiKey(googleKey);
        Preferences.setConfigResponse(config);
    }

    private AddressSearchActivity openSearch(int panel) {
        // The panel click starts the search for a result. Its intent is only peeked here, so
        // chooseAndReturn can still take it later as the request it answers.
        map.findViewById(panel).performClick();
        Intent intent = shadowOf(map).peekNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(AddressSearchActivity.class, intent).setup().get();
    }

    private static Fragment tab(AddressSearchActivity search, int position) {
        // Fragment pagers tag pages as android:switcher:<pager id>:<position>; waitFor keeps
        // retrying until the pager has created that page.
        return waitFor(() -> search.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + position));
    }

    /**
     * Waits for the row titled title in the tab, taps it and hands the search's result to the map.
     */
    private void chooseAndReturn(AddressSearchActivity search, Fragment tab, String title) {
        ListView list = tab.getView().findViewById(R.id.listView);
        // Gives null until a row with the title exists, so waitFor keeps running the looper; on a
        // match it gives the row's index.
        int row = waitFor(() -> {
            for (int i = 0; i < list.getCount(); i++) {
                // Builds a fresh row view from the adapter, so the check does not depend on which
                // rows are laid out.
                TextView rowTitle = list.getAdapter().getView(i, null, list).findViewById(android.R.id.text1);
                if (title.equals(rowTitle.getText().toString())) {
                    return i;
                }
            }
            return null;
        });
        // Passes the row index as both the position and the id.
        list.performItemClick(list.getChildAt(row), row, row);
        // Picking a row makes the search finish with its result.
        waitFor(search::isFinishing);

        ShadowActivity shadowSearch = shadowOf(search);
        assertEquals(Activity.RESULT_OK, shadowSearch.getResultCode());
        // Robolectric does not pass results between activities, so the search's result is handed
        // to the map against the request the map started.
        shadowOf(map).receiveResult(shadowOf(map).getNextStartedActivityForResult().intent, Activity.RESULT_OK, shadowSearch.getResultIntent());
    }

    private String text(int id) {
        return ((TextView) map.findViewById(id)).getText().toString();
    }
}
