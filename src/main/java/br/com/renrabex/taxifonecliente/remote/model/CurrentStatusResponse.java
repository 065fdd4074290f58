package br.com.renrabex.taxifonecliente.remote.model;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class CurrentStatusResponse extends GenericResponse {

    @Element(required = false)
    private String code;
    @Element(required = false)
    private String statusText;
    @Element(required = false)
    private boolean onBoard;
    @Element(required = false)
    private Double passengerLat;
    @Element(required = false)
    private Double passengerLng;
    @Element(required = false)
    private Double taxiLat;
    @Element(required = false)
    private Double taxiLng;
    @Element(required = false)
    private Float taxiBearing;
    @Element(required = false)
    private Double destinationLat;
    @Element(required = false)
    private Double destinationLng;
    @Element(required = false)
    private String driverName;
    @Element(required = false)
    private String prefix;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getStatusText() {
        return statusText;
    }

    public void setStatusText(String statusText) {
        this.statusText = statusText;
    }

    public boolean isOnBoard() {
        return onBoard;
    }

    public void setOnBoard(boolean onBoard) {
        this.onBoard = onBoard;
    }

    public Double getPassengerLat() {
        return passengerLat;
    }

    public void setPassengerLat(Double passengerLat) {
        this.passengerLat = passengerLat;
    }

    public Double getPassengerLng() {
        return passengerLng;
    }

    public void setPassengerLng(Double passengerLng) {
        this.passengerLng = passengerLng;
    }

    public Double getTaxiLat() {
        return taxiLat;
    }

    public void setTaxiLat(Double taxiLat) {
        this.taxiLat = taxiLat;
    }

    public Double getTaxiLng() {
        return taxiLng;
    }

    public void setTaxiLng(Double taxiLng) {
        this.taxiLng = taxiLng;
    }

    public Float getTaxiBearing() {
        return taxiBearing;
    }

    public void setTaxiBearing(Float taxiBearing) {
        this.taxiBearing = taxiBearing;
    }

    public Double getDestinationLat() {
        return destinationLat;
    }

    public void setDestinationLat(Double destinationLat) {
        this.destinationLat = destinationLat;
    }

    public Double getDestinationLng() {
        return destinationLng;
    }

    public void setDestinationLng(Double destinationLng) {
        this.destinationLng = destinationLng;
    }

    public String getDriverName() {
        return driverName;
    }

    public void setDriverName(String driverName) {
        this.driverName = driverName;
    }

    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

}
