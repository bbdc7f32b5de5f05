/* Stand-in for the ESB host module API (not available here): marks a class as a connector module. */
package org.mule.api.annotations;

public @interface Connector {

    String name();

    String friendlyName() default "";

    String minMuleVersion() default "";
}
