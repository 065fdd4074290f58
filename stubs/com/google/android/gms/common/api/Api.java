// Stand-in for Google Play services: the name of an API added to a GoogleApiClient.
package com.google.android.gms.common.api;

/**
 * Stand-in for Google Play services: names an API a GoogleApiClient is built with.
 */
public final class Api {

    private final String name;

    public Api(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "Api{" + name + "}";
    }
}
