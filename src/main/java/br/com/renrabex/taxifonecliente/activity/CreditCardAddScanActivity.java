package br.com.renrabex.taxifonecliente.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;

import br.com.renrabex.taxifonecliente.R;
import br.com.renrabex.taxifonecliente.remote.model.CreditCardValues;
import br.com.renrabex.taxifonecliente.repository.CreditCardRepository;
import br.com.renrabex.taxifonecliente.util.MaskEditTextChangedListener;
import br.com.renrabex.taxifonecliente.util.Preferences;

/**
 * Adds a credit card from typed fields (there is no camera scan here), the brand chosen from the
 * config's brands. The card is stored, named "<brand> final <last four digits>", and returned
 * under "extraOutCreditCard" with RESULT_OK. The holder's CPF is asked for when the card is
 * chosen.
 */
public class CreditCardAddScanActivity extends AppCompatActivity {

    private EditText holderNameEditText;
    private EditText numberEditText;
    private EditText expirationEditText;
    private Spinner brandSpinner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.credit_card_add_scan_activity);
        setSupportActionBar(findViewById(R.id.actionbar_toolbar));
        setTitle(R.string.add_credit_card);

        holderNameEditText = findViewById(R.id.holderNameEditText);
        numberEditText = findViewById(R.id.numberEditText);
        expirationEditText = findViewById(R.id.expirationEditText);
        expirationEditText.addTextChangedListener(new MaskEditTextChangedListener("##/##", expirationEditText));
        brandSpinner = findViewById(R.id.brandSpinner);
        brandSpinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item,
                Preferences.getConfigResponse().getBandeirasCCred()));
        findViewById(R.id.saveButton).setOnClickListener(view -> save());
    }

    /**
     * Every field is required; each empty one shows its error and nothing is stored.
     */
    private void save() {
        boolean filled = true;
        for (EditText field : new EditText[]{holderNameEditText, numberEditText, expirationEditText}) {
            if (field.getText().toString().trim().isEmpty()) {
                field.setError(getString(R.string.required_field));
                filled = false;
            }
        }
        if (!filled) {
            return;
        }
        String number = numberEditText.getText().toString();
        CreditCardValues creditCard = new CreditCardValues();
        creditCard.setBrand((String) brandSpinner.getSelectedItem());
        creditCard.setHolderName(holderNameEditText.getText().toString().trim());
        creditCard.setNumber(number);
        creditCard.setExpiration(expirationEditText.getText().toString());
        creditCard.setAlias(creditCard.getBrand() + " final " + number.substring(Math.max(0, number.length() - 4)));
        new CreditCardRepository().update(creditCard);
        setResult(RESULT_OK, new Intent().putExtra("extraOutCreditCard", creditCard));
        finish();
    }
}
