package br.com.renrabex.taxifonecliente.model;

import java.util.List;

/** A unit of a company (cost-centre unit), with its departments (see {@link Company}). */
public class Unit extends CompanyOption {

    private List<Department> departments;

    /** The departments of this unit; never null. */
    public List<Department> getDepartments() {
        return Company.orEmpty(departments);
    }
}
