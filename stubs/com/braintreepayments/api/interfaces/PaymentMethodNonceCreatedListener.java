// Stand-in for the Braintree SDK: the nonce-created listener.
package com.braintreepayments.api.interfaces;

import com.braintreepayments.api.models.PaymentMethodNonce;

/**
 * Stand-in for the Braintree SDK: told when a payment method nonce has been created. An activity
 * implementing it is registered by BraintreeFragment.newInstance.
 */
public interface PaymentMethodNonceCreatedListener {
    void onPaymentMethodNonceCreated(PaymentMethodNonce paymentMethodNonce);
}
