/* Stand-in for the extension SDK API (not available here): marks an optional parameter, with its default value. */
package org.mule.runtime.extension.api.annotation.param;

public @interface Optional {

    String defaultValue() default "";
}
