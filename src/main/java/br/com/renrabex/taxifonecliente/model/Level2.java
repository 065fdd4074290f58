package br.com.renrabex.taxifonecliente.model;

import java.io.Serializable;

/** A second-level division of a company, under a {@link Level1}. */
public class Level2 implements Serializable {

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
