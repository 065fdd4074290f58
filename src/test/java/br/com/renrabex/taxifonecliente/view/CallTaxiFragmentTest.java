/*
 * Drives the taxi call flow through Robolectric activities against the stub server.
 * CallTaxiActivity is opened either from MapActivity or directly with request and address extras.
 * The screens the call form launches (payment, preferences, address search) are answered by
 * feeding their results back into the shadow of the launching activity, and the test then confirms
 * and reads the resulting dialogs. State shared across steps lives in Preferences (config and
 * stored account), in the HttpRequest connection factory and in the stub server's ride records.
 * signIn, waitFor and server are inherited from StubServerTest.
 */
package br.com.renrabex.taxifonecliente.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.location.Address;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import br.com.adavlissoftware.commons.utils.PreferencesUtils;
import br.com.renrabex.taxifonecliente.R;
import br.com.renrabex.taxifonecliente.StubServerTest;
import br.com.renrabex.taxifonecliente.activity.AddressSearchActivity;
import br.com.renrabex.taxifonecliente.activity.CallStatusActivity;
import br.com.renrabex.taxifonecliente.activity.CallTaxiActivity;
import br.com.renrabex.taxifonecliente.activity.CallTaxiPaymentActivity;
import br.com.renrabex.taxifonecliente.activity.CallTaxiPreferencesActivity;
import br.com.renrabex.taxifonecliente.activity.LoginActivity;
import br.com.renrabex.taxifonecliente.activity.MapActivity;
import br.com.renrabex.taxifonecliente.remote.model.CallTaxiRequest;
import br.com.renrabex.taxifonecliente.remote.model.ConfigResponse;
import br.com.renrabex.taxifonecliente.remote.model.LoginRequest;
import br.com.renrabex.taxifonecliente.util.Preferences;

import com.github.kevinsawicki.http.HttpRequest;
import com.ptashek.widgets.datetimepicker.DateTimePicker;

