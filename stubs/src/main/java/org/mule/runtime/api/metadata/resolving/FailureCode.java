/* Stand-in for the extension SDK API (not available here): why metadata could not be resolved. */
package org.mule.runtime.api.metadata.resolving;

public enum FailureCode {
    UNKNOWN
}
