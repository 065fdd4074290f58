// Stand-in for the Braintree SDK: a PayPal billing agreement request.
package com.braintreepayments.api.models;

/**
 * Stand-in for the Braintree SDK: what a PayPal billing agreement request asks for.
 */
public class PayPalRequest {

    private String localeCode;
    private String billingAgreementDescription;

    public PayPalRequest localeCode(String localeCode) {
        this.localeCode = localeCode;
        return this;
    }

    public PayPalRequest billingAgreementDescription(String description) {
        this.billingAgreementDescription = description;
        return this;
    }

    public String getLocaleCode() {
        return localeCode;
    }

    public String getBillingAgreementDescription() {
        return billingAgreementDescription;
    }
}
