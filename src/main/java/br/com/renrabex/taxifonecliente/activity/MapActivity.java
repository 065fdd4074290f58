/*
 * Hosts the map screen and inherits the config refresh on resume from ConfigTrackingActivity.
 * onCreate adds MapFragment only when no fragment with its tag exists. The options menu shows a
 * PayPal entry only when paypalManageActivity finds a screen for the stored config, and selecting
 * the entry opens that screen. The choice is made again each time the menu is prepared, so a
 * refreshed config changes the entry.
 */
package br.com.renrabex.taxifonecliente.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import br.com.renrabex.taxifonecliente.R;
import br.com.renrabex.taxifonecliente.remote.model.ConfigResponse;
import br.com.renrabex.taxifonecliente.util.Preferences;
import br.com.renrabex.taxifonecliente.util.StringUtils;
import br.com.renrabex.taxifonecliente.view.MapFragment;

import com.annimon.stream.Stream;

/**
 * Hosts MapFragment under the toolbar, whose menu opens the PayPal screen when the config offers PayPal.
 */
public class MapActivity extends ConfigTrackingActivity {

    /**
     * Same key string as LoginTabsActivity.EXTRA_IN_MESSAGE.
     */
    public static final String EXTRA_IN_MESSAGE = "EXTRA_IN_MESSAGE";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_conteiner);
        setSupportActionBar(findViewById(R.id.actionbar_toolbar));

        // After a recreation the fragment manager restores the existing fragment under its tag, so
        // adding another would stack two maps.
        if (getSupportFragmentManager().findFragmentByTag(MapFragment.FRAGMENT_TAG) == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, new MapFragment(), MapFragment.FRAGMENT_TAG)
                    .commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.map_activity_menu, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Recomputed whenever the menu is prepared, so the item follows the latest stored config.
        menu.findItem(R.id.paypal_action).setVisible(paypalManageActivity() != null);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.paypal_action) {
            startActivity(new Intent(this, paypalManageActivity()));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * In the payment screen's order: the billing agreement's screen when the config names a PayPal
     * user, else the iPag one when it has iPag auth; none when its payment methods lack PayPal.
     */
    private Class<?> paypalManageActivity() {
        ConfigResponse config = Preferences.getConfigResponse();
        // Both the passenger and the company payment lists are checked. With no config, or with
        // neither list holding a PayPal method, there is no screen.
        if (config == null || Stream.concat(Stream.of(config.getFormaPagamentoList()), Stream.of(config.getFormaPgtoEmpresaList()))
                .noneMatch(CallTaxiPaymentActivity::isPaymentPaypal)) {
            return null;
        }
        // A PayPal user takes priority even when iPag auth is also set.
        if (!StringUtils.isNullOrEmpty(config.getPaypalUser())) {
            return PaypalManageActivity.class;
        }
        return StringUtils.isNullOrEmpty(config.getIpagAuth()) ? null : PaypalIpagManageActivity.class;
    }
}
