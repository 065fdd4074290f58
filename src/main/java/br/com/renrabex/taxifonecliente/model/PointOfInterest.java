/*
 * One point of interest read from XML attributes; getLatLng builds a new map LatLng from lat and
 * lng on each call.
 */
package br.com.renrabex.taxifonecliente.model;

import com.google.android.gms.maps.model.LatLng;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

import java.io.Serializable;

@Root(strict = false)
public class PointOfInterest implements Serializable {

    @Attribute
    public double lat;
    @Attribute
    public double lng;
    @Attribute
    public String name;
    /**
     * The only optional attribute.
     */
    @Attribute(required = false)
    public String descr;

    public LatLng getLatLng() {
        return new LatLng(lat, lng);
    }
}
