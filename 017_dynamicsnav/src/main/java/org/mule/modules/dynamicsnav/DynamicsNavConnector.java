package org.mule.modules.dynamicsnav;

import java.util.Map;
import org.mule.common.query.DsqlQuery;
import org.mule.modules.dynamicsnav.connection.ConnectionStrategy;
import org.mule.streaming.PagingConfiguration;
import org.mule.streaming.ProviderAwarePagingDelegate;

/**
 * The ERP connector: codeunit and page operations over SOAP, OData queries.
 */
public class DynamicsNavConnector {

    private ConnectionStrategy config;

    public ConnectionStrategy getConfig() {
        return config;
    }

    public void setConfig(ConnectionStrategy config) {
        this.config = config;
    }

    public Object codeunitOperation(String serviceOperation, Map<String, Object> entity) throws Exception {
        throw new UnsupportedOperationException("codeunitOperation");
    }

    public Object pageOperation(String serviceOperation, Map<String, Object> entity) throws Exception {
        throw new UnsupportedOperationException("pageOperation");
    }

    public ProviderAwarePagingDelegate<Map<String, Object>, DynamicsNavConnector> odataQuery(String query, PagingConfiguration pagingConfiguration) {
        throw new UnsupportedOperationException("odataQuery");
    }

    public Object translateQueryDsqlToNative(DsqlQuery query) {
        throw new UnsupportedOperationException("translateQueryDsqlToNative");
    }
}
