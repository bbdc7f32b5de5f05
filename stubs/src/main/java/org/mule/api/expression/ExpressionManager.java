/* Stand-in for the ESB host API (not available here): evaluates #[...] expressions against an event. */
package org.mule.api.expression;

import org.mule.api.MuleEvent;

public interface ExpressionManager {

    boolean isExpression(String text);

    Object evaluate(String expression, MuleEvent event);
}
