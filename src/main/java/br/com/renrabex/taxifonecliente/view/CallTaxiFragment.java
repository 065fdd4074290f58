/*
 * Builds and sends a taxi request from a screen that shows the chosen origin and destination along
 * with rows for preferences, company, payment, booking date and discount. setup reads a
 * CallTaxiRequest, the addresses and the config from the activity's intent extras, and the stored
 * account from preferences. The same request object is then edited by the row handlers and by the
 * results of the preferences, company and payment screens. After each change showRequest redraws
 * the row summaries, the visibility rules and the price estimate. The call button runs the checks
 * in validateOtherFieldsAndContinue, then a confirmation dialog, then callTaxi, which sends the
 * request and handles each response status.
 */
package br.com.renrabex.taxifonecliente.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import br.com.adavlissoftware.commons.utils.AppUtils;
import br.com.adavlissoftware.commons.utils.PreferencesUtils;
import br.com.renrabex.taxifonecliente.R;
import br.com.renrabex.taxifonecliente.TaxifoneClientApplication;
import br.com.renrabex.taxifonecliente.activity.CallTaxiActivity;
import br.com.renrabex.taxifonecliente.activity.CallTaxiPaymentActivity;
import br.com.renrabex.taxifonecliente.activity.CallTaxiPreferencesActivity;
import br.com.renrabex.taxifonecliente.activity.LoginActivity;
import br.com.renrabex.taxifonecliente.asyncTask.CalculateRideCostAsyncTask;
import br.com.renrabex.taxifonecliente.feature.calltaxicompany.NewCallTaxiCompanyActivity;
import br.com.renrabex.taxifonecliente.local.Constants;
import br.com.renrabex.taxifonecliente.model.Company;
import br.com.renrabex.taxifonecliente.remote.model.CallTaxiRequest;
import br.com.renrabex.taxifonecliente.remote.model.CallTaxiResponse;
import br.com.renrabex.taxifonecliente.remote.model.ConfigResponse;
import br.com.renrabex.taxifonecliente.remote.model.LoginRequest;
import br.com.renrabex.taxifonecliente.remote.service.OriginalServiceResultHandler;
import br.com.renrabex.taxifonecliente.repository.CreditCardRepository;
import br.com.renrabex.taxifonecliente.repository.FavoriteAddressRepository;
import br.com.renrabex.taxifonecliente.service.AddressService;
import br.com.renrabex.taxifonecliente.service.DummyPriceCalculator;
import br.com.renrabex.taxifonecliente.service.PriceCalculator;
import br.com.renrabex.taxifonecliente.service.TaxifoneServiceClientFactory;
import br.com.renrabex.taxifonecliente.util.ApplicationNavigator;
import br.com.renrabex.taxifonecliente.util.LangUtil;
import br.com.renrabex.taxifonecliente.util.LocaleUtil;
import br.com.renrabex.taxifonecliente.util.Preferences;
import br.com.renrabex.taxifonecliente.util.StringUtils;
import br.com.renrabex.taxifonecliente.util.ToastUtil;
import br.com.renrabex.taxifonecliente.valueobject.CallTaxiLinkData;
import br.com.renrabex.taxifonecliente.valueobject.PaypalIpagUserData;
import br.com.renrabex.taxifonecliente.valueobject.TaxifoneAddress;

import com.ptashek.widgets.datetimepicker.DateTimePicker;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import me.grantland.widget.AutofitHelper;

/**
 * The fields below hold widget references bound once in bindViews, plus the request being edited.
 * Every handler changes this one request object until it is replaced by a result returned from a
 * child screen.
 */
public class CallTaxiFragment extends Fragment {

	/**
	 * Scheduled rides must be strictly later than now plus this many minutes; the same value sets
	 * the default time in the date picker.
	 */
	private static final int BOOKING_MINIMUM_MINUTES_BEFORE_CURRENT_DATE = 30;
	/**
	 * Request codes passed to startActivityForResult; onActivityResult only handles the
	 * preferences, company and payment codes.
	 */
	private static final int REQUEST_CODE_ADD_CREDIT_CARD = 0;
	@SuppressWarnings("unused")
	private static final int REQUEST_CODE_SETUP_PAYPAL_PAYMENTS = 2;
	private static final int REQUEST_CODE_SETUP_PAYPAL_PLUS = 3;
	private static final int REQUEST_CODE_SET_PREFERENCES = 4;
	private static final int REQUEST_CODE_SET_COMPANY = 5;
	private static final int REQUEST_CODE_SET_PAYMENT = 6;
	/**
	 * Intent extra keys are built from the class name so they stay unique. setup reads
	 * EXTRA_REQUEST, EXTRA_ADDRESS, EXTRA_DESTINATION, EXTRA_CONFIG and EXTRA_CALL_TAXI_LINK_DATA
	 * from the host activity's intent.
	 */
	public static final String EXTRA_REQUEST = CallTaxiFragment.class.getName() + ".EXTRA_REQUEST";
	public static final String EXTRA_ADDRESS = CallTaxiFragment.class.getName() + ".EXTRA_ADDRESS";
	public static final String EXTRA_DESTINATION = CallTaxiFragment.class.getName() + ".EXTRA_DESTINATION";
	public static final String EXTRA_CONFIG = CallTaxiFragment.class.getName() + ".EXTRA_CONFIG";
	public static final String EXTRA_CALL_TAXI_LINK_DATA = CallTaxiFragment.class.getName() + ".EXTRA_CALL_TAXI_LINK_DATA";
	private TextView originTitleTextView;
	private TextView originDescriptionTextView;
	private TextView destinationTitleTextView;
	private TextView destinationDescriptionTextView;
	private EditText referenceEditText;
	private LinearLayout requestTypeLayout;
	private RadioGroup requestTypeRadioGroup;
	private RadioButton personRadioButton;
	private RadioButton companyRadioButton;
	private LinearLayout preferencesLayout;
	private TextView preferencesDescriptionTextView;
	private LinearLayout companyLayout;
	private TextView companyDescriptionTextView;
	private LinearLayout paymentLayout;
	private TextView paymentDescriptionTextView;
	private LinearLayout bookingDateLayout;
	private TextView bookingDateDescriptionTextView;
	private LinearLayout discountLayout;
	private Switch discountSwitch;
	private TextView priceDescriptionTextView;
	private TextView priceTypeTextView;
	private Button callTaxiButton;
	private CallTaxiRequest request;
	private ConfigResponse config;
	private LoginRequest loginRequest;
	/**
	 * Last estimate from showCalculateRideCostResult; it stays null until a calculator returns a
	 * value.
	 */
	private Double price;

	private Address originAddress;
	private Address destinationAddress;

	/**
	 * When present, the price comes from the estimates carried in this object, not from a computed
	 * route.
	 */
	private CallTaxiLinkData callTaxiLinkData;
	private CheckBox favoriteCheckBox;
	/**
	 * Name under which the origin is saved as a favorite; unchecking the favorite box removes the
	 * entry with this name.
	 */
	private String favoriteName;
	/**
	 * Preferences key for a counter that is incremented for every request built, so that each
	 * request gets a new sequence number.
	 */
	private static final String REQUEST_SEQ_PREFS_KEY = CallTaxiFragment.class.getName() + ".REQUEST_SEQ_PREFS_KEY";
	/**
	 * Request-type visibility flags. setup derives them from the config and the stored account
	 * type, and showRequest recomputes isShowCompanyAndParticular.
	 */
	private boolean showParticular;
	private boolean showCompany;
	private boolean isShowCompanyAndParticular;

