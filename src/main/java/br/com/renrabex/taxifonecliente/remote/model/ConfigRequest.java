/*
 * Holds companyId, re and mobile for a configuration request and writes them into the parameters
 * through addParams, using the key names the server expects rather than the field names.
 */
package br.com.renrabex.taxifonecliente.remote.model;

import java.util.Map;

public class ConfigRequest extends AndroidRequest {

    private String companyId;
    private String re;
    private String mobile;

    public String getCompanyId() {
        return companyId;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public String getRe() {
        return re;
    }

    public void setRe(String re) {
        this.re = re;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    @Override
    protected void addParams(Map<String, Object> params) {
        // The key is lowercase companyid although the field is companyId, so renaming the field
        // must not change this key.
        put(params, "companyid", companyId);
        put(params, "re", re);
        put(params, "mobile", mobile);
    }
}
