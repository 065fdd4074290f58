/*
 * Lets the user choose how a taxi call will be paid, then hands the edited CallTaxiRequest back to
 * the screen that started it. onCreate loads the server config and reads the incoming request, and
 * setup builds three groups of selectable rows: a PayPal row, one row per stored credit card, and
 * generated rows for the remaining in-taxi methods. A row click goes through
 * alternatePaymentSelection, which clears the other rows, and then save copies the chosen method
 * into the shared request and finishes with RESULT_OK. Card and PayPal set-up screens are started
 * for result, and onActivityResult reselects the matching row and scrolls to it.
 */
package br.com.renrabex.taxifonecliente.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import br.com.adavlissoftware.commons.utils.PreferencesUtils;
import br.com.renrabex.taxifonecliente.R;
import br.com.renrabex.taxifonecliente.remote.model.CallTaxiRequest;
import br.com.renrabex.taxifonecliente.remote.model.ConfigResponse;
import br.com.renrabex.taxifonecliente.remote.model.CreditCardValues;
import br.com.renrabex.taxifonecliente.remote.model.LoginRequest;
import br.com.renrabex.taxifonecliente.repository.CreditCardRepository;
import br.com.renrabex.taxifonecliente.util.BrazilUtils;
import br.com.renrabex.taxifonecliente.util.MaskEditTextChangedListener;
import br.com.renrabex.taxifonecliente.util.Preferences;
import br.com.renrabex.taxifonecliente.util.StringUtils;
import br.com.renrabex.taxifonecliente.util.UiUtils;
import br.com.renrabex.taxifonecliente.valueobject.PaypalIpagUserData;
import br.com.renrabex.taxifonecliente.view.PaymentSelectableView;

import com.annimon.stream.Optional;
import com.annimon.stream.Stream;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Every way out of the screen (row click, OK action, Up arrow, back key) goes through save. So the
 * caller always gets RESULT_OK and the request unless a required input field is empty.
 */
public class CallTaxiPaymentActivity extends AppCompatActivity {

    /**
     * One key serves both ways: the caller passes the request in under it, and save puts the
     * edited request back under the same key.
     */
    public static String EXTRA_CALL_TAXI_REQUEST = CallTaxiPaymentActivity.class.getSimpleName() + ".EXTRA_CALL_TAXI_REQUEST";
    /**
     * These codes let onActivityResult tell which set-up screen is returning; the PayPal Plus code
     * gets no branch there, so for it only the scroll runs.
     */
    private static final int REQUEST_CODE_ADD_CREDIT_CARD = 0;
    private static final int REQUEST_CODE_SETUP_PAYPAL_PAYMENTS = 1;
    private static final int REQUEST_CODE_SETUP_PAYPAL_PLUS = 2;
    private static final int REQUEST_CODE_SETUP_PAYPAL_IPAG = 3;

