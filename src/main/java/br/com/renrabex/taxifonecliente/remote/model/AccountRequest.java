package br.com.renrabex.taxifonecliente.remote.model;

import java.util.Map;

/**
 * A request made as the signed-in passenger: the account's e-mail and password go with it.
 */
public abstract class AccountRequest extends AndroidRequest {

    private String email;
    private String password;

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
    }
}
