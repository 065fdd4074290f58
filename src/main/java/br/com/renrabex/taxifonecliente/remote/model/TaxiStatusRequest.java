package br.com.renrabex.taxifonecliente.remote.model;

import java.util.Map;

public class TaxiStatusRequest extends AccountRequest {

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