	/**
	 * Only inflates the layout. Widget lookup waits for onActivityCreated, because some views are
	 * found through the activity's hierarchy.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.call_taxi_fragment, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// bindViews has to run before setup, since setup writes to the bound widgets straight
		// away.
		super.onActivityCreated(savedInstanceState);
		bindViews();
		setup();
	}

	private void bindViews() {
		// Views looked up with getActivity() are searched in the whole activity hierarchy, while
		// getView() searches only this fragment's layout; both work here once the fragment view is
		// attached.
		originTitleTextView = getActivity().findViewById(R.id.originTitleTextView);
		originDescriptionTextView = getActivity().findViewById(R.id.originDescriptionTextView);
		destinationTitleTextView = getActivity().findViewById(R.id.destinationTitleTextView);
		destinationDescriptionTextView = getActivity().findViewById(R.id.destinationDescriptionTextView);
		referenceEditText = getActivity().findViewById(R.id.text_reference);
		requestTypeLayout = getActivity().findViewById(R.id.requestTypeLayout);
		requestTypeRadioGroup = getActivity().findViewById(R.id.accountTypeRadioGroup);
		personRadioButton = getActivity().findViewById(R.id.radioPerson);
		companyRadioButton = getActivity().findViewById(R.id.radioCompany);
		preferencesLayout = getView().findViewById(R.id.preferencesLayout);
		preferencesDescriptionTextView = getView().findViewById(R.id.preferencesDescriptionTextView);
		// Shrinks the preferences summary text so it fits in at most two lines.
		AutofitHelper.create(preferencesDescriptionTextView).setMaxLines(2);
		companyLayout = getView().findViewById(R.id.companyLayout);
		companyDescriptionTextView = getView().findViewById(R.id.companyDescriptionTextView);
		paymentLayout = getView().findViewById(R.id.paymentLayout);
		paymentDescriptionTextView = getView().findViewById(R.id.paymentDescriptionTextView);
		bookingDateLayout = getView().findViewById(R.id.bookingDateLayout);
		bookingDateDescriptionTextView = getView().findViewById(R.id.bookingDateDescriptionTextView);
		discountLayout = getActivity().findViewById(R.id.discountLayout);
		discountSwitch = getView().findViewById(R.id.discountSwitch);
		priceDescriptionTextView = getActivity().findViewById(R.id.priceDescriptionTextView);
		priceTypeTextView = getActivity().findViewById(R.id.priceTypeTextView);
	}

	/**
	 * Fills the request from the intent with the stored account's credentials and personal data,
	 * plus the origin, a fixed version string and a new sequence number. It must run after
	 * loginRequest, config and originAddress are set.
	 */
	private CallTaxiRequest setupCallTaxiRequest() {
		// The counter is saved before it is used; for example, a stored 7 gives this request
		// sequence 8 and leaves 8 stored.
		int nextSequence = PreferencesUtils.getInt(REQUEST_SEQ_PREFS_KEY) + 1;
		PreferencesUtils.setInt(REQUEST_SEQ_PREFS_KEY, nextSequence);
		request.setSeq(nextSequence);
		request.setEmail(loginRequest.getEmail());
		request.setPassword(loginRequest.getPassword());
		request.setVersion("201");
		request.setRe(loginRequest.getRe());
		request.setCpf(loginRequest.getCpf());
		request.setName(loginRequest.getName());
		request.setMobile(loginRequest.getMobile());
		request.setOrigin(originAddress);

		// Only the first configured car type is used as the default, and an empty list or a blank
		// first entry leaves car type unset.
		List<String> carTypeList = config.getCarTypeList();
		if (!carTypeList.isEmpty() && !carTypeList.get(0).isEmpty()) {
			request.setCarType(carTypeList.get(0));
		}

		// The same holds for the first configured driver language.
		List<String> driverLanguageList = config.getDriverLanguageList();
		if (!driverLanguageList.isEmpty() && !driverLanguageList.get(0).isEmpty()) {
			request.setDriverLanguage(driverLanguageList.get(0));
		}

		return request;
	}

