/* Stand-in for the ESB host module API (not available here): marks a connection-management configuration class. */
package org.mule.api.annotations.components;

public @interface ConnectionManagement {

    String friendlyName();

    String configElementName() default "";
}
