/*
 * A TaxifoneServiceRequest whose requests go to the mock server host stored in preferences; port,
 * method path and parameters are built exactly as in the parent.
 */
package br.com.renrabex.taxifonecliente.remote.service;

import android.content.Context;

import br.com.renrabex.taxifonecliente.util.Preferences;

/**
 * The same request aimed at the mock server's host.
 */
public class FakeTaxifoneServiceRequest extends TaxifoneServiceRequest {

    public FakeTaxifoneServiceRequest(String companyCode, int timeout, Context context, String versionCode) {
        super(companyCode, timeout, context, versionCode);
    }

    /**
     * requestUrl calls this for every request, so a changed mock host takes effect on the next
     * call.
     */
    @Override
    protected String getHost() {
        return Preferences.service.getMockServerHost();
    }
}
