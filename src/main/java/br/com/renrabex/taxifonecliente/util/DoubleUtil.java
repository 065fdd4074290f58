package br.com.renrabex.taxifonecliente.util;

public class DoubleUtil {

    /**
     * A null or unparsable text gives defaultValue.
     */
    public static Double toDouble(String text, Double defaultValue) {
        try {
            return Double.valueOf(text.trim());
        } catch (Exception e) {
            return defaultValue;
        }
    }
}
