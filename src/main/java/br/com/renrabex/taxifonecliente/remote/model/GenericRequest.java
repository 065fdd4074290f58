/*
 * Builds request parameters from arbitrary name and value pairs instead of fixed fields. Values
 * added with put keep their insertion order, and each getParams call copies them into a new map
 * through addParams.
 */
package br.com.renrabex.taxifonecliente.remote.model;

import java.util.LinkedHashMap;
import java.util.Map;

public class GenericRequest extends AndroidRequest {

    /**
     * Putting a name that is already present replaces its value but keeps its first position.
     */
    private final Map<String, Object> values = new LinkedHashMap<>();

    public void put(String name, Object value) {
        values.put(name, value);
    }

    @Override
    public Map<String, Object> getParams() {
        Map<String, Object> params = new LinkedHashMap<>();
        addParams(params);
        return params;
    }

    @Override
    protected void addParams(Map<String, Object> params) {
        for (Map.Entry<String, Object> value : values.entrySet()) {
            put(params, value.getKey(), value.getValue());
        }
    }
}
