/*
 * getParams fills a LinkedHashMap in a fixed order: device first, then version and language, then
 * whatever the subclass's addParams adds. Subclasses use the shared put helper, so their null
 * fields are dropped the same way.
 */
package br.com.renrabex.taxifonecliente.remote.model;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A request to the dispatch server: getParams() gives its query parameters, nulls left out.
 */
public abstract class AndroidRequest implements Serializable {

    private String version;
    private String language;

    public void setVersion(String version) {
        this.version = version;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public Map<String, Object> getParams() {
        Map<String, Object> params = new LinkedHashMap<>();
        // device is always sent, fixed to "Android".
        params.put("device", "Android");
        put(params, "version", version);
        put(params, "language", language);
        addParams(params);
        return params;
    }

    protected abstract void addParams(Map<String, Object> params);

    /**
     * Drops nulls so unset fields send nothing; boxed primitives are never null and so always go
     * in.
     */
    protected static void put(Map<String, Object> params, String name, Object value) {
        if (value != null) {
            params.put(name, value);
        }
    }
}
