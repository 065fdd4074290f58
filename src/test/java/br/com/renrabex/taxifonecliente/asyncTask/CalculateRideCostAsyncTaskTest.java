/*
 * Runs CalculateRideCostAsyncTask for origins in three cities and checks the fares it ends with. A
 * registered city gets its own fares, an unregistered city in a known state gets the capital's
 * fares after a warning dialog, and an unknown state gets a toast and no estimate. The calculate
 * helper starts the task and returns a one-slot array that the success callback fills. Tests wait
 * on that slot, and it stays null when the task gives up.
 */
package br.com.renrabex.taxifonecliente.asyncTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.location.Address;

import br.com.renrabex.taxifonecliente.StubServerTest;
import br.com.renrabex.taxifonecliente.util.Preferences;

import com.google.android.gms.maps.model.LatLng;

import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Origins outside the config's cities take their fares from the fare service.
 */
@RunWith(RobolectricTestRunner.class)
public class CalculateRideCostAsyncTaskTest extends StubServerTest {

    private Activity activity;

    @Before
    public void signInAndOpenAScreen() {
        // Signing in gives Preferences the config the task is built with. The bare Activity only
        // hosts its dialogs and toasts.
        signIn("ana@example.com", "segredo1");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Only the city and state vary. The coordinates, the destination, 12.0 for distance and 20 for
     * time are the same in every case.
     */
    private CalculateRideCostAsyncTask[] calculate(String city, String state) {
        Address origin = new Address(new Locale("pt", "BR"));
        origin.setSubAdminArea(city);
        origin.setAdminArea(state);
        origin.setLatitude(-22.9056);
        origin.setLongitude(-47.0608);
        // A one-element array lets the lambda store the finished task, because a captured local
        // variable cannot be reassigned.
        CalculateRideCostAsyncTask[] done = new CalculateRideCostAsyncTask[1];
        new CalculateRideCostAsyncTask(activity, Preferences.getConfigResponse())
                .setOriginAddress(origin)
                .setDestination(new LatLng(-22.90, -47.05))
                .setDistanceAndTime(12.0, 20)
                .setShowCityWithoutValuesDialog(true)
                .setOnSuccess(task -> done[0] = task)
                .execute();
        return done;
    }

    @Test
    public void aRegisteredCityTakesItsOwnCarAndMotorcycleFares() {
        CalculateRideCostAsyncTask[] done = calculate("Campinas", "SP");
        CalculateRideCostAsyncTask task = waitFor(() -> done[0]);
        // The registered city gives 2.80 for the car calculator's getPriceKmB1 and 1.60 for the
        // motorcycle calculator's getPriceKmB2, and ignoreCityWithoutValues is true.
        assertEquals(2.80, task.getCarCalculator().getPriceKmB1(), 0.001);
        assertEquals(1.60, task.getMotorcycleCalculator().getPriceKmB2(), 0.001);
        assertTrue(task.ignoreCityWithoutValues());
    }

    @Test
    public void anUnregisteredCityTakesTheCapitalsFaresAfterAWarning() {
        CalculateRideCostAsyncTask[] done = calculate("Sorocaba", "SP");
        CalculateRideCostAsyncTask task = waitFor(() -> done[0]);
        // The unregistered city gets 3.00 instead, ignoreCityWithoutValues is false, and the
        // warning dialog names the city.
        assertEquals(3.00, task.getCarCalculator().getPriceKmB1(), 0.001);
        assertFalse(task.ignoreCityWithoutValues());
        AlertDialog warning = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(warning).getMessage().toString().contains("Sorocaba"));
    }

    @Test
    public void anUnknownStateWarnsAndGivesNoEstimate() {
        CalculateRideCostAsyncTask[] done = calculate("Manaus", "AM");
        // Taken right after the start, the latest dialog is the progress dialog, and its closing
        // marks the end of the task.
        ProgressDialog calculating = (ProgressDialog) ShadowDialog.getLatestDialog();
        waitFor(() -> !calculating.isShowing());
        assertEquals("Não foi possível obter valores para cálculo de estimativa.", ShadowToast.getTextOfLatestToast());
        // The success callback never ran, so the slot is still null.
        assertNull(done[0]);
    }
}