	private void setup() {
		// Requires the intent to carry extras, including a non-null request and origin address,
		// because both are used without null checks.
		Bundle extras = getActivity().getIntent().getExtras();

		// A config passed in the intent takes precedence over the copy stored under "config".
		config = extras.containsKey(EXTRA_CONFIG) ? (ConfigResponse) extras.get(EXTRA_CONFIG)
				: PreferencesUtils.getObject("config", ConfigResponse.class);
		loginRequest = PreferencesUtils.getObject("account", LoginRequest.class);

		request = (CallTaxiRequest) extras.get(EXTRA_REQUEST);
		originAddress = (Address) extras.get(EXTRA_ADDRESS);
		// Returns the same request object after filling it, so the reassignment keeps the
		// reference unchanged.
		request = setupCallTaxiRequest();

		destinationAddress = (Address) extras.get(EXTRA_DESTINATION);
		// With no destination, both destination labels are cleared and no price is calculated
		// later, because showRequest only estimates when a destination exists.
		if (destinationAddress != null) {
			String destination = formatDestination(destinationAddress);
			request.setDestination(destination);
			// The destination coordinates are sent as "lat,lng" text, for example "-23.5,-46.6".
			request.setDestinationLatLng(destinationAddress.getLatitude() + "," + destinationAddress.getLongitude());

			destinationTitleTextView.setText(destination);
			destinationDescriptionTextView.setText(AddressService.formatWithoutStreet(destinationAddress));
		} else {
			destinationTitleTextView.setText("");
			destinationDescriptionTextView.setText("");
		}

		// Origin and destination cannot be edited on this screen; tapping either one only shows a
		// toast telling the user to go back.
		getActivity().findViewById(R.id.destinationLayout).setOnClickListener(view -> {
			ToastUtil.showDarkToastShort(getActivity(), getString(R.string.change_destination_go_back));
		});

		callTaxiLinkData = (CallTaxiLinkData) extras.get(EXTRA_CALL_TAXI_LINK_DATA);
		
		// An account type of 1 makes the company option available, and only when the config also
		// enables it.
		int account_type = PreferencesUtils.getInt("account_type");
		boolean user_empresa = account_type == 1;
		
		showParticular = config.showParticular();
		showCompany = config.showEmpresa() && user_empresa;

		isShowCompanyAndParticular = showParticular && showCompany;

		// If only one request type is available it is chosen at once and the last payment used for
		// that type is restored; in the company case the single company's extra fields are
		// preselected first.
		if (showParticular && !showCompany) {
			request.setRequestType("particular");
			loadLastPaymentType(Preferences.getLastPaymentTypeParticular(), config.getFormaPagamentoList());
		}
		if (showCompany && !showParticular) {
			request.setRequestType("empresa");
			loadCompanyOptions();
			loadLastPaymentType(Preferences.getLastPaymentTypeCompany(), config.getFormaPgtoEmpresaList());
		}
		// The type selector is hidden unless both types are available.
		if (!isShowCompanyAndParticular) {
			requestTypeLayout.setVisibility(View.GONE);
		}

		getActivity().findViewById(R.id.originLayout).setOnClickListener(
				view -> ToastUtil.showDarkToastShort(getContext(), getString(R.string.change_origin_go_back)));

		// The origin title is the street plus the number, and the number is added only when the
		// street text does not already contain it. For example, "Rua B" with "45" gives "Rua B,
		// 45", while "Rua B, 45" stays as it is.
		List<String> originAddressLines = new ArrayList<>();
		originAddressLines.add(request.getAddress());
		if (!LangUtil.isNullOrEmpty(request.getAddressNumber())) {
			if (!request.getAddress().contains(request.getAddressNumber())) {
				originAddressLines.add(request.getAddressNumber());
			}
		}
		originTitleTextView.setText(TextUtils.join(", ", originAddressLines));

		originDescriptionTextView.setText(AddressService.formatWithoutStreet(originAddress));

		// A reference is prefilled only if it is not part of the street text and contains no
		// comma.
		if (request.getReference() != null) {
			if (!request.getAddress().contains(request.getReference())) {
				if (!request.getReference().contains(",")) {
					referenceEditText.setText(request.getReference());
				}
			}
		}

		favoriteCheckBox = getActivity().findViewById(R.id.favoriteCheckBox);
		// If the origin came from a saved favorite, its extras carry the name and reference, which
		// prefill the reference field and tick the favorite box.
		Bundle originAddressExtras = originAddress.getExtras();
		if (originAddressExtras != null) {
			favoriteName = (String) originAddressExtras.getSerializable("EXTRA_FAVORITE_ADDRESS_NAME");
			String favoriteAddressReference = (String) originAddressExtras
					.getSerializable("EXTRA_FAVORITE_ADDRESS_REFERENCE");
			if (favoriteName != null) {
				referenceEditText.setText(favoriteAddressReference);
				favoriteCheckBox.setChecked(true);
			}
		}

		// Ticking opens the naming dialog, and unticking deletes the favorite with the current
		// name. The setChecked(false) calls in that dialog also land here and trigger the delete
		// branch.
		favoriteCheckBox.setOnCheckedChangeListener((v, isChecked) -> {
			if (isChecked) {
				showSaveFavoriteDialog();
			} else {
				new FavoriteAddressRepository().remove(favoriteName);
			}
		});

		// With company enabled, the two buttons are removed and added back so that the company
		// option is listed first.
		if (showCompany) {
			requestTypeRadioGroup.removeView(personRadioButton);
			requestTypeRadioGroup.removeView(companyRadioButton);
			requestTypeRadioGroup.addView(companyRadioButton);
			requestTypeRadioGroup.addView(personRadioButton);
		}

		// Choosing personal clears every payment and company-specific field, restores the last
		// personal payment and redraws the summary.
		personRadioButton.setOnCheckedChangeListener((view, isChecked) -> {
			if (isChecked) {
				request.setRequestType("particular");
				request.setPayment(null);
				request.setCreditCard(null);
				request.setCreditCardOption(null);
				request.setCompanyId(null);
				request.setLevel1Id(null);
				request.setLevel2Id(null);
				request.setCentroCustoUnidadeId(null);
				request.setCentroCustoDepartamentoId(null);
				request.setCentroCusto(null);
				request.setExtra1(null);
				request.setExtra2(null);
				request.setSenhaEticket(null);
				loadLastPaymentType(Preferences.getLastPaymentTypeParticular(), config.getFormaPagamentoList());
				showRequest();
			}
		});

		// Choosing company clears payment, card, promo code and discount, preselects company
		// extras, restores the last company payment and then opens or skips the company screen.
		companyRadioButton.setOnCheckedChangeListener((view, isChecked) -> {
			if (isChecked) {
				request.setRequestType("empresa");
				request.setPayment(null);
				request.setPayment(null);
				request.setCreditCard(null);
				request.setCreditCardOption(null);
				request.setPromoCode(null);
				request.setDiscount(null);
				loadCompanyOptions();
				loadLastPaymentType(Preferences.getLastPaymentTypeCompany(), config.getFormaPgtoEmpresaList());
				showCompanyActivity();
			}
		});

		// The preferences row is shown only when the config offers at least one option; tapping it
		// sends the current request to the preferences screen.
		if (thereIsPreferencesToChoose()) {
			preferencesLayout.setOnClickListener(view -> {
				Intent intent = new Intent(getActivity(), CallTaxiPreferencesActivity.class);
				intent.putExtra(CallTaxiPreferencesActivity.EXTRA_CALL_TAXI_REQUEST, request);
				startActivityForResult(intent, REQUEST_CODE_SET_PREFERENCES);
			});
			preferencesDescriptionTextView.setText("");
		} else {
			preferencesLayout.setVisibility(View.GONE);
		}

		companyLayout.setOnClickListener(view -> {
			showCompanyActivity();
		});
		companyDescriptionTextView.setText("");
		if (!showCompany) {
			this.companyLayout.setVisibility(View.GONE);
		}

		// Payment cannot be picked until a request type is set, because the available payment
		// options depend on it.
		paymentLayout.setOnClickListener(view -> {
			if (request.getRequestType() == null) {
				AppUtils.showSimpleDialog(getActivity(), getResources().getString(R.string.attention),
						getResources().getString(R.string.select_request_type), "OK");
				return;
			}
			Intent intent = new Intent(getActivity(), CallTaxiPaymentActivity.class);
			intent.putExtra(CallTaxiPaymentActivity.EXTRA_CALL_TAXI_REQUEST, request);
			startActivityForResult(intent, REQUEST_CODE_SET_PAYMENT);
		});
		paymentDescriptionTextView.setText("");
		priceTypeTextView.setVisibility(View.GONE);

		bookingDateLayout.setOnClickListener(view -> {
			showDateTimeDialog();
		});
		bookingDateDescriptionTextView.setText("");
		// The booking row is shown only when the config enables scheduling.
		if (!config.showAgenda()) {
			bookingDateLayout.setVisibility(View.GONE);
		}

		// The discount switch is labeled and wired only when a discount text is configured;
		// without a listener, toggling it leaves the request unchanged.
		if (!LangUtil.isNullOrEmpty(config.getDesconto())) {
			discountSwitch.setText(config.getDesconto());
			discountSwitch.setOnCheckedChangeListener(this::discountOnCheckedChange);
		}

		callTaxiButton = getActivity().findViewById(R.id.btnNext);
		// When both types are offered, the user must pick one before any other field is checked.
		callTaxiButton.setOnClickListener(view -> {
			if (isShowCompanyAndParticular && LangUtil.isNullOrEmpty(request.getRequestType())) {
				AppUtils.showSimpleDialog(getActivity(), getResources().getString(R.string.attention),
						getResources().getString(R.string.select_request_type), "OK");
				return;
			}

			validateOtherFieldsAndContinue();
		});

		showRequest();
	}

	public void onBackPressed() {
	}

	/**
	 * True if any preference the preferences screen can edit is enabled or non-empty in the
	 * config.
	 */
	private boolean thereIsPreferencesToChoose() {
		return this.config.showQtdePassageiros() ||
				this.config.showQtdeBagagens() ||
				this.config.showAccessibility() ||
				this.config.showArCondicionado() ||
				!LangUtil.isNullOrEmpty(this.config.getTaxiOpcional()) ||
				!LangUtil.isNullOrEmpty(this.config.getTaxiEspecial()) ||
				!this.config.getCarTypeList().isEmpty() ||
				!this.config.getDriverLanguageList().isEmpty();
	}

