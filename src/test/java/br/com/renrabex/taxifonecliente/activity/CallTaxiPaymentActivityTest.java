/*
 * Drives the ride payment screen in Robolectric against the stub server. Each test stores an
 * account and the stub's config, then either builds the payment screen directly or reaches it from
 * the call screen. It clicks payment rows and reads back the CallTaxiRequest the screen returns.
 * Child screens are reached with open, which pulls the intent the parent started for a result and
 * builds the child from it, and close feeds the finished child's result back to the parent. So
 * open must come after the click that starts a child, and close after that child finishes.
 * PaypalSetupTest reuses these static helpers.
 */
package br.com.renrabex.taxifonecliente.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.location.Address;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import br.com.adavlissoftware.commons.utils.PreferencesUtils;
import br.com.renrabex.taxifonecliente.R;
import br.com.renrabex.taxifonecliente.StubServerTest;
import br.com.renrabex.taxifonecliente.remote.model.CallTaxiRequest;
import br.com.renrabex.taxifonecliente.remote.model.ConfigResponse;
import br.com.renrabex.taxifonecliente.remote.model.CreditCardValues;
import br.com.renrabex.taxifonecliente.remote.model.LoginRequest;
import br.com.renrabex.taxifonecliente.repository.CreditCardRepository;
import br.com.renrabex.taxifonecliente.util.Preferences;
import br.com.renrabex.taxifonecliente.view.CallTaxiFragment;
import br.com.renrabex.taxifonecliente.view.PaymentSelectableView;

import com.google.android.material.textfield.TextInputLayout;

import java.io.File;
import java.time.Duration;
import java.util.Locale;
import java.util.function.Consumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.simpleframework.xml.core.Persister;

@RunWith(RobolectricTestRunner.class)
public class CallTaxiPaymentActivityTest extends StubServerTest {

    /**
     * Stores the account and the stub's company config (changed as given), as the sign-in does.
     */
    static void storeAccountAndConfig(Consumer<ConfigResponse> change) throws Exception {
        // The config is parsed from the stub's data file, so screens see the same options and
        // fares the stub holds. The change callback runs before storing, which lets a test alter a
        // field such as the Ipag key first.
        ConfigResponse config = new Persister().read(ConfigResponse.class, new File("stubs/server/data/config.xml"));
        change.accept(config);
        Preferences.setConfigResponse(config);
        LoginRequest account = new LoginRequest();
        account.setEmail("ana@example.com");
        account.setPassword("segredo1");
        // This is the same "account" key that LoginActivityTest expects to stay empty after a
        // refused sign-in.
        PreferencesUtils.setObject("account", account);
    }

