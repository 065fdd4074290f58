/*
 * Gives a log tag for a class: its simple name, without the package.
 */
package br.com.renrabex.taxifonecliente.remote.util;

public class LogUtil {

    public static String getTag(Class<?> type) {
        return type.getSimpleName();
    }
}
