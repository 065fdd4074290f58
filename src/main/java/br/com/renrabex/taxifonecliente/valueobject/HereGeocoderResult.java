/*
 * Wraps one geocoder result around its location, null if unparsed.
 */
package br.com.renrabex.taxifonecliente.valueobject;

public class HereGeocoderResult {

    private HereGeocoderLocation location;

    public HereGeocoderLocation getLocation() {
        return location;
    }
}
