/*
 * Pairs a place address with its position; both can be replaced after parsing.
 */
package br.com.renrabex.taxifonecliente.valueobject;

import java.util.List;

public class HerePlacesLocation {

    private HerePlacesAddress address;
    /**
     * A plain list. Nothing here fixes which index holds which coordinate or checks the list's
     * length.
     */
    private List<Double> position;

    public HerePlacesAddress getAddress() {
        return address;
    }

    public void setAddress(HerePlacesAddress address) {
        this.address = address;
    }

    public List<Double> getPosition() {
        return position;
    }

    public void setPosition(List<Double> position) {
        this.position = position;
    }
}
