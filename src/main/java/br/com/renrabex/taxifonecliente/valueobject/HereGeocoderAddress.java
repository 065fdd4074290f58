/*
 * Carries one geocoded address as parsed from a geocoder reply, with its display label and its
 * parts.
 */
package br.com.renrabex.taxifonecliente.valueobject;

public class HereGeocoderAddress {

    /**
     * label, houseNumber and district have no setter, and no constructor sets them, so only the
     * reflective parse can fill them.
     */
    private String label;
    private String street;
    private String houseNumber;
    private String district;
    private String city;
    private String state;
    private String country;
    private String postalCode;

    public String getLabel() {
        return label;
    }

    public String getStreet() {
        return street;
    }

    /**
     * Street, city, state, country and postal code can be overwritten after parsing; the other
     * fields keep their parsed values.
     */
    public void setStreet(String street) {
        this.street = street;
    }

    public String getHouseNumber() {
        return houseNumber;
    }

    public String getDistrict() {
        return district;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }
}
