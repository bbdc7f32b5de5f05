/* Stand-in for the ESB host API (not available here): the outcome of a connectivity test. */
package org.mule.common;

public interface TestResult {

    Result.Status getStatus();

    String getMessage();
}
