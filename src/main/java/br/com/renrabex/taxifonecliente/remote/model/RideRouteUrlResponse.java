/*
 * An XML reply holding one optional route URL, which is left null when its element is absent.
 */
package br.com.renrabex.taxifonecliente.remote.model;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class RideRouteUrlResponse extends GenericResponse {

    @Element(required = false)
    private String url;

    public String getUrl() {
        return url;
    }
}
