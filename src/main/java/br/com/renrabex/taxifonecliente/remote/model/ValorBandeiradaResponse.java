/*
 * An XML reply of fare values: an error flag, a registration flag, a start price, per-km prices
 * for two bands, a km threshold with the per-km prices above it, and motorcycle prices. It does
 * not extend GenericResponse, so its error state is the erro flag alone. It is Serializable, so it
 * can be passed or stored as a whole.
 */
package br.com.renrabex.taxifonecliente.remote.model;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

import java.io.Serializable;

@Root(strict = false)
public class ValorBandeiradaResponse implements Serializable {

    /**
     * A primitive, so it stays false when the element is absent.
     */
    @Element(required = false)
    private boolean erro;
    @Element(required = false)
    private boolean cadastro;
    /**
     * All prices are boxed: an absent element leaves null, which must be checked before unboxing
     * into arithmetic.
     */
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

    public Double getValorBandeirada() {
        return valorBandeirada;
    }

    public Double getValorKmB1() {
        return valorKmB1;
    }

    public Double getValorKmB2() {
        return valorKmB2;
    }

    public Double getValorAcimaDeKm() {
        return valorAcimaDeKm;
    }

    public Double getValorKmB1AcimaDe() {
        return valorKmB1AcimaDe;
    }

    public Double getValorKmB2AcimaDe() {
        return valorKmB2AcimaDe;
    }

    public Double getValorMotoBandeirada() {
        return valorMotoBandeirada;
    }

    public Double getValorMotoKmB1() {
        return valorMotoKmB1;
    }

    public Double getValorMotoKmB2() {
        return valorMotoKmB2;
    }

    /**
     * Reads the cadastro flag, which stays false when the element is absent.
     */
    public boolean temCadastro() {
        return cadastro;
    }
}
