/*
 * Reply to a radar query; carlist and eta arrive as unparsed strings, null when absent, and this
 * class does no splitting or number conversion.
 */
package br.com.renrabex.taxifonecliente.remote.model;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class RadarResponse extends GenericResponse {

    @Element(required = false)
    private String carlist;
    @Element(required = false)
    private String eta;

    public String getCarlist() {
        return carlist;
    }

    public String getEta() {
        return eta;
    }
}
