/* Stand-in for the ESB host API (not available here): a plain result. */
package org.mule.common;

public class DefaultResult<T> implements Result<T> {

    private final T value;
    private final Status status;
    private final String message;
    private final FailureType failureType;
    private final Throwable exception;

    public DefaultResult(T value) {
        this(value, Status.SUCCESS);
    }

    public DefaultResult(T value, Status status) {
        this(value, status, null);
    }

    public DefaultResult(T value, Status status, String message) {
        this(value, status, message, null, null);
    }

    public DefaultResult(T value, Status status, String message, FailureType failureType, Throwable exception) {
        this.value = value;
        this.status = status;
        this.message = message;
        this.failureType = failureType;
        this.exception = exception;
    }

    @Override
    public Status getStatus() {
        return status;
    }

    @Override
    public T get() {
        return value;
    }

    @Override
    public String getMessage() {
        return message;
    }

    @Override
    public FailureType getFailureType() {
        return failureType;
    }

    @Override
    public Throwable getException() {
        return exception;
    }
}
