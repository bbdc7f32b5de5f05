/* Stand-in for the ESB host API (not available here): a DSQL WHERE condition: comparisons of a field with a value, joined by and/or. */
package org.mule.common.query.expression;

import org.mule.common.query.Field;

public abstract class Expression {

    /** Two conditions joined by "and" or "or". */
    public static final class Logical extends Expression {

        private final String operator;
        private final Expression left;
        private final Expression right;

        public Logical(String operator, Expression left, Expression right) {
            this.operator = operator;
            this.left = left;
            this.right = right;
        }

        public String getOperator() {
            return operator;
        }

        public Expression getLeft() {
            return left;
        }

        public Expression getRight() {
            return right;
        }
    }

    /** A field compared with a value (a String, BigDecimal, Boolean or null) by =, <>, <, >, <= or >=. */
    public static final class Comparison extends Expression {

        private final String operator;
        private final Field field;
        private final Object value;

        public Comparison(String operator, Field field, Object value) {
            this.operator = operator;
            this.field = field;
            this.value = value;
        }

        public String getOperator() {
            return operator;
        }

        public Field getField() {
            return field;
        }

        public Object getValue() {
            return value;
        }
    }
}
