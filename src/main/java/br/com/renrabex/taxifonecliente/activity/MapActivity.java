package br.com.renrabex.taxifonecliente.activity;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import br.com.renrabex.taxifonecliente.R;
import br.com.renrabex.taxifonecliente.view.MapFragment;

/**
 * Hosts MapFragment under the toolbar.
 */
public class MapActivity extends ConfigTrackingActivity {

    public static final String EXTRA_IN_MESSAGE = "EXTRA_IN_MESSAGE";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_conteiner);
        setSupportActionBar((Toolbar) findViewById(R.id.actionbar_toolbar));

        if (getSupportFragmentManager().findFragmentByTag(MapFragment.FRAGMENT_TAG) == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, new MapFragment(), MapFragment.FRAGMENT_TAG)
                    .commit();
        }
    }
}
