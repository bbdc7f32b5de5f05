/*
 * Resolves a configured value for one event, then coerces it to the expected type. Only strings,
 * booleans and integers are converted; any other mismatch throws. expectedMimeType is accepted but
 * not consulted.
 */
package org.mule.devkit.processor;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import org.mule.api.MuleContext;
import org.mule.api.MuleEvent;

/**
 * Evaluates a configured value against an event (an #[...] expression, or a literal taken as it
 * is) and converts the result to the type the operation expects.
 */
public abstract class ExpressionEvaluatorSupport {

    protected Object evaluateAndTransform(MuleContext muleContext, MuleEvent event, Type expectedType, String expectedMimeType, Object source)
        throws Exception
    {
        Object value = source;
        // Only strings that the expression manager recognises as expressions are evaluated; every
        // other value is kept as it is.
        if (source instanceof String && muleContext.getExpressionManager().isExpression((String) source)) {
            value = muleContext.getExpressionManager().evaluate((String) source, event);
        }
        // A parameterized type is reduced to its raw class, so List<String> is checked as List.
        // Any other Type is cast to Class.
        Class<?> target = (Class<?>) (expectedType instanceof ParameterizedType ? ((ParameterizedType) expectedType).getRawType() : expectedType);
        // Null and values that already fit the target type are returned without conversion.
        if (value == null || target.isInstance(value)) {
            return value;
        }
        if (target == String.class) {
            return value.toString();
        }
        if (value instanceof String && target == Boolean.class) {
            return Boolean.valueOf((String) value);
        }
        if (value instanceof String && target == Integer.class) {
            // Surrounding spaces are trimmed, so " 42 " gives 42. Text that is not a number throws
            // NumberFormatException.
            return Integer.valueOf(((String) value).trim());
        }
        // Any other pairing throws, for example a Long for an Integer parameter.
        throw new IllegalArgumentException("Cannot turn a " + value.getClass().getName() + " into " + expectedType.getTypeName());
    }
}
