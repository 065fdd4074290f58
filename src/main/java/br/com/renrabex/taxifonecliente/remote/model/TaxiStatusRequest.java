package br.com.renrabex.taxifonecliente.remote.model;

import java.util.Map;

public class TaxiStatusRequest extends AndroidRequest {

    private String email;
    private String password;
    private String code;

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setCode(String code) {
        this.code = code;
    }

    @Override
    protected void addParams(Map<String, Object> params) {
        put(params, "email", email);
        put(params, "password", password);
        put(params, "code", code);
    }
}
