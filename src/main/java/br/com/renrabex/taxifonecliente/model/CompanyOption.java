package br.com.renrabex.taxifonecliente.model;

import java.io.Serializable;

/**
 * What the company screen's spinners choose from: a company or one of its levels, units or
 * departments. Its toString() is its name, which the spinners show.
 */
public class CompanyOption implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name == null ? "" : name;
    }
}
