/* Stand-in for the extension SDK API (not available here): whether a parameter takes expressions. */
package org.mule.runtime.api.meta;

public enum ExpressionSupport {
    SUPPORTED, NOT_SUPPORTED
}
