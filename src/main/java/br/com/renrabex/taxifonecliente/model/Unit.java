package br.com.renrabex.taxifonecliente.model;

import java.io.Serializable;
import java.util.List;

/** A unit of a company (cost-centre unit), with its departments (see {@link Company}). */
public class Unit implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    private List<Department> departments;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** The departments of this unit; never null. */
    public List<Department> getDepartments() {
        return Company.orEmpty(departments);
    }

    @Override
    public String toString() {
        return name == null ? "" : name;
    }
}
