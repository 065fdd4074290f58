/*
 * Hosts CallStatusFragment in a container under a toolbar with Up navigation. Leaving by Up or
 * back tells ConfigTracker to force a config update. The fragment is added only when none with its
 * class-name tag is attached, so after recreation the restored fragment is reused rather than a
 * second one being stacked.
 */
package br.com.renrabex.taxifonecliente.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import br.com.renrabex.taxifonecliente.ConfigTracker;
import br.com.renrabex.taxifonecliente.R;
import br.com.renrabex.taxifonecliente.view.CallStatusFragment;

public class CallStatusActivity extends AppCompatActivity {

    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_conteiner);

        toolbar = findViewById(R.id.actionbar_toolbar);
        setSupportActionBar(toolbar);

        // Show the Up button in the action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Create an instance of the CallStatusFragment unless one is already attached
        String key = CallStatusFragment.class.getName();
        if (getSupportFragmentManager().findFragmentByTag(key) == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            CallStatusFragment fragment = new CallStatusFragment();
            transaction.add(R.id.fragment_container, fragment, key);
            transaction.commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.action_bar_icon_menu, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                // The force flag is written before finish, so Up and back leave the same state
                // behind.
                new ConfigTracker(this).setForceConfigUpdate(true);
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Here the default back handling, which finishes the activity, runs first; a fresh
        // ConfigTracker on this activity then writes the flag.
        new ConfigTracker(this).setForceConfigUpdate(true);
    }
}
