/*
 * Parses the server's reply to a taxi call; on top of status and error it may carry a question, a
 * forceCall flag, obs and code. A missing forceCall reads as false, and a missing string stays
 * null.
 */
package br.com.renrabex.taxifonecliente.remote.model;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class CallTaxiResponse extends GenericResponse {

    @Element(required = false)
    private String question;
    @Element(required = false)
    private boolean forceCall;
    @Element(required = false)
    private String obs;
    @Element(required = false)
    private String code;

    public String getQuestion() {
        return question;
    }

    public boolean isForceCall() {
        return forceCall;
    }

    public String getObs() {
        return obs;
    }

    public String getCode() {
        return code;
    }
}
