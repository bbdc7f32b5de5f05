/* Stand-in for the extension SDK API (not available here): a failure of the host. */
package org.mule.runtime.api.exception;

public class MuleException extends Exception {
}
