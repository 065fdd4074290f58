/*
 * Holds one card's details as plain Serializable values with no XML mapping. Identity rests on
 * alias alone: equals and hashCode ignore every other field, so two instances with the same alias
 * but different numbers count as one card in a set or map.
 */
package br.com.renrabex.taxifonecliente.remote.model;

import java.io.Serializable;

public class CreditCardValues implements Serializable {

    private String alias;
    private String holderName;
    private String holderCpf;
    private String number;
    private String expiration;
    private String brand;

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public void setHolderName(String holderName) {
        this.holderName = holderName;
    }

    public String getHolderCpf() {
        return holderCpf;
    }

    public void setHolderCpf(String holderCpf) {
        this.holderCpf = holderCpf;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getExpiration() {
        return expiration;
    }

    public void setExpiration(String expiration) {
        this.expiration = expiration;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    /**
     * Cards are the same card when their alias is the same.
     */
    @Override
    public boolean equals(Object other) {
        // Both aliases must be non-null and equal; number, brand, expiration and the holder fields
        // play no part.
        return other instanceof CreditCardValues && alias != null && alias.equals(((CreditCardValues) other).alias);
    }

    @Override
    public int hashCode() {
        // A null alias hashes to 0, and hashing only alias keeps cards that equals treats as the
        // same in the same bucket.
        return alias == null ? 0 : alias.hashCode();
    }
}
