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

    public void setQuestion(String question) {
        this.question = question;
    }

    public boolean isForceCall() {
        return forceCall;
    }

    public void setForceCall(boolean forceCall) {
        this.forceCall = forceCall;
    }

    public String getObs() {
        return obs;
    }

    public void setObs(String obs) {
        this.obs = obs;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

}