    /** Builds the activity the given one started for a result. */
    static <T extends Activity> T open(Activity from, Class<T> type) {
        // Robolectric hands back the intents started for a result one at a time, so each child
        // needs its own call. If nothing was started, reading .intent throws.
        Intent intent = shadowOf(from).getNextStartedActivityForResult().intent;
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // The class check fails the test early if the click started some other screen. Building
        // from the captured intent keeps its extras, such as the request or the address.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Hands the finished child's result back to the activity that started it. */
    static void close(Activity child, Activity parent) {
        // A child that has not finished has no final result code, so the helper refuses to hand
        // anything back before then.
        assertTrue(child.isFinishing());
        // receiveResult gets the request intent so the parent's onActivityResult can be matched to
        // the call that started the child.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /**
     * Any object that is not a Dialog is cast to Activity, so passing anything else fails the
     * cast. A missing id throws a NullPointerException on getText.
     */
    static String text(Object viewOrDialog, int id) {
        TextView view = viewOrDialog instanceof Dialog ? ((Dialog) viewOrDialog).findViewById(id) : ((Activity) viewOrDialog).findViewById(id);
        return view.getText().toString();
    }

    /**
     * Opens the payment screen on its own, with a fresh request of type "particular", without
     * going through the call screen.
     */
    static CallTaxiPaymentActivity paymentScreen() {
        CallTaxiRequest request = new CallTaxiRequest();
        request.setRequestType("particular");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CallTaxiPaymentActivity.class)
                .putExtra(CallTaxiPaymentActivity.EXTRA_CALL_TAXI_REQUEST, request);
        return Robolectric.buildActivity(CallTaxiPaymentActivity.class, intent).setup().get();
    }

    /**
     * RESULT_OK is asserted first, so a screen that was cancelled or is still open fails here
     * instead of giving a null request.
     */
    static CallTaxiRequest result(Activity payment) {
        assertEquals(Activity.RESULT_OK, shadowOf(payment).getResultCode());
        return (CallTaxiRequest) shadowOf(payment).getResultIntent().getSerializableExtra(CallTaxiPaymentActivity.EXTRA_CALL_TAXI_REQUEST);
    }

    /**
     * Types an invalid CPF in the CPF dialog, sees it refused with the dialog left open, then
     * types the valid one.
     */
    static void enterCpf(AlertDialog dialog, String invalid, String valid) {
        EditText cpf = dialog.findViewById(R.id.cpfEditText);
        cpf.setText(invalid);
        // The first click, with the invalid number, must set the error on the input layout and
        // leave the dialog showing. The second click is left for the caller to check.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("CPF inválido.", ((TextInputLayout) dialog.findViewById(R.id.cpfTextInputLayout)).getError());
        assertTrue(dialog.isShowing());
        cpf.setText(valid);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /**
     * Each child of the layout must be a PaymentSelectableView whose first child is a TextView, or
     * a cast fails. Rows are matched by that text, and no match ends in an AssertionError that
     * names the title.
     */
    private static PaymentSelectableView row(Activity activity, int layoutId, String title) {
        ViewGroup layout = activity.findViewById(layoutId);
        for (int i = 0; i < layout.getChildCount(); i++) {
            PaymentSelectableView row = (PaymentSelectableView) layout.getChildAt(i);
            if (((TextView) row.getChildAt(0)).getText().toString().equals(title)) {
                return row;
            }
        }
        throw new AssertionError("no row " + title);
    }

    @Test
    public void theCallScreenShowsThePaymentChosenOnThePaymentScreen() throws Exception {
        storeAccountAndConfig(config -> { });
        // The origin carries a street, number, city and coordinates and is passed in
        // EXTRA_ADDRESS, along with an empty request.
        Address origin = new Address(new Locale("pt", "BR"));
        origin.setThoroughfare("Avenida Paulista");
        origin.setSubThoroughfare("1578");
        origin.setSubAdminArea("São Paulo");
        origin.setLatitude(-23.5614);
        origin.setLongitude(-46.6559);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CallTaxiActivity.class)
                .putExtra(CallTaxiFragment.EXTRA_REQUEST, new CallTaxiRequest())
                .putExtra(CallTaxiFragment.EXTRA_ADDRESS, origin);
        CallTaxiActivity call = Robolectric.buildActivity(CallTaxiActivity.class, intent).setup().get();
        // Clicking the payment area starts the payment screen for a result, and the next line
        // picks that up.
        call.findViewById(R.id.paymentLayout).performClick();

        CallTaxiPaymentActivity payment = open(call, CallTaxiPaymentActivity.class);
        row(payment, R.id.inTaxiPaymentItemsLayout, "Dinheiro").performClick();
        // Handing the result back is what makes the call screen rewrite its payment description.
        close(payment, call);

        assertEquals("Dinheiro", text(call, R.id.paymentDescriptionTextView));
    }

    @Test
    public void anEmptyVoucherIsRefusedAndBackKeepsTheFilledOne() throws Exception {
        storeAccountAndConfig(config -> { });
        CallTaxiPaymentActivity payment = paymentScreen();
        PaymentSelectableView voucher = row(payment, R.id.inTaxiPaymentItemsLayout, "Voucher");
        voucher.performClick();

        // Back with the voucher row chosen but its number empty shows a message dialog and keeps
        // the screen open.
        payment.onBackPressed();
        assertEquals("O campo Número do Voucher é obrigatório.", text(ShadowDialog.getLatestDialog(), android.R.id.message));
        assertFalse(payment.isFinishing());

        // Once the number is filled, back finishes the screen, and the voucher number comes back
        // in numeroBoleto.
        voucher.setInputValue("4711");
        payment.onBackPressed();
        CallTaxiRequest request = result(payment);
        assertEquals("Voucher", request.getPayment());
        assertEquals("4711", request.getNumeroBoleto());
    }

    @Test
    public void aStoredCardWithoutCpfAsksForAValidOneBeforeItIsChosen() throws Exception {
        storeAccountAndConfig(config -> { });
        CreditCardValues card = new CreditCardValues();
        card.setAlias("Visa final 1111");
        // The stored card has an alias but no holder CPF, which is why choosing it leads to the
        // CPF dialog.
        new CreditCardRepository().update(card);
        CallTaxiPaymentActivity payment = paymentScreen();
        payment.findViewById(R.id.creditCardPaymentView).performClick();
        // Runs main-looper tasks due in the next 200 ms, so the dialog that follows the click has
        // time to appear.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));

        enterCpf((AlertDialog) ShadowDialog.getLatestDialog(), "11111111111", "52998224725");
        // Another 100 ms of looper time after the valid CPF lets the screen set its result and
        // finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        CallTaxiRequest request = result(payment);
        assertEquals("Cartão de crédito", request.getPayment());
        assertEquals("Visa final 1111", request.getCreditCardOption());
        // The CPF comes back formatted as 529.982.247-25, both in the request and in the
        // repository entry, so the stored card is updated too.
        assertEquals("529.982.247-25", request.getCreditCard().getHolderCpf());
        assertEquals("529.982.247-25", new CreditCardRepository().findByAlias("Visa final 1111").getHolderCpf());
    }

    @Test
    public void aCardAddedOnTheAddScreenIsListedAndSelected() throws Exception {
        storeAccountAndConfig(config -> { });
        CallTaxiPaymentActivity payment = paymentScreen();
        // In this test the card area's click starts CreditCardAddScanActivity for a result.
        payment.findViewById(R.id.creditCardPaymentView).performClick();
        CreditCardAddScanActivity add = open(payment, CreditCardAddScanActivity.class);
        EditText holder = add.findViewById(R.id.holderNameEditText);
        // Saving with an empty holder name is refused with a field error, and the add screen stays
        // open.
        add.findViewById(R.id.saveButton).performClick();
        assertEquals("Campo obrigatório", holder.getError().toString());
        assertFalse(add.isFinishing());

        holder.setText("Ana Souza");
        ((EditText) add.findViewById(R.id.numberEditText)).setText("5555666677778884");
        ((EditText) add.findViewById(R.id.expirationEditText)).setText("1230");
        ((Spinner) add.findViewById(R.id.brandSpinner)).setSelection(1);
        add.findViewById(R.id.saveButton).performClick();
        close(add, payment);

        // The new card's alias pairs the brand with the number's last four digits, so
        // 5555666677778884 gives final 8884. The card is listed and already selected.
        PaymentSelectableView added = row(payment, R.id.creditCardsLayout, "Mastercard final 8884");
        assertTrue(added.isSelected());
        // The expiration typed as 1230 is stored as 12/30.
        assertEquals("12/30", new CreditCardRepository().findByAlias("Mastercard final 8884").getExpiration());
    }

    @Test
    public void aPaypalSetUpLeftUnfinishedLeavesPaypalUnchosen() throws Exception {
        storeAccountAndConfig(config -> { });
        CallTaxiPaymentActivity payment = paymentScreen();
        View paypal = payment.findViewById(R.id.paypalPaymentView);
        paypal.performClick();
        Intent setUp = shadowOf(payment).getNextStartedActivity();
        // The PayPal screen is kept as a controller so its pause and resume can be driven by hand.
        ActivityController<PaypalIpagManageActivity> ipag = Robolectric.buildActivity(PaypalIpagManageActivity.class, setUp).setup();
        ipag.get().findViewById(R.id.paypalSetupButton).performClick();
        // The set-up button leads to an ACTION_VIEW intent, which is waited for because it is not
        // started at once.
        assertEquals(Intent.ACTION_VIEW, waitFor(() -> shadowOf(ipag.get()).getNextStartedActivity()).getAction());
        // Pausing and resuming simulates coming back from that view without completing it, after
        // which no dialog may be showing.
        ipag.pause().resume();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        ipag.get().onBackPressed();
        close(ipag.get(), payment);

        // Confirming with the OK item then returns a result with no payment, and the PayPal row
        // stays unselected.
        shadowOf(payment).clickMenuItem(R.id.ok_action);
        assertFalse(paypal.isSelected());
        assertNull(result(payment).getPayment());
    }
}
