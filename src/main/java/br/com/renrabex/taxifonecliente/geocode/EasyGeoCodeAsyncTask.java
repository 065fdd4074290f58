/*
 * Runs a forward geocode off the main thread. execute(text) first calls handle.onPreExecute, then
 * the background step asks TaxifoneGeocoder for addresses matching the text near the stored
 * position. Finally handle.onPostExecute gets whether any were found, together with the list.
 */
package br.com.renrabex.taxifonecliente.geocode;

import android.app.Activity;
import android.location.Address;
import android.os.AsyncTask;

import br.com.renrabex.taxifonecliente.service.TaxifoneGeocoder;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

/**
 * Forward geocodes an address text near a position and hands the result to its handle.
 */
public class EasyGeoCodeAsyncTask extends AsyncTask<String, Void, List<Address>> {

    public interface EasyGeoCodeResultHandle {
        void onPreExecute();

        void onPostExecute(Boolean sucess, List<Address> result);
    }

    private final Activity activity;
    private final EasyGeoCodeResultHandle handle;
    private final LatLng near;

    public EasyGeoCodeAsyncTask(Activity activity, EasyGeoCodeResultHandle handle, LatLng near) {
        this.activity = activity;
        this.handle = handle;
        this.near = near;
    }

    @Override
    protected void onPreExecute() {
        handle.onPreExecute();
    }

    @Override
    protected List<Address> doInBackground(String... text) {
        // Only the first string given to execute is used; calling execute with no string throws.
        return TaxifoneGeocoder.create(activity).findFromLocationName(text[0], near);
    }

    @Override
    protected void onPostExecute(List<Address> result) {
        // Success means a non-empty list; the geocoder's result must not be null here.
        handle.onPostExecute(!result.isEmpty(), result);
    }
}
