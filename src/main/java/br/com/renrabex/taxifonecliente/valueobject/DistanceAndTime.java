package br.com.renrabex.taxifonecliente.valueobject;

public class DistanceAndTime {
    public Double distanceInKm;
    public Integer timeInMinutes;
    /**
     * True when no route was found and the distance is the straight line between the points.
     */
    public boolean isStraightLine;

    public DistanceAndTime(Double distanceInKm, Integer timeInMinutes, boolean isStraightLine) {
        this.distanceInKm = distanceInKm;
        this.timeInMinutes = timeInMinutes;
        this.isStraightLine = isStraightLine;
    }
}
