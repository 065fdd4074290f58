/*
 * Simple XML fills the private fields from child elements of the reply. Every element is optional,
 * so an absent one leaves its field null. The root is not strict, so elements not named here are
 * skipped.
 */
package br.com.renrabex.taxifonecliente.remote.model;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * One ride of the agenda or the history, and the reply of the server's "status" for one ride.
 */
@Root(strict = false)
public class AgendaItem extends GenericResponse {

    @Element(required = false)
    private String code;
    @Element(required = false)
    private String date;
    @Element(required = false)
    private String address;
    @Element(required = false)
    private String destination;
    @Element(required = false)
    private String statusText;
    @Element(required = false)
    private String prefix;
    /**
     * Kept as the server's text; nothing here parses it into a number.
     */
    @Element(required = false)
    private String rating;

    public String getCode() {
        return code;
    }

    public String getDate() {
        return date;
    }

    public String getAddress() {
        return address;
    }

    public String getStatusText() {
        return statusText;
    }

    public String getRating() {
        return rating;
    }
}
