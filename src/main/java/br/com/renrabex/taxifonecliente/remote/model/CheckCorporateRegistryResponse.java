/*
 * Reply to the corporate registry check; companyName is read when present and stays null
 * otherwise.
 */
package br.com.renrabex.taxifonecliente.remote.model;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class CheckCorporateRegistryResponse extends GenericResponse {

    @Element(required = false)
    private String companyName;

    public String getCompanyName() {
        return companyName;
    }
}
