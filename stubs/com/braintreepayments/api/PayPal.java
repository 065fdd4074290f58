// Stand-in for the Braintree SDK's PayPal flow: not approved unless a test switches approval on.
package com.braintreepayments.api;

import android.content.Intent;
import android.net.Uri;

import com.braintreepayments.api.models.PayPalAccountNonce;
import com.braintreepayments.api.models.PayPalRequest;
import com.braintreepayments.api.models.PostalAddress;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Stand-in for the Braintree SDK's PayPal flow. The PayPal page is opened as an outside page
 * (which takes the passenger away from the screen, as the real page does), and the billing
 * agreement request is not approved (nothing is created, no listener is called) unless a test has set
 * {@link #approveBillingAgreementsForTests}; then the fragment's nonce listeners receive a
 * PayPalAccountNonce for a fixed test buyer, its nonce derived from the token and the request.
 */
public final class PayPal {

    /** Test-only switch: true makes requestBillingAgreement answer "approved". */
    public static volatile boolean approveBillingAgreementsForTests = false;

    private PayPal() {
    }

    public static void requestBillingAgreement(BraintreeFragment fragment, PayPalRequest request) {
        if (fragment == null) throw new IllegalArgumentException("fragment is null");
        if (request == null) throw new IllegalArgumentException("request is null");
        fragment.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.paypal.com/agreements/approve")));
        if (!approveBillingAgreementsForTests) return;

        String seed = fragment.getAuthorization() + "|" + request.getLocaleCode() + "|"
                + request.getBillingAgreementDescription();
        String nonce = UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8)).toString();
        PostalAddress address = new PostalAddress("Rua das Flores", "100", "Sao Paulo", "SP");
        fragment.postNonceCreated(new PayPalAccountNonce(nonce, "comprador.teste@example.com",
                "Comprador", "Teste", "11999990000", address));
    }
}
