/*
 * Lists the stored favourites once, with the search box hidden. Each TaxifoneAddress from
 * FavoriteAddressRepository.listWithPreLoaded() becomes an Android Address through
 * AddressService.toAndroidAddress and gets a new Bundle holding its name and reference. title
 * reads the name back from that Bundle, and description formats the address without its place
 * name.
 */
package br.com.renrabex.taxifonecliente.fragment;

import android.location.Address;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import br.com.renrabex.taxifonecliente.repository.FavoriteAddressRepository;
import br.com.renrabex.taxifonecliente.service.AddressService;
import br.com.renrabex.taxifonecliente.valueobject.TaxifoneAddress;

import java.util.ArrayList;
import java.util.List;

/**
 * The stored favourites; like MapFragment's favourites dialog, the chosen one carries its name and
 * reference in the address extras.
 */
public class FavoriteListFragment extends AddressListFragment<Address> {

    /**
     * The reference key is written out as a literal, and it must match the literal that
     * CallTaxiRequest.setOrigin reads.
     */
    private static final String EXTRA_NAME = "EXTRA_FAVORITE_ADDRESS_NAME";

    public static FavoriteListFragment newInstance() {
        return new FavoriteListFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        searchEditText.setVisibility(View.GONE);
        List<Address> addresses = new ArrayList<>();
        for (TaxifoneAddress favorite : new FavoriteAddressRepository().listWithPreLoaded()) {
            Address address = AddressService.toAndroidAddress(favorite);
            // A new Bundle for each favourite keeps names and references from being shared between
            // rows.
            Bundle extras = new Bundle();
            extras.putSerializable(EXTRA_NAME, favorite.getName());
            extras.putSerializable("EXTRA_FAVORITE_ADDRESS_REFERENCE", favorite.getReference());
            address.setExtras(extras);
            addresses.add(address);
        }
        show(addresses);
        return view;
    }

    @Override
    protected String title(Address address) {
        // Depends on the extras set in onCreateView; Address.getExtras() is null on an address
        // that never got any.
        return address.getExtras().getString(EXTRA_NAME);
    }

    @Override
    protected String description(Address address) {
        return AddressService.formatWithoutPlaceName(address);
    }
}
