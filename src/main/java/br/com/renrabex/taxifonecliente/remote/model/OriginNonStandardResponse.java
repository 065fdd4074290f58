/*
 * Reply that carries discount and price text named like ConfigResponse's fields, plus msg, each as
 * a raw string that is null when absent. It has no hasDiscount or isFixedPrice helpers, so a
 * caller that wants the same meaning as in ConfigResponse has to apply those tests itself.
 */
package br.com.renrabex.taxifonecliente.remote.model;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class OriginNonStandardResponse extends GenericResponse {

    @Element(required = false)
    private String desconto;
    @Element(required = false)
    private String descontoMsg;
    @Element(required = false)
    private String descontoValor;
    @Element(required = false)
    private String fixedPrice;
    @Element(required = false)
    private String rideCostDescrParticular;
    @Element(required = false)
    private String rideCostDescrCompany;
    @Element(required = false)
    private String msg;

    public String getDesconto() {
        return desconto;
    }

    public String getDescontoMsg() {
        return descontoMsg;
    }

    public String getDescontoValor() {
        return descontoValor;
    }

    public String getFixedPrice() {
        return fixedPrice;
    }

    public String getRideCostDescrParticular() {
        return rideCostDescrParticular;
    }

    public String getRideCostDescrCompany() {
        return rideCostDescrCompany;
    }

    public String getMsg() {
        return msg;
    }
}
