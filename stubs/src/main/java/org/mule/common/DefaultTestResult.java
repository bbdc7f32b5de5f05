/* Stand-in for the ESB host API (not available here): a plain connectivity test result. */
package org.mule.common;

public class DefaultTestResult extends DefaultResult<Object> implements TestResult {

    public DefaultTestResult(Status status) {
        super(null, status);
    }

    public DefaultTestResult(Status status, String message, FailureType failureType, Throwable exception) {
        super(null, status, message, failureType, exception);
    }
}
