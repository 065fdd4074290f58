package br.com.renrabex.taxifonecliente.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import br.com.renrabex.taxifonecliente.R;
import br.com.renrabex.taxifonecliente.util.BrazilUtils;
import br.com.renrabex.taxifonecliente.util.MaskEditTextChangedListener;
import br.com.renrabex.taxifonecliente.util.Preferences;

import com.braintreepayments.api.BraintreeFragment;
import com.braintreepayments.api.PayPal;
import com.braintreepayments.api.interfaces.PaymentMethodNonceCreatedListener;
import com.braintreepayments.api.models.PayPalRequest;
import com.braintreepayments.api.models.PaymentMethodNonce;
import com.google.android.material.textfield.TextInputLayout;

/**
 * Sets up PayPal payments by billing agreement, used when the config names a PayPal user: the
 * PayPal approval, then the holder's CPF. Both are stored in Preferences.paypal and the CPF comes
 * back under EXTRA_OUT_PAYPAL_USER_CPF with RESULT_OK. Leaving before the CPF is saved stores
 * nothing.
 */
public class PaypalSetupActivity extends AppCompatActivity implements PaymentMethodNonceCreatedListener {

    private static final String TAG = PaypalSetupActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.paypal_setup);
        try {
            // The config's PayPal user is the billing service's authorization; an empty one is
            // refused by newInstance.
            BraintreeFragment braintreeFragment = BraintreeFragment.newInstance(this, Preferences.getConfigResponse().getPaypalUser());
            PayPal.requestBillingAgreement(braintreeFragment, new PayPalRequest()
                    .localeCode("pt_BR")
                    .billingAgreementDescription(getString(R.string.paypal_agreement_description)));
        } catch (Exception e) {
            Log.e(TAG, "erro inesperado", e);
            Toast.makeText(this, "Não foi possível configurar Paypal.", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * The approved agreement's nonce is its id. The CPF dialog stays open until a valid CPF is
     * typed; cancelling it ends the setup.
     */
    @Override
    public void onPaymentMethodNonceCreated(PaymentMethodNonce paymentMethodNonce) {
        View dialogView = getLayoutInflater().inflate(R.layout.cpf_dialog, null);
        TextInputLayout cpfTextInputLayout = dialogView.findViewById(R.id.cpfTextInputLayout);
        EditText cpfEditText = dialogView.findViewById(R.id.cpfEditText);
        cpfEditText.addTextChangedListener(new MaskEditTextChangedListener("###.###.###-##", cpfEditText));
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle("CPF do titular da conta PayPal")
                .setView(dialogView)
                .setPositiveButton(R.string.ok, null)
                .setNegativeButton(R.string.cancel, (dialog, which) -> finish())
                .show();
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
            String cpf = cpfEditText.getText().toString().replaceAll("\\D", "");
            if (!BrazilUtils.isCPF(cpf)) {
                cpfTextInputLayout.setError("CPF inválido.");
                return;
            }
            Preferences.paypal.setPaypalBillingAgreementId(paymentMethodNonce.getNonce());
            Preferences.paypal.setPaypalUserCpf(cpf);
            alertDialog.dismiss();
            setResult(RESULT_OK, new Intent().putExtra(PaypalIpagManageActivity.EXTRA_OUT_PAYPAL_USER_CPF, cpf));
            finish();
        });
    }
}
