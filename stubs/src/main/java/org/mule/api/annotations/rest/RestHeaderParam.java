/* Stand-in for the ESB host module API (not available here): a processor parameter sent as a header parameter of the REST call. */
package org.mule.api.annotations.rest;

public @interface RestHeaderParam {

    String value();
}
