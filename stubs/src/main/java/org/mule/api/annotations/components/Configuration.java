/* Stand-in for the ESB host module API (not available here): marks a configuration class without connection management. */
package org.mule.api.annotations.components;

public @interface Configuration {

    String configElementName() default "";
}
