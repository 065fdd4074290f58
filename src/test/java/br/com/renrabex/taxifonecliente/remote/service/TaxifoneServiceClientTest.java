/*
 * Calls TaxifoneServiceClient against the stub server and checks both the replies and the requests
 * it sent. Before each test, a connection factory records each URL's decoded path and query and
 * reroutes the call to the stub on 127.0.0.1. Assertions can then inspect the last recorded entry.
 * reply turns the callback-style calls into plain return values, while the Sync, driverPicture and
 * serviceError calls answer directly.
 */
package br.com.renrabex.taxifonecliente.remote.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import br.com.renrabex.taxifonecliente.StubServerTest;
import br.com.renrabex.taxifonecliente.remote.model.AgendaItem;
import br.com.renrabex.taxifonecliente.remote.model.CallTaxiRequest;
import br.com.renrabex.taxifonecliente.remote.model.CallTaxiResponse;
import br.com.renrabex.taxifonecliente.remote.model.ConfigRequest;
import br.com.renrabex.taxifonecliente.remote.model.GenericResponse;
import br.com.renrabex.taxifonecliente.remote.model.LoginRequest;
import br.com.renrabex.taxifonecliente.remote.model.OriginNonStandardResponse;
import br.com.renrabex.taxifonecliente.remote.model.RatingRequest;
import br.com.renrabex.taxifonecliente.remote.model.ServersByLocationResponse;
import br.com.renrabex.taxifonecliente.remote.model.SetPasswordRequest;
import br.com.renrabex.taxifonecliente.remote.model.TaxiAgendaRequest;
import br.com.renrabex.taxifonecliente.remote.model.TaxiAgendaResponse;
import br.com.renrabex.taxifonecliente.service.TaxifoneServiceClientFactory;

import android.location.Address;

