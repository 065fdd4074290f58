/*
 * Shows the config's points of interest once, with the search box hidden. The base position comes
 * from the hosting activity's intent, not from fragment arguments.
 * AddressService.filterByDistanceAndSortAndMapToAddress filters, orders and converts the items to
 * Address.
 */
package br.com.renrabex.taxifonecliente.fragment;

import android.location.Address;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import br.com.renrabex.taxifonecliente.activity.AddressSearchActivity;
import br.com.renrabex.taxifonecliente.service.AddressService;
import br.com.renrabex.taxifonecliente.util.Preferences;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

/**
 * The config's points of interest within RADIUS_IN_METERS of the search's base position, nearest
 * first; none without a base position.
 */
public class PointOfInterestListFragment extends AddressListFragment<Address> {

    /**
     * 50000 metres, so points up to 50 km from the base are kept.
     */
    private static final int RADIUS_IN_METERS = 50000;

    public static PointOfInterestListFragment newInstance() {
        return new PointOfInterestListFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        searchEditText.setVisibility(View.GONE);
        LatLng base = getActivity().getIntent().getParcelableExtra(AddressSearchActivity.EXTRA_IN_BASE_LATLNG);
        // A null base short-cuts to an empty list, so the filter is never given a null position.
        show(base == null ? new ArrayList<>() : AddressService.filterByDistanceAndSortAndMapToAddress(
                RADIUS_IN_METERS, base, Preferences.getConfigResponse().getPointsItems()));
        return view;
    }
}