	/**
	 * Saves the origin, with the typed name and the current reference, as a favorite. A blank name
	 * and Cancel both untick the box, and the dialog cannot be dismissed without choosing a
	 * button.
	 */
	private void showSaveFavoriteDialog() {
		View dialogLayout = getLayoutInflater().inflate(R.layout.favorite_save_dialog, null);
		EditText favoriteNameEditText = dialogLayout.findViewById(R.id.favoriteNameEditText);
		new AlertDialog.Builder(getActivity())
				.setCancelable(false)
				.setTitle(R.string.favorite_add_dialog_title)
				.setView(dialogLayout)
				.setPositiveButton(android.R.string.ok, (dialog, which) -> {
					if (favoriteNameEditText.getText().toString().trim().isEmpty()) {
						Toast.makeText(getActivity(), "O nome do endereço favorito é obrigatório.",
								Toast.LENGTH_LONG).show();
						favoriteCheckBox.setChecked(false);
					} else {
						TaxifoneAddress taxifoneAddress = AddressService.fromAndroidAddress(originAddress);
						taxifoneAddress.setName(favoriteNameEditText.getText().toString());
						taxifoneAddress.setReference(referenceEditText.getText().toString());
						FavoriteAddressRepository favoriteAddressDao = new FavoriteAddressRepository();
						favoriteAddressDao.addFavorite(taxifoneAddress);
						favoriteName = taxifoneAddress.getName();
					}
				})
				.setNegativeButton(android.R.string.cancel, (dialog, which) -> {
					favoriteCheckBox.setChecked(false);
				})
				.show();
	}

	/**
	 * Acts only when the account has exactly one company; with several companies the choice is
	 * left to the company screen.
	 */
	private void loadCompanyOptions() {
		List<Company> companies = Company.parseCompanies(loginRequest.getEmpresasSerializadas());
		if (companies.size() == 1) {
			Company company = companies.get(0);
			// preseleciona a primeira opção dos campos extras, caso existam
			if (!LangUtil.isNullOrEmpty(company.getExtra1List())) {
				List<String> extra1Options = company.getExtra1List();
				request.setExtra1(extra1Options.get(0));
			}
			if (!LangUtil.isNullOrEmpty(company.getExtra2List())) {
				List<String> extra2Options = company.getExtra2List();
				request.setExtra2(extra2Options.get(0));
			}
		}
	}

	/**
	 * Restores a remembered payment when it is still one of the allowed options. With no
	 * remembered value and exactly one option, that option is used: a null payment with options
	 * ["A"] becomes "A".
	 */
	private void loadLastPaymentType(String payment, List<String> paymentOptions) {
		if (LangUtil.isNullOrEmpty(payment) && paymentOptions.size() == 1) {
			payment = paymentOptions.get(0);
		}

		if (!paymentOptions.isEmpty() && paymentOptions.contains(payment)) {
			// A credit card payment also brings back the last card and card option.
			if (CallTaxiPaymentActivity.isPaymentCreditCard(payment)) {
				request.setPayment(payment);
				request.setCreditCard(Preferences.getLastPaymentCreditCard());
				request.setCreditCardOption(Preferences.getLastPaymentCreditCardOption());
			} else if ("paypal".equalsIgnoreCase(payment)) {
				// PayPal is restored only when the config has an iPag auth value and PayPal user
				// data is stored; otherwise payment stays unset and must be picked again.
				if (!LangUtil.isNullOrEmpty(config.getIpagAuth())
						&& !LangUtil.isNullOrEmpty(Preferences.paypal.getPaypalIpagUserData())) {

					PaypalIpagUserData paypalIpagUserData = Preferences.paypal.getPaypalIpagUserData();

					request.setPayment(payment);
					request.setPaypalCustomerId(paypalIpagUserData.getCustomerId());
					request.setPaypalUserCpf(paypalIpagUserData.getCpf());
					request.setPaypalDeviceData(Preferences.paypal.getPaypalDeviceData());
				}
			} else {
				request.setPayment(payment);
			}
		}
	}

	/**
	 * The confirmation appears only while the discount row is visible. With no configured message,
	 * the discount is taken at once.
	 */
	private void discountOnCheckedChange(CompoundButton button, boolean isChecked) {
		// Turning the switch on while the row is hidden changes nothing in the request.
		if (isChecked) {
			if (discountLayout.getVisibility() == View.VISIBLE) {
				String descontoMsg = config.getDescontoMsg();
				if (LangUtil.isNullOrEmpty(descontoMsg)) {
					request.setDiscount(true);
					showRequest();
					return;
				}
				final String descontoMsgDialog = StringUtils.urlDecode(descontoMsg);
				// A message that contains "?" is treated as a question with Yes and No, and No
				// turns the switch back off. Any other message is a non-cancelable notice with
				// only Yes, so the discount is always applied.
				if (descontoMsgDialog.contains("?")) {
					new AlertDialog.Builder(getActivity()).setTitle(R.string.attention)
							.setMessage(Html.fromHtml(descontoMsgDialog))
							.setPositiveButton(R.string.yes, (dialog, which) -> {
								request.setDiscount(true);
								showRequest();
							})
							.setNegativeButton(R.string.no, (dialog, which) -> {
								discountSwitch.setChecked(false);
								request.setDiscount(false);
								showRequest();
							})
							.show();
				} else {
					new AlertDialog.Builder(getActivity()).setTitle(R.string.attention)
							.setMessage(Html.fromHtml(descontoMsgDialog))
							.setPositiveButton(R.string.yes, (dialog, which) -> {
								request.setDiscount(true);
								showRequest();
							})
							.setCancelable(false)
							.show();
				}
			}
		} else {
			request.setDiscount(false);
			showRequest();
		}
	}

	/**
	 * Opens the company screen only when there is a real choice to make. With no companies it just
	 * redraws. With one company that has no cost centers, units or extra fields, that company is
	 * set directly.
	 */
	private void showCompanyActivity() {
		List<Company> companies = Company.parseCompanies(loginRequest.getEmpresasSerializadas());

		if (companies.isEmpty()) {
			showRequest();
			return;
		}

		if (companies.size() == 1) {
			Company company = companies.get(0);
			if (thereIsNoCompanyOptionToChoose(company)) {
				request.setCompanyId(companies.get(0).getId());
				request.setCompanyName(companies.get(0).getName());
				showRequest();
				return;
			}
		}

		Intent intent = new Intent(getActivity(), NewCallTaxiCompanyActivity.class);
		intent.putExtra(NewCallTaxiCompanyActivity.EXTRA_CALL_TAXI_REQUEST, request);
		startActivityForResult(intent, REQUEST_CODE_SET_COMPANY);
	}

	/**
	 * True when the company has no cost centers, extra fields or units, so nothing needs to be
	 * picked for it.
	 */
	private boolean thereIsNoCompanyOptionToChoose(Company company) {
		return LangUtil.isNullOrEmpty(company.getCostCenters()) &&
				LangUtil.isNullOrEmpty(company.getExtra1()) &&
				LangUtil.isNullOrEmpty(company.getExtra2()) &&
				LangUtil.isNullOrEmpty(company.getUnits());
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// A shared flag set elsewhere asks this screen to clear its request-type choice; it is
		// reset to false so the clearing happens only once.
		if(Constants.resetCompany) {
			companyRadioButton.setChecked(false);
			personRadioButton.setChecked(false);
			request.setRequestType(null);
			Constants.resetCompany = false;
		}
	}

