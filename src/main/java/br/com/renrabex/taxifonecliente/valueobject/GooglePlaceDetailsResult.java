/*
 * Holds a parsed place result. The coordinates sit two levels down, read as
 * getGeometry().getLocation().getLat() and getLng().
 */
package br.com.renrabex.taxifonecliente.valueobject;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A Google geocoding or place details result, read with Gson.
 */
public class GooglePlaceDetailsResult {

    private String name;
    /**
     * JSON names differ from field names here. If one side of a mapping is renamed, the field
     * simply stays null after parsing.
     */
    @SerializedName("formatted_address")
    private String formattedAddress;
    @SerializedName("address_components")
    private List<GooglePlaceAddressComponent> addressComponents;
    /**
     * Null when the JSON has no geometry, so check it before reaching the location.
     */
    private Geometry geometry;
    private List<String> types;

    public String getName() {
        return name;
    }

    public String getFormattedAddress() {
        return formattedAddress;
    }

    public List<GooglePlaceAddressComponent> getAddressComponents() {
        return addressComponents;
    }

    public Geometry getGeometry() {
        return geometry;
    }

    public List<String> getTypes() {
        return types;
    }

    public static class Geometry {
        private Location location;

        public Location getLocation() {
            return location;
        }
    }

    public static class Location {
        /**
         * Primitive, so a location object that lacks lat or lng gives 0.0 rather than null.
         */
        private double lat;
        private double lng;

        public double getLat() {
            return lat;
        }

        public double getLng() {
            return lng;
        }
    }
}
