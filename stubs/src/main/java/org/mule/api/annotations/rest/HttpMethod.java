/* Stand-in for the ESB host module API (not available here): the HTTP method of a REST call. */
package org.mule.api.annotations.rest;

public enum HttpMethod {
    GET, POST, PUT, DELETE, PATCH, HEAD, OPTIONS
}
