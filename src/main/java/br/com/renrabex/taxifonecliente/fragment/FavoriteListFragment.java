package br.com.renrabex.taxifonecliente.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public class FavoriteListFragment extends Fragment {

    public static FavoriteListFragment newInstance() {
        throw new UnsupportedOperationException("issue 6: address search screen");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        throw new UnsupportedOperationException("issue 6: address search screen");
    }
}
