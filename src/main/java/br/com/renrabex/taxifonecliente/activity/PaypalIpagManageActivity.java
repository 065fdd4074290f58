package br.com.renrabex.taxifonecliente.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import br.com.adavlissoftware.commons.utils.PreferencesUtils;
import br.com.renrabex.taxifonecliente.R;
import br.com.renrabex.taxifonecliente.remote.model.ConfigResponse;
import br.com.renrabex.taxifonecliente.util.BrazilUtils;
import br.com.renrabex.taxifonecliente.util.Preferences;
import br.com.renrabex.taxifonecliente.util.ProgressDialogAsyncTask;
import br.com.renrabex.taxifonecliente.util.StringUtils;
import br.com.renrabex.taxifonecliente.valueobject.PaypalIpagUserData;

import com.braintreepayments.api.BraintreeFragment;
import com.braintreepayments.api.DataCollector;
import com.braintreepayments.api.PayPal;
import com.braintreepayments.api.interfaces.PaymentMethodNonceCreatedListener;
import com.braintreepayments.api.models.PayPalAccountNonce;
import com.braintreepayments.api.models.PayPalRequest;
import com.braintreepayments.api.models.PaymentMethodNonce;
import com.braintreepayments.api.models.PostalAddress;
import com.github.kevinsawicki.http.HttpRequest;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity que exibe o menu de gerenciamento do Paypal permitindo configurar, desabilitar e alterar
 * conta, através do uso da lib Braintree para realização da integração com o paypal.
 */
public class PaypalIpagManageActivity extends ConfigTrackingActivity implements PaymentMethodNonceCreatedListener {

	/**
	 * String de identificação do boolean indicando se deve retornar o CPF para quem chamou esta Activity através do método onActivityResult;
	 */
	public static final String EXTRA_IN_RETURN_CPF = "EXTRA_IN_RETURN_CPF";

	/**
	 * String de identificação do valor do cpf do usuário do paypal configurado retornado quando {@link #EXTRA_IN_RETURN_CPF} for true
	 */
	public static final String EXTRA_OUT_PAYPAL_USER_CPF = "EXTRA_OUT_PAYPAL_USER_CPF";

	/**
	 * Tag para utilização do logcat
	 */
	private static final String TAG = PaypalIpagManageActivity.class.getSimpleName();

	/**
	 * Toolbar customizado da activity
	 */
	private Toolbar toolbar;

	/**
	 * Layout que contém o botão para configurar o paypal
	 */
	private LinearLayout paypalSetupLinearLayout;

	/**
	 * Layout que contém o campo para informar o CPF caso não tenha sido informado na configuração do paypal
	 */
	private LinearLayout paypalCpfLayout;
	private TextInputLayout cpfTextInputLayout;
	private TextInputEditText cpfEditText;

	/**
	 * Layout que contém o botão de desabilitação do paypal e a opção de troca de conta
	 */
	private LinearLayout paypalRemoveLinearLayout;

	/**
	 * Texto que indica os primeiros dígitos do CPF a serem utilizados na efetivação do pagamento
	 */
	private TextView userCpfTextView;

	/**
	 * Gerenciador da integração com o Paypal através da lib Braintree
	 */
	private BraintreeFragment braintreeFragment;

	/**
	 * Configurações do app, obtidas através de {@link PreferencesUtils}
	 */
	private ConfigResponse config;

	private String clientToken;

	private ProgressDialog progressDialog;

	/**
	 * Builds the intent for callers that want the validated CPF back through onActivityResult
	 * under EXTRA_OUT_PAYPAL_USER_CPF.
	 */
	public static Intent returnCpfIntent(Context context){
		Intent it = new Intent(context, PaypalIpagManageActivity.class);
		it.putExtra(EXTRA_IN_RETURN_CPF, true);
		return it;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.paypal_ipag_manage_activity);

		toolbar = findViewById(R.id.actionbar_toolbar);
		setSupportActionBar(toolbar);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		config = PreferencesUtils.getObject("config", ConfigResponse.class);

		paypalSetupLinearLayout = findViewById(R.id.paypalSetupLayout);
		paypalCpfLayout = findViewById(R.id.paypalCpfLayout);
        cpfTextInputLayout = findViewById(R.id.cpfTextInputLayout);
        cpfEditText = findViewById(R.id.cpfEditText);
		paypalRemoveLinearLayout = findViewById(R.id.paypalDisableLayout);
		userCpfTextView = findViewById(R.id.userCpfTextView);

