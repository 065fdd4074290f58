/*
 * Searches Google Places while the user types and turns the chosen result into an Address. Each
 * edit of at least three characters calls load from the base class with autocomplete, which sends
 * the text to the web service through request. The returned prediction objects become the list
 * rows, using their structured_formatting fields as title and description. A tap fetches the
 * place's details under a progress dialog, builds and normalises an Address from them, and hands
 * it to choose in the base class. request is shared by both calls: it reads the API key from the
 * stored config and returns the reply only when its status is OK.
 */
package br.com.renrabex.taxifonecliente.fragment;

import android.location.Address;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import br.com.renrabex.taxifonecliente.R;
import br.com.renrabex.taxifonecliente.activity.AddressSearchActivity;
import br.com.renrabex.taxifonecliente.remote.model.ConfigResponse;
import br.com.renrabex.taxifonecliente.service.AddressService;
import br.com.renrabex.taxifonecliente.service.TaxifoneServiceClientFactory;
import br.com.renrabex.taxifonecliente.util.Preferences;
import br.com.renrabex.taxifonecliente.util.ProgressDialogAsyncTask;
import br.com.renrabex.taxifonecliente.valueobject.GooglePlaceDetailsResult;

import com.github.kevinsawicki.http.HttpRequest;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Google Places autocomplete (web API) while typing, biased towards the base position; the chosen
 * prediction's place details become the address.
 */
public class AddressPlaceSearchFragment extends AddressListFragment<JSONObject> {

    private static final String TAG = AddressPlaceSearchFragment.class.getSimpleName();
    /**
     * Two placeholders, the API method name and the key; the language is fixed to Brazilian
     * Portuguese.
     */
    private static final String PLACE_URL = "https://maps.googleapis.com/maps/api/place/%s/json?language=pt-BR&key=%s";

    public static AddressPlaceSearchFragment newInstance(Address baseAddress, LatLng baseLatLng, String extraUrl, boolean addressMandatory) {
        return withArguments(new AddressPlaceSearchFragment(), baseAddress, baseLatLng, extraUrl, addressMandatory);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The base position may be absent, in which case location stays null for every search.
        LatLng base = getArguments().getParcelable(AddressSearchActivity.EXTRA_IN_BASE_LATLNG);
        // Locale.US keeps a dot as the decimal separator; latitude -23.5505 and longitude -46.6333
        // give "-23.550500,-46.633300".
        String location = base == null ? null : String.format(Locale.US, "%.6f,%.6f", base.latitude, base.longitude);
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence text, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                String input = editable.toString().trim();
                // Inputs under three characters start no search, and the rows from the last search
                // stay on screen.
                if (input.length() >= 3) {
                    // Each qualifying edit starts its own task, with the input captured at that
                    // moment.
                    load(() -> autocomplete(input, location));
                }
            }
        });
        return view;
    }

    private static List<JSONObject> autocomplete(String input, String location) {
        List<JSONObject> predictions = new ArrayList<>();
        // Parameters go as name and value pairs: a 50000 metre radius around the base position,
        // and results limited to Brazil.
        JSONObject json = request("autocomplete", "input", input, "location", location, "radius", 50000, "components", "country:br");
        // A failed request gives an empty result list rather than null, which show needs.
        JSONArray array = json == null ? new JSONArray() : json.optJSONArray("predictions");
        for (int i = 0; i < array.length(); i++) {
            predictions.add(array.optJSONObject(i));
        }
        return predictions;
    }

    /**
     * The reply when its status is OK, else null (the status reported when the config says so).
     */
    private static JSONObject request(String method, Object... params) {
        ConfigResponse config = Preferences.getConfigResponse();
        try {
            String url = HttpRequest.append(String.format(PLACE_URL, method, config.getGoogleApiKey()), params);
            // The true flag asks HttpRequest to encode the URL before sending it.
            JSONObject json = new JSONObject(HttpRequest.get(url, true).body());
            // A reply with no status makes getString throw, which the catch below turns into a
            // null result.
            String status = json.getString("status");
            if ("OK".equals(status)) {
                return json;
            }
            // Any status other than OK is reported when the config enables it, together with the
            // key and the error message if there is one.
            if (config.isReportServiceError()) {
                TaxifoneServiceClientFactory.create().serviceError("google_place_autocomplete", config.getGoogleApiKey(),
                        status, json.optString("error_message", null));
            }
        } catch (Exception e) {
            // Network, JSON and missing-config failures all end here, logged, and the method
            // returns null.
            Log.e(TAG, "erro no google places", e);
        }
        return null;
    }

    @Override
    protected String title(JSONObject prediction) {
        // optString gives an empty string when main_text is absent.
        return prediction.optJSONObject("structured_formatting").optString("main_text");
    }

    @Override
    protected String description(JSONObject prediction) {
        return prediction.optJSONObject("structured_formatting").optString("secondary_text");
    }

    @Override
    protected void onChosen(JSONObject prediction) {
        // The dialog shows the loading text while the details request runs off the main thread.
        new ProgressDialogAsyncTask<Address>(getActivity(), getString(R.string.loading)) {
            @Override
            protected Address doInBackground() {
                // No details (null reply) ends in onError.
                JSONObject result = request("details", "place_id", prediction.optString("place_id")).optJSONObject("result");
                // Gson maps the details result onto GooglePlaceDetailsResult through its JSON
                // text.
                GooglePlaceDetailsResult details = new Gson().fromJson(result.toString(), GooglePlaceDetailsResult.class);
                // The prediction's full description is passed on together with the details.
                Address address = AddressService.toAndroidAddress(details, prediction.optString("description"));
                AddressService.normalizeState(address);
                // The formatted address is stored as the description, which the base class shows
                // when the other address parts are empty.
                AddressService.setAddressDescription(address, details.getFormattedAddress());
                return address;
            }

            @Override
            protected void onSuccess(Address address) {
                // Returns the address to AddressSearchActivity and closes it, just as a plain
                // address row does.
                choose(address);
            }

            @Override
            protected void onError() {
                // activity comes from ProgressDialogAsyncTask; after the message the user stays on
                // the list.
                Toast.makeText(activity, R.string.address_details_error, Toast.LENGTH_SHORT).show();
            }
        }.execute();
    }
}
