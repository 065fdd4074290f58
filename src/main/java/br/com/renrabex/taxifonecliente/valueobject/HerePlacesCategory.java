/*
 * A place category known only by its id string.
 */
package br.com.renrabex.taxifonecliente.valueobject;

public class HerePlacesCategory {

    private String id;

    public String getId() {
        return id;
    }
}
