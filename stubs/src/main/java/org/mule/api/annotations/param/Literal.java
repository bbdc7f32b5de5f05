/* Stand-in for the ESB host module API (not available here): marks a parameter that takes a literal value, never an expression. */
package org.mule.api.annotations.param;

public @interface Literal {
}
