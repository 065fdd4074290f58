/*
 * Does not extend GenericResponse, so only picture is read, and it stays null when the element is
 * missing.
 */
package br.com.renrabex.taxifonecliente.remote.model;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class DriverPictureResponse {

    @Element(required = false)
    private String picture;

    public String getPicture() {
        return picture;
    }
}