	/**
	 * Redraws every summary row and the price. It also re-derives request type, selector
	 * visibility, company row visibility and discount visibility from the config and account type,
	 * so it must run after any change to the request.
	 */
	private void showRequest() {

		showPreferencesDescription();

		showCompanyDescription();

		showPaymentDescription();

		if (request.getDate() == null) {
			bookingDateDescriptionTextView.setText("");
		} else {
			// Bookings are shown in day/month hour:minute form, for example "05/11 14:30".
			SimpleDateFormat sdf = new SimpleDateFormat("dd/MM HH:mm");
			bookingDateDescriptionTextView.setText(sdf.format(request.getDate()));
		}
		
		 // The price label stays hidden until a calculation succeeds and
		 // showCalculateRideCostResult shows it again.
		 priceDescriptionTextView.setVisibility(View.INVISIBLE);
		 
		 if(config.isCalcularValorCorrida()) {
			 if (destinationAddress != null) {
			 calculateRideCost();
			 } 
		 }
		 
		 int account_type = PreferencesUtils.getInt("account_type");
			boolean user_empresa = account_type == 1;
			
			isShowCompanyAndParticular = config.showEmpresa() && config.showParticular() && user_empresa;

			// Personal is forced when it is the only type this account can use, either because
			// company is disabled in the config or because the account type is not 1.
			if(config.showParticular() && (!config.showEmpresa() || !user_empresa)) {
				request.setRequestType("particular");
			}
			
			if(!config.showParticular() && config.showEmpresa()) {
				request.setRequestType("empresa");
			}
			
			if(config.showParticular() && !config.showEmpresa()) {
				requestTypeRadioGroup.setVisibility(View.GONE);
			}
			if(!config.showParticular() && config.showEmpresa()) {
				requestTypeRadioGroup.setVisibility(View.GONE);
			}
			if(config.showParticular() && config.showEmpresa() && !user_empresa) {
				requestTypeRadioGroup.setVisibility(View.GONE);
			}

			// The company row is shown only for company requests where there is something left to
			// pick.
			if(request.getRequestType() == null) {
				companyLayout.setVisibility(View.GONE);
			}
			else {
				if(request.getRequestType().equals("particular")) {
					this.companyLayout.setVisibility(View.GONE);
				}
				else if (request.getRequestType().equals("empresa")) {
					List<Company> companies = Company.parseCompanies(loginRequest.getEmpresasSerializadas());
					if (companies.isEmpty() || (companies.size() == 1 && thereIsNoCompanyOptionToChoose(companies.get(0)))) {
						this.companyLayout.setVisibility(View.GONE);
					}
					else {
						companyLayout.setVisibility(View.VISIBLE);
					}
				}
			}
			
			if ("particular".equals(request.getRequestType())) {
				this.discountLayout.setVisibility(LangUtil.isNullOrEmpty(this.config.getDesconto()) ? View.GONE : View.VISIBLE);
				// With a configured discount that defaults to on and no user choice yet, the
				// discount is applied and the screen redrawn once. The nested call does not repeat
				// this step because the discount is then no longer null.
				if(config.hasDiscount() && request.getDiscount() == null && isDiscountDefaultTrue()) {
					request.setDiscount(true);
					discountSwitch.setChecked(true);
					showRequest();
				}
			} else {
				this.discountLayout.setVisibility(View.GONE);
			}
	}


	private boolean isDiscountDefaultTrue() {
		return config.isDescontoDefault() ;
	}
	
	/**
	 * Lists only non-default choices: passengers above 1 and luggage above 0. For example, 3
	 * passengers, 0 bags and air conditioning give "3 " plus the passengers string, then "Ar
	 * Condicionado".
	 */
	private void showPreferencesDescription() {
		List<String> options = new ArrayList<>();
		if (config.showQtdePassageiros() && request.getPassangers() > 1) {
			options.add(request.getPassangers() + " " + getString(R.string.passengers));
		}
		if (config.showQtdeBagagens() && request.getVolumes() > 0) {
			options.add(request.getVolumes() + " " + getString(R.string.luggage));
		}
		if (request.isAccessibility()) {
			options.add("Táxi Acessível");
		}
		if (request.isAirConditioner()) {
			options.add("Ar Condicionado");
		}
		if (request.isTaxiOpcional()) {
			options.add(config.getTaxiOpcional());
		}
		if (request.isTaxiEspecial()) {
			options.add(config.getTaxiEspecial());
		}
		if (!LangUtil.isNullOrEmpty(request.getCarType())) {
			options.add(request.getCarType());
		}
		if (!LangUtil.isNullOrEmpty(request.getDriverLanguage())) {
			options.add(request.getDriverLanguage());
		}
		preferencesDescriptionTextView.setText(TextUtils.join(", ", options));
	}
	
	private void showCompanyDescription() {
		List<String> options = new ArrayList<>();
		if (!LangUtil.isNullOrEmpty(request.getCompanyName())) {
			options.add(request.getCompanyName());
		}
		if (!LangUtil.isNullOrEmpty(request.getCentroCusto())) {
			options.add(request.getCentroCusto());
		}
		if (!LangUtil.isNullOrEmpty(request.getExtra1())) {
			options.add(request.getExtra1());
		}
		if (!LangUtil.isNullOrEmpty(request.getExtra2())) {
			options.add(request.getExtra2());
		}
		companyDescriptionTextView.setText(TextUtils.join(", ", options));
	}
	
	private void showPaymentDescription() {
		List<String> options = new ArrayList<>();
		if (!LangUtil.isNullOrEmpty(request.getPayment())) {
			options.add(request.getPayment());
		}
		// The card option label is shown whenever a card object is set; a promo code appears only
		// as the word "Cupom", not as its value.
		if (request.getCreditCard() != null) {
			options.add(request.getCreditCardOption());
		}
		if (!LangUtil.isNullOrEmpty(request.getPromoCode())) {
			options.add("Cupom");
		}
		paymentDescriptionTextView.setText((TextUtils.join(", ", options)));
	}

	/**
	 * Link data, when present, replaces the route-based estimate with the fixed values it carries.
	 */
	private void calculateRideCost() {
		if (this.callTaxiLinkData == null) {
			calculateRideCostNormal();
		} else {
			calculateRideCostWithLinkData();
		}
	}

	/**
	 * Runs synchronously: the task is never executed, it only carries the link's distance and
	 * time, and one fixed-range calculator serves for both car and motorcycle.
	 */
	private void calculateRideCostWithLinkData() {
		CalculateRideCostAsyncTask task = new CalculateRideCostAsyncTask(getActivity(), this.config);
		task.setDistanceAndTime(
				this.callTaxiLinkData.distance,
				Integer.valueOf(this.callTaxiLinkData.timeInSeconds.intValue() / 60));
		DummyPriceCalculator calculator = new DummyPriceCalculator();
		calculator.setCostMin(this.callTaxiLinkData.estimateMin);
		task.setCarCalculator(calculator);
		task.setMotorcycleCalculator(calculator);
		if (this.callTaxiLinkData.estimateMax != null) {
			calculator.setCostMax(this.callTaxiLinkData.estimateMax);
		}
		showCalculateRideCostResult(task);
	}