import java.io.IOException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.util.Calendar;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CallTaxiFragmentTest extends StubServerTest {

    /**
     * With no feature name, the call screen titles this origin "Avenida Paulista, 1000".
     */
    static final Address PAULISTA = address("Avenida Paulista", "1000", "São Paulo", "SP", -23.5645, -46.6527);

    @Test
    public void callsFromTheMapAndOpensTheRideStatusScreen() {
        signIn("carlos@example.com", "empresa1");
        MapActivity map = mapWithOrigin(PAULISTA);
        // The map starts the call screen only after its own work completes, so waitFor repeats the
        // lookup until the intent appears.
        map.findViewById(R.id.callTaxiButton).performClick();
        CallTaxiActivity call = Robolectric.buildActivity(CallTaxiActivity.class,
                waitFor(() -> shadowOf(map).getNextStartedActivity())).setup().get();
        assertEquals("Avenida Paulista, 1000", text(call, R.id.originTitleTextView));

        // The personal-ride option is stored on the server as type "particular".
        call.findViewById(R.id.radioPerson).performClick();
        call.findViewById(R.id.paymentLayout).performClick();
        returnPayment(call, "Dinheiro", null);
        confirm(call);

        yes(dialog("Táxi 101 a caminho: chegada em cerca de 1 min."));
        // Acknowledging the dispatch opens the ride status screen and closes the call form.
        assertEquals(CallStatusActivity.class.getName(), shadowOf(call).getNextStartedActivity().getComponent().getClassName());
        assertTrue(call.isFinishing());
        // Reads back the ride the stub server stored under code 1001. The car type and driver
        // language in the list were never picked by the test.
        String ride = HttpRequest.get("http://127.0.0.1:" + server.getPort() + "/status?code=1001").body();
        for (String field : new String[]{"<statusText>Em andamento</statusText>", "<email>carlos@example.com</email>",
                "<name>Carlos Lima</name>", "<address>Avenida Paulista, 1000</address>", "<city>São Paulo</city>",
                "<latlng>-23.5645,-46.6527</latlng>", "<type>particular</type>", "<payment>Dinheiro</payment>",
                "<car_type>Sedan</car_type>", "<driver_language>Português</driver_language>", "<prefix>101</prefix>"}) {
            assertTrue(field + " in " + ride, ride.contains(field));
        }
    }

    @Test
    public void checksStopAnIncompleteRequest() {
        signIn("ana@example.com", "segredo1");
        ConfigResponse config = Preferences.getConfigResponse();
        // An empty first entry in each list leaves the form with no car type or driver language
        // chosen, so the checks below demand both.
        config.setCarTypes(",Sedan");
        config.setDriverLanguages(",Inglês");
        Preferences.setConfigResponse(config);
        CallTaxiActivity call = callScreen(PAULISTA);

        // The first missing item reported is the payment method.
        call.findViewById(R.id.btnNext).performClick();
        yes(dialog("Selecione uma forma de pagamento."));
        // E-ticket without a password is the next thing rejected.
        returnPayment(call, "E-ticket", null);
        call.findViewById(R.id.btnNext).performClick();
        dialog(call.getString(R.string.eticket_password_missing));

        call.findViewById(R.id.paymentLayout).performClick();
        returnPayment(call, "Dinheiro", null);
        call.findViewById(R.id.btnNext).performClick();
        dialog(call.getString(R.string.car_type_required));

        // The preferences screen is never built here. The request it was given is edited and
        // returned as its result.
        call.findViewById(R.id.preferencesLayout).performClick();
        Intent preferences = shadowOf(call).getNextStartedActivity();
        CallTaxiRequest request = (CallTaxiRequest) preferences.getSerializableExtra(CallTaxiPreferencesActivity.EXTRA_CALL_TAXI_REQUEST);
        request.setCarType("Sedan");
        shadowOf(call).receiveResult(preferences, Activity.RESULT_OK,
                new Intent().putExtra(CallTaxiPreferencesActivity.EXTRA_CALL_TAXI_REQUEST, request));
        call.findViewById(R.id.btnNext).performClick();
        dialog(call.getString(R.string.driver_lang_required));

        // Ten minutes ahead is rejected, and the picker stays open behind the warning.
        Dialog picker = pickBookingTime(call, 10);
        dialog(call.getString(R.string.minimum_date_warning));
        assertTrue(picker.isShowing());
    }

    @Test
    public void questionAnsweredYesSendsTheRequestAgain() {
        signIn("ana@example.com", "segredo1");
        // For this distant origin the server first asks about the arrival time. Answering yes
        // sends the request again, and taxi 103 is dispatched.
        CallTaxiActivity call = callScreen(address("Estrada do M'Boi Mirim", "5000", "São Paulo", "SP", -23.70, -46.79));
        call.findViewById(R.id.paymentLayout).performClick();
        returnPayment(call, "Dinheiro", null);
        confirm(call);

        AlertDialog question = dialog("O táxi mais próximo chega em cerca de ");
        yes(question);
        yes(dialog("Táxi 103 a caminho"));
        assertEquals(CallStatusActivity.class.getName(), shadowOf(call).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void authenticationErrorGoesBackToSignIn() {
        signIn("ana@example.com", "segredo1");
        LoginRequest account = PreferencesUtils.getObject("account", LoginRequest.class);
        // With a password the server no longer accepts, the request fails authentication. The form
        // then sends the user back to sign in and closes.
        account.setPassword("trocada");
        PreferencesUtils.setObject("account", account);
        CallTaxiActivity call = callScreen(PAULISTA);
        call.findViewById(R.id.paymentLayout).performClick();
        returnPayment(call, "Dinheiro", null);
        confirm(call);

        Intent next = waitFor(() -> shadowOf(call).getNextStartedActivity());
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(call.isFinishing());
    }

    @Test
    public void bookedRideRaisesTheStoredScheduledCount() {
        signIn("ana@example.com", "segredo1");
        CallTaxiActivity call = callScreen(PAULISTA);
        call.findViewById(R.id.paymentLayout).performClick();
        returnPayment(call, "Dinheiro", null);
        // Forty-five minutes ahead passes the check that ten minutes failed, so the ride is booked
        // instead of dispatched.
        pickBookingTime(call, 45);
        confirm(call);

        AlertDialog booked = dialog("Código do agendamento: 1001");
        // Checked while the booking dialog is still open, so the count is stored before the user
        // dismisses it.
        assertEquals(1, Preferences.getConfigResponse().getQtdePedidosAgendadosAsInt());
        yes(booked);
        assertTrue(call.isFinishing());
    }

    @Test
    public void nonStandardCityTakesTheServerOverridesOrSaysItIsUnavailable() {
        signIn("ana@example.com", "segredo1");
        // Campinas is not a standard city for the stored config, so pressing call makes the map
        // ask the server for that city's overrides.
        MapActivity map = mapWithOrigin(address("Rua Barão de Jaguara", "900", "Campinas", "SP", -22.9056, -47.0608));
        // A one-element array so the connection factory sees the flag change later in the test.
        boolean[] serverDown = {true};
        HttpRequest.setConnectionFactory(new HttpRequest.ConnectionFactory() {
            @Override
            public HttpURLConnection create(URL url) throws IOException {
                if (serverDown[0]) {
                    // Fails before any connection is made, as an unreachable server would.
                    throw new ConnectException("sem resposta");
                }
                // When up, the factory redirects every URL to the stub server as StubServerTest
                // does.
                return (HttpURLConnection) new URL("http", "127.0.0.1", server.getPort(), url.getFile()).openConnection();
            }

            @Override
            public HttpURLConnection create(URL url, Proxy proxy) throws IOException {
                return create(url);
            }
        });
        map.findViewById(R.id.callTaxiButton).performClick();
        yes(dialog(map.getString(R.string.msg_service_unavailable)));

        serverDown[0] = false;
        map.findViewById(R.id.callTaxiButton).performClick();
        yes(dialog("Em Campinas o desconto é de 15%."));
        Intent next = waitFor(() -> shadowOf(map).getNextStartedActivity());
        // The overrides reach the call screen in the config extra, with the discount, the estimate
        // text and the minimum cost the server returned for the city.
        ConfigResponse config = (ConfigResponse) next.getSerializableExtra(CallTaxiFragment.EXTRA_CONFIG);
        assertEquals("Desconto Campinas", config.getDesconto());
        assertEquals("15%", config.getDescontoValor());
        assertEquals("Estimativa Campinas", config.getRideCostDescrParticular());
        assertEquals(Double.valueOf(10), config.getRideCostMin());
    }

    @Test
    public void preferencesChosenOnTheirScreenShowInTheSummaryAndUpKeepsThem() {
        signIn("ana@example.com", "segredo1");
        CallTaxiActivity call = callScreen(PAULISTA);
        CallTaxiPreferencesActivity preferences = openPreferences(call);
        ((Spinner) preferences.findViewById(R.id.passengersSpinner)).setSelection(1);
        ((Spinner) preferences.findViewById(R.id.carTypeSpinner)).setSelection(1);
        preferences.findViewById(R.id.okButton).performClick();
        closePreferences(call, preferences);
        assertEquals("2 passageiros, Minivan, Português", text(call, R.id.preferencesDescriptionTextView));

        preferences = openPreferences(call);
        ((Spinner) preferences.findViewById(R.id.passengersSpinner)).setSelection(3);
        shadowOf(preferences).clickMenuItem(android.R.id.home);
        closePreferences(call, preferences);
        assertEquals("2 passageiros, Minivan, Português", text(call, R.id.preferencesDescriptionTextView));

        // With every option hidden and every list cleared, a new call screen hides the preferences
        // row.
        ConfigResponse config = Preferences.getConfigResponse();
        config.setShowQtdePassageiros(false);
        config.setShowQtdeBagagens(false);
        config.setShowAccessibility(false);
        config.setShowArCondicionado(false);
        config.setTaxiOpcional(null);
        config.setTaxiEspecial(null);
        config.setCarTypes(null);
        config.setDriverLanguages(null);
        Preferences.setConfigResponse(config);
        assertEquals(View.GONE, callScreen(PAULISTA).findViewById(R.id.preferencesLayout).getVisibility());
    }

    @Test
    public void aRecreatedCallScreenHoldsOneForm() {
        signIn("ana@example.com", "segredo1");
        // Recreating the activity must not add a second form fragment on top of the restored one.
        CallTaxiActivity call = Robolectric.buildActivity(CallTaxiActivity.class, callScreen(PAULISTA).getIntent())
                .setup().recreate().get();
        assertEquals(1, call.getSupportFragmentManager().getFragments().size());
    }

    private static CallTaxiPreferencesActivity openPreferences(Activity call) {
        call.findViewById(R.id.preferencesLayout).performClick();
        return Robolectric.buildActivity(CallTaxiPreferencesActivity.class, shadowOf(call).getNextStartedActivity()).setup().get();
    }

    private static void closePreferences(Activity call, Activity preferences) {
        // The result is forwarded only after the preferences screen has finished, using its own
        // result code and intent.
        assertTrue(preferences.isFinishing());
        shadowOf(call).receiveResult(preferences.getIntent(), shadowOf(preferences).getResultCode(), shadowOf(preferences).getResultIntent());
    }

    /**
     * The map with its origin chosen on the address search screen.
     */
    private static MapActivity mapWithOrigin(Address origin) {
        // Location permission is granted before the map is built.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MapActivity map = Robolectric.buildActivity(MapActivity.class).setup().get();
        map.findViewById(R.id.originLayout).performClick();
        // Clicking the origin opens the address search screen, which is answered here with the
        // chosen address.
        shadowOf(map).receiveResult(shadowOf(map).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra(AddressSearchActivity.EXTRA_OUT_ADDRESS, origin));
        // A non-empty origin title shows the map has processed the returned address.
        waitFor(() -> text(map, R.id.originTitleTextView).length() > 0);
        return map;
    }

    /**
     * The call screen as the map opens it for a standard city.
     */
    static CallTaxiActivity callScreen(Address origin) {
        // Skips the map and gives the call screen an empty request plus the origin, as the map
        // does when the city is standard.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CallTaxiActivity.class)
                .putExtra(CallTaxiFragment.EXTRA_REQUEST, new CallTaxiRequest())
                .putExtra(CallTaxiFragment.EXTRA_ADDRESS, origin);
        return Robolectric.buildActivity(CallTaxiActivity.class, intent).setup().get();
    }

    /**
     * Answers the payment screen the call screen has just opened, as that screen returns its choice.
     */
    private static void returnPayment(Activity call, String payment, String eticketPassword) {
        // getNextStartedActivity consumes the intent, so each call answers one launch. The request
        // is edited and sent back, and a null password leaves it unset.
        Intent intent = shadowOf(call).getNextStartedActivity();
        assertEquals(CallTaxiPaymentActivity.class.getName(), intent.getComponent().getClassName());
        CallTaxiRequest request = (CallTaxiRequest) intent.getSerializableExtra(CallTaxiPaymentActivity.EXTRA_CALL_TAXI_REQUEST);
        request.setPayment(payment);
        request.setSenhaEticket(eticketPassword);
        shadowOf(call).receiveResult(intent, Activity.RESULT_OK,
                new Intent().putExtra(CallTaxiPaymentActivity.EXTRA_CALL_TAXI_REQUEST, request));
    }

    private static Dialog pickBookingTime(Activity call, int minutesAhead) {
        call.findViewById(R.id.bookingDateLayout).performClick();
        // The click has just shown the date-time picker, so it is the latest dialog.
        Dialog picker = ShadowDialog.getLatestDialog();
        Calendar time = Calendar.getInstance();
        // The time is relative to now, so only the offset decides whether the minimum booking time
        // is met.
        time.add(Calendar.MINUTE, minutesAhead);
        DateTimePicker dateTimePicker = picker.findViewById(R.id.DateTimePicker);
        dateTimePicker.updateDate(time.get(Calendar.YEAR), time.get(Calendar.MONTH), time.get(Calendar.DAY_OF_MONTH));
        dateTimePicker.updateTime(time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE));
        picker.findViewById(R.id.SetDateTime).performClick();
        return picker;
    }

    private static void confirm(Activity call) {
        call.findViewById(R.id.btnNext).performClick();
        // Waits for the confirmation dialog, whose message is checked to start with "Confirma".
        AlertDialog confirmation = waitFor(() -> ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(shadowOf(confirmation).getMessage().toString().startsWith("Confirma"));
        yes(confirmation);
    }

    private static void yes(AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the main-thread work posted by the click before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The dialog showing now whose message starts with the given text.
     */
    private static AlertDialog dialog(String message) {
        // Returns null until the latest showing dialog's message starts with the text, which makes
        // waitFor try again. String.valueOf turns a missing message into "null" instead of
        // throwing.
        return waitFor(() -> {
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            return dialog != null && dialog.isShowing() && String.valueOf(shadowOf(dialog).getMessage()).startsWith(message) ? dialog : null;
        });
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * City goes in the sub-admin area, and there is no feature name or sub-locality, unlike the
     * address fixture in AddressServiceTest.
     */
    private static Address address(String street, String number, String city, String state, double lat, double lng) {
        Address address = new Address(new Locale("pt", "BR"));
        address.setThoroughfare(street);
        address.setSubThoroughfare(number);
        address.setSubAdminArea(city);
        address.setAdminArea(state);
        address.setLatitude(lat);
        address.setLongitude(lng);
        return address;
    }
}
