/* Stand-in for the ESB host module API (not available here): marks a class as a module. */
package org.mule.api.annotations;

public @interface Module {

    String name();

    String friendlyName() default "";
}
