/*
 * Launcher screen. When an account and a config are already stored, and no message extra arrived,
 * it goes straight to the map without showing its own layout. Otherwise login checks the two
 * fields and sends a login request. On success it stores the account and login response, then asks
 * for the company config built from that response. Only after the config is saved does it mark the
 * session as logged in and open the map. Any failure shows a dialog and leaves the form in place.
 */
package br.com.renrabex.taxifonecliente.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import br.com.adavlissoftware.commons.utils.AppUtils;
import br.com.adavlissoftware.commons.utils.PreferencesUtils;
import br.com.renrabex.taxifonecliente.R;
import br.com.renrabex.taxifonecliente.TaxifoneClientApplication;
import br.com.renrabex.taxifonecliente.remote.model.ConfigResponse;
import br.com.renrabex.taxifonecliente.remote.model.LoginRequest;
import br.com.renrabex.taxifonecliente.remote.model.LoginResponse;
import br.com.renrabex.taxifonecliente.remote.service.OriginalServiceResultHandler;
import br.com.renrabex.taxifonecliente.service.ConfigService;
import br.com.renrabex.taxifonecliente.service.TaxifoneServiceClientFactory;
import br.com.renrabex.taxifonecliente.util.Preferences;
import br.com.renrabex.taxifonecliente.util.StringUtils;

/**
 * The launcher: signs the passenger in, stores the account and the company config, then opens the
 * map. With an account and a config already stored it goes straight on to the map.
 */
public class LoginActivity extends AppCompatActivity {

    private EditText emailEditText;
    private EditText passwordEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The message extra forces the form even for a stored account; LoginTabsActivity relies on
        // this to show its message.
        if (!getIntent().hasExtra(LoginTabsActivity.EXTRA_IN_MESSAGE)
                && PreferencesUtils.getObject("account", LoginRequest.class) != null
                && Preferences.getConfigResponse() != null) {
            // Returns before setContentView, so the field references stay null. The form is not
            // used on this path.
            showMap();
            return;
        }
        setContentView(R.layout.login_activity);
        setSupportActionBar(findViewById(R.id.actionbar_toolbar));

        emailEditText = findViewById(R.id.emailEditText);
        passwordEditText = findViewById(R.id.passwordEditText);
        Button loginButton = findViewById(R.id.loginButton);
        loginButton.setOnClickListener(view -> login());
    }

    private void login() {
        // The e-mail is trimmed but the password is sent exactly as typed.
        String email = emailEditText.getText().toString().trim();
        String password = passwordEditText.getText().toString();
        // Only the first empty field gets an error per tap: the e-mail is checked before the
        // password.
        if (StringUtils.isNullOrEmpty(email)) {
            emailEditText.setError(getString(R.string.required_field));
            return;
        }
        if (StringUtils.isNullOrEmpty(password)) {
            passwordEditText.setError(getString(R.string.required_field));
            return;
        }

        LoginRequest request = new LoginRequest();
        request.setEmail(email);
        request.setPassword(password);
        TaxifoneServiceClientFactory.create().login(request, new OriginalServiceResultHandler() {
            @Override
            public void onSucess(Object result) {
                LoginResponse response = (LoginResponse) result;
                // A null response or a failed status stops the flow. The server's error text is
                // shown when present; otherwise the generic unavailable message is shown.
                if (response == null || !response.isStatusSuccess()) {
                    showError(response == null || StringUtils.isNullOrEmpty(response.getError())
                            ? getString(R.string.msg_service_unavailable) : response.getError());
                    return;
                }
                // The account is stored before the config arrives. If the config then fails, the
                // next launch still shows the form, because the skip check needs both values.
                saveAccount(request, response);
                loadConfig(response);
            }

            @Override
            public void onFailure(String message) {
                showError(getString(R.string.msg_service_unavailable));
            }
        });
    }

    private void saveAccount(LoginRequest request, LoginResponse response) {
        request.setName(response.getName());
        request.setMobile(response.getMobile());
        request.setCpf(response.getCpf());
        request.setCompanyid(response.getCompanyid());
        request.setRe(response.getRe());
        request.setEmpresasSerializadas(response.getEmpresas());
        PreferencesUtils.setObject("account", request);
        PreferencesUtils.setObject("loginResponse", response);
        PreferencesUtils.setInt("account_type", parseInt(response.getAccountType()));
        PreferencesUtils.setInt("account_status", parseInt(response.getAccountStatus()));
    }

    /**
     * Null or empty becomes 0 and "2" becomes 2. Non-numeric text makes Integer.parseInt throw
     * NumberFormatException.
     */
    private static int parseInt(String value) {
        return StringUtils.isNullOrEmpty(value) ? 0 : Integer.parseInt(value);
    }

    private void loadConfig(LoginResponse loginResponse) {
        ConfigService configService = new ConfigService();
        TaxifoneServiceClientFactory.create().config(configService.createConfigRequest(loginResponse), new OriginalServiceResultHandler() {
            @Override
            public void onSucess(Object result) {
                if (result == null) {
                    showError(getString(R.string.msg_service_unavailable));
                    return;
                }
                configService.saveConfig((ConfigResponse) result);
                // Set only after the config is stored, so a login whose config failed does not
                // count for the session.
                TaxifoneClientApplication.setLoginDoneInCurrentSession(true);
                showMap();
            }

            @Override
            public void onFailure(String message) {
                showError(getString(R.string.msg_service_unavailable));
            }
        });
    }

    private void showError(String message) {
        AppUtils.showSimpleDialog(this, getString(R.string.attention), message, getString(R.string.ok));
    }

    private void showMap() {
        startActivity(new Intent(this, MapActivity.class));
        // finish removes the login screen from the back stack, so Back from the map does not
        // return to it.
        finish();
    }
}
