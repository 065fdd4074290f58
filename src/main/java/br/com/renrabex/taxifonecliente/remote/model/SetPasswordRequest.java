/*
 * A request that sends only the account parameters inherited from AccountRequest.
 */
package br.com.renrabex.taxifonecliente.remote.model;

public class SetPasswordRequest extends AccountRequest {
}
