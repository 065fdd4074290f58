package br.com.renrabex.taxifonecliente.remote.model;

import java.util.Map;

/**
 * A request about one of the passenger's rides: the account and the ride's code.
 */
public abstract class RideRequest extends AccountRequest {

    private String code;

    public void setCode(String code) {
        this.code = code;
    }

    @Override
    protected void addParams(Map<String, Object> params) {
        super.addParams(params);
        put(params, "code", code);
    }
}
