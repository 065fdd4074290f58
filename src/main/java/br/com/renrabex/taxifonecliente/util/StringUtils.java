/*
 * Null-tolerant string helpers for emptiness, accent stripping, comparison, leading zeroes and URL
 * decoding.
 */
package br.com.renrabex.taxifonecliente.util;

import java.net.URLDecoder;
import java.text.Normalizer;

public class StringUtils {

    public static boolean isNullOrEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    public static boolean isNullOrEmpty(String text) {
        return text == null || text.isEmpty();
    }

    public static String notEmptyOrElse(String text, String other) {
        return isNullOrEmpty(text) ? other : text;
    }

    public static String removeAccents(String text) {
        if (text == null) {
            return null;
        }
        // NFD splits an accented letter into its base and a combining mark, which the \p{M}
        // pattern then deletes, so "São" becomes "Sao".
        return Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
    }

    /**
     * null equals only null; otherwise case and accents are ignored.
     */
    public static boolean equalsIgnoreCaseAndAccents(String a, String b) {
        if (a == null || b == null) {
            return a == b;
        }
        return removeAccents(a).equalsIgnoreCase(removeAccents(b));
    }

    public static String removeLeadingZeroes(String text) {
        if (text == null) {
            return null;
        }
        // Only the leading run is removed: "0070" gives "70", and "000" gives an empty string.
        return text.replaceFirst("^0+", "");
    }

    public static String urlDecode(String text) {
        try {
            // Decodes %XX escapes as UTF-8 and '+' as a space. A bad escape or a null text throws,
            // and the input is then returned as it was.
            return URLDecoder.decode(text, "UTF-8");
        } catch (Exception e) {
            return text;
        }
    }
}
