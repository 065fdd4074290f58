/*
 * Adds nothing to AccountRequest, so it carries exactly the parameters AccountRequest defines.
 */
package br.com.renrabex.taxifonecliente.remote.model;

public class CurrentStatusRequest extends AccountRequest {
}
