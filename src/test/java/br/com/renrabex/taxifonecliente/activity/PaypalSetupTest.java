/*
 * Covers PayPal set-up and removal in two flows. The first is the Ipag one through
 * PaypalIpagManageActivity, reached from the payment screen, a bare launch or the map's menu. The
 * second is the billing-agreement one through PaypalManageActivity and PaypalSetupActivity. Tests
 * that reach approval turn on the static PayPal.approveBillingAgreementsForTests, and an After
 * method turns it off again. Outcomes are read from Preferences.paypal, where set-up stores the
 * account data and CPF and removal clears them.
 */
package br.com.renrabex.taxifonecliente.activity;

import static br.com.renrabex.taxifonecliente.activity.CallTaxiPaymentActivityTest.close;
import static br.com.renrabex.taxifonecliente.activity.CallTaxiPaymentActivityTest.enterCpf;
import static br.com.renrabex.taxifonecliente.activity.CallTaxiPaymentActivityTest.open;
import static br.com.renrabex.taxifonecliente.activity.CallTaxiPaymentActivityTest.paymentScreen;
import static br.com.renrabex.taxifonecliente.activity.CallTaxiPaymentActivityTest.result;
import static br.com.renrabex.taxifonecliente.activity.CallTaxiPaymentActivityTest.storeAccountAndConfig;
import static br.com.renrabex.taxifonecliente.activity.CallTaxiPaymentActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import br.com.renrabex.taxifonecliente.R;
import br.com.renrabex.taxifonecliente.StubServerTest;
import br.com.renrabex.taxifonecliente.remote.model.CallTaxiRequest;
import br.com.renrabex.taxifonecliente.util.Preferences;
import br.com.renrabex.taxifonecliente.valueobject.PaypalIpagUserData;

