package br.com.renrabex.taxifonecliente.local;

public class Constants {

    /**
     * Set when the company screen is left with no company chosen; CallTaxiFragment clears the
     * request type on resume and resets it.
     */
    public static boolean resetCompany;
}
