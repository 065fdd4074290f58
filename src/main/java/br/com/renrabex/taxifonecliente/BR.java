package br.com.renrabex.taxifonecliente;

/**
 * Ids of the bindable properties and layout variables, as data binding generates them: 0 means
 * "every property" (what ObservableField.set reports), the others follow in name order.
 */
public class BR {
  public static final int _all = 0;

  public static final int companySpinnerAdapter = 1;

  public static final int vm = 2;
}
