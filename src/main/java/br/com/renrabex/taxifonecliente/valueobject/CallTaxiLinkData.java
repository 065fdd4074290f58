package br.com.renrabex.taxifonecliente.valueobject;

import java.io.Serializable;

/**
 * A ride handed to the app by a call link, stored as JSON until the map reads it.
 */
public class CallTaxiLinkData implements Serializable {
    public String startLatitude;
    public String startLongitude;
    public String startPlace;
    public String endLatitude;
    public String endLongitude;
    public String endPlace;
    public Double distance;
    public Integer timeInSeconds;
    public Double estimateMin;
    public Double estimateMax;
}
