/*
 * Authentication-specific subtype of DynamicsNavException, offering only the default constructor.
 */
package org.mule.modules.dynamicsnav.exception;

public class DynamicsNavAuthenticationException extends DynamicsNavException {
}
