/*
 * A no-argument action with no result, run by whoever holds it.
 */
package br.com.renrabex.taxifonecliente.util;

public interface Callback {
    void execute();
}
