/*
 * Gets an access token from the dispatch server and uses it to start a PayPal billing agreement
 * through Braintree. The token request runs through ProgressDialogAsyncTask. Its onSuccess either
 * opens the PayPal page or falls through to onError, which shows a toast and closes the screen.
 * Braintree calls onPaymentMethodNonceCreated on this activity once the agreement is approved.
 * That callback stores the account as a card named after its e-mail and returns it to the caller.
 */
package br.com.renrabex.taxifonecliente.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import br.com.renrabex.taxifonecliente.R;
import br.com.renrabex.taxifonecliente.remote.model.CreditCardValues;
import br.com.renrabex.taxifonecliente.remote.model.PaypalPlusTokenResponse;
import br.com.renrabex.taxifonecliente.repository.CreditCardRepository;
import br.com.renrabex.taxifonecliente.service.TaxifoneServiceClientFactory;
import br.com.renrabex.taxifonecliente.util.ProgressDialogAsyncTask;
import br.com.renrabex.taxifonecliente.util.StringUtils;

import com.braintreepayments.api.BraintreeFragment;
import com.braintreepayments.api.PayPal;
import com.braintreepayments.api.interfaces.PaymentMethodNonceCreatedListener;
import com.braintreepayments.api.models.PayPalAccountNonce;
import com.braintreepayments.api.models.PayPalRequest;
import com.braintreepayments.api.models.PaymentMethodNonce;

/**
 * Sets up PayPal Plus, which the config asks for with a PayPal Plus profile and no card brands:
 * the dispatch server's access token opens the PayPal page, and the approved account is stored
 * as a card named after its e-mail, returned under "extraOutCreditCard" with RESULT_OK.
 */
public class PaypalPlusSetupActivity extends AppCompatActivity implements PaymentMethodNonceCreatedListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.paypal_setup);
        new ProgressDialogAsyncTask<PaypalPlusTokenResponse>(this, getString(R.string.loading)) {

            @Override
            protected PaypalPlusTokenResponse doInBackground() throws Exception {
                return TaxifoneServiceClientFactory.create().getPaypalPlusAccessToken();
            }

            @Override
            protected void onSuccess(PaypalPlusTokenResponse response) {
                // A null response, a failed status and an empty token are all treated as errors.
                if (response == null || !response.isStatusSuccess() || StringUtils.isNullOrEmpty(response.getToken())) {
                    onError();
                    return;
                }
                // The fragment is attached to this activity, which is how the approved nonce
                // reaches onPaymentMethodNonceCreated below.
                BraintreeFragment braintreeFragment = BraintreeFragment.newInstance(PaypalPlusSetupActivity.this, response.getToken());
                PayPal.requestBillingAgreement(braintreeFragment, new PayPalRequest()
                        .localeCode("pt_BR")
                        .billingAgreementDescription(getString(R.string.paypal_agreement_description)));
            }

            @Override
            protected void onError() {
                // The activity reference here comes from ProgressDialogAsyncTask. Finishing
                // without setResult leaves the caller with RESULT_CANCELED.
                Toast.makeText(activity, "Não foi possível configurar Paypal.", Toast.LENGTH_SHORT).show();
                finish();
            }
        }.execute();
    }

    @Override
    public void onPaymentMethodNonceCreated(PaymentMethodNonce paymentMethodNonce) {
        CreditCardValues creditCard = new CreditCardValues();
        // The nonce is cast to a PayPal account nonce. Only the alias and brand are set on the
        // card; number, holder and expiration stay unset.
        creditCard.setAlias(((PayPalAccountNonce) paymentMethodNonce).getEmail());
        creditCard.setBrand(getString(R.string.paypal));
        // The card is stored before the result is set, so it is saved even if the caller ignores
        // the result.
        new CreditCardRepository().update(creditCard);
        setResult(RESULT_OK, new Intent().putExtra("extraOutCreditCard", creditCard));
        finish();
    }
}
