/*
 * An XML reply with a ride's code and status text, each left null when its element is absent,
 * alongside the inherited fields.
 */
package br.com.renrabex.taxifonecliente.remote.model;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class TaxiStatusResponse extends GenericResponse {

    @Element(required = false)
    private String code;
    @Element(required = false)
    private String statusText;
    @Element(required = false)
    private String prefix;

    public String getCode() {
        return code;
    }

    public String getStatusText() {
        return statusText;
    }
}
