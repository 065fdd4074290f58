/*
 * Carries the values of a login or sign-up form and turns part of them into request parameters.
 * addParams writes email, password and mobile, and writes facebookUserId under the key fcbk and
 * notificationToken under the key token. Name, cpf, gender, companyid, re and empresasSerializadas
 * can be read through getters but are not written by addParams.
 */
package br.com.renrabex.taxifonecliente.remote.model;

import java.util.Map;

public class LoginRequest extends AndroidRequest {

    private String email;
    private String password;
    private String name;
    private String mobile;
    private String cpf;
    private String gender;
    private String facebookUserId;
    private String companyid;
    private String re;
    private String notificationToken;
    /**
     * Held as a single string; this class does not parse or split it.
     */
    private String empresasSerializadas;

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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getCpf() {
        return cpf;
    }

    public void setCpf(String cpf) {
        this.cpf = cpf;
    }

    public String getGender() {
        return gender;
    }

    public String getFacebookUserId() {
        return facebookUserId;
    }

    public String getCompanyid() {
        return companyid;
    }

    public void setCompanyid(String companyid) {
        this.companyid = companyid;
    }

    public String getRe() {
        return re;
    }

    public void setRe(String re) {
        this.re = re;
    }

    public void setNotificationToken(String notificationToken) {
        this.notificationToken = notificationToken;
    }

    public String getEmpresasSerializadas() {
        return empresasSerializadas;
    }

    public void setEmpresasSerializadas(String empresasSerializadas) {
        this.empresasSerializadas = empresasSerializadas;
    }

    @Override
    protected void addParams(Map<String, Object> params) {
        put(params, "email", email);
        put(params, "password", password);
        put(params, "mobile", mobile);
        // The short key fcbk is what carries facebookUserId, so the field name and the key differ.
        put(params, "fcbk", facebookUserId);
        // notificationToken goes out under the key token.
        put(params, "token", notificationToken);
    }
}
