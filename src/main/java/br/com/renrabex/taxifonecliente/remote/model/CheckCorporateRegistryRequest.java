/*
 * Collects companyid, re and cpf through setters and writes them into the request parameters when
 * AndroidRequest calls addParams.
 */
package br.com.renrabex.taxifonecliente.remote.model;

import java.util.Map;

public class CheckCorporateRegistryRequest extends AndroidRequest {

    private String companyid;
    private String re;
    private String cpf;

    public void setCompanyid(String companyid) {
        this.companyid = companyid;
    }

    public void setRe(String re) {
        this.re = re;
    }

    public void setCpf(String cpf) {
        this.cpf = cpf;
    }

    @Override
    protected void addParams(Map<String, Object> params) {
        // The keys match the field names exactly, and a field that was never set is passed to put
        // as null.
        put(params, "companyid", companyid);
        put(params, "re", re);
        put(params, "cpf", cpf);
    }
}
