/*
 * Drives the search tabs of AddressSearchActivity. A subclass builds its arguments with
 * withArguments. onCreateView creates the list and an adapter whose rows take their text from
 * title and description. A subclass then calls load with a search, which runs off the main thread,
 * and show replaces the rows with the results. Tapping a row calls onChosen, which by default
 * calls choose, and choose returns the address to the activity and closes it. The progress bar,
 * the empty text and the adapter are the state shared between load and show.
 */
package br.com.renrabex.taxifonecliente.fragment;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import br.com.renrabex.taxifonecliente.R;
import br.com.renrabex.taxifonecliente.activity.AddressSearchActivity;
import br.com.renrabex.taxifonecliente.service.AddressService;
import br.com.renrabex.taxifonecliente.util.StringUtils;

import com.annimon.stream.function.Supplier;
import com.google.android.gms.maps.model.LatLng;

import java.util.List;

/**
 * Base of the address search tabs (shared layout address_list_fragment): a search field, hidden
 * by the list-only tabs, over the results. Items are addresses unless a tab overrides title,
 * description and onChosen; the chosen address is AddressSearchActivity's result.
 */
public abstract class AddressListFragment<T> extends Fragment {

    static final String ARG_EXTRA_URL = "extraUrl";
    static final String ARG_ADDRESS_MANDATORY = "addressMandatory";

    protected EditText searchEditText;
    private View progressBar;
    private TextView emptyTextView;
    private ArrayAdapter<T> adapter;

    /**
     * Returns the same fragment it was given, so newInstance methods can return the call directly;
     * null base values are stored as null.
     */
    static <F extends Fragment> F withArguments(F fragment, Address baseAddress, LatLng baseLatLng, String extraUrl, boolean addressMandatory) {
        Bundle args = new Bundle();
        args.putParcelable(AddressSearchActivity.EXTRA_IN_BASE_ADDRESS, baseAddress);
        args.putParcelable(AddressSearchActivity.EXTRA_IN_BASE_LATLNG, baseLatLng);
        args.putString(ARG_EXTRA_URL, extraUrl);
        args.putBoolean(ARG_ADDRESS_MANDATORY, addressMandatory);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.address_list_fragment, container, false);
        searchEditText = view.findViewById(R.id.searchEditText);
        progressBar = view.findViewById(R.id.progressBar);
        emptyTextView = view.findViewById(R.id.emptyTextView);
        // simple_list_item_2 rows: super.getView first fills text1 from the item's toString, then
        // both lines are overwritten with title and description.
        adapter = new ArrayAdapter<T>(getActivity(), android.R.layout.simple_list_item_2, android.R.id.text1) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                ((TextView) row.findViewById(android.R.id.text1)).setText(title(getItem(position)));
                ((TextView) row.findViewById(android.R.id.text2)).setText(description(getItem(position)));
                return row;
            }
        };
        ListView listView = view.findViewById(R.id.listView);
        listView.setAdapter(adapter);
        // The list has no header rows, so the click position indexes the adapter directly.
        listView.setOnItemClickListener((parent, row, position, id) -> onChosen(adapter.getItem(position)));
        return view;
    }

    /**
     * AsyncTasks run one at a time, so the last search started is the one left on screen.
     */
    protected void load(Supplier<List<T>> search) {
        // Shown before the task starts and hidden again only in show, so a dropped result leaves
        // it visible.
        progressBar.setVisibility(View.VISIBLE);
        new AsyncTask<Void, Void, List<T>>() {
            @Override
            protected List<T> doInBackground(Void... params) {
                // Runs on a background thread; the supplier must not touch views.
                return search.get();
            }

            @Override
            protected void onPostExecute(List<T> items) {
                // Results that arrive after the fragment is detached are dropped rather than
                // shown.
                if (isAdded()) {
                    show(items);
                }
            }
        }.execute();
    }

    /**
     * Expects a non-null list; an empty one shows the empty text over an empty list.
     */
    protected void show(List<T> items) {
        progressBar.setVisibility(View.GONE);
        // Clearing first replaces the previous search's rows instead of appending to them.
        adapter.clear();
        adapter.addAll(items);
        emptyTextView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * The place name, else "street, number".
     */
    protected String title(T item) {
        // The base versions cast to Address, so a tab whose T is not Address must override title,
        // description and onChosen.
        Address address = (Address) item;
        return StringUtils.isNullOrEmpty(address.getFeatureName()) ? AddressService.formatStreetAndNumber(address) : address.getFeatureName();
    }

    /**
     * The rest of the address, else its description (all a point of interest has).
     */
    protected String description(T item) {
        Address address = (Address) item;
        // Without a place name the title already holds street and number, so the rest leaves the
        // street out; with a name, the rest leaves out only the name.
        String rest = StringUtils.isNullOrEmpty(address.getFeatureName()) ? AddressService.formatWithoutStreet(address) : AddressService.formatWithoutPlaceName(address);
        return rest.isEmpty() ? AddressService.getAddressDescription(address) : rest;
    }

    protected void onChosen(T item) {
        choose((Address) item);
    }

    protected void choose(Address address) {
        // Assumes the fragment is still attached, since getActivity is used without a check.
        getActivity().setResult(Activity.RESULT_OK, new Intent().putExtra(AddressSearchActivity.EXTRA_OUT_ADDRESS, address));
        getActivity().finish();
    }
}
