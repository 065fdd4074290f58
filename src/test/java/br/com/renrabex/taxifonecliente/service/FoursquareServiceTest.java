/*
 * Runs FoursquareService.search against the stub server provided by StubServerTest. Before each
 * test the server's config.xml is parsed and stored in Preferences, which is where the service's
 * credential list comes from. The first test checks that venues are filtered by state and by a
 * required address, and that "street, number" is split. The second test puts a refused credential
 * first and records every request path. It checks that the service reports the failure through
 * /serviceError and then searches again with the next credential.
 */
package br.com.renrabex.taxifonecliente.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.location.Address;

import br.com.renrabex.taxifonecliente.StubServerTest;
import br.com.renrabex.taxifonecliente.remote.model.ConfigResponse;
import br.com.renrabex.taxifonecliente.util.Preferences;

import com.github.kevinsawicki.http.HttpRequest;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.simpleframework.xml.core.Persister;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class FoursquareServiceTest extends StubServerTest {

    /**
     * Appended to each search request as its category and query parameters.
     */
    private static final String AIRPORTS = "&categoryId=4bf58dd8d48988d1ed931735&query=aeroporto";
    private static final double LAT = -23.5645;
    private static final double LNG = -46.6527;

    private ConfigResponse config;

    @Before
    public void storeConfig() throws Exception {
        config = new Persister().read(ConfigResponse.class, new File("stubs/server/data/config.xml"));
        // Tests that edit the config must store it again, as the credential test does, because the
        // service reads it from Preferences.
        Preferences.setConfigResponse(config);
    }

    @Test
    public void venuesWithoutTheStateOrAMandatoryAddressAreDroppedAndStreetAndNumberSplit() {
        // A null state with the address optional keeps all five venues. The first has no address
        // at all, so its thoroughfare stays null.
        List<Address> all = new FoursquareService().search(LAT, LNG, AIRPORTS, null, false);
        assertEquals(5, all.size());
        Address noAddress = all.get(0);
        assertEquals("Aeroporto Executivo Paulista", noAddress.getFeatureName());
        assertNull(noAddress.getThoroughfare());
        Address noComma = find(all, "Aeroporto Internacional de Guarulhos");
        // A venue address without a comma is kept whole as the street, with no number.
        assertEquals("Rodovia Hélio Smidt", noComma.getThoroughfare());
        assertNull(noComma.getSubThoroughfare());

        // Guarulhos writes its state out ("São Paulo") and Jundiaí has none: the state must be "SP"
        // exactly; the mandatory address drops the venue without one.
        List<Address> inState = new FoursquareService().search(LAT, LNG, AIRPORTS, "SP", true);
        // "São Paulo" written out does not equal "SP", and a venue with no state fails the
        // required address, which leaves two.
        assertEquals(2, inState.size());
        Address split = inState.get(0);
        assertEquals("Aeroporto Campo de Marte", split.getFeatureName());
        assertEquals("Avenida Santos Dumont", split.getThoroughfare());
        assertEquals("1979", split.getSubThoroughfare());
        Address notANumber = inState.get(1);
        assertEquals("Aeroporto de Congonhas", notANumber.getFeatureName());
        // "s/n" is not a number, so the text is not split and the whole address stays in the
        // thoroughfare.
        assertEquals("Avenida Washington Luís, s/n", notANumber.getThoroughfare());
        assertNull(notANumber.getSubThoroughfare());
        assertEquals(-23.6266, notANumber.getLatitude(), 1e-9);
    }

    @Test
    public void aRefusedCredentialIsReportedAndTheNextOneUsed() {
        // The credential list is comma-separated "id:secret" pairs, and the refused one is placed
        // first so it is tried first.
        config.setFoursquareCredentials("fsq-revoked:old-secret," + config.getFoursquareCredentials());
        Preferences.setConfigResponse(config);
        List<String> requested = recordRequests(server);

        List<Address> found = new FoursquareService().search(LAT, LNG, AIRPORTS, "SP", true);

        assertEquals(2, found.size());
        // The sequence is the search with the refused id, then the error report naming the
        // service, the key and "invalid_auth", then the search that succeeds with the next id.
        assertEquals(3, requested.size());
        assertTrue(requested.get(0).contains("client_id=fsq-revoked"));
        assertTrue(requested.get(1), requested.get(1).startsWith("/serviceError?")
                && requested.get(1).contains("service=foursquare_venues_search")
                && requested.get(1).contains("key=fsq-revoked") && requested.get(1).contains("error=invalid_auth"));
        assertTrue(requested.get(2).contains("client_id=fsq-client-1"));
    }

    /**
     * Routes every URL to the stub server as StubServerTest does, keeping each one's path and query.
     */
    public static List<String> recordRequests(StubServer server) {
        // Filled as requests are made. url.getFile() holds both the path and the query string,
        // which is what the assertions inspect.
        List<String> requested = new ArrayList<>();
        HttpRequest.setConnectionFactory(new HttpRequest.ConnectionFactory() {
            @Override
            public HttpURLConnection create(URL url) throws java.io.IOException {
                requested.add(url.getFile());
                return (HttpURLConnection) new URL("http", "127.0.0.1", server.getPort(), url.getFile()).openConnection();
            }

            @Override
            public HttpURLConnection create(URL url, Proxy proxy) throws java.io.IOException {
                // Proxied connections take the same route, so they are recorded too.
                return create(url);
            }
        });
        return requested;
    }

    private static Address find(List<Address> addresses, String name) {
        for (Address address : addresses) {
            if (name.equals(address.getFeatureName())) {
                return address;
            }
        }
        // Fails the test when no venue carries the expected feature name.
        throw new AssertionError(name + " not found");
    }
}
