// Stand-in for the Braintree SDK: device data as JSON with a random correlation id.
package com.braintreepayments.api;

import com.braintreepayments.api.interfaces.BraintreeResponseListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

/**
 * Stand-in for the Braintree SDK's device data collection: answers, from the main looper, a JSON
 * object holding a fresh random correlation id.
 */
public final class DataCollector {

    private DataCollector() {
    }

    public static void collectDeviceData(BraintreeFragment fragment, BraintreeResponseListener<String> listener) {
        String correlationId = UUID.randomUUID().toString().replace("-", "");
        String deviceData;
        try {
            deviceData = new JSONObject().put("correlation_id", correlationId).toString();
        } catch (JSONException e) {
            deviceData = "{\"correlation_id\":\"" + correlationId + "\"}";
        }
        String result = deviceData;
        fragment.post(() -> listener.onResponse(result));
    }
}
