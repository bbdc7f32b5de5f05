/* Stand-in for the extension SDK API (not available here): where a parameter is shown. */
package org.mule.runtime.extension.api.annotation.param.display;

public @interface Placement {

    String tab() default "";

    int order() default 1;
}
