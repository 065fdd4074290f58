package br.com.renrabex.taxifonecliente.model;

/** A department of a {@link Unit} (cost-centre department). */
public class Department extends CompanyOption {
}
