/*
 * Base of most replies, which add their own optional elements on top. Each status check calls
 * equals on the constant, so a missing status gives false for both checks instead of throwing.
 */
package br.com.renrabex.taxifonecliente.remote.model;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * The server's plain reply: status "1" is success, otherwise error holds the reason.
 */
@Root(strict = false)
public class GenericResponse {

    public static final String STATUS_SUCCESS = "1";
    public static final String STATUS_AUTHENTICATION_ERROR = "2";

    @Element(required = false)
    private String status;
    @Element(required = false)
    private String error;

    public String getStatus() {
        return status;
    }

    public String getError() {
        return error;
    }

    public boolean isStatusSuccess() {
        return STATUS_SUCCESS.equals(status);
    }

    public boolean isStatusAuthenticationError() {
        return STATUS_AUTHENTICATION_ERROR.equals(status);
    }
}
