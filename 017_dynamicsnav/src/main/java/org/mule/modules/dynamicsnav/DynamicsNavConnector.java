/*
 * Exposes the ERP through two paths. The SOAP path splits a "Service||Operation" key, gets the
 * service's client from config, shapes the entity map into the operation's input bean, invokes the
 * operation, and returns its first output field as plain values. The OData path has two steps.
 * First, translateQueryDsqlToNative turns a DSQL query into "EntitySet?options" text. Then
 * odataQuery wraps that text in a lazy pager that reads it in $top/$skip windows. config must be
 * set before any operation runs, because both paths take clients and URLs from it.
 */
package org.mule.modules.dynamicsnav;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.ToNumberPolicy;
import org.apache.http.client.methods.HttpGet;
import org.mule.common.query.DsqlQuery;
import org.mule.common.query.Field;
import org.mule.common.query.expression.Expression;
import org.mule.modules.dynamicsnav.connection.ConnectionStrategy;
import org.mule.modules.dynamicsnav.soap.DynamicsNavSoapClient;
import org.mule.modules.dynamicsnav.soap.XmlTypeField;
import org.mule.modules.dynamicsnav.utils.BeanUtils;
import org.mule.modules.dynamicsnav.utils.DynamicsNavUtils;
import org.mule.streaming.PagingConfiguration;
import org.mule.streaming.ProviderAwarePagingDelegate;

/**
 * The ERP connector: operations of Codeunit and Page SOAP services, and paged OData queries.
 */
public class DynamicsNavConnector {

    /**
     * Maps DSQL comparison operators to OData ones; an operator missing from the map looks up as
     * null.
     */
    private static final Map<String, String> ODATA_OPERATORS = Map.of("=", "eq", "<>", "ne", "<", "lt", ">", "gt", "<=", "le", ">=", "ge");

    /**
     * Supplies the SOAP clients, the OData company URL and the HTTP client.
     */
    private ConnectionStrategy config;

    public ConnectionStrategy getConfig() {
        return config;
    }

    public void setConfig(ConnectionStrategy config) {
        this.config = config;
    }

    /**
     * Runs an operation ("Service||Operation") of a Codeunit service with the entity's values as its
     * inputs; returns its result (objects as maps).
     */
    public Object codeunitOperation(String serviceOperation, Map<String, Object> entity) throws Exception {
        return soapOperation("Codeunit", serviceOperation, entity);
    }

    /**
     * Runs an operation ("Service||Operation") of a Page service: the entity holds the record's
     * fields (or the operation's inputs); returns its result (records as maps).
     */
    public Object pageOperation(String serviceOperation, Map<String, Object> entity) throws Exception {
        return soapOperation("Page", serviceOperation, entity);
    }

    private Object soapOperation(String kind, String serviceOperation, Map<String, Object> entity) throws Exception {
        String operation = DynamicsNavUtils.extractOperationFromMetaDataKeyId(serviceOperation);
        DynamicsNavSoapClient client = config.getSoapClient(kind, DynamicsNavUtils.extractServiceFromMetaDataKeyId(serviceOperation));
        Class inputType = client.getOperationInputType(operation);
        List<XmlTypeField> inputs = BeanUtils.getXmlTypeFields(inputType);
        // A null entity is sent as an empty map, so the operation gets an input bean with no
        // values set.
        Map<String, Object> values = entity == null ? Map.of() : entity;
        // As in DataSense: a request wrapping one record takes the entity as that record.
        if (inputs.size() == 1 && BeanUtils.isPojo(inputs.get(0).getType())) {
            // For example, if the only input field is a record named "Customer", the entity
            // {"Name": "A"} becomes {"Customer": {"Name": "A"}}.
            values = Map.of(inputs.get(0).getName(), values);
        }
        Object response = client.invoke(operation, BeanUtils.toBean(values, inputType));
        List<XmlTypeField> outputs = BeanUtils.getXmlTypeFields(response.getClass());
        // Only the first output field is returned, converted to plain values; a response type with
        // no fields gives null.
        return outputs.isEmpty() ? null : BeanUtils.toPlain(outputs.get(0).get(response));
    }

