/*
 * Shows the ride options a request can carry. Each row is visible only when the stored company
 * config offers it, and each starts from the value already in the request. save copies back only
 * the options that are shown. Hidden spinners leave the request's value as it was, while hidden
 * check boxes write false. The updated request goes back in the result intent under the same extra
 * key it arrived with.
 */
package br.com.renrabex.taxifonecliente.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;

import br.com.renrabex.taxifonecliente.R;
import br.com.renrabex.taxifonecliente.remote.model.CallTaxiRequest;
import br.com.renrabex.taxifonecliente.remote.model.ConfigResponse;
import br.com.renrabex.taxifonecliente.util.LangUtil;
import br.com.renrabex.taxifonecliente.util.Preferences;

import java.util.Arrays;
import java.util.List;

/**
 * The ride preferences the company's config offers, starting from the request's values. OK
 * returns the request with RESULT_OK; Up and back leave it as it was.
 */
public class CallTaxiPreferencesActivity extends AppCompatActivity {

    /**
     * Key used both to receive the request in the starting intent and to return the edited one.
     */
    public static String EXTRA_CALL_TAXI_REQUEST = CallTaxiPreferencesActivity.class.getSimpleName() + ".EXTRA_CALL_TAXI_REQUEST";

    /**
     * Fixed choices for passengers and, below, for volumes; volumes start at 0 while passengers
     * start at 1.
     */
    private static final List<Integer> PASSENGERS = Arrays.asList(1, 2, 3, 4);
    private static final List<Integer> VOLUMES = Arrays.asList(0, 1, 2, 3, 4);

    private CallTaxiRequest request;
    private ConfigResponse config;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.call_taxi_preferences_activity);
        setSupportActionBar(findViewById(R.id.actionbar_toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The intent must carry the request and a config must already be stored. Either being null
        // makes the lines below throw.
        request = (CallTaxiRequest) getIntent().getSerializableExtra(EXTRA_CALL_TAXI_REQUEST);
        config = Preferences.getConfigResponse();

        setupSpinner(R.id.passengersLayout, R.id.passengersSpinner, config.showQtdePassageiros(), PASSENGERS, request.getPassangers());
        setupSpinner(R.id.volumesLayout, R.id.volumesSpinner, config.showQtdeBagagens(), VOLUMES, request.getVolumes());
        setupCheckBox(R.id.accessibilityCheckBox, config.showAccessibility(), null, request.isAccessibility());
        setupCheckBox(R.id.airConditionerCheckBox, config.showArCondicionado(), null, request.isAirConditioner());
        setupCheckBox(R.id.taxiOpcionalCheckBox, !LangUtil.isNullOrEmpty(config.getTaxiOpcional()), config.getTaxiOpcional(), request.isTaxiOpcional());
        setupCheckBox(R.id.taxiEspecialCheckBox, !LangUtil.isNullOrEmpty(config.getTaxiEspecial()), config.getTaxiEspecial(), request.isTaxiEspecial());
        // The car type and driver language rows are shown only when the config's list has entries.
        // Their spinners get the list itself as options.
        setupSpinner(R.id.carTypeLayout, R.id.carTypeSpinner, !config.getCarTypeList().isEmpty(), config.getCarTypeList(), request.getCarType());
        setupSpinner(R.id.driverLanguageLayout, R.id.driverLanguageSpinner, !config.getDriverLanguageList().isEmpty(), config.getDriverLanguageList(), request.getDriverLanguage());

        findViewById(R.id.okButton).setOnClickListener(view -> save());
    }

    /**
     * Hidden rows still get their adapter and selection, so save can read them safely. A value not
     * in the options selects the first entry. For example, 6 passengers gives indexOf -1,
     * Math.max(-1, 0) = 0, and the spinner shows 1.
     */
    private <T> void setupSpinner(int layoutId, int spinnerId, boolean shown, List<T> options, T value) {
        findViewById(layoutId).setVisibility(shown ? View.VISIBLE : View.GONE);
        Spinner spinner = findViewById(spinnerId);
        spinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, options));
        spinner.setSelection(Math.max(options.indexOf(value), 0));
    }

    /**
     * The config's text replaces the label only when one is given; otherwise the layout's label
     * stays.
     */
    private void setupCheckBox(int checkBoxId, boolean shown, String title, boolean checked) {
        CheckBox checkBox = findViewById(checkBoxId);
        checkBox.setVisibility(shown ? View.VISIBLE : View.GONE);
        if (title != null) {
            checkBox.setText(title);
        }
        checkBox.setChecked(checked);
    }

    /**
     * Returns the selected option uncast; callers cast it to the type of the list they set up.
     */
    private Object selected(int spinnerId) {
        return ((Spinner) findViewById(spinnerId)).getSelectedItem();
    }

    private boolean checked(int checkBoxId) {
        CheckBox checkBox = findViewById(checkBoxId);
        // A hidden check box counts as unchecked even if it was set from the request.
        return checkBox.getVisibility() == View.VISIBLE && checkBox.isChecked();
    }

    /**
     * Reads each spinner only under the same condition that made its row visible. The check boxes
     * are always written, so options the config no longer offers are cleared to false.
     */
    private void save() {
        if (config.showQtdePassageiros()) {
            request.setPassangers((Integer) selected(R.id.passengersSpinner));
        }
        if (config.showQtdeBagagens()) {
            request.setVolumes((Integer) selected(R.id.volumesSpinner));
        }
        request.setAccessibility(checked(R.id.accessibilityCheckBox));
        request.setAirConditioner(checked(R.id.airConditionerCheckBox));
        request.setTaxiOpcional(checked(R.id.taxiOpcionalCheckBox));
        request.setTaxiEspecial(checked(R.id.taxiEspecialCheckBox));
        if (!config.getCarTypeList().isEmpty()) {
            request.setCarType((String) selected(R.id.carTypeSpinner));
        }
        if (!config.getDriverLanguageList().isEmpty()) {
            request.setDriverLanguage((String) selected(R.id.driverLanguageSpinner));
        }
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_CALL_TAXI_REQUEST, request));
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up finishes without calling setResult, so the caller gets RESULT_CANCELED and keeps its
        // own request.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
