/*
 * Builds one tab of the address search. newInstance hands its inputs to the inherited
 * withArguments, and onCreateView reads them back from getArguments() once the inherited layout
 * exists. The extra URL picks the mode. With none, the search box stays and each editor action
 * starts a geocoder lookup. With one, the box is hidden and a single venue search runs at once.
 * Results reach the list through the inherited load, given a lambda that fetches them, or through
 * show, given a ready list.
 */
package br.com.renrabex.taxifonecliente.fragment;

import android.location.Address;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import br.com.renrabex.taxifonecliente.activity.AddressSearchActivity;
import br.com.renrabex.taxifonecliente.service.FoursquareService;
import br.com.renrabex.taxifonecliente.service.TaxifoneGeocoder;
import br.com.renrabex.taxifonecliente.util.StringUtils;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

/**
 * Without an extraUrl, the geocoder's addresses for the typed text near the base position. With
 * one (airport and bus station tabs), the Foursquare venues near the base position in the base
 * address's state, searched on open (none without a base position).
 */
public class AddressSearchFragment extends AddressListFragment<Address> {

    public static AddressSearchFragment newInstance(Address baseAddress, LatLng baseLatLng, String extraUrl, boolean addressMandatory) {
        return withArguments(new AddressSearchFragment(), baseAddress, baseLatLng, extraUrl, addressMandatory);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inherited layout must be built first, since searchEditText is used right below.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        LatLng baseLatLng = getArguments().getParcelable(AddressSearchActivity.EXTRA_IN_BASE_LATLNG);
        String extraUrl = getArguments().getString(ARG_EXTRA_URL);
        boolean addressMandatory = getArguments().getBoolean(ARG_ADDRESS_MANDATORY);
        if (StringUtils.isNullOrEmpty(extraUrl)) {
            searchEditText.setOnEditorActionListener((textView, actionId, event) -> {
                String text = textView.getText().toString().trim();
                load(() -> TaxifoneGeocoder.create(getActivity()).findFromLocationName(text, baseLatLng));
                // Returning true marks the editor action as handled.
                return true;
            });
            return view;
        }
        searchEditText.setVisibility(View.GONE);
        // With no base position there is nothing to search around, so an empty list is shown
        // instead.
        if (baseLatLng == null) {
            show(new ArrayList<>());
        } else {
            Address baseAddress = getArguments().getParcelable(AddressSearchActivity.EXTRA_IN_BASE_ADDRESS);
            // A null base address sends a null state to the venue search.
            String state = baseAddress != null ? baseAddress.getAdminArea() : null;
            load(() -> new FoursquareService().search(baseLatLng.latitude, baseLatLng.longitude, extraUrl, state, addressMandatory));
        }
        return view;
    }
}
