/*
 * An XML reply naming the dispatch servers for a location: a host string and a port, each null
 * when its element is absent.
 */
package br.com.renrabex.taxifonecliente.remote.model;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class ServersByLocationResponse extends GenericResponse {

    /**
     * ServersByLocationService reads this as a comma-separated list and keeps only its first host.
     */
    @Element(required = false)
    private String hosts;
    @Element(required = false)
    private Integer port;

    public String getHosts() {
        return hosts;
    }

    public Integer getPort() {
        return port;
    }
}
