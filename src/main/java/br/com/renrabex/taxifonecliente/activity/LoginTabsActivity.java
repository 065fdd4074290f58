package br.com.renrabex.taxifonecliente.activity;

import android.app.AlertDialog;
import android.os.Bundle;

import br.com.renrabex.taxifonecliente.R;

/**
 * The sign-in screen showing a message sent to a passenger who has not signed in this session.
 */
public class LoginTabsActivity extends LoginActivity {

    public static final String EXTRA_IN_MESSAGE = "EXTRA_IN_MESSAGE";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String message = getIntent().getStringExtra(EXTRA_IN_MESSAGE);
        if (message != null) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.message)
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        }
    }
}
