/*
 * Builds an HTTP GET URL from the host, the stored port, the method name and the URL-encoded
 * parameters. It sends the request with one timeout for both connect and read, and returns the
 * body only for status 200, throwing otherwise. getHost picks the host and is the point subclasses
 * override. The last status code stays in the instance until resetState clears it.
 */
package br.com.renrabex.taxifonecliente.remote.service;

import android.content.Context;
import android.util.Log;

import br.com.renrabex.taxifonecliente.util.Preferences;

import com.github.kevinsawicki.http.HttpRequest;

import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Sends one dispatch server method as http://host:port/method?params and returns the reply body.
 */
public class TaxifoneServiceRequest {

    private static final String TAG = TaxifoneServiceRequest.class.getSimpleName();

    protected final String companyCode;
    protected final int timeout;
    protected final Context context;
    protected final String versionCode;
    /**
     * Set by requestUrl before the status check, so it also holds a failing code.
     */
    private int lastStatusCode;

    public TaxifoneServiceRequest(String companyCode, int timeout, Context context, String versionCode) {
        this.companyCode = companyCode;
        this.timeout = timeout;
        this.context = context;
        this.versionCode = versionCode;
    }

    protected String getHost() {
        return Preferences.service.getHostsCurrentHost();
    }

    public void resetState() {
        lastStatusCode = 0;
    }

    /**
     * A reply other than 200 is an error.
     */
    public String requestUrl(String method, Map<String, Object> params) throws Exception {
        String url = "http://" + getHost() + ":" + Preferences.service.getHostsPort() + "/" + method + "?" + toQueryString(params);
        Log.d(TAG, "requisitando: " + method);
        HttpRequest request = HttpRequest.get(url).connectTimeout(timeout).readTimeout(timeout);
        // Reading the code sends the request, and the status is recorded before it is checked.
        lastStatusCode = request.code();
        if (lastStatusCode != HttpURLConnection.HTTP_OK) {
            throw new Exception("resposta " + lastStatusCode + " do serviço " + method);
        }
        return request.body();
    }

    public static String toQueryString(Map<String, Object> params) throws Exception {
        List<String> pairs = new ArrayList<>();
        // Entries with null values are dropped, and keys and String.valueOf values are UTF-8
        // encoded in the map's iteration order. Example: {a=1, b=null, c="x y"} gives a=1&c=x+y.
        for (Map.Entry<String, Object> param : params.entrySet()) {
            if (param.getValue() != null) {
                pairs.add(URLEncoder.encode(param.getKey(), "UTF-8") + "=" + URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
            }
        }
        // An empty or all-null map gives an empty string, so the URL ends in '?'.
        return String.join("&", pairs);
    }
}
