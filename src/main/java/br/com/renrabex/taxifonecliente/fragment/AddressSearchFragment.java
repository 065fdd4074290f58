package br.com.renrabex.taxifonecliente.fragment;

import android.location.Address;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.model.LatLng;

public class AddressSearchFragment extends Fragment {

    public static AddressSearchFragment newInstance(Address baseAddress, LatLng baseLatLng, String extraUrl, boolean addressMandatory) {
        throw new UnsupportedOperationException("issue 6: address search screen");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        throw new UnsupportedOperationException("issue 6: address search screen");
    }
}
