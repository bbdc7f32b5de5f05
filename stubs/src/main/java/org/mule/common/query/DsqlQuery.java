/* Stand-in for the ESB host API (not available here): a parsed DSQL query: SELECT fields FROM type [WHERE] [ORDER BY] [LIMIT] [OFFSET]. */
package org.mule.common.query;

import java.util.List;
import org.mule.common.query.expression.Expression;

public class DsqlQuery {

    public enum Direction {
        ASC, DESC
    }

    private final List<Field> fields;
    private final List<Type> types;
    private final Expression filterExpression;
    private final List<Field> orderByFields;
    private final Direction direction;
    private final Integer limit;
    private final Integer offset;

    public DsqlQuery(List<Field> fields, List<Type> types, Expression filterExpression, List<Field> orderByFields,
            Direction direction, Integer limit, Integer offset) {
        this.fields = fields;
        this.types = types;
        this.filterExpression = filterExpression;
        this.orderByFields = orderByFields;
        this.direction = direction;
        this.limit = limit;
        this.offset = offset;
    }

    public List<Field> getFields() {
        return fields;
    }

    public List<Type> getTypes() {
        return types;
    }

    /** The WHERE condition, or null. */
    public Expression getFilterExpression() {
        return filterExpression;
    }

    /** The ORDER BY fields, empty when there is none. */
    public List<Field> getOrderByFields() {
        return orderByFields;
    }

    public Direction getDirection() {
        return direction;
    }

    /** The LIMIT, or null. */
    public Integer getLimit() {
        return limit;
    }

    /** The OFFSET, or null. */
    public Integer getOffset() {
        return offset;
    }
}
