/* Stand-in for the ESB host API (not available here): what can test its connectivity. */
package org.mule.common;

public interface Testable {

    TestResult test();
}
