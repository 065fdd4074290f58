/*
 * Searches Foursquare venues near a coordinate and turns them into Android Address objects. The
 * client id and secret pairs come from the stored server config. Each pair is tried in turn until
 * one answers HTTP 200 with a body that parses. A failed request, a non-200 status (optionally
 * reported to the service-error endpoint) or a parse error moves on to the next pair. If every
 * pair fails, an empty list is returned.
 */
package br.com.renrabex.taxifonecliente.service;

import android.location.Address;
import android.text.TextUtils;
import android.util.Log;

import br.com.renrabex.taxifonecliente.TaxifoneClientApplication;
import br.com.renrabex.taxifonecliente.remote.model.ConfigResponse;
import br.com.renrabex.taxifonecliente.util.Preferences;
import br.com.renrabex.taxifonecliente.util.StringUtils;

import com.github.kevinsawicki.http.HttpRequest;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FoursquareService {

    private static final String TAG = FoursquareService.class.getSimpleName();

    private static final String BASE_URL = "https://api.foursquare.com/v2/venues";
    private static final String SEARCH_URL = BASE_URL + "/search?v=20180323";

    /**
     * Reloaded from preferences at the start of every search, so it holds the config of the latest
     * call.
     */
    private ConfigResponse config;

    public FoursquareService() {
    }

    /**
     * Faz a pesquisa com base nas credenciais obtidas no servidor.
     * Caso não seja possível obter dados com uma configuração, tentar com outra.
     */
    public List<Address> search(Double lat, Double lng, String extraUrl, String state, boolean addressMandatory) {
        config = Preferences.getConfigResponse();

        Map<String, String> credentialList = config.getFoursquareClientIdsAndSecrets();
        for (Map.Entry<String, String> entry : credentialList.entrySet()) {
            // extraUrl is appended after the coordinates, so it must start with "&" to form
            // further query parameters.
            String searchUrlPattern = "%s&client_id=%s&client_secret=%s&ll=%s,%s";
            String clientId = entry.getKey();
            String clientSecret = entry.getValue();

            String searchUrl = String.format(searchUrlPattern,
                    SEARCH_URL,
                    clientId,
                    clientSecret,
                    lat,
                    lng);

            if (!StringUtils.isNullOrEmpty(extraUrl)) {
                searchUrl += extraUrl;
            }

            // o client_secret não vai para o log
            Log.d(TAG, "pesquisando no foursquare: client_id=" + clientId + " ll=" + lat + "," + lng);

            // Allows 15 s to connect and 10 s to read.
            HttpRequest httpRequest = HttpRequest.get(searchUrl)
                    .connectTimeout(15 * 1000)
                    .readTimeout(10 * 1000);

            int status = 0;
            try {
                // code() performs the request, so the call counter rises only when a status was
                // obtained; a connection error skips to the next credential pair.
                status = httpRequest.code();
                TaxifoneClientApplication.State.foursquareVenuesSearchCalls++;
            } catch (Exception error) {
                Log.d(TAG, "erro inesperado", error);
                continue;
            }

            try {
                List<Address> addressList = new ArrayList<>();
                // The body is parsed before the status check, so a non-JSON error body throws and
                // falls through to the next pair without being reported.
                String body = httpRequest.body();
                JSONObject resp = new JSONObject(body);

                if (status != HttpURLConnection.HTTP_OK) {
                    if (config.isReportServiceError()) {
                        JSONObject meta = resp.getJSONObject("meta");
                        TaxifoneServiceClientFactory.create().serviceError("foursquare_venues_search", clientId,
                                meta.getString("errorType"),
                                meta.getString("errorDetail"));
                    }
                    // A non-200 status goes on to the next credential pair.
                    continue;
                }

                JSONArray venues = resp.getJSONObject("response").getJSONArray("venues");
                for (int i = 0; i < venues.length(); i++) {
                    JSONObject venue = venues.getJSONObject(i);
                    JSONObject location = venue.getJSONObject("location");

                    // With a state given, a venue is kept only when its state matches exactly and
                    // case-sensitively; venues with no state are dropped.
                    if (!StringUtils.isNullOrEmpty(state)) {
                        String venueState = location.has("state") ? location.getString("state") : null;
                        if (venueState == null || !venueState.equals(state)) {
                            continue;
                        }
                    }

                    Address address = new Address(Locale.getDefault());
                    address.setFeatureName(venue.getString("name"));

                    String street, number;
                    if (location.has("address")) {
                        street = location.getString("address");

                        //extrair a rua e o número separadamente
                        //possíveis casos:
                        //1. não possui vírgula
                        //2. possui vírgula, mas o número não
                        //3. possui vírgula e o número
                        if (street.contains(",")) {
                            List<String> addressParts = new ArrayList<>();
                            // Example: "Rua A, Bloco B, 12" gives street "Rua A, Bloco B" and
                            // number "12". "Rua A, Loja 2" keeps the whole text as the street and
                            // no number. "Rua A," splits into one part, because split drops
                            // trailing empty strings, so it too keeps the full text and no number.
                            addressParts.addAll(Arrays.asList(street.split(",")));
                            if (addressParts.size() > 1) {
                                //possui vírgula
                                number = addressParts.remove(addressParts.size() - 1);
                                String lastPart = number.trim();
                                if (lastPart.matches("\\d+")) {
                                    //possui número
                                    street = TextUtils.join(",", addressParts);
                                    number = lastPart;
                                } else {
                                    //existe vírgula, mas não é a vírgula entre rua e número
                                    //ou então não existe número informado
                                    number = null;
                                }
                            } else {
                                number = null;
                            }
                        } else {
                            number = null;
                        }

                        address.setThoroughfare(street);
                        address.setSubThoroughfare(number);
                    } else if (addressMandatory) {
                        continue;
                    }

                    // Venues without both coordinates are never returned.
                    if (location.has("lat") && location.has("lng")) {
                        address.setLatitude(location.getDouble("lat"));
                        address.setLongitude(location.getDouble("lng"));
                        addressList.add(address);
                    }

                }
                // The first pair that answers 200 ends the search, even when no venue passes the
                // filters and the list is empty.
                return addressList;
            } catch (Exception error) {
                Log.e(TAG, "erro ao ler resposta foursquare", error);
            }
        }

        return new ArrayList<>();
    }

}
