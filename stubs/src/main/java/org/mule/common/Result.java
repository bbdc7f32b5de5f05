/* Stand-in for the ESB host API (not available here): the outcome of a host-facing call (connectivity test, metadata). */
package org.mule.common;

public interface Result<T> {

    enum Status {
        SUCCESS, FAILURE
    }

    Status getStatus();

    T get();

    String getMessage();

    FailureType getFailureType();

    Throwable getException();
}
