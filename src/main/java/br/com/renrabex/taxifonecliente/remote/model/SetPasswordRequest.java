package br.com.renrabex.taxifonecliente.remote.model;

import java.util.Map;

public class SetPasswordRequest extends AndroidRequest {

    private String email;
    private String password;
    private String newPassword;

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    @Override
    protected void addParams(Map<String, Object> params) {
        put(params, "email", email);
        put(params, "password", password);
        put(params, "newpassword", newPassword);
    }
}
