/* Stand-in for the ESB host API (not available here): the kinds of connection failure. */
package org.mule.api;

public enum ConnectionExceptionCode {
    UNKNOWN, UNKNOWN_HOST, INCORRECT_CREDENTIALS, CREDENTIALS_EXPIRED
}
