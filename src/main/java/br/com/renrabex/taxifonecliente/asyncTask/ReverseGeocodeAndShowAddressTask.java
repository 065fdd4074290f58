/*
 * Reverse-geocodes a map position in the background and sets the first result as the map
 * fragment's origin. The result's coordinates are forced to the requested position. Non-empty
 * feature name, street and number from baseAddress override the geocoded ones. The address is then
 * checked with AddressService: if invalid, a toast is posted; if valid, setOrigin runs on the UI
 * thread. When no activity was given, the current one is looked up.
 */
package br.com.renrabex.taxifonecliente.asyncTask;

import android.app.Activity;
import android.location.Address;
import android.os.AsyncTask;

import br.com.renrabex.taxifonecliente.R;
import br.com.renrabex.taxifonecliente.TaxifoneClientApplication;
import br.com.renrabex.taxifonecliente.service.AddressService;
import br.com.renrabex.taxifonecliente.service.TaxifoneGeocoder;
import br.com.renrabex.taxifonecliente.util.ActivityUtils;
import br.com.renrabex.taxifonecliente.util.StringUtils;
import br.com.renrabex.taxifonecliente.util.ToastUtil;
import br.com.renrabex.taxifonecliente.view.MapFragment;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

public class ReverseGeocodeAndShowAddressTask extends AsyncTask<LatLng, Void, Void> {

    private Activity activity;
    private MapFragment mapFragment;
    private Address baseAddress;

    public ReverseGeocodeAndShowAddressTask(Activity activity, MapFragment mapFragment, Address baseAddress) {
        this.activity = activity;
        this.mapFragment = mapFragment;
        this.baseAddress = baseAddress;
    }

    @Override
    protected Void doInBackground(LatLng... position) {
        // Only the first position is used, so execute must receive at least one.
        LatLng latLng = position[0];

        // The application context lets geocoding run even when the activity reference is null.
        TaxifoneGeocoder geocoder = TaxifoneGeocoder.create(null, TaxifoneClientApplication.getContext());
        List<Address> addresses = geocoder.findFromLocation(latLng.latitude, latLng.longitude);

        // With no geocoding results the task ends silently, without a toast.
        if (addresses != null && !addresses.isEmpty()) {
            Address address = addresses.get(0);
            // The coordinates are overwritten so the origin sits exactly at the requested point
            // rather than wherever the geocoder placed its result.
            address.setLatitude(latLng.latitude);
            address.setLongitude(latLng.longitude);

            // Only non-empty base fields override the geocoded ones, e.g. a base with a street but
            // no number keeps the geocoder's number.
            if (baseAddress != null) {
                if (!StringUtils.isNullOrEmpty(baseAddress.getFeatureName())) {
                    address.setFeatureName(baseAddress.getFeatureName());
                }
                if (!StringUtils.isNullOrEmpty(baseAddress.getThoroughfare())) {
                    address.setThoroughfare(baseAddress.getThoroughfare());
                }
                if (!StringUtils.isNullOrEmpty(baseAddress.getSubThoroughfare())) {
                    address.setSubThoroughfare(baseAddress.getSubThoroughfare());
                }
            }

            if (!AddressService.isOriginOrDestinationValid(address)) {
                Activity activity = this.activity != null ? this.activity : ActivityUtils.getCurrentActivity();

                if (activity != null) {
                    ToastUtil.showWithMainThread(activity.getString(R.string.address_details_error), activity);
                }
            } else {
                Activity activity = this.activity;

                if (activity == null) {
                    activity = ActivityUtils.getCurrentActivity();
                }

                // With no activity available, the valid address is dropped without updating the
                // map.
                if (activity == null) {
                    return null;
                }

                // setOrigin touches the UI, so it is posted to the main thread.
                activity.runOnUiThread(() -> mapFragment.setOrigin(address, false));
            }
        }

        return null;
    }
}
