/*
 * Tests the route estimate the map shows for a chosen destination, and the estimate carried over
 * to the call screen. Origins and destinations are chosen by answering the search screen the map
 * starts with a ready Address. The first test recomputes the expected distance, time and price
 * from the stub's route length and the config's rates, and compares the formatted text. It then
 * checks the call screen's estimate with and without the discount. The other tests check that a
 * missing route marks the straight line, and that a call link's minimum-only estimate is shown and
 * its origin replaced by a later choice.
 */
package br.com.renrabex.taxifonecliente.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import br.com.renrabex.taxifonecliente.R;
import br.com.renrabex.taxifonecliente.activity.AddressSearchActivity;
import br.com.renrabex.taxifonecliente.activity.CallTaxiActivity;
import br.com.renrabex.taxifonecliente.remote.model.ConfigResponse;
import br.com.renrabex.taxifonecliente.util.Preferences;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.Fares;

@RunWith(RobolectricTestRunner.class)
public class RideCostTest extends MapTest {

    private void chooseDestination(double lat, double lng) {
        // Destinations all get the same street name; only their coordinates affect the route.
        choose(R.id.destinationLayout, "Destino", lat, lng);
    }

    /**
     * Taps the origin or destination box and answers its search screen with the given place.
     */
    private void choose(int layout, String street, double lat, double lng) {
        activity.findViewById(layout).performClick();
        // The click must have started the search screen. Its intent is passed back so
        // receiveResult can find the request it answers.
        Intent search = shadowOf(activity).getNextStartedActivity();
        Address address = new Address(new Locale("pt", "BR"));
        address.setThoroughfare(street);
        address.setSubAdminArea("São Paulo");
        address.setAdminArea("SP");
        address.setLatitude(lat);
        address.setLongitude(lng);
        shadowOf(activity).receiveResult(search, Activity.RESULT_OK, new Intent().putExtra(AddressSearchActivity.EXTRA_OUT_ADDRESS, address));
    }

    @Test
    public void aDestinationShowsTheRouteAndThePriceRangeFromTheConfigRates() {
        // the same km price in both bands, so the hour of the test does not matter
        ConfigResponse config = Preferences.getConfigResponse();
        config.setTarifaKmB2(config.getTarifaKmB1());
        // a discount with no confirmation message to ask first
        config.setDescontoMsg(null);
        // Stored before showMap so the map reads the changed rates.
        Preferences.setConfigResponse(config);
        showMap();
        chooseDestination(-23.6266, -46.6554);
        TextView price = activity.findViewById(R.id.priceTextView);
        waitFor(() -> price.getText().length() > 0);

        // Expected route length from the device location to the destination, from the stub's fare
        // helper, rounded to whole metres.
        double meters = Math.round(Fares.routeMeters(-23.5541, -46.6521, -23.6266, -46.6554));
        // Seconds at 30 km/h are rounded, then minutes are rounded up: 9000 m gives 9/30 h = 1080
        // s and 18 mins, while 1081 s would give 19.
        long minutes = (long) Math.ceil(Math.round(meters / 1000 / 30 * 3600) / 60.0);
        // A fixed 5.50 plus 3.00 per km; for 9 km that is 5.50 + 27.00 = 32.50.
        double cost = 5.50 + 3.00 * meters / 1000;
        assertEquals(String.format(Locale.US, "%.1f km", meters / 1000), ((TextView) activity.findViewById(R.id.distanceTextView)).getText().toString());
        assertEquals(minutes + " mins", ((TextView) activity.findViewById(R.id.timeTextView)).getText().toString());
        // The range runs from 10% off to the full price, so 32.50 shows as R$29.25 - R$32.50.
        assertEquals(String.format(Locale.US, "R$%.2f - R$%.2f", cost * 0.9, cost), price.getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.estimationLayout).getVisibility());

        // the call screen shows the same estimate, here without the discount nobody asked for
        activity.findViewById(R.id.callTaxiButton).performClick();
        // The call screen is built from the intent the map's call button started, waited for like
        // the other asynchronous results.
        CallTaxiActivity call = Robolectric.buildActivity(CallTaxiActivity.class, waitFor(() -> shadowOf(activity).getNextStartedActivity())).setup().get();
        TextView callPrice = call.findViewById(R.id.priceDescriptionTextView);
        waitFor(() -> callPrice.getText().length() > 0);
        assertEquals(String.format(Locale.US, "Estimativa R$%.2f sem desconto", cost), callPrice.getText().toString());

        ((Switch) call.findViewById(R.id.discountSwitch)).setChecked(true);
        // With the switch on, the call screen shows the discounted price, for example 32.50
        // becomes 29.25.
        waitFor(() -> callPrice.getText().toString().equals(String.format(Locale.US, "Estimativa R$%.2f (desconto de 10%%)", cost * 0.9)));
    }

    @Test
    public void withNoRouteTheStraightLineIsMarked() {
        showMap();
        // Santos bay: the sea of the stub's data, where no route goes
        chooseDestination(-24.0, -46.2);
        TextView distance = activity.findViewById(R.id.distanceTextView);
        // A trailing asterisk on the distance marks it as a straight line rather than a route.
        waitFor(() -> distance.getText().toString().endsWith("*"));
    }

    @Test
    public void aCallLinkWithOnlyAMinimumEstimateShowsIt() {
        // The link gives a 600 s time, shown as 10 mins, and only a minimum estimate, shown alone
        // as R$25.00.
        Preferences.setCallTaxiLinkData("{startLatitude: '-23.5541', startLongitude: '-46.6521', startPlace: 'Rua Augusta',"
                + " endLatitude: '-23.5645', endLongitude: '-46.6527', endPlace: 'Avenida Paulista', distance: 1.5,"
                + " timeInSeconds: 600, estimateMin: 25.0}");
        showMap();
        TextView price = activity.findViewById(R.id.priceTextView);
        waitFor(() -> price.getText().length() > 0);
        assertEquals("R$25.00", price.getText().toString());
        assertEquals("10 mins", ((TextView) activity.findViewById(R.id.timeTextView)).getText().toString());

        // an origin chosen afterwards replaces the link's
        choose(R.id.originLayout, "Rua Haddock Lobo", -23.5580, -46.6620);
        TextView originTitle = activity.findViewById(R.id.originTitleTextView);
        waitFor(() -> originTitle.getText().toString().equals("Rua Haddock Lobo"));
    }
}
