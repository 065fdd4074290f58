// Stand-in for the Braintree SDK: a billing address.
package com.braintreepayments.api.models;

/**
 * Stand-in for the Braintree SDK: the billing address of a PayPal account.
 */
public class PostalAddress {

    private final String streetAddress;
    private final String extendedAddress;
    private final String locality;
    private final String region;

    public PostalAddress(String streetAddress, String extendedAddress, String locality, String region) {
        this.streetAddress = streetAddress;
        this.extendedAddress = extendedAddress;
        this.locality = locality;
        this.region = region;
    }

    public String getStreetAddress() {
        return streetAddress;
    }

    public String getExtendedAddress() {
        return extendedAddress;
    }

    public String getLocality() {
        return locality;
    }

    public String getRegion() {
        return region;
    }
}
