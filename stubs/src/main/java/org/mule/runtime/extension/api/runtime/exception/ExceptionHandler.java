/* Stand-in for the extension SDK API (not available here): turns an exception of an extension into the one the host raises. */
package org.mule.runtime.extension.api.runtime.exception;

public abstract class ExceptionHandler {

    public abstract Exception enrichException(Exception exception);
}
