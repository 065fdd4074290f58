// Stand-in for the Braintree SDK: a payment method nonce.
package com.braintreepayments.api.models;

/**
 * Stand-in for the Braintree SDK: a one-time token standing for a payment method.
 */
public abstract class PaymentMethodNonce {

    private final String nonce;

    protected PaymentMethodNonce(String nonce) {
        this.nonce = nonce;
    }

    public String getNonce() {
        return nonce;
    }
}