    /**
     * A paged OData query: the entity set, then query options ("Customer?$filter=City eq 'Oslo'");
     * pages of the configured fetch size within the query's own $skip and $top. Nothing is sent
     * before the first page is asked for.
     */
    public ProviderAwarePagingDelegate<Map<String, Object>, DynamicsNavConnector> odataQuery(String query, PagingConfiguration pagingConfiguration) {
        // Only the fetch size is taken from the paging configuration.
        return new ODataPages(query, pagingConfiguration.getFetchSize());
    }

    /**
     * The OData query text for a DSQL query: $select, $filter, $orderby, $top and $skip.
     */
    public Object translateQueryDsqlToNative(DsqlQuery query) {
        List<String> options = new ArrayList<String>();
        List<String> fields = names(query.getFields(), "");
        // A "*" among the fields means all columns, so no $select is added.
        if (!fields.contains("*")) {
            options.add("$select=" + String.join(",", fields));
        }
        if (query.getFilterExpression() != null) {
            options.add("$filter=" + filter(query.getFilterExpression()));
        }
        if (!query.getOrderByFields().isEmpty()) {
            // Every order field takes the same direction, for example "Name asc,City asc".
            options.add("$orderby=" + String.join(",", names(query.getOrderByFields(), " " + query.getDirection().name().toLowerCase())));
        }
        if (query.getLimit() != null) {
            options.add("$top=" + query.getLimit());
        }
        if (query.getOffset() != null) {
            options.add("$skip=" + query.getOffset());
        }
        // Only the first type becomes the entity set. For example, SELECT No,Name FROM Customer
        // WHERE City = 'Oslo' LIMIT 10 gives "Customer?$select=No,Name&$filter=City eq
        // 'Oslo'&$top=10".
        return query.getTypes().get(0).getName() + (options.isEmpty() ? "" : "?" + String.join("&", options));
    }

    private static List<String> names(List<Field> fields, String suffix) {
        List<String> names = new ArrayList<String>();
        for (Field field : fields) {
            names.add(field.getName() + suffix);
        }
        return names;
    }

    private static String filter(Expression expression) {
        if (expression instanceof Expression.Logical) {
            Expression.Logical logical = (Expression.Logical) expression;
            // The logical operator is inserted as the expression gives it. Each side that is
            // itself logical is wrapped in parentheses by operand.
            return operand(logical.getLeft()) + " " + logical.getOperator() + " " + operand(logical.getRight());
        }
        Expression.Comparison comparison = (Expression.Comparison) expression;
        Object value = comparison.getValue();
        // Strings are quoted with inner quotes doubled, so O'Brien becomes 'O''Brien'. A
        // BigDecimal is written in plain notation, so 1E+3 becomes 1000. Anything else goes
        // through String.valueOf.
        String literal = value instanceof String ? "'" + ((String) value).replace("'", "''") + "'"
            : value instanceof java.math.BigDecimal ? ((java.math.BigDecimal) value).toPlainString() : String.valueOf(value);
        return comparison.getField().getName() + " " + ODATA_OPERATORS.get(comparison.getOperator()) + " " + literal;
    }

    private static String operand(Expression expression) {
        // The parentheses keep nested grouping intact, as in "(A and B) or C".
        return expression instanceof Expression.Logical ? "(" + filter(expression) + ")" : filter(expression);
    }

    /**
     * The pages of one OData query, each read with the connection of the connector it is handed.
     */
    private static final class ODataPages implements ProviderAwarePagingDelegate<Map<String, Object>, DynamicsNavConnector> {

        /**
         * Numbers in rows are read as BigDecimal, so an integer field keeps its exact value rather
         * than turning into a double.
         */
        private static final Gson GSON = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.BIG_DECIMAL).create();

