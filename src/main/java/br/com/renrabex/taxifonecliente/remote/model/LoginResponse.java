/*
 * Reply to login that may carry the account's profile fields, its type and status, and empresas,
 * each optional and null when absent. accountStatus is a separate element from the inherited
 * status, which reports whether the request succeeded. The setters let a caller replace parsed
 * profile values, and empresas is returned as raw text with no parsing here.
 */
package br.com.renrabex.taxifonecliente.remote.model;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class LoginResponse extends GenericResponse {

    @Element(required = false)
    private String name;
    @Element(required = false)
    private String mobile;
    @Element(required = false)
    private String cpf;
    @Element(required = false)
    private String companyid;
    @Element(required = false)
    private String re;
    @Element(required = false)
    private String accountType;
    @Element(required = false)
    private String accountStatus;
    @Element(required = false)
    private String empresas;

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

    public String getAccountType() {
        return accountType;
    }

    public String getAccountStatus() {
        return accountStatus;
    }

    public String getEmpresas() {
        return empresas;
    }
}