	/**
	 * Runs asynchronously; it reuses any route distance, time and fare data already saved on the
	 * request, and the result arrives through the onSuccess callback.
	 */
	private void calculateRideCostNormal() {
		new CalculateRideCostAsyncTask(getContext(), this.config)
				.setOriginAddress(this.originAddress)
				.setDestinationAddress(this.destinationAddress)
				.setDistanceAndTime(
						this.request.getRouteDistanceInKm(),
						this.request.getRouteTimeInMinutes())
				.setValorBandeiradaResponse(this.request.getValorBandeiradaResponse())
				.setShowCityWithoutValuesDialog(false)
				.setShowEstimationDialog(false)
				.setOnSuccess(task -> showCalculateRideCostResult(task))
				.execute();
	}

	/**
	 * Stores the route figures on the request so later recalculations can reuse them, then prices
	 * the ride at the booking time, or at the current time if none is set.
	 */
	private void showCalculateRideCostResult(CalculateRideCostAsyncTask task) {
		try{
			request.setRouteDistanceInKm(task.getDistanceAndTime().distanceInKm);
			request.setRouteTimeInMinutes(task.getDistanceAndTime().timeInMinutes);
			if (task.getValorBandeiradaResponse() != null) {
				request.setValorBandeiradaResponse(task.getValorBandeiradaResponse());
			}
			
			boolean applyDiscount = request.getDiscount() != null && request.getDiscount() ? true : false;

			Date bookingDate = request.getDate() == null ? new Date() : request.getDate();
			PriceCalculator calculator;
			// The motorcycle calculator is used only when the special-taxi option is on and named
			// as a moto taxi; otherwise the car calculator prices the ride.
			if (isMotoTaxi()) {
				calculator = task.getMotorcycleCalculator();
				this.price = calculator.getCost(bookingDate, applyDiscount);
			} else {
				calculator = task.getCarCalculator();
				this.price = calculator.getCost(bookingDate, applyDiscount);
			}
			if (price != null) {
				request.setEstimatedValue(price);
				
				// With no cost title configured for either request type, the price is only stored
				// on the request and never shown.
				if(LangUtil.isNullOrEmpty(config.getRideCostDescrParticular()) && LangUtil.isNullOrEmpty(config.getRideCostDescrCompany())) {
					priceDescriptionTextView.setVisibility(View.INVISIBLE);
					this.priceTypeTextView.setVisibility(View.GONE);
				}
					else {
						String discountTag = "";
					    if(applyDiscount) {
					    	if(config.isExibirDescontoValor())
					    		discountTag = getString(R.string.discount_parentheses,
					    								calculator.formatDiscountValue(LocaleUtil.getCurrent(getContext())));
					    	else
					    		discountTag = getString(R.string.with_discount);
					    } else {
					    	if(config.hasDiscount()) {
					    		discountTag = getString(R.string.without_discount);
					    	}
					    }
					    
					    String requestType = "";
					    String costTitle = "";
					    if(!LangUtil.isNullOrEmpty(request.getRequestType())) {
					    	if(request.getRequestType().equals("particular")) {
					    		costTitle = config.getRideCostDescrParticular();
					    	
					    	} else 	if(request.getRequestType().equals("empresa")) {
				    			costTitle = config.getRideCostDescrCompany();
					    	}
					    }
					    
						if(!LangUtil.isNullOrEmpty(costTitle)) {
							requestType = costTitle + " ";
						}
						
						// Built with the default locale, so "Particular " with 23.5 and no tag
						// gives "Particular R$23.50 " in a locale that uses a dot. The text is
						// read as HTML, so tags in the config titles or discount strings are
						// rendered.
						String priceDescription = String.format("%sR$%.2f %s", requestType, price, discountTag);
						priceDescriptionTextView.setText(Html.fromHtml(priceDescription));
						priceDescriptionTextView.setVisibility(View.VISIBLE);

						// The tariff label appears only when the two per-km prices differ, and
						// isB1 decides which label applies at the booking time.
						if (calculator.getPriceKmB1() != calculator.getPriceKmB2()) {
							boolean isB1 = calculator.isB1(bookingDate);
							String priceType = isB1 ? "Bandeira 1" : "Bandeira 2";
							this.priceTypeTextView.setText(priceType);
							this.priceTypeTextView.setVisibility(View.VISIBLE);
						}
						else {
							this.priceTypeTextView.setVisibility(View.GONE);
						}
					}
			}
		}catch(Exception e) {
			Log.e(MapFragment.TAG, "erro inesperado", e);
		}
	}

	/**
	 * The special-taxi name is compared after removing accents and turning hyphens into spaces, so
	 * "Moto-Taxi" matches "moto taxi" regardless of case.
	 */
	public boolean isMotoTaxi() {
		if (request.isTaxiEspecial()) {
			String taxiEspecial = StringUtils.removeAccents(config.getTaxiEspecial()).replaceAll("-", " ");
			return taxiEspecial.equalsIgnoreCase("moto taxi");
		}
		return false;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Each child screen returns an edited copy of the request that replaces the current one.
		// The company result triggers a redraw even when canceled, so the rows are redrawn with
		// the unchanged request.
		if (requestCode == REQUEST_CODE_SET_PREFERENCES && resultCode == Activity.RESULT_OK) {
			request = (CallTaxiRequest) data.getSerializableExtra(CallTaxiPreferencesActivity.EXTRA_CALL_TAXI_REQUEST);
			showRequest();
		} else if (requestCode == REQUEST_CODE_SET_COMPANY) {
			if (resultCode == Activity.RESULT_OK) {
				request = (CallTaxiRequest) data.getSerializableExtra(NewCallTaxiCompanyActivity.EXTRA_CALL_TAXI_REQUEST);
			}
			showRequest();
		} else if (requestCode == REQUEST_CODE_SET_PAYMENT && resultCode == Activity.RESULT_OK) {
			request = (CallTaxiRequest) data.getSerializableExtra(CallTaxiPaymentActivity.EXTRA_CALL_TAXI_REQUEST);
			showRequest();
		}
	}

	/**
	 * Joins the place name, street with number, neighborhood, sub-area and area with ", ". The
	 * street line is skipped only when it exactly equals the place name, so a place name "Rua A,
	 * 10" with street "Rua A" and number "10" appears once.
	 */
	private String formatDestination(Address address) {
		List<String> addressLines = new ArrayList<>();

		if (!LangUtil.isNullOrEmpty(address.getFeatureName())) {
			addressLines.add(address.getFeatureName());
		}

		if (!LangUtil.isNullOrEmpty(address.getThoroughfare())) {
			String destinationAddressThoroughfareLine = address.getThoroughfare();
			String number = address.getSubThoroughfare();
			if (!LangUtil.isNullOrEmpty(number)) {
				destinationAddressThoroughfareLine += ", " + number;
			}
			if (!addressLines.contains(destinationAddressThoroughfareLine)) {
				addressLines.add(destinationAddressThoroughfareLine);
			}
		}

		if (!LangUtil.isNullOrEmpty(address.getSubLocality())) {
			addressLines.add(address.getSubLocality());
		}

		if (!LangUtil.isNullOrEmpty(address.getSubAdminArea())) {
			addressLines.add(address.getSubAdminArea());
		}

		if (!LangUtil.isNullOrEmpty(address.getAdminArea())) {
			addressLines.add(address.getAdminArea());
		}

		return TextUtils.join(", ", addressLines);
	}

