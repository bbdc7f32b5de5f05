/* Stand-in for the ESB host API (not available here): parses DSQL: SELECT f1, f2 | * FROM T [WHERE cond] [ORDER BY f1, f2 [ASC|DESC]] [LIMIT n] [OFFSET m]. */
package org.mule.common.query.dsql.parser;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.mule.common.query.DsqlQuery;
import org.mule.common.query.Field;
import org.mule.common.query.Type;
import org.mule.common.query.expression.Expression;

public class MuleDsqlParser {

    private static final Pattern TOKEN = Pattern.compile("\\s*('(?:[^']|'')*'|<=|>=|<>|!=|[(),*=<>]|[^\\s(),*=<>!']+)");
    private static final List<String> OPERATORS = List.of("=", "<>", "!=", "<", ">", "<=", ">=");

    private List<String> tokens;
    private int position;

    public DsqlQuery parse(String query) {
        tokens = new ArrayList<String>();
        position = 0;
        Matcher matcher = TOKEN.matcher(query);
        int end = 0;
        while (matcher.find() && matcher.start() == end) {
            tokens.add(matcher.group(1));
            end = matcher.end();
        }
        if (!query.substring(end).trim().isEmpty()) {
            throw new IllegalArgumentException("Unexpected text in DSQL query at: " + query.substring(end).trim());
        }
        expect("SELECT");
        List<Field> fields = new ArrayList<Field>();
        if (accept("*")) {
            fields.add(new Field("*"));
        } else {
            fields = names();
        }
        expect("FROM");
        List<Type> types = Collections.singletonList(new Type(name()));
        Expression filter = accept("WHERE") ? or() : null;
        List<Field> orderBy = Collections.emptyList();
        DsqlQuery.Direction direction = DsqlQuery.Direction.ASC;
        if (accept("ORDER")) {
            expect("BY");
            orderBy = names();
            if (accept("DESC")) {
                direction = DsqlQuery.Direction.DESC;
            } else {
                accept("ASC");
            }
        }
        Integer limit = accept("LIMIT") ? number() : null;
        Integer offset = accept("OFFSET") ? number() : null;
        if (position < tokens.size()) {
            throw new IllegalArgumentException("Unexpected '" + tokens.get(position) + "' in DSQL query");
        }
        return new DsqlQuery(fields, types, filter, orderBy, direction, limit, offset);
    }

    private Expression or() {
        Expression left = and();
        while (accept("OR")) {
            left = new Expression.Logical("or", left, and());
        }
        return left;
    }

    private Expression and() {
        Expression left = comparison();
        while (accept("AND")) {
            left = new Expression.Logical("and", left, comparison());
        }
        return left;
    }

    private Expression comparison() {
        if (accept("(")) {
            Expression inner = or();
            expect(")");
            return inner;
        }
        Field field = new Field(name());
        String operator = next();
        if (!OPERATORS.contains(operator)) {
            throw new IllegalArgumentException("Expected a comparison operator after " + field.getName() + " but found '" + operator + "'");
        }
        return new Expression.Comparison("!=".equals(operator) ? "<>" : operator, field, value());
    }

    private Object value() {
        String token = next();
        if (token.startsWith("'")) {
            return token.substring(1, token.length() - 1).replace("''", "'");
        }
        if ("null".equalsIgnoreCase(token)) {
            return null;
        }
        if ("true".equalsIgnoreCase(token) || "false".equalsIgnoreCase(token)) {
            return Boolean.valueOf(token);
        }
        try {
            return new BigDecimal(token);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Expected a value in DSQL query but found '" + token + "'");
        }
    }

    private List<Field> names() {
        List<Field> names = new ArrayList<Field>();
        do {
            names.add(new Field(name()));
        } while (accept(","));
        return names;
    }

    private String name() {
        String token = next();
        if (!Character.isLetter(token.charAt(0)) && token.charAt(0) != '_') {
            throw new IllegalArgumentException("Expected a name in DSQL query but found '" + token + "'");
        }
        return token;
    }

    private int number() {
        String token = next();
        try {
            return Integer.parseInt(token);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Expected a number in DSQL query but found '" + token + "'");
        }
    }

    private boolean accept(String token) {
        if (position < tokens.size() && tokens.get(position).equalsIgnoreCase(token)) {
            position++;
            return true;
        }
        return false;
    }

    private void expect(String token) {
        if (!accept(token)) {
            throw new IllegalArgumentException("Expected " + token + " in DSQL query" + (position < tokens.size() ? " but found '" + tokens.get(position) + "'" : ""));
        }
    }

    private String next() {
        if (position >= tokens.size()) {
            throw new IllegalArgumentException("DSQL query ends too early");
        }
        return tokens.get(position++);
    }
}
