package br.com.renrabex.taxifonecliente.model;

import android.location.Address;

public class ModelLocator {

    /**
     * An origin edited elsewhere, geocoded again by the map on resume.
     */
    public static Address addressModified;
}
