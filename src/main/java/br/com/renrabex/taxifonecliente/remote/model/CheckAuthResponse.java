/*
 * Adds an optional name to GenericResponse's status and error; name stays null when the reply
 * omits it.
 */
package br.com.renrabex.taxifonecliente.remote.model;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class CheckAuthResponse extends GenericResponse {

    @Element(required = false)
    private String name;

    public String getName() {
        return name;
    }
}
