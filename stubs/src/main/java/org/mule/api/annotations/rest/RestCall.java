/* Stand-in for the ESB host module API (not available here): a processor that makes a REST call. */
package org.mule.api.annotations.rest;

public @interface RestCall {

    String uri();

    HttpMethod method();

    String contentType() default "";
}
