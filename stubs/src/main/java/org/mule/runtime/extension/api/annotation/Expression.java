/* Stand-in for the extension SDK API (not available here): whether a parameter takes expressions. */
package org.mule.runtime.extension.api.annotation;

import org.mule.runtime.api.meta.ExpressionSupport;

public @interface Expression {

    ExpressionSupport value();
}
