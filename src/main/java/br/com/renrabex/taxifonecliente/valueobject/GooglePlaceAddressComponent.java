/*
 * Holds one address component as read by Gson; its fields are read-only once parsed.
 */
package br.com.renrabex.taxifonecliente.valueobject;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One address component of a Google geocoding or place details result.
 */
public class GooglePlaceAddressComponent {

    /**
     * The snake_case JSON names map onto these camelCase fields; a missing key leaves the field
     * null.
     */
    @SerializedName("long_name")
    private String longName;
    @SerializedName("short_name")
    private String shortName;
    private List<String> types;

    public String getLongName() {
        return longName;
    }

    public String getShortName() {
        return shortName;
    }

    public List<String> getTypes() {
        return types;
    }
}