		findViewById(R.id.paypalSetupButton).setOnClickListener(v -> {

            cleanPaypalIpagUserCpfAndContinue();
        });
		findViewById(R.id.saveCpfButton).setOnClickListener(v -> {
		    // Non-digits are stripped before validation, so "123.456.789-09" is checked and stored
		    // as "12345678909".
		    String cpf = cpfEditText.getText().toString().replaceAll("\\D", "");
		    if(BrazilUtils.isCPF(cpf)){

                PaypalIpagUserData paypalIpagUserData = Preferences.paypal.getPaypalIpagUserData();
                paypalIpagUserData.setCpf(cpf);
                Preferences.paypal.setPaypalIpagUserData(paypalIpagUserData);

                alternateLayout();

                // Only callers that started this screen through returnCpfIntent get the CPF back,
                // and then the screen closes. Otherwise it stays on the now-complete layout.
                if(getIntent().getBooleanExtra(EXTRA_IN_RETURN_CPF, false)){
                    Intent it = new Intent();
                    it.putExtra(EXTRA_OUT_PAYPAL_USER_CPF, cpf);
                    setResult(RESULT_OK, it);
                    finish();
                }

            }else{
		        cpfTextInputLayout.setError("O valor deste campo deve ser um CPF válido.");
            }
        });
		findViewById(R.id.paypalRemoveButton).setOnClickListener(v -> new AlertDialog.Builder(PaypalIpagManageActivity.this).setTitle(R.string.attention)
                .setMessage("Deseja realmente desabilitar pagamentos com Paypal?")
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    // Setting null removes the whole record (customer id, email, CPF), so
                    // alternateLayout falls back to the setup layout.
                    Preferences.paypal.setPaypalIpagUserData(null);
                    alternateLayout();
                    Toast.makeText(PaypalIpagManageActivity.this, "Paypal desabilitado.", Toast.LENGTH_SHORT).show();
                }).setNegativeButton(android.R.string.cancel, null).show());

		// Stays hidden until alternateLayout finds a saved CPF.
		userCpfTextView.setVisibility(View.GONE);

		findViewById(R.id.changePaypalCardTextView).setOnClickListener(v -> startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.paypal.com/"))));
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onResume() {
		super.onResume();

		// Refreshes on every resume so the layout matches the saved data after returning from
		// PayPal or from another screen.
		alternateLayout();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onPause() {
		super.onPause();

		// Dismissing on pause keeps the dialog from outliving the visible activity.
		hideLoadingProgressDialog();
	}

	/**
	 * Limpa os dados de paypal configurado anteriomente, começando a configuração do zero.
	 */
	private void cleanPaypalIpagUserCpfAndContinue() {
		// Saved data is dropped before the new setup starts. If any later step fails, the user is
		// left with no PayPal account and the setup layout on the next resume.
		Preferences.paypal.setPaypalIpagUserData(null);
		getClientTokenAndContinue();
	}

	private void getClientTokenAndContinue(){
	    new ProgressDialogAsyncTask<String>(this, getString(R.string.loading)){

            @Override
            protected String doInBackground() {

                // The token is cleared before every fetch, so a failed request never leaves a
                // token from an earlier attempt for showBraintreeFragmentAndContinue to use.
                clientToken = null;

                String url = "https://api.ipag.com.br/service/paypal/getClientToken";

                Log.d(TAG, "realizando requisição: " + url);

                HttpRequest r = HttpRequest.get(url)
                        .header(HttpRequest.HEADER_ACCEPT, HttpRequest.CONTENT_TYPE_JSON)
                        .basic(config.getIpagId(), config.getIpagKey());

                // Only HTTP 200 with a JSON body holding "client_token" yields a token. Any other
                // status, an unparsable body or a missing key (getString throws JSONException)
                // falls through to null.
                if(r.code() == 200){
                    try {

                        String response = r.body();
                        Log.d(TAG, "resposta: " + response);
                        JSONObject json = new JSONObject(response);
                        return json.getString("client_token");
                    }catch (JSONException e){
                        Log.e(TAG,"erro inesperado", e);
                    }
                }

                return null;
            }

            @Override
            protected void onSuccess(String result) {
                // Null and empty are both treated as failure. The flow stops here with a toast,
                // and the saved PayPal data stays cleared.
                if(StringUtils.isNullOrEmpty(result)){
                    Toast.makeText(activity, "Não foi possível obter client token.", Toast.LENGTH_SHORT).show();
                }else{
                    clientToken = result;
                    showBraintreeFragmentAndContinue();
                }
            }

            @Override
            protected void onError() {
                Toast.makeText(activity, "Não foi possível obter client token.", Toast.LENGTH_SHORT).show();
            }
        }.execute();

    }

	/**
	 * Mostra o fragment que comunica com a API da braintree para exibir a tela do Paypal, ao final da ação do usuário na tela do Paypal
	 * {@link #onPaymentMethodNonceCreated(PaymentMethodNonce)} é chamado para continuar o processo
	 */
	private void showBraintreeFragmentAndContinue() {
        // Besides onPause, only the catch below hides this dialog. The PayPal flow takes the user
        // away from this activity, which pauses it and dismisses the dialog.
        showLoadingProgressDialog();

		try {

		    // Failures creating the fragment or starting the billing-agreement request land in the
		    // catch below, which hides the dialog and informs the user.
		    braintreeFragment = BraintreeFragment.newInstance(this, clientToken);

            // inicia o fragment da braintree para conexão com o paypal
            PayPalRequest request = new PayPalRequest()
                    .localeCode("pt_BR")
                    .billingAgreementDescription(getString(R.string.paypal_agreement_description));

            // The result arrives asynchronously in onPaymentMethodNonceCreated, since this
            // activity is the listener.
            PayPal.requestBillingAgreement(braintreeFragment, request);

		} catch (Exception e) {
			Log.e(TAG, "erro inesperado", e);
			hideLoadingProgressDialog();
			Toast.makeText(this, "Não foi possível configurar Paypal.", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Recebe fluxo da lib Braintree de retorno da configuração paypal.
	 */
	@Override
	public void onPaymentMethodNonceCreated(final PaymentMethodNonce paymentMethodNonce) {

		// Only a PayPal account nonce continues the setup. Any other nonce type ends it with a
		// toast.
		if(paymentMethodNonce instanceof PayPalAccountNonce){

			PayPalAccountNonce paypalAccountNonce = (PayPalAccountNonce) paymentMethodNonce;

			collectDeviceDataAndContinue(paypalAccountNonce);

		}else{

			Toast.makeText(this, "Não foi possível obter detalhes da conta.", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Obtém dados do device para análise no perfil do paypal de conexão do usuário
	 *
	 * @param paypalAccountNonce retornado após autenticação do usuário na página do paypal
	 */
	private void collectDeviceDataAndContinue(final PayPalAccountNonce paypalAccountNonce) {

        // Device data is saved before the customer is created, so it stays stored even if customer
        // creation fails.
        DataCollector.collectDeviceData(braintreeFragment, deviceData -> {

            // salva dados coletados do device
            Preferences.paypal.setPaypalDeviceData(deviceData);

            createPaypalCustomerAndContinue(paypalAccountNonce);
        });
    }

	/**
	 * Cadastra o cliente do paypal no iPag e salva o customer id retornado.
	 *
	 * @param paypalAccountNonce retornado após autenticação do usuário na página do paypal
	 */
	private void createPaypalCustomerAndContinue(PayPalAccountNonce paypalAccountNonce) {
        Map<String,Object> params = new HashMap<>();
        params.put("nonce", paypalAccountNonce.getNonce());
        params.put("first_name", paypalAccountNonce.getFirstName());
        params.put("last_name", paypalAccountNonce.getLastName());
        params.put("email", paypalAccountNonce.getEmail());
        params.put("phone", paypalAccountNonce.getPhone());
        params.put("verify_card", true);

        Map<String,Object> address = new HashMap<>();
        PostalAddress paypalAddress = paypalAccountNonce.getBillingAddress();
        address.put("street", paypalAddress.getStreetAddress());
        // The gateway's "number" field receives PayPal's extended address line, and "complement"
        // is always sent empty.
        address.put("number", paypalAddress.getExtendedAddress());
        address.put("complement", "");
        address.put("city", paypalAddress.getLocality());
        address.put("state", paypalAddress.getRegion());
        params.put("address", address);

        new ProgressDialogAsyncTask<String>(this, getString(R.string.loading)){

            @Override
            protected String doInBackground() {

                String requestBody = new Gson().toJson(params);

                String url = "https://api.ipag.com.br/service/paypal/customer";

                Log.d(TAG, "realizando requisição: " + url);

                HttpRequest r = HttpRequest.post(url)
                        .header(HttpRequest.HEADER_CONTENT_TYPE, HttpRequest.CONTENT_TYPE_JSON)
                        .basic(config.getIpagId(), config.getIpagKey())
                        .send(requestBody);

                int responseCode = r.code();
                String responseString = r.body();
                Log.d(TAG, "resposta: " + responseString);

                // Customer creation counts only 201 as success. Any other status, even 200, or a
                // body without "id" returns null and nothing is saved.
                if(responseCode == 201){
                    try {
                        JSONObject json = new JSONObject(responseString);
                        return json.getString("id");
                    }catch (JSONException e){
                        Log.e(TAG,"erro inesperado", e);
                    }
                }

                return null;
            }

            @Override
            protected void onSuccess(String result) {
                if(StringUtils.isNullOrEmpty(result)){
                    Toast.makeText(activity, "Não foi possível obter customer id.", Toast.LENGTH_SHORT).show();
                }else{

                    // A fresh record replaces any previous one and holds only the customer id and
                    // email. Its CPF is empty, so alternateLayout next shows the CPF form.
                    PaypalIpagUserData data = new PaypalIpagUserData();
                    data.setCustomerId(result);
                    data.setEmail(paypalAccountNonce.getEmail());

                    Preferences.paypal.setPaypalIpagUserData(data);
                    askUserCpfAndFinish();
                }
            }

            @Override
            protected void onError() {
                Toast.makeText(activity, "Não foi possível obter client token.", Toast.LENGTH_SHORT).show();
            }
        }.execute();
	}

	/**
	 * Atualiza o layout, exibindo o campo para informar o cpf caso ainda não tenha sido informado.
	 */
	public void askUserCpfAndFinish() {
        alternateLayout();
	}

	/**
	 * Distribui os layouts conforme os dados do paypal e o cpf do usuário estejam ou não configurados
	 */
	private void alternateLayout(){

		// Three states: no record shows setup, a record without CPF shows the CPF form, and a
		// complete record shows the account and remove option.
		PaypalIpagUserData paypalIpagUserData = Preferences.paypal.getPaypalIpagUserData();

		if(paypalIpagUserData == null){

            paypalSetupLinearLayout.setVisibility(View.VISIBLE);
            paypalCpfLayout.setVisibility(View.GONE);
            paypalRemoveLinearLayout.setVisibility(View.GONE);

        }else if (StringUtils.isNullOrEmpty(paypalIpagUserData.getCpf())) {

            paypalSetupLinearLayout.setVisibility(View.GONE);
            paypalCpfLayout.setVisibility(View.VISIBLE);
            paypalRemoveLinearLayout.setVisibility(View.GONE);

		} else {

			paypalSetupLinearLayout.setVisibility(View.GONE);
			paypalCpfLayout.setVisibility(View.GONE);
			paypalRemoveLinearLayout.setVisibility(View.VISIBLE);

			// show cpf
            String cpf = paypalIpagUserData == null ? null : paypalIpagUserData.getCpf();
			if (StringUtils.isNullOrEmpty(cpf)) {
                userCpfTextView.setVisibility(View.GONE);
            } else {

			    // The account email is filled only in this branch, that is, only when a CPF is
			    // saved.
			    TextView accoutTv = findViewById(R.id.paypalAccount);
			    accoutTv.setText(paypalIpagUserData.getEmail());

                String cpfFinal = StringUtils.removeLeadingZeroes(cpf);
                // At most the first three characters after removeLeadingZeroes are shown. An
                // 11-character result shows characters 0 to 2, and a 2-character result shows
                // both.
                String cpfFinalTrunc = cpfFinal.substring(0, cpfFinal.length() < 3 ? cpfFinal.length() : 3);
                userCpfTextView.setText("Você deverá utilizar os 3 primeiros dígitos do seu CPF na efetivação do pagamento dentro do táxi" + ": " + cpfFinalTrunc);

                userCpfTextView.setVisibility(View.VISIBLE);
            }
		}
	}

	/**
	 * Aciona a função que permite finalizar a activity ao tocar o botão home/up navigation do ActionBar.
	 *
	 * @see #finish()
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

    private void showLoadingProgressDialog(){
        progressDialog = new ProgressDialog(this, 0);
        // Not cancelable, so the user cannot dismiss it while the setup is running.
        progressDialog.setCancelable(false);
        progressDialog.setTitle(R.string.wait);
        progressDialog.setMessage(getString(R.string.loading));
        progressDialog.show();
    }

    private void hideLoadingProgressDialog(){
        // The guard makes repeated calls harmless. The reference is dropped so the next show
        // creates a new dialog.
        if(progressDialog != null && progressDialog.isShowing()){
            progressDialog.cancel();
            progressDialog = null;
        }
    }
}
