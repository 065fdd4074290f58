package br.com.renrabex.taxifonecliente.model;

/** A second-level division of a company, under a {@link Level1}. */
public class Level2 extends CompanyOption {
}
