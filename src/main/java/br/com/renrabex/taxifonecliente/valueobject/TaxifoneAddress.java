/*
 * The app's own address value: name fields, street parts, region names with codes, postal code and
 * optional coordinates. It offers plain getters and setters with no checks or derived values. It
 * is Serializable and every field is a String, Double or boolean, so an instance can be written
 * whole, such as into an Intent extra or a Bundle.
 */
package br.com.renrabex.taxifonecliente.valueobject;

import java.io.Serializable;

public class TaxifoneAddress implements Serializable {

    /**
     * name, placeName, description and reference are independent strings; nothing here fills one
     * from another.
     */
    private String name;
    private String placeName;
    private String description;
    private String reference;
    private String street;
    private String number;
    /**
     * Nothing ties this flag to number; setting either one leaves the other as it was.
     */
    private boolean withoutNumber;
    private String neighborhood;
    private String city;
    private String state;
    /**
     * The code fields sit beside the full names and are set separately; neither is derived from
     * the other.
     */
    private String stateCode;
    private String country;
    private String countryCode;
    private String postalCode;
    /**
     * Boxed, so null can mark an address with no coordinates, unlike a primitive, which would read
     * 0.0.
     */
    private Double latitude;
    private Double longitude;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPlaceName() {
        return placeName;
    }

    public void setPlaceName(String placeName) {
        this.placeName = placeName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getReference() {
        return reference;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public boolean isWithoutNumber() {
        return withoutNumber;
    }

    public void setWithoutNumber(boolean withoutNumber) {
        this.withoutNumber = withoutNumber;
    }

    public String getNeighborhood() {
        return neighborhood;
    }

    public void setNeighborhood(String neighborhood) {
        this.neighborhood = neighborhood;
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

    public String getStateCode() {
        return stateCode;
    }

    public void setStateCode(String stateCode) {
        this.stateCode = stateCode;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public Double getLatitude() {
        return latitude;
    }

    /**
     * Latitude and longitude are set separately, so a caller can leave one null while the other is
     * set.
     */
    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }
}