	/**
	 * Checks run in a fixed order and stop at the first failure, each with its own dialog:
	 * payment, e-ticket password, credit card, company extras, booking time, car type and driver
	 * language. Only when every check passes is the confirmation shown.
	 */
	private void validateOtherFieldsAndContinue() {
		if (LangUtil.isNullOrEmpty(request.getPayment())) {
			// The OK button of the missing-payment dialog goes straight to the payment screen,
			// unless no request type is set.
			AppUtils.showSimpleDialog(getActivity(), getResources().getString(R.string.attention), "Selecione uma forma de pagamento.",
					"OK", (dialog, which) -> {
						if (request.getRequestType() == null) {
							AppUtils.showSimpleDialog(getActivity(), getResources().getString(R.string.attention), getResources().getString(R.string.select_request_type),
									"OK");
							return;
						}
						Intent intent = new Intent(getActivity(), CallTaxiPaymentActivity.class);
						intent.putExtra(CallTaxiPaymentActivity.EXTRA_CALL_TAXI_REQUEST, request);
						startActivityForResult(intent, REQUEST_CODE_SET_PAYMENT);
					});
			return;
		}

		if(CallTaxiRequest.isPaymentEticket(request.getPayment()) && LangUtil.isNullOrEmpty(request.getSenhaEticket())) {
			AppUtils.showSimpleDialog(getActivity(), getResources().getString(R.string.attention), getResources().getString(R.string.eticket_password_missing),
					"OK");
			return;
		}
		
		if(CallTaxiPaymentActivity.isPaymentCreditCard(request.getPayment()) && !isCreditCardValid()) {
			AppUtils.showSimpleDialog(getActivity(), getResources().getString(R.string.attention), "Selecione um cartão de crédito.",
					"OK");
			return;
		}
		
		if(request.getRequestType().equals("empresa")) {
			if(config.showExtra1() && !isExtra1Valid()) {
				AppUtils.showSimpleDialog(getActivity(), getResources().getString(R.string.attention), "Selecione um valor para o campo " + request.getExtra1(),
						"OK");
				return;
			}
			if(config.showExtra2() && !isExtra2Valid()) {
				AppUtils.showSimpleDialog(getActivity(), getResources().getString(R.string.attention), "Selecione um valor para o campo " + request.getExtra2(),
						"OK");
				return;
			}
		}
			
		if (request.getDate() != null) {
			if(!isSelectedDateValid()) {
				AppUtils.showSimpleDialog(getActivity(), getResources().getString(R.string.attention), getResources().getString(R.string.minimum_date_warning),
						"OK");
				return;
			}
		}

		if (!isCarTypeValid()) {
			AppUtils.showSimpleDialog(getActivity(), getResources().getString(R.string.attention), getResources().getString(R.string.car_type_required),
					"OK");
			return;
		}

		if (!isDriverLanguageValid()) {
			AppUtils.showSimpleDialog(getActivity(), getResources().getString(R.string.attention), getResources().getString(R.string.driver_lang_required),
					"OK");
			return;
		}

		confirmCall();
	}

	/**
	 * When the config forces a card, the chosen alias must match a stored card. Otherwise any
	 * option other than the "select" placeholder passes, including an empty one.
	 */
	private boolean isCreditCardValid() {
		if(config.forcarInformarCartao()) {
			return new CreditCardRepository().findByAlias(request.getCreditCardOption()) != null;
		}
		String ccardSelect = getResources().getString(R.string.ccard_select);
		return !LangUtil.valueOrElse(request.getCreditCardOption(), "").equals(ccardSelect);
	}

	/**
	 * Extra fields fail when they are null or still hold the "select" placeholder text.
	 */
	private boolean isExtra1Valid() {
		return request.getExtra1() != null && !request.getExtra1().equals(getResources().getString(R.string.select));
	}
	
	private boolean isExtra2Valid() {
		return request.getExtra2() != null && !request.getExtra2().equals(getResources().getString(R.string.select));
	}
	