import com.github.kevinsawicki.http.HttpRequest;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TaxifoneServiceClientTest extends StubServerTest {

    /** Every request the app sent, as path?query decoded. */
    private final List<String> requests = new ArrayList<>();
    private TaxifoneServiceClient client;

    @Before
    public void recordRequests() {
        // The factory is installed before the client is created, and any HttpRequest opened
        // afterwards goes through it. The original host is dropped and only the file part, path
        // plus query, is kept on the stub's port.
        HttpRequest.setConnectionFactory(new HttpRequest.ConnectionFactory() {
            @Override
            public HttpURLConnection create(URL url) throws IOException {
                // Decoding turns escapes back into plain text, so the asserts can look for text
                // such as language=portugues& or details=detalhe.
                requests.add(URLDecoder.decode(url.getFile(), StandardCharsets.UTF_8));
                return (HttpURLConnection) new URL("http", "127.0.0.1", server.getPort(), url.getFile()).openConnection();
            }

            @Override
            public HttpURLConnection create(URL url, Proxy proxy) throws IOException {
                // The proxy is ignored, and the call goes the same way as one without a proxy.
                return create(url);
            }
        });
        client = TaxifoneServiceClientFactory.create();
    }

    @Test
    public void bookedRideGoesThroughAgendaAndHistoryIsRatedAndHasItsRoute() throws Exception {
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        String code = callTaxi(tomorrow);
        TaxiAgendaRequest account = new TaxiAgendaRequest();
        account.setEmail("ana@example.com");
        account.setPassword("segredo1");

        List<AgendaItem> agenda = ((TaxiAgendaResponse) reply(handler -> client.agenda(account, handler))).getItem();
        assertEquals(1, agenda.size());
        assertEquals(code, agenda.get(0).getCode());
        assertEquals("Agendado", agenda.get(0).getStatusText());
        // The agenda date is expected as yyyy-MM-dd HH:mm of the booked time, formatted in the
        // default time zone.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(tomorrow.getTime()), agenda.get(0).getDate());

        RatingRequest rating = new RatingRequest();
        rating.setEmail("ana@example.com");
        rating.setPassword("segredo1");
        rating.setCode(code);
        rating.setRating("5");
        rating.setComment("Ótimo motorista");
        assertTrue(((GenericResponse) reply(handler -> client.rating(rating, handler))).isStatusSuccess());
        rating.setRating("6");
        // A rating of 6 is refused with an error, while 5 is accepted and kept.
        assertEquals("A avaliação deve ser de 1 a 5.", ((GenericResponse) reply(handler -> client.rating(rating, handler))).getError());

        // An immediate ride, with no date, goes into the history first, ahead of the rated
        // booking. It stays out of the agenda, which still has one entry.
        callTaxi(null);
        List<AgendaItem> history = ((TaxiAgendaResponse) reply(handler -> client.history(account, handler))).getItem();
        assertEquals(2, history.size());
        assertEquals("Em andamento", history.get(0).getStatusText());
        assertEquals(code, history.get(1).getCode());
        assertEquals("5", history.get(1).getRating());
        assertEquals(1, ((TaxiAgendaResponse) reply(handler -> client.agenda(account, handler))).getItem().size());

        // The route link is built from the latLng and destinationLatLng that callTaxi sent.
        assertEquals("https://www.google.com/maps/dir/?api=1&origin=-23.5645,-46.6527&destination=-23.554,-46.652",
                client.rideRouteUrl(code).getUrl());
        // Getting the link sent a request, and the last recorded one carries the ride code.
        assertTrue(requests.get(requests.size() - 1).contains("code=" + code));
    }

    @Test
    public void serviceErrorsIgnoredAndSentWithOrWithoutTheKey() throws Exception {
        // Each pair is one the client ignores: serviceErrorShouldIgnore returns true and
        // serviceError sends nothing, which leaves requests empty.
        String[][] ignored = {{"google_place_autocomplete", "INVALID_REQUEST"}, {"google_place_autocomplete", "ZERO_RESULTS"},
                {"google_geocode", "OVER_QUERY_LIMIT"}, {"google_geocode", "ZERO_RESULTS"},
                {"google_directions", "ZERO_RESULTS"}, {"foursquare_venues_search", "param_error"}};
        for (String[] error : ignored) {
            assertTrue(error[0] + " " + error[1], TaxifoneServiceClient.serviceErrorShouldIgnore(error[0], error[1]));
            client.serviceError(error[0], "k", error[1], null);
        }
        assertEquals(new ArrayList<>(), requests);

        // The third entry says whether key=chave-1 must appear in the request: rows marked key
        // expect it, the others expect it left out.
        String[][] sent = {{"google_place_autocomplete", "OVER_QUERY_LIMIT", "key"}, {"google_place_autocomplete", "REQUEST_DENIED", "key"},
                {"google_place_autocomplete", "UNKNOWN_ERROR", ""}, {"google_geocode", "REQUEST_DENIED", ""},
                {"google_directions", "OVER_QUERY_LIMIT", "key"}, {"foursquare_venues_search", "server_error", "key"}};
        for (String[] error : sent) {
            assertFalse(TaxifoneServiceClient.serviceErrorShouldIgnore(error[0], error[1]));
            assertTrue(client.serviceError(error[0], "chave-1", error[1], "detalhe").isStatusSuccess());
            String request = requests.get(requests.size() - 1);
            assertTrue(request, request.startsWith("/serviceError?") && request.contains("service=" + error[0])
                    && request.contains("error=" + error[1]) && request.contains("details=detalhe"));
            assertEquals(request, !error[2].isEmpty(), request.contains("key=chave-1"));
        }
    }

    @Test
    public void createMapsTheLanguageTheServerNames() throws Exception {
        // The client's language code is mapped to the server's name: pt becomes portugues and en
        // becomes ingles, while es is passed through as es.
        String[][] languages = {{"pt", "portugues"}, {"en", "ingles"}, {"es", "es"}};
        for (String[] language : languages) {
            TaxifoneServiceClient.create("0001", 5000, language[0], "7", RuntimeEnvironment.getApplication(), false)
                    .configSync(new ConfigRequest());
            // The trailing & pins the whole value, so a longer name that starts the same way would
            // fail.
            assertTrue(requests.get(requests.size() - 1).contains("language=" + language[1] + "&"));
        }
    }

    @Test
    public void driverPictureTriesFiveTimesThenGivesAnEmptyReply() throws Exception {
        String code = callTaxi(null);
        // Driver 101's picture comes at once from the stub's /drivers path, after a single
        // request.
        assertEquals("http://127.0.0.1:" + server.getPort() + "/drivers/101.jpg", client.driverPicture("101", code).getPicture());
        assertEquals(1, requests.stream().filter(request -> request.startsWith("/driverpicture?")).count());

        // Driver 102 gets no picture, and the count rises from 1 to 6, which means five tries for
        // this driver before the empty reply.
        assertNull(client.driverPicture("102", code).getPicture());
        assertEquals(6, requests.stream().filter(request -> request.startsWith("/driverpicture?")).count());
    }

    @Test
    public void originAndServersAreFoundByThePositionsCity() throws Exception {
        LoginRequest account = new LoginRequest();
        account.setEmail("ana@example.com");
        account.setPassword("segredo1");
        // Lookups go by the point's position. The first point gets success with no discount, the
        // second a 15% discount, and the third an error for a city without service.
        OriginNonStandardResponse masp = client.originNonStandard(origin(-23.5614, -46.6559), account);
        assertTrue(masp.isStatusSuccess());
        assertNull(masp.getDescontoValor());
        assertEquals("15%", client.originNonStandard(origin(-22.9056, -47.0608), account).getDescontoValor());
        assertEquals("Não há atendimento em Jundiaí/SP.", client.originNonStandard(origin(-23.1806, -46.9436), account).getError());

        ServersByLocationResponse saoPaulo = client.serversByLocation(-23.5614, -46.6559, account);
        assertTrue(saoPaulo.isStatusSuccess());
        // The server found for the position reports the stub's own port, while the unserved
        // position gets no success.
        assertEquals(Integer.valueOf(server.getPort()), saoPaulo.getPort());
        assertFalse(client.serversByLocation(-23.1806, -46.9436, account).isStatusSuccess());
    }

    @Test
    public void setPasswordChangesTheLoginPasswordWhenLongEnough() throws Exception {
        SetPasswordRequest request = new SetPasswordRequest();
        request.setEmail("ana@example.com");
        // "curta" is refused as too short. "novasenha" is accepted, after which only the new
        // password signs in.
        request.setPassword("curta");
        assertEquals("A nova senha deve ter pelo menos 6 caracteres.", client.setPasswordSync(request).getError());
        request.setPassword("novasenha");
        assertTrue(client.setPasswordSync(request).isStatusSuccess());

        LoginRequest login = new LoginRequest();
        login.setEmail("ana@example.com");
        login.setPassword("novasenha");
        assertTrue(client.loginSync(login).isStatusSuccess());
        login.setPassword("segredo1");
        assertFalse(client.loginSync(login).isStatusSuccess());
    }

    /**
     * A point with only a name and a position, as the search screen's tabs make them.
     */
    private static Address origin(double lat, double lng) {
        Address address = new Address(new Locale("pt", "BR"));
        address.setFeatureName("Ponto");
        address.setLatitude(lat);
        address.setLongitude(lng);
        return address;
    }

    /**
     * A ride from Avenida Paulista to Rua Augusta, booked for the given time or, with none, immediate.
     */
    private String callTaxi(Calendar date) {
        CallTaxiRequest request = new CallTaxiRequest();
        request.setEmail("ana@example.com");
        request.setPassword("segredo1");
        request.setLatLng("-23.5645,-46.6527");
        request.setDestinationLatLng("-23.554,-46.652");
        request.setDate(date == null ? null : date.getTime());
        return ((CallTaxiResponse) reply(handler -> client.call(request, handler))).getCode();
    }

    /**
     * Turns a callback call into a value. onSucess stores the result in a one-slot array,
     * onFailure throws an AssertionError with the message, and waitFor waits until the slot is
     * filled.
     */
    private static Object reply(Consumer<OriginalServiceResultHandler> call) {
        Object[] reply = new Object[1];
        call.accept(new OriginalServiceResultHandler() {
            @Override
            public void onSucess(Object result) {
                reply[0] = result;
            }

            @Override
            public void onFailure(String message) {
                throw new AssertionError(message);
            }
        });
        return waitFor(() -> reply[0]);
    }
}
