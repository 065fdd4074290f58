package br.com.renrabex.taxifonecliente.remote.model;

import java.util.Map;

public class TaxiAgendaRequest extends AndroidRequest {

    private String email;
    private String password;
    private String mobile;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    @Override
    protected void addParams(Map<String, Object> params) {
        put(params, "email", email);
        put(params, "password", password);
        put(params, "mobile", mobile);
    }
}
