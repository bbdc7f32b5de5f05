/* Stand-in for the ESB host module API (not available here): where a parameter is shown. */
package org.mule.api.annotations.display;

public @interface Placement {

    String group() default "";

    String tab() default "";

    int order() default 1;
}
