/*
 * Carries one place-search address: a full text line plus its parts. It mirrors the geocoder
 * address but uses text and house in place of label and houseNumber.
 */
package br.com.renrabex.taxifonecliente.valueobject;

public class HerePlacesAddress {

    /**
     * Settable, unlike the geocoder label, so callers can replace the display line.
     */
    private String text;
    private String street;
    /**
     * house and district have no setter, so only parsing fills them; the other fields can be
     * overwritten afterwards.
     */
    private String house;
    private String district;
    private String city;
    private String state;
    private String country;
    private String postalCode;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getHouse() {
        return house;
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
