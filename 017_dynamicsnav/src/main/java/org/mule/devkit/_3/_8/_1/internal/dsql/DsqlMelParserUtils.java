/*
 * Substitutes the evaluated values of the expressions inside a query string that starts with
 * "dsql:".
 */
package org.mule.devkit._3._8._1.internal.dsql;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.mule.api.MuleContext;
import org.mule.api.MuleEvent;

/**
 * Evaluates the #[...] expressions inside a "dsql:" query and keeps the prefix; any other value
 * passes through unchanged.
 */
public class DsqlMelParserUtils {

    /**
     * An expression runs from "#[" through the first "]" after it.
     */
    private static final Pattern EXPRESSION = Pattern.compile("#\\[[^\\]]*\\]");

    public Object parseDsql(MuleContext muleContext, MuleEvent event, Object query) {
        if (!(query instanceof String) || !((String) query).startsWith("dsql:")) {
            return query;
        }
        Matcher matcher = EXPRESSION.matcher((String) query);
        StringBuffer parsed = new StringBuffer();
        while (matcher.find()) {
            Object value = muleContext.getExpressionManager().evaluate(matcher.group(), event);
            // quoteReplacement makes "$" and "\" in the value literal. A null result is inserted
            // as "null". For example, "dsql:... City = '#[x]'" with x set to Oslo becomes
            // "dsql:... City = 'Oslo'".
            matcher.appendReplacement(parsed, Matcher.quoteReplacement(String.valueOf(value)));
        }
        matcher.appendTail(parsed);
        return parsed.toString();
    }
}
