// Stand-in for the Braintree SDK: a one-answer listener.
package com.braintreepayments.api.interfaces;

/**
 * Stand-in for the Braintree SDK: receives one asynchronous answer.
 */
public interface BraintreeResponseListener<T> {
    void onResponse(T response);
}
