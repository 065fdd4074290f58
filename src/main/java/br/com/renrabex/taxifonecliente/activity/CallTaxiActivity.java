/*
 * Hosts CallTaxiFragment in a container under a toolbar. The static show method puts the request
 * and pickup and destination addresses into intent extras under the fragment's keys, adds config
 * and link data only when non-null, and starts this activity. onCreate adds the fragment under its
 * class-name tag on first creation, or looks it up after recreation. The kept reference is then
 * used to forward Up and back presses to the fragment.
 */
package br.com.renrabex.taxifonecliente.activity;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import br.com.renrabex.taxifonecliente.R;
import br.com.renrabex.taxifonecliente.remote.model.CallTaxiRequest;
import br.com.renrabex.taxifonecliente.remote.model.ConfigResponse;
import br.com.renrabex.taxifonecliente.valueobject.CallTaxiLinkData;
import br.com.renrabex.taxifonecliente.view.CallTaxiFragment;

public class CallTaxiActivity extends ConfigTrackingActivity {

    private Toolbar toolbar;
    private CallTaxiFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_conteiner);

        toolbar = findViewById(R.id.actionbar_toolbar);
        setSupportActionBar(toolbar);

        // Show the Up button in the action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The lookup relies on the same class-name tag used when adding below; a different tag
        // would leave the field null.
        if (savedInstanceState != null) {
            // Re-created, e.g. on rotation: the fragment manager has already restored the fragment.
            fragment = (CallTaxiFragment) getSupportFragmentManager().findFragmentByTag(CallTaxiFragment.class.getName());
            return;
        }
        // Create an instance of the CallTaxiFragment
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The field keeps the fragment, added here or restored, so Up and back can notify it.
        fragment = new CallTaxiFragment();
        transaction.add(R.id.fragment_container, fragment, CallTaxiFragment.class.getName());
        transaction.commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                // On Up the fragment is notified before the activity finishes.
                fragment.onBackPressed();
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }

    @Override
    public void onBackPressed() {
        // On back the order is reversed: default handling runs first, then the fragment is
        // notified.
        super.onBackPressed();
        fragment.onBackPressed();
    }

    /**
     * Starts CallTaxiActivity with the given data as {@link Intent} extras.
     */
    public static void show(CallTaxiRequest callRequest, Address address, Address destination, ConfigResponse config, CallTaxiLinkData linkData, Context context) {
        // The request and both addresses are always put, null included, so the fragment finds the
        // keys even when the values are null.
        Intent intent = new Intent(context, CallTaxiActivity.class);
        intent.putExtra(CallTaxiFragment.EXTRA_REQUEST, callRequest);
        intent.putExtra(CallTaxiFragment.EXTRA_ADDRESS, address);
        intent.putExtra(CallTaxiFragment.EXTRA_DESTINATION, destination);
        // Config and link data are optional; when null their keys are simply absent from the
        // intent.
        if (config != null) {
            intent.putExtra(CallTaxiFragment.EXTRA_CONFIG, config);
        }
        if (linkData != null) {
            intent.putExtra(CallTaxiFragment.EXTRA_CALL_TAXI_LINK_DATA, linkData);
        }
        context.startActivity(intent);
    }
}
