/*
 * Checks ValidatorService messages. The proxy check accepts a config with no host and reports
 * every problem at once when the host is blank. The Apex class check lists every configured name
 * as missing when the server rejects the look-up.
 */
package org.mule.modules.salesforce.validator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.sforce.soap.partner.Connector;
import com.sforce.soap.partner.PartnerConnection;
import com.sforce.ws.ConnectorConfig;

import java.util.List;

import org.example.connectors.stubs.CrmStandInServer;
import org.junit.jupiter.api.Test;
import org.mule.modules.salesforce.dto.ProxyDTO;
import org.mule.modules.salesforce.exception.SalesforceException;
import org.mule.modules.salesforce.validator.dto.ApexClassesValidator;
import org.mule.modules.salesforce.validator.dto.ProxyValidator;

class ValidatorServiceTest {

    @Test
    void proxyValidatorListsEveryProblem() throws Exception {
        // The proxy check needs no connection, so the factory gets null.
        ValidatorService service = new ValidatorService(new ValidatorFactory(null));
        // With no host set, the negative port and empty user name are not checked.
        service.validate(ProxyValidator.class, new ProxyDTO(null, -1, ""));
        // A set host with port 0 and a null user name passes; only an empty user name is refused.
        service.validate(ProxyValidator.class, new ProxyDTO("proxy.local", 0, null));
        SalesforceException e = assertThrows(SalesforceException.class,
                () -> service.validate(ProxyValidator.class, new ProxyDTO("", -1, "")));
        assertEquals("Invalid proxy properties. host: This property cannot be empty, port: This property cannot be a negative number "
                + "when host is set., username: This property cannot be empty when host is set.", e.getMessage());
    }

    /** A failed look-up reports every class as missing. */
    @Test
    void apexClassesAreReportedMissingWhenTheLookUpFails() throws Exception {
        CrmStandInServer crm = new CrmStandInServer(0);
        crm.start();
        try {
            ConnectorConfig connectorConfig = new ConnectorConfig();
            // Manual login skips the login call, so the connection carries only the given session
            // id, which the server rejects on every query.
            connectorConfig.setManualLogin(true);
            connectorConfig.setServiceEndpoint(crm.getSoapUrl("47.0"));
            connectorConfig.setSessionId("expired");
            PartnerConnection connection = Connector.newConnection(connectorConfig);
            SalesforceException e = assertThrows(SalesforceException.class, () -> new ValidatorService(new ValidatorFactory(connection))
                    .validate(ApexClassesValidator.class, List.of("AcctRest", "OrderRest")));
            assertEquals("Invalid ApexClassNames list. apexClassNames: The following classes does not exist: [AcctRest, OrderRest]",
                    e.getMessage());
        } finally {
            crm.stop();
        }
    }
}
