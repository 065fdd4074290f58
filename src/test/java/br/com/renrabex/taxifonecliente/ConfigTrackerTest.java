/*
 * Robolectric tests, run against the stub server, of when the config tracker reports an update as
 * due, and of a screen fetching the config again when it is due. The first test walks the rule
 * through its cases using stored preferences. The second signs in, overwrites the stored car
 * types, forces an update, and waits for the map screen to bring back the server's values.
 */
package br.com.renrabex.taxifonecliente;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import br.com.adavlissoftware.commons.utils.PreferencesUtils;
import br.com.renrabex.taxifonecliente.activity.MapActivity;
import br.com.renrabex.taxifonecliente.remote.model.ConfigResponse;
import br.com.renrabex.taxifonecliente.service.ConfigService;
import br.com.renrabex.taxifonecliente.util.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConfigTrackerTest extends StubServerTest {

    @Test
    public void anUpdateIsDueWithoutAConfigWhenStaleAndWhenForced() {
        ConfigTracker tracker = new ConfigTracker(RuntimeEnvironment.getApplication());
        // Nothing has been saved yet, so an update is due.
        assertTrue(tracker.isConfigUpdateDue());

        ConfigService configService = new ConfigService();
        configService.saveConfig(new ConfigResponse());
        assertFalse(tracker.isConfigUpdateDue());

        tracker.setForceConfigUpdate(true);
        assertTrue(tracker.isConfigUpdateDue());
        tracker.setForceConfigUpdate(false);

        // One second past the update interval, so the last complete update counts as stale.
        long stale = System.currentTimeMillis() - configService.getConfigUpdateInterval() - 1000;
        PreferencesUtils.setLong("LAST_COMPLETE_CONFIG_UPDATE_TIME", stale);
        assertTrue(tracker.isConfigUpdateDue());
        // A partial save leaves the complete-update time as it was, so the update stays due.
        configService.saveConfigPartial(new ConfigResponse());
        assertTrue(tracker.isConfigUpdateDue());
    }

    @Test
    public void aScreenThatTracksTheConfigFetchesItAgainWhenDue() {
        signIn("ana@example.com", "segredo1");
        ConfigResponse changed = Preferences.getConfigResponse();
        // This value differs from the server's, so finding "Sedan" afterwards proves a fresh fetch
        // replaced it.
        changed.setCarTypes("Antigo");
        Preferences.setConfigResponse(changed);
        ConfigTracker tracker = new ConfigTracker(RuntimeEnvironment.getApplication());
        tracker.setForceConfigUpdate(true);

        Robolectric.buildActivity(MapActivity.class).setup();
        // The tracker stops reporting an update as due once the screen's fetch has finished.
        waitFor(() -> !tracker.isConfigUpdateDue());
        assertEquals("Sedan", Preferences.getConfigResponse().getCarTypeList().get(0));
    }
}
