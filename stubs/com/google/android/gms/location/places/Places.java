// Stand-in for Google Play services places: only the GEO_DATA_API name.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Api;

/**
 * Stand-in for Google Play services places: only the API name a GoogleApiClient is built with.
 * The app's place look-ups go to the Places web API instead.
 */
public final class Places {

    public static final Api GEO_DATA_API = new Api("Places.GEO_DATA_API");

    private Places() {
    }
}