        private final String entitySet;
        /** The query's own options, by name. */
        private final Map<String, String> options = new LinkedHashMap<String, String>();
        /**
         * The page size asked for in each request, unless the query's own $top leaves fewer rows.
         */
        private final int fetchSize;
        /**
         * Rows returned so far across pages. It moves each window forward, so pages must be read
         * in order on one instance.
         */
        private int read;

        ODataPages(String query, int fetchSize) {
            // The query splits at the first "?" and its options split at "&". An option without
            // "=" is stored with an empty value. Names and values are kept as written and encoded
            // only when a request is sent.
            int start = query.indexOf('?');
            this.entitySet = (start < 0 ? query : query.substring(0, start)).trim();
            for (String option : start < 0 ? new String[0] : query.substring(start + 1).split("&")) {
                int equals = option.indexOf('=');
                options.put(equals < 0 ? option : option.substring(0, equals), equals < 0 ? "" : option.substring(equals + 1));
            }
            this.fetchSize = fetchSize;
        }

        @Override
        @SuppressWarnings("unchecked")
        public List<Map<String, Object>> getPage(DynamicsNavConnector connector) throws Exception {
            // Works on a copy so the stored options stay the query's own $skip and $top.
            Map<String, String> options = new LinkedHashMap<String, String>(this.options);
            int skip = Integer.parseInt(options.getOrDefault("$skip", "0"));
            // For example, with $skip=20, $top=50 and a fetch size of 20, the requests are top 20
            // skip 20, top 20 skip 40, then top 10 skip 60; after that the size is 0. Without
            // $top, every page asks for a full fetch size.
            int size = options.containsKey("$top") ? Math.min(fetchSize, Integer.parseInt(options.get("$top")) - read) : fetchSize;
            List<Map<String, Object>> page = new ArrayList<Map<String, Object>>();
            // Once the window is used up, an empty page is returned without any request.
            if (size <= 0) {
                return page;
            }
            options.put("$top", String.valueOf(size));
            options.put("$skip", String.valueOf(skip + read));
            for (JsonElement row : get(connector, options).getAsJsonArray("value")) {
                page.add(GSON.fromJson(row, Map.class));
            }
            // read advances by the rows actually returned, so a short page shifts the next $skip
            // by exactly that many.
            read += page.size();
            return page;
        }

        @Override
        public int getTotalResults(DynamicsNavConnector connector) throws Exception {
            Map<String, String> options = new LinkedHashMap<String, String>(this.options);
            int skip = Integer.parseInt(options.getOrDefault("$skip", "0"));
            String top = options.remove("$top");
            // $top=0 with $count=true asks only for the count of rows matching the filter.
            options.put("$top", "0");
            options.put("$count", "true");
            // The query's own $skip is subtracted, with a floor of 0, and then the result is
            // capped by its $top. For example, a count of 75 with skip 20 and top 50 gives min(55,
            // 50) = 50.
            int count = Math.max(0, get(connector, options).get("@odata.count").getAsInt() - skip);
            return top == null ? count : Math.min(count, Integer.parseInt(top));
        }

        @Override
        public void close() {
        }

        private JsonObject get(DynamicsNavConnector connector, Map<String, String> options) throws Exception {
            // Every option name and value is URL-encoded and appended after the company URL and
            // the encoded entity set.
            StringBuilder url = new StringBuilder(connector.getConfig().getODataCompanyUrl()).append('/').append(DynamicsNavUtils.encode(entitySet));
            char separator = '?';
            for (Map.Entry<String, String> option : options.entrySet()) {
                url.append(separator).append(DynamicsNavUtils.encode(option.getKey())).append('=').append(DynamicsNavUtils.encode(option.getValue()));
                separator = '&';
            }
            // Sends a GET with the configured HTTP client and parses the response body as a JSON
            // object.
            return JsonParser.parseString(DynamicsNavUtils.execute(connector.getConfig().getHttpClient(), new HttpGet(url.toString()))).getAsJsonObject();
        }
    }
}
