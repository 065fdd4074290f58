/*
 * A ride request sending the account and ride code that RideRequest puts in its parameters.
 */
package br.com.renrabex.taxifonecliente.remote.model;

public class TaxiCancelRequest extends RideRequest {
}
