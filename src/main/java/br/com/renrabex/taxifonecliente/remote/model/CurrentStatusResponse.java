/*
 * Parsed from XML by Simple with strict = false, so undeclared elements are ignored and each
 * declared one may be missing. Coordinates are boxed Doubles that stay null when absent, while
 * onBoard falls back to false. code and statusText are returned as sent, and heading arrives as
 * text that this class never converts to a number.
 */
package br.com.renrabex.taxifonecliente.remote.model;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * The account's current ride: its status, the passenger (until on board), the taxi with its
 * heading and the destination.
 */
@Root(strict = false)
public class CurrentStatusResponse extends GenericResponse {

    @Element(required = false)
    private String code;
    @Element(required = false)
    private String statusText;
    @Element(required = false)
    private boolean onBoard;
    /**
     * Each latitude goes with the matching longitude field, so a position is usable only when both
     * values of its pair are non-null.
     */
    @Element(required = false)
    private Double passengerLat;
    @Element(required = false)
    private Double passengerLng;
    @Element(required = false)
    private Double taxiLat;
    @Element(required = false)
    private Double taxiLng;
    @Element(required = false)
    private String heading;
    @Element(required = false)
    private Double destinationLat;
    @Element(required = false)
    private Double destinationLng;

    public String getCode() {
        return code;
    }

    public String getStatusText() {
        return statusText;
    }

    public boolean isOnBoard() {
        return onBoard;
    }

    public Double getPassengerLat() {
        return passengerLat;
    }

    public Double getPassengerLng() {
        return passengerLng;
    }

    public Double getTaxiLat() {
        return taxiLat;
    }

    public Double getTaxiLng() {
        return taxiLng;
    }

    public String getHeading() {
        return heading;
    }

    public Double getDestinationLat() {
        return destinationLat;
    }

    public Double getDestinationLng() {
        return destinationLng;
    }
}
