// Stand-in for the Braintree SDK: a PayPal account nonce with the holder's details.
package com.braintreepayments.api.models;

/**
 * Stand-in for the Braintree SDK: the nonce of an approved PayPal billing agreement, with the
 * account holder's details.
 */
public class PayPalAccountNonce extends PaymentMethodNonce {

    private final String email;
    private final String firstName;
    private final String lastName;
    private final String phone;
    private final PostalAddress billingAddress;

    public PayPalAccountNonce(String nonce, String email, String firstName, String lastName,
                              String phone, PostalAddress billingAddress) {
        super(nonce);
        this.email = email;
        this.firstName = firstName;
        this.lastName = lastName;
        this.phone = phone;
        this.billingAddress = billingAddress;
    }

    public String getEmail() {
        return email;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getPhone() {
        return phone;
    }

    public PostalAddress getBillingAddress() {
        return billingAddress;
    }
}
