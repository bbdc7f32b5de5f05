/* Stand-in for the ESB host module API (not available here): marks the method that connects. */
package org.mule.api.annotations;

public @interface Connect {

    ConnectStrategy strategy() default ConnectStrategy.SINGLE_INSTANCE;
}
