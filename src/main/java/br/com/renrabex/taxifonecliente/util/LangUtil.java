/*
 * Null-and-empty checks across common types, plus a null fallback.
 */
package br.com.renrabex.taxifonecliente.util;

import java.util.Collection;
import java.util.Map;

public class LangUtil {

    /**
     * null, an empty text, an empty collection or an empty map.
     */
    public static boolean isNullOrEmpty(Object value) {
        if (value == null) {
            return true;
        }
        if (value instanceof CharSequence) {
            return ((CharSequence) value).length() == 0;
        }
        if (value instanceof Collection) {
            return ((Collection<?>) value).isEmpty();
        }
        if (value instanceof Map) {
            return ((Map<?, ?>) value).isEmpty();
        }
        // Any other type, arrays included, counts as not empty, so an empty array gives false.
        return false;
    }

    public static <T> T valueOrElse(T value, T other) {
        // Only null falls back; an empty string is kept.
        return value != null ? value : other;
    }
}
