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

    public void setDesconto(String desconto) {
        this.desconto = desconto;
    }

    public String getDescontoMsg() {
        return descontoMsg;
    }

    public void setDescontoMsg(String descontoMsg) {
        this.descontoMsg = descontoMsg;
    }

    public String getDescontoValor() {
        return descontoValor;
    }

    public void setDescontoValor(String descontoValor) {
        this.descontoValor = descontoValor;
    }

    public String getFixedPrice() {
        return fixedPrice;
    }

    public void setFixedPrice(String fixedPrice) {
        this.fixedPrice = fixedPrice;
    }

    public String getRideCostDescrParticular() {
        return rideCostDescrParticular;
    }

    public void setRideCostDescrParticular(String rideCostDescrParticular) {
        this.rideCostDescrParticular = rideCostDescrParticular;
    }

    public String getRideCostDescrCompany() {
        return rideCostDescrCompany;
    }

    public void setRideCostDescrCompany(String rideCostDescrCompany) {
        this.rideCostDescrCompany = rideCostDescrCompany;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

}
