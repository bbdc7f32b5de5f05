/* Stand-in for the ESB host module API (not available here): marks a method as a message source; a polling one is called again and again by the host. */
package org.mule.api.annotations;

public @interface Source {

    boolean polling() default false;
}
