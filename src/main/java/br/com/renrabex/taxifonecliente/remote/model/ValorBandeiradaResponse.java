package br.com.renrabex.taxifonecliente.remote.model;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

import java.io.Serializable;

@Root(strict = false)
public class ValorBandeiradaResponse implements Serializable {

    @Element(required = false)
    private boolean erro;
    @Element(required = false)
    private boolean cadastro;
    @Element(required = false)
    private Double valorBandeirada;
    @Element(required = false)
    private Double valorKmB1;
    @Element(required = false)
    private Double valorKmB2;
    @Element(required = false)
    private Double valorAcimaDeKm;
    @Element(required = false)
    private Double valorKmB1AcimaDe;
    @Element(required = false)
    private Double valorKmB2AcimaDe;
    @Element(required = false)
    private Double valorMotoBandeirada;
    @Element(required = false)
    private Double valorMotoKmB1;
    @Element(required = false)
    private Double valorMotoKmB2;

    public boolean isErro() {
        return erro;
    }

    public void setErro(boolean erro) {
        this.erro = erro;
    }

    public boolean isCadastro() {
        return cadastro;
    }

    public void setCadastro(boolean cadastro) {
        this.cadastro = cadastro;
    }

    public Double getValorBandeirada() {
        return valorBandeirada;
    }

    public void setValorBandeirada(Double valorBandeirada) {
        this.valorBandeirada = valorBandeirada;
    }

    public Double getValorKmB1() {
        return valorKmB1;
    }

    public void setValorKmB1(Double valorKmB1) {
        this.valorKmB1 = valorKmB1;
    }

    public Double getValorKmB2() {
        return valorKmB2;
    }

    public void setValorKmB2(Double valorKmB2) {
        this.valorKmB2 = valorKmB2;
    }

    public Double getValorAcimaDeKm() {
        return valorAcimaDeKm;
    }

    public void setValorAcimaDeKm(Double valorAcimaDeKm) {
        this.valorAcimaDeKm = valorAcimaDeKm;
    }

    public Double getValorKmB1AcimaDe() {
        return valorKmB1AcimaDe;
    }

    public void setValorKmB1AcimaDe(Double valorKmB1AcimaDe) {
        this.valorKmB1AcimaDe = valorKmB1AcimaDe;
    }

    public Double getValorKmB2AcimaDe() {
        return valorKmB2AcimaDe;
    }

    public void setValorKmB2AcimaDe(Double valorKmB2AcimaDe) {
        this.valorKmB2AcimaDe = valorKmB2AcimaDe;
    }

    public Double getValorMotoBandeirada() {
        return valorMotoBandeirada;
    }

    public void setValorMotoBandeirada(Double valorMotoBandeirada) {
        this.valorMotoBandeirada = valorMotoBandeirada;
    }

    public Double getValorMotoKmB1() {
        return valorMotoKmB1;
    }

    public void setValorMotoKmB1(Double valorMotoKmB1) {
        this.valorMotoKmB1 = valorMotoKmB1;
    }

    public Double getValorMotoKmB2() {
        return valorMotoKmB2;
    }

    public void setValorMotoKmB2(Double valorMotoKmB2) {
        this.valorMotoKmB2 = valorMotoKmB2;
    }

    public boolean temCadastro() {
        return cadastro;
    }
}