    /**
     * Edited in place by save and returned whole, so fields the screen never touches pass through
     * unchanged.
     */
    private CallTaxiRequest request;
    private ConfigResponse config;
    private LoginRequest loginRequest;
    /**
     * Set once in setup from the company or general list; save also reads it to find which name
     * the card method has.
     */
    private List<String> paymentMethods;
    private Toolbar toolbar;
    private ScrollView sectionsScrollView;
    private LinearLayout inAppPaymentLayout;
    private LinearLayout inTaxiPaymentLayout;
    private LinearLayout creditCardsLayout;
    private LinearLayout inTaxiPaymentItemsLayout;
    private PaymentSelectableView paypalPaymentView;
    private PaymentSelectableView creditCardPaymentView;
    private PaymentSelectableView creditCardAddPaymentView;
    /**
     * Rebuilt by showCreditCards in repository order; the card header row forwards its click to
     * the first entry.
     */
    private final List<PaymentSelectableView> creditCardPaymentViews = new ArrayList<>();
    private final List<PaymentSelectableView> inTaxiPaymentViews = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.call_taxi_payment_activity);

        toolbar = findViewById(R.id.actionbar_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        sectionsScrollView = findViewById(R.id.sectionsScrollView);
        inAppPaymentLayout = findViewById(R.id.inAppPaymentLayout);
        paypalPaymentView = findViewById(R.id.paypalPaymentView);
        creditCardPaymentView = findViewById(R.id.creditCardPaymentView);
        creditCardAddPaymentView = findViewById(R.id.creditCardAddPaymentView);
        creditCardsLayout = findViewById(R.id.creditCardsLayout);
        inTaxiPaymentLayout = findViewById(R.id.inTaxiPaymentLayout);
        inTaxiPaymentItemsLayout = findViewById(R.id.inTaxiPaymentItemsLayout);
        config = Preferences.getConfigResponse();
        loginRequest = PreferencesUtils.getObject("account", LoginRequest.class);
        // setup reads this right away, so the starting intent must carry a request under
        // EXTRA_CALL_TAXI_REQUEST.
        request = (CallTaxiRequest) getIntent().getSerializableExtra(EXTRA_CALL_TAXI_REQUEST);
        setup();
    }

    private void setup() {
        // A request type of exactly "empresa" uses the company list; any other type uses the
        // general list.
        paymentMethods = request.getRequestType().equals("empresa") ? config.getFormaPgtoEmpresaList() : config.getFormaPagamentoList();
        Optional<String> paypalPayment = Stream.of(paymentMethods).filter(CallTaxiPaymentActivity::isPaymentPaypal).findFirst();
        Optional<String> creditCardPayment = Stream.of(paymentMethods).filter(CallTaxiPaymentActivity::isPaymentCreditCard).findFirst();
        // Cards count only when a card method is listed and at least one card brand is configured.
        // With no PayPal and no brands, the whole in-app section is hidden, no card rows are
        // built, and the card method name ends up as a plain in-taxi row instead.
        boolean creditCardConfigured = creditCardPayment.isPresent() && (!config.getBandeirasCCred().isEmpty());
        // Collects the method names already shown in the in-app section, so the in-taxi loop below
        // does not show them a second time.
        List<String> addedInTaxiPaymentMethods = new ArrayList<>();
        if (paypalPayment.isPresent() || creditCardConfigured) {
            if (paypalPayment.isPresent()) {
                addedInTaxiPaymentMethods.add(paypalPayment.get());
                paypalPaymentView.setValue(paypalPayment.get());
                // Preselects the PayPal row when the request already pays by PayPal.
                if (isPaymentPaypal(request.getPayment())) {
                    paypalPaymentView.setSelected(true);
                }
                paypalPaymentView.setOnClickListener(view -> {
                    // The click selected the row; a set-up left unfinished must not leave it so.
                    paypalPaymentView.setSelected(false);
                    // A configured PayPal user with no billing agreement yet opens the PayPal
                    // set-up. Otherwise a configured iPag auth with no stored iPag user data opens
                    // the CPF screen. Only when the needed data exists does the click select
                    // PayPal, clear the others and save, which finishes the screen.
                    if (!StringUtils.isNullOrEmpty(config.getPaypalUser()) && StringUtils.isNullOrEmpty(Preferences.paypal.getPaypalBillingAgreementId())) {
                        startActivityForResult(new Intent(this, PaypalSetupActivity.class), REQUEST_CODE_SETUP_PAYPAL_PAYMENTS);
                    } else if (!StringUtils.isNullOrEmpty(config.getIpagAuth()) && Preferences.paypal.getPaypalIpagUserData() == null) {
                        startActivityForResult(PaypalIpagManageActivity.returnCpfIntent(this), REQUEST_CODE_SETUP_PAYPAL_IPAG);
                    } else {
                        paypalPaymentView.setSelected(true);
                        alternatePaymentSelection(view);
                        save();
                    }
                });
            } else {
                paypalPaymentView.setVisibility(View.GONE);
            }
            if (creditCardPayment.isPresent()) {
                addedInTaxiPaymentMethods.add(creditCardPayment.get());
                // The request's current card is passed in so its row starts selected.
                showCreditCards(new CreditCardRepository().list(), request.getCreditCard());
                creditCardPaymentView.setOnClickListener(view -> {
                    // The header row stands in for the first card: it selects that row and runs
                    // that row's own listener, so the CPF check applies here too. With no stored
                    // cards it starts the add flow.
                    if (!creditCardPaymentViews.isEmpty()) {
                        PaymentSelectableView paymentSelectableView = creditCardPaymentViews.get(0);
                        paymentSelectableView.setSelected(true);
                        paymentSelectableView.getOnClickListener().onClick(paymentSelectableView);
                    } else {
                        creditCardAdd(view);
                    }
                });
                // The add row goes through the same flow that the header row uses when there are
                // no cards.
                creditCardAddPaymentView.setOnClickListener(this::creditCardAdd);
            } else {
                creditCardPaymentView.setVisibility(View.GONE);
                creditCardAddPaymentView.setVisibility(View.GONE);
            }
        } else {
            inAppPaymentLayout.setVisibility(View.GONE);
        }
        // Plain rows are built only when some methods were not handled above. For example, with
        // methods Dinheiro, PayPal and Cartão App, where PayPal and the card are handled, 3 > 2
        // and one row is built for Dinheiro.
        if (paymentMethods.size() > addedInTaxiPaymentMethods.size()) {
            for (String paymentMethod : paymentMethods) {
                if (!addedInTaxiPaymentMethods.contains(paymentMethod)) {
                    PaymentSelectableView paymentSelectableView = new PaymentSelectableView(this);
                    paymentSelectableView.init(this);
                    paymentSelectableView.setValue(paymentMethod);
                    paymentSelectableView.setTitle(paymentMethod);
                    paymentSelectableView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    // Boleto/voucher and e-ticket rows only change the selection and do not save,
                    // because their number or password is typed after the click. The typed value
                    // is read when save runs from OK or back.
                    if (isPaymentBoleto(paymentMethod)) {
                        paymentSelectableView.setOnClickListener(this::alternatePaymentSelection);
                        paymentSelectableView.setShowInput(true);
                        paymentSelectableView.setInputHint(getString(R.string.voucher_number, paymentMethod));
                        paymentSelectableView.setInputType(InputType.TYPE_CLASS_NUMBER);
                        // Prefills the input from the request, so a value typed earlier shows
                        // again.
                        paymentSelectableView.setInputValue(request.getNumeroBoleto());
                    } else if (CallTaxiRequest.isPaymentEticket(paymentMethod)) {
                        paymentSelectableView.setOnClickListener(this::alternatePaymentSelection);
                        paymentSelectableView.setShowInput(true);
                        paymentSelectableView.setInputHint(getString(R.string.eticket_password));
                        paymentSelectableView.setInputValue(request.getSenhaEticket());
                    } else {
                        // Rows with no input select and save in one step, which closes the screen.
                        paymentSelectableView.setOnClickListener(view -> {
                            alternatePaymentSelection(view);
                            save();
                        });
                    }
                    inTaxiPaymentItemsLayout.addView(paymentSelectableView);
                    // Exact, case-sensitive match against the request's current payment.
                    if (paymentMethod.equals(request.getPayment())) {
                        paymentSelectableView.setSelected(true);
                    }
                    inTaxiPaymentViews.add(paymentSelectableView);
                }
            }
        } else {
            inTaxiPaymentLayout.setVisibility(View.GONE);
        }
        scrollToSelectedPayment();
    }

    /**
     * Finds the first selected row in getAllPaymentViews order. The scroll is posted so it runs
     * after layout, when getBottom holds a measured value.
     */
    private void scrollToSelectedPayment() {
        Optional<PaymentSelectableView> selectedViewOptional = Stream.of(getAllPaymentViews()).filter(PaymentSelectableView::isSelected).findFirst();
        if (selectedViewOptional.isPresent()) {
            sectionsScrollView.post(() -> {
                sectionsScrollView.scrollTo(0, selectedViewOptional.get().getBottom());
            });
        }
    }

    /**
     * Picks the add path from config: configured card brands open card scanning, otherwise a
     * PayPal Plus profile opens its set-up, otherwise the clicked row is treated as the chosen one
     * and the others are cleared.
     */
    private void creditCardAdd(View view) {
        if (!config.getBandeirasCCred().isEmpty()) {
            Intent intent = new Intent(this, CreditCardAddScanActivity.class);
            startActivityForResult(intent, REQUEST_CODE_ADD_CREDIT_CARD);
        } else if (!StringUtils.isNullOrEmpty(config.getPaypalPlusProfile())) {
            Intent intent = new Intent(this, PaypalPlusSetupActivity.class);
            startActivityForResult(intent, REQUEST_CODE_SETUP_PAYPAL_PLUS);
        } else {
            alternatePaymentSelection(view);
        }
    }

    /**
     * Order is PayPal, then cards, then in-taxi rows. The PayPal row is included even when it is
     * hidden, and save and the scroll take the first selected row in this order.
     */
    private List<PaymentSelectableView> getAllPaymentViews() {
        List<PaymentSelectableView> views = new ArrayList<>();
        views.add(paypalPaymentView);
        views.addAll(creditCardPaymentViews);
        views.addAll(inTaxiPaymentViews);
        return views;
    }

    /**
     * Only clears the other rows and never selects the given view. Callers rely on the row
     * selecting itself on click or call setSelected(true) first.
     */
    private void alternatePaymentSelection(View selectedView) {
        for (PaymentSelectableView paymentSelectableView : getAllPaymentViews()) {
            if (paymentSelectableView != selectedView) {
                paymentSelectableView.setSelected(false);
            }
        }
    }

    /**
     * Clears both the layout and the list first, so calling this again after a card is added does
     * not duplicate rows. The selected card is found with equals; when one matches, the rows in
     * the other groups are cleared so the card is the only selection.
     */
    private void showCreditCards(List<CreditCardValues> creditCards, CreditCardValues selectedCreditCard) {
        creditCardsLayout.removeAllViews();
        creditCardPaymentViews.clear();
        PaymentSelectableView creditCardSelected = null;
        for (CreditCardValues creditCard : creditCards) {
            PaymentSelectableView paymentSelectableView = new PaymentSelectableView(this);
            paymentSelectableView.init(this);
            paymentSelectableView.setValue(creditCard);
            paymentSelectableView.setTitle(creditCard.getAlias());
            paymentSelectableView.setOnClickListener(view -> {
                // A card with no CPF or an invalid one must get a CPF before it can be chosen. The
                // dialog opens after a 200 ms delay, and a valid card selects and saves at once.
                if (StringUtils.isNullOrEmpty(creditCard.getHolderCpf()) || !BrazilUtils.isCPF(creditCard.getHolderCpf())) {
                    UiUtils.runOnUiThreadWithDelay(this, () -> {
                        creditCardShowCPFDialog(creditCard, view);
                    }, 200);
                } else {
                    creditCardOnSelect(view);
                }
            });
            paymentSelectableView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            creditCardsLayout.addView(paymentSelectableView);
            if (selectedCreditCard != null && selectedCreditCard.equals(creditCard)) {
                paymentSelectableView.setSelected(true);
                creditCardSelected = paymentSelectableView;
            }
            creditCardPaymentViews.add(paymentSelectableView);
        }
        if (creditCardSelected != null) {
            alternatePaymentSelection(creditCardSelected);
        }
    }

    /**
     * Asks for the card holder's CPF; a valid entry is stored on the card and the card row is then
     * chosen.
     */
    private void creditCardShowCPFDialog(CreditCardValues creditCard, View view) {
        View dialogView = getLayoutInflater().inflate(R.layout.cpf_dialog, null);
        TextInputLayout textInputLayout = dialogView.findViewById(R.id.cpfTextInputLayout);
        EditText cpfEditText = dialogView.findViewById(R.id.cpfEditText);
        MaskEditTextChangedListener maskCPF = new MaskEditTextChangedListener("###.###.###-##", cpfEditText);
        // The mask is driven through this watcher rather than added directly, so each edit both
        // clears the shown error and reformats to ###.###.###-##.
        cpfEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                textInputLayout.setError(null);
                maskCPF.onTextChanged(s, start, before, count);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Not cancelable, so the dialog closes only through its buttons; Cancel also clears the
        // row that the click had selected.
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle("Cartão " + creditCard.getAlias())
                .setView(dialogView)
                .setPositiveButton(R.string.ok, null)
                .setNegativeButton(R.string.cancel, (dialog, which) -> view.setSelected(false)).create();
        // The positive button is wired after showing so an invalid CPF keeps the dialog open
        alertDialog.setOnShowListener(dialogInterface -> {
            Button button = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
            button.setOnClickListener(v -> {
                String cpf = cpfEditText.getText().toString();
                if (BrazilUtils.isCPF(cpf)) {
                    // The CPF is stored on the card object and persisted through the repository
                    // before the dialog closes. The row is then selected and saved after 100 ms.
                    creditCard.setHolderCpf(cpf);
                    CreditCardRepository creditCardRepository = new CreditCardRepository();
                    creditCardRepository.update(creditCard);
                    alertDialog.dismiss();
                    UiUtils.runOnUiThreadWithDelay(this, () -> {
                        creditCardOnSelect(view);
                    }, 100);
                } else {
                    // The dialog stays open until a valid CPF is entered or Cancel is pressed.
                    textInputLayout.setError("CPF inválido.");
                }
            });
        });
        alertDialog.show();
    }

    private void creditCardOnSelect(View view) {
        alternatePaymentSelection(view);
        save();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == REQUEST_CODE_ADD_CREDIT_CARD) {
            if (resultCode == RESULT_OK) {
                // Reads the new card under the key "extraOutCreditCard"; with no card there, the
                // list is left as it was.
                CreditCardValues creditCard = (CreditCardValues) intent.getSerializableExtra("extraOutCreditCard");
                if (creditCard != null) {
                    showCreditCards(new CreditCardRepository().list(), creditCard);
                }
            }
        } else if (requestCode == REQUEST_CODE_SETUP_PAYPAL_PAYMENTS) {
            if (resultCode == RESULT_OK) {
                paypalPaymentView.setSelected(true);
                alternatePaymentSelection(paypalPaymentView);
                // On RESULT_OK the extras must be present, since getExtras is used without a null
                // check.
                if(intent.getExtras().containsKey(PaypalIpagManageActivity.EXTRA_OUT_PAYPAL_USER_CPF)) {
                    // After StringUtils.removeLeadingZeroes, keeps at most the first three
                    // characters. A 10-character result keeps its first 3; a 2-character result
                    // stays whole, because substring would throw past the end.
                    String userCpf = StringUtils.removeLeadingZeroes(intent.getExtras().getString(PaypalIpagManageActivity.EXTRA_OUT_PAYPAL_USER_CPF));
                    int length = 3;
                    if(userCpf.length() < 3) {
                        length = userCpf.length();
                    }
                    userCpf = userCpf.substring(0, length);
                    // The message tells the user to use those first three CPF digits to complete
                    // payment inside the taxi.
                    new AlertDialog.Builder(this)
                            .setTitle(R.string.attention)
                            .setMessage("PayPal configurado com sucesso!\n\nVocê deverá utilizar os 3 primeiros dígitos do seu CPF na efetivação do pagamento dentro do táxi: " + userCpf)
                            .setPositiveButton(android.R.string.ok, null).show();
                } else {
                    Toast.makeText(this, "Paypal configurado com sucesso.", Toast.LENGTH_SHORT).show();
                }
            }
        } else if (requestCode == REQUEST_CODE_SETUP_PAYPAL_IPAG) {
            // Same handling as the PayPal set-up branch: select PayPal, clear the rest, then show
            // the CPF prefix or a success toast.
            if (resultCode == RESULT_OK) {
                paypalPaymentView.setSelected(true);
                alternatePaymentSelection(paypalPaymentView);
                if(intent.getExtras().containsKey(PaypalIpagManageActivity.EXTRA_OUT_PAYPAL_USER_CPF)) {
                    String userCpf = StringUtils.removeLeadingZeroes(intent.getExtras().getString(PaypalIpagManageActivity.EXTRA_OUT_PAYPAL_USER_CPF));
                    int length = 3;
                    if(userCpf.length() < 3) {
                        length = userCpf.length();
                    }
                    userCpf = userCpf.substring(0, length);
                    new AlertDialog.Builder(this)
                            .setTitle(R.string.attention)
                            .setMessage("PayPal configurado com sucesso!\n\nVocê deverá utilizar os 3 primeiros dígitos do seu CPF na efetivação do pagamento dentro do táxi: " + userCpf)
                            .setPositiveButton(android.R.string.ok, null).show();
                } else {
                    Toast.makeText(this, "Paypal configurado com sucesso.", Toast.LENGTH_SHORT).show();
                }
            }
        }
        // Runs for every request code and result, cancelled ones included.
        scrollToSelectedPayment();
    }

    /**
     * Compares against four fixed labels, ignoring case and accents. It is static so setup and
     * save can use it as a method reference.
     */
    public static boolean isPaymentCreditCard(String payment) {
        return StringUtils.equalsIgnoreCaseAndAccents(payment, "cartao app")
                || StringUtils.equalsIgnoreCaseAndAccents(payment, "cartao de credito")
                || StringUtils.equalsIgnoreCaseAndAccents(payment, "card app")
                || StringUtils.equalsIgnoreCaseAndAccents(payment, "credit card");
    }

    /**
     * Matches against the localized boleto and voucher strings, ignoring case but not accents. The
     * payment must be non-null, since it is the receiver of equalsIgnoreCase.
     */
    public boolean isPaymentBoleto(String payment) {
        String paymentBoleto = getResources().getString(R.string.boleto);
        String paymentVoucher = getResources().getString(R.string.voucher);
        return payment.equalsIgnoreCase(paymentBoleto) || payment.equalsIgnoreCase(paymentVoucher);
    }

    /**
     * The literal is the receiver, so a null payment just returns false.
     */
    public static boolean isPaymentPaypal(String payment) {
        return "paypal".equalsIgnoreCase(payment);
    }

    /**
     * Writes the first selected row into the request. A PayPal row copies provider data, a card
     * row sets the card method and alias, and any other row sets its own name and input value.
     * Fields for the kinds not chosen are set to null. With nothing selected, the request is
     * returned unchanged.
     */
    private void save() {
        Optional<PaymentSelectableView> selectedView = Stream.of(getAllPaymentViews()).filter(view -> view.isSelected()).findFirst();
        if (selectedView.isPresent()) {
            boolean paymentPaypal = false;
            boolean paymentCreditCard = false;
            if (selectedView.get() == paypalPaymentView) {
                paymentPaypal = true;
                request.setPayment((String) selectedView.get().getValue());
                // Provider data depends on config: a PayPal user sends the billing agreement and
                // CPF, and iPag sends customer id, CPF and device data.
                if(!StringUtils.isNullOrEmpty(config.getPaypalUser())) {
                    request.setPaypalBillingAgreementId(Preferences.paypal.getPaypalBillingAgreementId());
                    request.setPaypalUserCpf(Preferences.paypal.getPaypalUserCpf());
                } else if(!StringUtils.isNullOrEmpty(config.getIpagAuth())) {
                    // Read without a null check; the PayPal row's click reaches save only after
                    // this data exists.
                    PaypalIpagUserData paypalIpagUserData = Preferences.paypal.getPaypalIpagUserData();
                    request.setPaypalCustomerId(paypalIpagUserData.getCustomerId());
                    request.setPaypalUserCpf(paypalIpagUserData.getCpf());
                    request.setPaypalDeviceData(Preferences.paypal.getPaypalDeviceData());
                }
            } else {
                request.setPaypalBillingAgreementId(null);
                request.setPaypalCustomerId(null);
                request.setPaypalUserCpf(null);
                request.setPaypalDeviceData(null);
            }
            Object selectedViewValue = selectedView.get().getValue();
            if (selectedViewValue instanceof CreditCardValues) {
                paymentCreditCard = true;
                // The payment name is the card method as listed in config, not the card alias.
                // Card rows exist only when that method is listed, so get finds a value.
                Optional<String> creditCard = Stream.of(paymentMethods).filter(CallTaxiPaymentActivity::isPaymentCreditCard).findFirst();
                request.setPayment(creditCard.get());
                CreditCardValues creditCardValues = (CreditCardValues) selectedView.get().getValue();
                request.setCreditCardOption(creditCardValues.getAlias());
                // The full card goes into the request only when card brands are configured; the
                // alias is always stored.
                if (!config.getBandeirasCCred().isEmpty()) {
                    request.setCreditCard(creditCardValues);
                }
            } else {
                request.setCreditCard(null);
                request.setCreditCardOption(null);
            }
            if (!paymentPaypal && !paymentCreditCard) {
                String paymentValue = (String) selectedViewValue;
                request.setPayment(paymentValue);
                // A row that shows an input needs a value there. The alert and the return keep the
                // screen open so the user can fill it, and no result is set.
                if (selectedView.get().isShowInput() && StringUtils.isNullOrEmpty(selectedView.get().getInputValue())) {
                    new AlertDialog.Builder(this)
                            .setCancelable(false)
                            .setTitle(R.string.attention)
                            .setMessage("O campo " + selectedView.get().getInputHint() + " é obrigatório.")
                            .setPositiveButton(R.string.ok, null).show();
                    return;
                }
                // Boleto number and e-ticket password are each kept only for their own method type
                // and set to null otherwise.
                if (isPaymentBoleto(paymentValue)) {
                    request.setNumeroBoleto(selectedView.get().getInputValue());
                } else {
                    request.setNumeroBoleto(null);
                }
                if (CallTaxiRequest.isPaymentEticket(paymentValue)) {
                    request.setSenhaEticket(selectedView.get().getInputValue());
                } else {
                    request.setSenhaEticket(null);
                }
            }
        }
        // Reached both after a successful write and when nothing is selected.
        Intent intent = new Intent();
        intent.putExtra(EXTRA_CALL_TAXI_REQUEST, request);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Leaving by back or Up saves too, so the current selection is never discarded.
     */
    private void goBack() {
        save();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.call_taxi_payment_activity_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // android.R.id.home is the toolbar's Up arrow, enabled in onCreate.
        if (id == android.R.id.home) {
            goBack();
            return true;
        } else if (id == R.id.ok_action) {
            save();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        goBack();
    }

}
