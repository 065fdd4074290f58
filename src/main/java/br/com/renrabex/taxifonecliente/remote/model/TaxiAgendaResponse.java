/*
 * An XML reply listing agenda entries, on top of the fields inherited from GenericResponse.
 */
package br.com.renrabex.taxifonecliente.remote.model;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.util.List;

@Root(strict = false)
public class TaxiAgendaResponse extends GenericResponse {

    /**
     * Inline list: each item element directly under the root becomes one AgendaItem.
     */
    @ElementList(required = false, inline = true, entry = "item")
    private List<AgendaItem> item;

    public List<AgendaItem> getItem() {
        return item;
    }
}
