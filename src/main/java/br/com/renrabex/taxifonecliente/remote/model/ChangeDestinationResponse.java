/*
 * Carries only GenericResponse's status and error, and ignores any other XML element.
 */
package br.com.renrabex.taxifonecliente.remote.model;

import org.simpleframework.xml.Root;

@Root(strict = false)
public class ChangeDestinationResponse extends GenericResponse {
}
