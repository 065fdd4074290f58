package br.com.renrabex.taxifonecliente.model;

import java.io.Serializable;

/** A department of a {@link Unit} (cost-centre department). */
public class Department implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name == null ? "" : name;
    }
}
