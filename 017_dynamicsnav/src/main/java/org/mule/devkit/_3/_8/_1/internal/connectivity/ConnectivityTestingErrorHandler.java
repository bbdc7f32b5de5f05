package org.mule.devkit._3._8._1.internal.connectivity;

import org.mule.common.DefaultTestResult;
import org.mule.common.FailureType;
import org.mule.common.Result;
import org.mule.common.TestResult;

/**
 * Turns a failed connectivity test (or a failed connection for metadata) into a failure result.
 */
public final class ConnectivityTestingErrorHandler {

    private ConnectivityTestingErrorHandler() {
    }

    public static TestResult buildFailureTestResult(Exception e) {
        String message = e.getMessage() != null ? e.getMessage() : e.getClass().getName();
        return new DefaultTestResult(Result.Status.FAILURE, message, FailureType.UNSPECIFIED, e);
    }
}