	private Date getBookingMinimumValidDate() {
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.MINUTE, BOOKING_MINIMUM_MINUTES_BEFORE_CURRENT_DATE);
		return calendar.getTime();
	}

	private boolean isSelectedDateValid() {
		// The check is strict: at 14:00 the minimum is 14:30, so 14:30 is rejected and 14:31
		// accepted.
		return request.getDate().after(getBookingMinimumValidDate());
	}

	private boolean isCarTypeValid() {
		// Car type and driver language are required only when the config offers a list for them.
		return config.getCarTypeList().isEmpty() ? true : !LangUtil.isNullOrEmpty(request.getCarType());
	}

	private boolean isDriverLanguageValid() {
		return config.getDriverLanguageList().isEmpty() ? true :!LangUtil.isNullOrEmpty(request.getDriverLanguage());
	}

	private void showDateTimeDialog() {

		final Dialog mDateTimeDialog = new Dialog(getActivity());
		final RelativeLayout mDateTimeDialogView = (RelativeLayout) getActivity().getLayoutInflater().inflate(
				R.layout.date_time_dialog, null);

		final DateTimePicker mDateTimePicker = mDateTimeDialogView
				.findViewById(R.id.DateTimePicker);

		// The picker opens on the current booking or on now plus 31 minutes, one minute past the
		// minimum, so the default time passes validation.
		Calendar selected = Calendar.getInstance();
		if (request.getDate() != null) {
			selected.setTime(request.getDate());
		} else {
			selected.add(Calendar.MINUTE, BOOKING_MINIMUM_MINUTES_BEFORE_CURRENT_DATE + 1);
		}
		mDateTimePicker.updateDate(selected.get(Calendar.YEAR), selected.get(Calendar.MONTH),
				selected.get(Calendar.DAY_OF_MONTH));
		mDateTimePicker.updateTime(selected.get(Calendar.HOUR_OF_DAY), selected.get(Calendar.MINUTE));

		// Uses 24-hour mode unless the system setting is "12"; an unset value also gives 12-hour
		// mode.
		String timeFormat = Settings.System.getString(getActivity().getContentResolver(), Settings.System.TIME_12_24);
		boolean is24HourView = timeFormat != null && !timeFormat.equals("12");

		Button SetDateTime = mDateTimeDialogView.findViewById(R.id.SetDateTime);
		SetDateTime.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mDateTimePicker.clearFocus();
				// An invalid time keeps the dialog open and only shows the warning.
				if (mDateTimePicker.getDateTimeMillis() < getBookingMinimumValidDate().getTime()) {
					AppUtils.showSimpleDialog(getActivity(), getResources().getString(R.string.attention),
							getResources().getString(R.string.minimum_date_warning), "OK");
				} else {
					mDateTimeDialog.dismiss();
					request.setDate(new Date(mDateTimePicker.getDateTimeMillis()));
					showRequest();
				}
			}
		});

		Button CancelDialog = mDateTimeDialogView.findViewById(R.id.CancelDialog);
		AutofitHelper.create(CancelDialog).setMaxLines(1);
		CancelDialog.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mDateTimeDialog.cancel();
			}
		});

		// Reset clears the booking, so the request becomes an immediate ride again.
		Button ResetDateTime = mDateTimeDialogView.findViewById(R.id.ResetDateTime);
		ResetDateTime.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mDateTimePicker.reset();
				mDateTimeDialog.cancel();
				request.setDate(null);
				showRequest();
			}
		});

		mDateTimePicker.setIs24HourView(is24HourView);

		mDateTimeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDateTimeDialog.setContentView(mDateTimeDialogView);

		mDateTimeDialog.show();
	}

	/**
	 * The confirmation text uses the origin title as displayed, with city and state added, and a
	 * separate message for scheduled rides that includes date and time. Only Yes sends the
	 * request.
	 */
	private void confirmCall() {
		List<String> addressLines = new ArrayList<>();
		if (!LangUtil.isNullOrEmpty(request.getAddress())) {
			addressLines.add(originTitleTextView.getText().toString());
		}
		if (!LangUtil.isNullOrEmpty(request.getCity())) {
			addressLines.add(request.getCity());
		}
		if (!LangUtil.isNullOrEmpty(request.getState())) {
			addressLines.add(request.getState());
		}
		String displayAddress = TextUtils.join(", ", addressLines);
		String vehicleTypeName = getVehicleTypeName();
		SimpleDateFormat sdfDate = new SimpleDateFormat("dd/MM", Locale.US);
		SimpleDateFormat sdfTime = new SimpleDateFormat("HH:mm", Locale.US);

		String message;
		if (request.getDate() != null) {
			String dateTimeStr = String.format(getResources().getString(R.string.request_schedule_confirmation), vehicleTypeName, sdfDate
					.format(request.getDate()), sdfTime.format(request.getDate()), displayAddress);
			message = dateTimeStr + "\n\n" + getResources().getString(R.string.request_warning);
		} else {
			message = String.format(getResources().getString(R.string.request_confirmation), vehicleTypeName, displayAddress);
			message += "\n\n" + getResources().getString(R.string.request_warning);
		}

		AlertDialog.Builder confirm = new AlertDialog.Builder(getActivity());
		confirm.setTitle(getResources().getString(R.string.attention));
		confirm.setMessage(message);
		confirm.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				callTaxi();
			}
		});

		confirm.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		confirm.create().show();
	}

	/**
	 * A special-taxi name is used as the vehicle name only when it contains "taxi" after accent
	 * removal and lowercasing; otherwise the generic taxi string is used.
	 */
	private String getVehicleTypeName() {
		if (request.isTaxiEspecial()
				&& StringUtils.removeAccents(config.getTaxiEspecial()).toLowerCase().contains("taxi")) {
			return config.getTaxiEspecial();
		}
		return getString(R.string.taxi);
	}

	private void callTaxi() {

		// The displayed origin title and the typed reference overwrite the request fields just
		// before sending, so the server gets the text shown on screen.
		request.setAddress(originTitleTextView.getText().toString());
		request.setReference(referenceEditText.getText().toString());

		final ProgressDialog progressDialog = new ProgressDialog(getActivity());
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(getResources().getString(R.string.call_taxi_wait));
		progressDialog.setCancelable(false);
		// The spinner blocks the screen until either callback dismisses it.
		progressDialog.show();

		TaxifoneServiceClientFactory.create().call(request, new OriginalServiceResultHandler() {
			@Override
			public void onSucess(Object result) {
				progressDialog.dismiss();
				final CallTaxiResponse response = (CallTaxiResponse) result;

				// An authentication error sends the user back to login and closes this screen.
				if (response.isStatusAuthenticationError()) {
					Activity activity = getActivity();
					Toast.makeText(activity, R.string.auth_error_log_in_again, Toast.LENGTH_SHORT).show();
					activity.startActivity(new Intent(activity, LoginActivity.class));
					activity.finish();
					return;
				}

				// Status "3" carries a question. Yes resends the same request with answer "yes".
				// No resends with "no" only when the response forces a call; otherwise it just
				// closes the dialog.
				if ("3".equals(response.getStatus())) {
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
							.setCancelable(false)
							.setTitle(R.string.attention)
							.setMessage(response.getQuestion())
							.setPositiveButton(R.string.yes, (dialog, which) -> {
								request.setAnswer("yes");
								callTaxi();
							});
					if (response.isForceCall()) {
						builder.setNegativeButton(R.string.no, (dialogInterface, which) -> {
							request.setAnswer("no");
							callTaxi();
						});
					} else {
						builder.setNegativeButton(R.string.no, null);
					}
					builder.show();
				} else if ("1".equals(response.getStatus())) {
					// Status "1" marks the new-request state to be cleared. An immediate ride
					// opens the status screen, or first shows the server note if one is present; a
					// scheduled ride bumps the stored scheduled count and shows the returned code.
					TaxifoneClientApplication.State.NewRequest.cleanData = true;
					if (request.getDate() == null) {
						if (LangUtil.isNullOrEmpty(response.getObs())) {
							getActivity().finish();
							new ApplicationNavigator(getActivity()).showCallStatusScreen();
						} else {
							showCallTaxiObs(response.getObs());
						}
					} else {
						ConfigResponse configResponse = PreferencesUtils.getObject("config", ConfigResponse.class);
						configResponse.setQtdePedidosAgendados(Integer.valueOf(configResponse.getQtdePedidosAgendadosAsInt() + 1).toString());
						PreferencesUtils.setObject("config", configResponse);

						String scheduledMessage = String.format(getResources().getString(R.string.request_schedule_code), response.getCode(), response.getObs());
						new AlertDialog.Builder(getActivity())
								.setCancelable(false)
								.setTitle(R.string.request_schedule_success)
								.setMessage(scheduledMessage)
								.setPositiveButton(android.R.string.ok, (dialog, which) -> {
									dialog.dismiss();
									getActivity().finish();
								}).show();
					}
					// The payment and card used are remembered per request type so that
					// loadLastPaymentType can restore them next time.
					if (request.getRequestType().equals("empresa")) {
						Preferences.setLastPaymentTypeCompany(request.getPayment());
					} else if (request.getRequestType().equals("particular")) {
						Preferences.setLastPaymentTypeParticular(request.getPayment());
					}

					if (CallTaxiPaymentActivity.isPaymentCreditCard(request.getPayment()) && request.getCreditCard() != null) {
						Preferences.setLastPaymentCreditCard(request.getCreditCard());
						Preferences.setLastPaymentCreditCardOption(request.getCreditCardOption());
					}

				} else {
					// Any other status shows the server's error text inside the request-error
					// message.
					String errorMsg = String.format(getResources().getString(R.string.request_error), response.getError());
					AppUtils.showSimpleDialog(getActivity(), getResources().getString(R.string.attention), errorMsg, "OK");
				}
			}

			@Override
			public void onFailure(String msg) {
				// A transport failure shows only a generic unavailable message; the request is not
				// resent.
				progressDialog.dismiss();
				AppUtils.showSimpleDialog(getActivity(), getResources().getString(R.string.attention), getResources().getString(R.string.msg_service_unavailable),
						"OK");
			}
		});
	}

	/**
	 * Stops the host activity's config tracking, shows the server note, and then moves to the call
	 * status screen; it assumes the host is a CallTaxiActivity.
	 */
	private void showCallTaxiObs(String msg) {
		((CallTaxiActivity) getActivity()).stopTrackingConfig();
		new AlertDialog.Builder(getActivity())
				.setCancelable(false)
				.setTitle(R.string.attention)
				.setMessage(msg)
				.setPositiveButton(R.string.ok, (dialog, which) -> {
					getActivity().finish();
					new ApplicationNavigator(getActivity()).showCallStatusScreen();
				}).show();
	}
}
