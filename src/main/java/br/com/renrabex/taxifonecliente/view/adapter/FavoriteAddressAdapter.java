/*
 * Builds list rows for favourite addresses. Each row reuses a recycled view or inflates the layout
 * passed in, then shows the favourite's name above its address. The address is converted to an
 * Android address through AddressService and formatted without the place name.
 */
package br.com.renrabex.taxifonecliente.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import br.com.renrabex.taxifonecliente.R;
import br.com.renrabex.taxifonecliente.service.AddressService;
import br.com.renrabex.taxifonecliente.valueobject.TaxifoneAddress;

import java.util.List;

/**
 * A favourite's name over its address.
 */
public class FavoriteAddressAdapter extends ArrayAdapter<TaxifoneAddress> {

    private final int layout;

    public FavoriteAddressAdapter(Context context, int layout, List<TaxifoneAddress> favorites) {
        super(context, layout, favorites);
        this.layout = layout;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled row the list offers. Otherwise it inflates the given layout without
        // attaching it, since the list attaches the row itself.
        View view = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(layout, parent, false);
        TaxifoneAddress favorite = getItem(position);
        ((TextView) view.findViewById(R.id.favoriteNameTextView)).setText(favorite.getName());
        ((TextView) view.findViewById(R.id.favoriteAddressTextView)).setText(AddressService.formatWithoutPlaceName(AddressService.toAndroidAddress(favorite)));
        return view;
    }
}
