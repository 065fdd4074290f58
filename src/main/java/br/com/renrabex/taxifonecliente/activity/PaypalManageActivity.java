package br.com.renrabex.taxifonecliente.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import br.com.adavlissoftware.commons.utils.PreferencesUtils;
import br.com.renrabex.taxifonecliente.R;
import br.com.renrabex.taxifonecliente.remote.model.ConfigResponse;
import br.com.renrabex.taxifonecliente.util.Preferences;
import br.com.renrabex.taxifonecliente.util.StringUtils;

/**
 * Activity que exibe o menu de gerenciamento do Paypal permitindo configurar e desabilitar
 * pagamentos com paypal.
 */
public class PaypalManageActivity extends ConfigTrackingActivity {

	/**
	 * String de identificação do billing agreement id do paypal configurado
	 */
	public static final String EXTRA_OUT_PAYPAL_BILLING_AGREEMENT_ID = "EXTRA_OUT_PAYPAL_BILLING_AGREEMENT_ID";

	/**
	 * Request code para identificação da resposta da activity de configuração do paypal
	 */
	private static final int REQUEST_CODE_SETUP_PAYPAL_PAYMENTS = 0;

	/**
	 * Toolbar customizado da activity
	 */
	private Toolbar toolbar;

	/**
	 * Layout que contém o botão para configurar o paypal ({@link #paypalSetupButton})
	 */
	private LinearLayout paypalSetupLinearLayout;

	/**
	 * Botão que inicia a configuração do paypal ao toque do usuário.
	 */
	private Button paypalSetupButton;

	/**
	 * Layout que contém o botão de desabilitação do paypal ({@link #paypalRemoveButton})
	 */
	private LinearLayout paypalRemoveLinearLayout;

	/**
	 * Botão que remove o billing agreement id do paypal salvo no app ao toque do usuário.
	 */
	private Button paypalRemoveButton;

	/**
	 * Texto que indica os primeiros dígitos do CPF a serem utilizados na efetivação do pagamento
	 */
	private TextView userCpfTextView;

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.paypal_manage_activity);

		toolbar = findViewById(R.id.actionbar_toolbar);
		setSupportActionBar(toolbar);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		ConfigResponse config = PreferencesUtils.getObject("config", ConfigResponse.class);

		paypalSetupLinearLayout = findViewById(R.id.paypalSetupLayout);
		paypalSetupButton = findViewById(R.id.paypalSetupButton);
		// The setup result comes back in onActivityResult under
		// REQUEST_CODE_SETUP_PAYPAL_PAYMENTS.
		paypalSetupButton.setOnClickListener(view -> startActivityForResult(new Intent(PaypalManageActivity.this, PaypalSetupActivity.class), REQUEST_CODE_SETUP_PAYPAL_PAYMENTS));

		paypalRemoveLinearLayout = findViewById(R.id.paypalDisableLayout);
		paypalRemoveButton = findViewById(R.id.paypalRemoveButton);
		paypalRemoveButton.setOnClickListener(view -> new AlertDialog.Builder(PaypalManageActivity.this).setTitle(R.string.attention)
                .setMessage("Deseja realmente desabilitar pagamentos com Paypal?")
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    // Only the billing agreement id is cleared. The saved CPF is kept but not
                    // shown, because the remove layout holding it is hidden.
                    Preferences.paypal.setPaypalBillingAgreementId(null);
                    alternateManageButtons();
                    Toast.makeText(PaypalManageActivity.this, "Paypal desabilitado.", Toast.LENGTH_SHORT).show();
                }).setNegativeButton(android.R.string.cancel, null).show());

		userCpfTextView = findViewById(R.id.userCpfTextView);
		// Stays hidden until alternateManageButtons finds a saved CPF.
		userCpfTextView.setVisibility(View.GONE);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onResume() {
		super.onResume();

		// Re-evaluated on every resume so the buttons reflect a setup that just finished or a
		// removal.
		alternateManageButtons();
	}

	/**
	 * Distribui os botões conforme a chave *paypalBillingAgreementId* esteja ou não configurada
	 */
	private void alternateManageButtons(){

		// A null or empty billing agreement id both mean PayPal is not configured.
		if(StringUtils.isNullOrEmpty(Preferences.paypal.getPaypalBillingAgreementId())){

			paypalSetupLinearLayout.setVisibility(View.VISIBLE);
			paypalRemoveLinearLayout.setVisibility(View.GONE);
		}else {

			paypalSetupLinearLayout.setVisibility(View.GONE);
			paypalRemoveLinearLayout.setVisibility(View.VISIBLE);

			// show cpf
            String cpf = Preferences.paypal.getPaypalUserCpf();
			if (StringUtils.isNullOrEmpty(cpf)) {
                userCpfTextView.setVisibility(View.GONE);
            } else {
                String cpfFinal = StringUtils.removeLeadingZeroes(cpf);
                String cpfFinalTrunc = cpfFinal.substring(0, cpfFinal.length() < 3 ? cpfFinal.length() : 3);
                userCpfTextView.setText("Você deverá utilizar os 3 primeiros dígitos do seu CPF na efetivação do pagamento dentro do táxi" + ": " + cpfFinalTrunc);

                userCpfTextView.setVisibility(View.VISIBLE);
            }
		}
	}

	/**
	 * Recebe retorno da activity de configuração do Paypal.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Other request codes and cancelled results are ignored. The buttons themselves are
		// refreshed by onResume, which runs after this callback.
		if (requestCode == REQUEST_CODE_SETUP_PAYPAL_PAYMENTS && resultCode == RESULT_OK) {

			if(data.getExtras().containsKey(PaypalIpagManageActivity.EXTRA_OUT_PAYPAL_USER_CPF)){
				String cpf = StringUtils.removeLeadingZeroes(data.getExtras().getString(PaypalIpagManageActivity.EXTRA_OUT_PAYPAL_USER_CPF));
				// At most the first three characters after removeLeadingZeroes are shown. A result
				// shorter than three is shown whole.
				String cpfTrunc = cpf.substring(0, cpf.length() < 3 ? cpf.length() : 3);

				new AlertDialog.Builder(this).setTitle(R.string.attention)
					.setMessage("PayPal configurado com sucesso!\n\nVocê deverá utilizar os 3 primeiros dígitos do seu CPF na efetivação do pagamento dentro do táxi" + ": " + cpfTrunc)
					.setPositiveButton(android.R.string.ok, null).show();
			}else{
				Toast.makeText(this, "Paypal configurado com sucesso.", Toast.LENGTH_SHORT).show();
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
}
