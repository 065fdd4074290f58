/*
 * Pairs a geocoded address with its display position.
 */
package br.com.renrabex.taxifonecliente.valueobject;

public class HereGeocoderLocation {

    private HereGeocoderAddress address;
    private DisplayPosition displayPosition;

    public HereGeocoderAddress getAddress() {
        return address;
    }

    /**
     * Only the address can be replaced; the position is set only by parsing.
     */
    public void setAddress(HereGeocoderAddress address) {
        this.address = address;
    }

    public DisplayPosition getDisplayPosition() {
        return displayPosition;
    }

    public static class DisplayPosition {
        /**
         * Primitive doubles default to 0.0 when the reply omits them.
         */
        private double latitude;
        private double longitude;

        public double getLatitude() {
            return latitude;
        }

        public double getLongitude() {
            return longitude;
        }
    }
}
