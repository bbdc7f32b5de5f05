/*
 * Calls the connector's operations directly against a running ERP service. It connects one adapter
 * with NTLM and one with an access key. It then runs a Codeunit call, creates a customer and reads
 * it back, translates a DSQL query into the native query and pages through its results. Finally it
 * disconnects both adapters and runs a connection test with a different key. Up to three arguments
 * give the SOAP address, the OData address and the company, with local defaults.
 */
package org.mule.modules.dynamicsnav.example;

import java.util.List;
import java.util.Map;
import org.mule.api.ConnectionException;
import org.mule.common.query.dsql.parser.MuleDsqlParser;
import org.mule.modules.dynamicsnav.DynamicsNavConnector;
import org.mule.modules.dynamicsnav.generated.connectivity.AccessTokenConnectionStrategyDynamicsNavConnectorAdapter;
import org.mule.modules.dynamicsnav.generated.connectivity.ConnectionManagementAccess_tokenDynamicsNavConnectorConnectionKey;
import org.mule.modules.dynamicsnav.generated.connectivity.ConnectionManagementNtlmDynamicsNavConnectorConnectionKey;
import org.mule.modules.dynamicsnav.generated.connectivity.NtlmConnectionStrategyDynamicsNavConnectorAdapter;
import org.mule.streaming.PagingConfiguration;
import org.mule.streaming.ProviderAwarePagingDelegate;

/**
 * Calls the connector's operations directly (behind the licence check, which refuses the host's
 * path) against the ERP stand-in server: arguments are the SOAP and OData addresses (by default
 * those of the stand-in on 127.0.0.1:7047) and the company.
 */
public final class DynamicsNavOperationsExample {

    private DynamicsNavOperationsExample() {
    }

    public static void main(String[] args) throws Exception {
        // Arguments are positional, so setting a later one needs the earlier ones.
        String soapUrl = args.length > 0 ? args[0] : "http://127.0.0.1:7047/nav/ws";
        String odataUrl = args.length > 1 ? args[1] : "http://127.0.0.1:7047/nav/odata";
        String company = args.length > 2 ? args[2] : "CRONUS";

        NtlmConnectionStrategyDynamicsNavConnectorAdapter ntlm = new NtlmConnectionStrategyDynamicsNavConnectorAdapter();
        // The last argument, false, keeps the check of the certificate's host name.
        ntlm.connect(new ConnectionManagementNtlmDynamicsNavConnectorConnectionKey("NAVDOMAIN", "navuser", "navpassword", soapUrl, odataUrl, company, false));
        DynamicsNavConnector byNtlm = new DynamicsNavConnector();
        byNtlm.setConfig(ntlm);
        // The operation key joins service and operation with ||, one key per pair as in DataSense.
        System.out.println("Calculator||Add {a=2, b=3}: " + byNtlm.codeunitOperation("Calculator||Add", Map.of("a", 2, "b", 3)));

        AccessTokenConnectionStrategyDynamicsNavConnectorAdapter token = new AccessTokenConnectionStrategyDynamicsNavConnectorAdapter();
        token.connect(new ConnectionManagementAccess_tokenDynamicsNavConnectorConnectionKey("navuser", "navkey", soapUrl, odataUrl, company, false));
        DynamicsNavConnector byToken = new DynamicsNavConnector();
        byToken.setConfig(token);
        // Millis ending in 1234567 give X234567; at most six digits, so the customer number
        // changes between runs.
        String no = "X" + System.currentTimeMillis() % 1000000;
        System.out.println("Customer||Create: " + byToken.pageOperation("Customer||Create", Map.of("No", no, "Name", "Example Ltd", "City", "Bergen")));
        // Reading with the same number reads back the customer that was just created.
        System.out.println("Customer||Read: " + byToken.pageOperation("Customer||Read", Map.of("No", no)));

        String dsql = "SELECT No,Name FROM Customer WHERE City = 'Oslo' ORDER BY Name LIMIT 2";
        // The native query is passed to odataQuery as text.
        String query = byNtlm.translateQueryDsqlToNative(new MuleDsqlParser().parse(dsql)).toString();
        // A fetch size of 1 is used for the paging.
        ProviderAwarePagingDelegate<Map<String, Object>, DynamicsNavConnector> pages = byNtlm.odataQuery(query, new PagingConfiguration(1));
        System.out.println("dsql:" + dsql + " -> " + query + " (" + pages.getTotalResults(byNtlm) + " rows)");
        // The loop stops at the first empty page.
        for (List<Map<String, Object>> page = pages.getPage(byNtlm); !page.isEmpty(); page = pages.getPage(byNtlm)) {
            System.out.println("  page: " + page);
        }
        // Both connections are closed before the test, which uses a fresh adapter.
        ntlm.disconnect();
        token.disconnect();

        try {
            new AccessTokenConnectionStrategyDynamicsNavConnectorAdapter()
                .test(new ConnectionManagementAccess_tokenDynamicsNavConnectorConnectionKey("navuser", "wrong", soapUrl, odataUrl, company, false));
        } catch (ConnectionException e) {
            // The code shows which kind of connection failure was reported.
            System.out.println("Bad credentials: " + e.getCode() + ": " + e.getMessage());
        }
    }
}