import com.braintreepayments.api.PayPal;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PaypalSetupTest extends StubServerTest {

    @After
    public void approvalOff() {
        // The flag is static and would otherwise carry over into whatever test runs next.
        PayPal.approveBillingAgreementsForTests = false;
    }

    /**
     * Clicks remove, accepts the confirmation dialog, then idles the main looper so the queued
     * work runs before the caller checks Preferences.
     */
    private static void confirmRemoval(View removeButton) {
        removeButton.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void paypalThroughIpagIsSetUpFromThePaymentScreenAndRemoved() throws Exception {
        storeAccountAndConfig(config -> { });
        PayPal.approveBillingAgreementsForTests = true;
        CallTaxiPaymentActivity payment = paymentScreen();
        payment.findViewById(R.id.paypalPaymentView).performClick();
        PaypalIpagManageActivity ipag = open(payment, PaypalIpagManageActivity.class);
        ipag.findViewById(R.id.paypalSetupButton).performClick();

        View cpfLayout = ipag.findViewById(R.id.paypalCpfLayout);
        // Set-up finishes in the background, and the CPF form becoming visible marks the point
        // where the PayPal data has been stored.
        waitFor(() -> cpfLayout.getVisibility() == View.VISIBLE);
        PaypalIpagUserData data = Preferences.paypal.getPaypalIpagUserData();
        assertEquals("comprador.teste@example.com", data.getEmail());
        assertTrue(data.getCustomerId().startsWith("cus-"));
        assertTrue(Preferences.paypal.getPaypalDeviceData().contains("correlation_id"));

        EditText cpf = ipag.findViewById(R.id.cpfEditText);
        // 123.456.789-00 is refused with a field error and the form stays visible. The following
        // 123.456.789-09 is accepted.
        cpf.setText("123.456.789-00");
        ipag.findViewById(R.id.saveCpfButton).performClick();
        assertEquals("O valor deste campo deve ser um CPF válido.", ((TextInputLayout) ipag.findViewById(R.id.cpfTextInputLayout)).getError());
        assertEquals(View.VISIBLE, cpfLayout.getVisibility());
        cpf.setText("123.456.789-09");
        ipag.findViewById(R.id.saveCpfButton).performClick();
        assertEquals("comprador.teste@example.com", text(ipag, R.id.paypalAccount));
        // Only the end of the CPF label is checked.
        assertTrue(text(ipag, R.id.userCpfTextView).endsWith(": 123"));

        close(ipag, payment);
        // Back on the payment screen, a dialog appears whose message also ends with that CPF part.
        assertTrue(text(ShadowDialog.getLatestDialog(), android.R.id.message).endsWith(": 123"));
        shadowOf(payment).clickMenuItem(R.id.ok_action);
        CallTaxiRequest request = result(payment);
        assertEquals("PayPal", request.getPayment());
        assertEquals(data.getCustomerId(), request.getPaypalCustomerId());
        // The ride carries the CPF as digits only, 12345678909, even though it was typed with dots
        // and a dash.
        assertEquals("12345678909", request.getPaypalUserCpf());

        // A manage screen built with no intent still finds the stored set-up and can remove it,
        // after which its set-up layout shows again.
        PaypalIpagManageActivity manage = Robolectric.buildActivity(PaypalIpagManageActivity.class).setup().get();
        confirmRemoval(manage.findViewById(R.id.paypalRemoveButton));
        assertNull(Preferences.paypal.getPaypalIpagUserData());
        assertEquals(View.VISIBLE, manage.findViewById(R.id.paypalSetupLayout).getVisibility());
    }

    @Test
    public void aRefusedIpagTokenEndsInAToastWithNothingStored() throws Exception {
        // A different Ipag key in the stored config makes the client-token step fail. That ends in
        // a toast, stores neither user data nor device data, and leaves the set-up layout visible.
        storeAccountAndConfig(config -> config.setIpagKey("outra-chave"));
        PayPal.approveBillingAgreementsForTests = true;
        PaypalIpagManageActivity manage = Robolectric.buildActivity(PaypalIpagManageActivity.class).setup().get();
        manage.findViewById(R.id.paypalSetupButton).performClick();

        waitFor(() -> "Não foi possível obter client token.".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(Preferences.paypal.getPaypalIpagUserData());
        assertNull(Preferences.paypal.getPaypalDeviceData());
        assertEquals(View.VISIBLE, manage.findViewById(R.id.paypalSetupLayout).getVisibility());
    }

    @Test
    public void aBillingAgreementIsSetUpWithTheHoldersCpfAndRemoved() throws Exception {
        // A PayPal user is set in the config before this flow is opened.
        storeAccountAndConfig(config -> config.setPaypalUser("paypal-user-1"));
        PayPal.approveBillingAgreementsForTests = true;
        ActivityController<PaypalManageActivity> controller = Robolectric.buildActivity(PaypalManageActivity.class).setup();
        PaypalManageActivity manage = controller.get();
        manage.findViewById(R.id.paypalSetupButton).performClick();
        // The manage screen is paused while PaypalSetupActivity is in front and resumed after the
        // result is handed back, as on a device.
        controller.pause();
        PaypalSetupActivity setup = open(manage, PaypalSetupActivity.class);

        // The CPF dialog shows up only after the set-up screen's work, so it is waited for. The
        // accepted CPF is then stored as digits.
        enterCpf(waitFor(() -> (AlertDialog) ShadowDialog.getLatestDialog()), "12345678900", "12345678909");
        assertEquals("12345678909", Preferences.paypal.getPaypalUserCpf());

        close(setup, manage);
        controller.resume();
        assertTrue(text(ShadowAlertDialog.getLatestAlertDialog(), android.R.id.message).endsWith(": 123"));
        // After resume the disable layout is shown, with the CPF label, until removal brings back
        // the set-up layout.
        assertEquals(View.VISIBLE, manage.findViewById(R.id.paypalDisableLayout).getVisibility());
        assertTrue(text(manage, R.id.userCpfTextView).endsWith(": 123"));

        confirmRemoval(manage.findViewById(R.id.paypalRemoveButton));
        assertNull(Preferences.paypal.getPaypalBillingAgreementId());
        assertEquals(View.VISIBLE, manage.findViewById(R.id.paypalSetupLayout).getVisibility());
    }

    @Test
    public void theMapsMenuOpensThePaypalScreenWherePaypalIsDisabled() {
        signIn("ana@example.com", "segredo1");
        PaypalIpagUserData data = new PaypalIpagUserData();
        data.setCustomerId("cus-1");
        // A stored Ipag customer id is what the map's menu is expected to reflect by showing the
        // PayPal item.
        Preferences.paypal.setPaypalIpagUserData(data);
        MapActivity map = Robolectric.buildActivity(MapActivity.class).setup().get();
        assertTrue(((Toolbar) map.findViewById(R.id.actionbar_toolbar)).getMenu().findItem(R.id.paypal_action).isVisible());
        shadowOf(map).clickMenuItem(R.id.paypal_action);

        Intent intent = shadowOf(map).getNextStartedActivity();
        assertEquals(PaypalIpagManageActivity.class.getName(), intent.getComponent().getClassName());
        // The PayPal screen opened from the map is the Ipag one, and removal there clears the
        // stored data.
        PaypalIpagManageActivity manage = Robolectric.buildActivity(PaypalIpagManageActivity.class, intent).setup().get();
        confirmRemoval(manage.findViewById(R.id.paypalRemoveButton));
        assertNull(Preferences.paypal.getPaypalIpagUserData());
    }
}
