/* Stand-in for the extension SDK API (not available here): a failure to resolve metadata. */
package org.mule.runtime.api.metadata;

import org.mule.runtime.api.metadata.resolving.FailureCode;

public class MetadataResolvingException extends Exception {

    private final FailureCode failureCode;

    public MetadataResolvingException(String message, FailureCode failureCode, Throwable cause) {
        super(message, cause);
        this.failureCode = failureCode;
    }
}
