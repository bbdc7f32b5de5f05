/* Stand-in for the ESB host module API (not available here): a processor parameter sent as a path parameter of the REST call. */
package org.mule.api.annotations.rest;

public @interface RestUriParam {

    String value();
}
