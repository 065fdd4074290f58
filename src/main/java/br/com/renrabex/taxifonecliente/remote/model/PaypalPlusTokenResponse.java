/*
 * Reply carrying a PayPal Plus token, read through getToken; the token is null when its element is
 * missing.
 */
package br.com.renrabex.taxifonecliente.remote.model;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class PaypalPlusTokenResponse extends GenericResponse {

    @Element(required = false)
    private String token;
    @Element(required = false)
    private String mode;

    public String getToken() {
        return token;
    }
}
