/*
 * Names the authentication schemes that the generated connect method can set up.
 */
package org.mule.devkit.generation.wsdl;

public enum AuthenticationType {

    NONE,BASIC,USERNAME_TOKEN;
}
