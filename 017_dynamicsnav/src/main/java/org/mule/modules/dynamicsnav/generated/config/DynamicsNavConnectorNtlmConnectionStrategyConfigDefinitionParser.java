/*
 * Turns the NTLM config element into a connection manager bean registered under the element's name
 * attribute.
 */
package org.mule.modules.dynamicsnav.generated.config;

import org.mule.modules.dynamicsnav.generated.connectivity.DynamicsNavConnectorNtlmConnectionManagementConnectionManager;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.beans.factory.xml.ParserContext;
import org.w3c.dom.Element;

/**
 * Parses &lt;dynamics-nav:NTLM&gt; into a connection manager registered under its name.
 */
public class DynamicsNavConnectorNtlmConnectionStrategyConfigDefinitionParser
    extends AbstractDefinitionParser
{

    public BeanDefinition parse(Element element, ParserContext parserContext) {
        // Same as the access-key parser, plus domain and password; absent attributes such as
        // domain stay unset.
        return parseConfig(element, parserContext, DynamicsNavConnectorNtlmConnectionManagementConnectionManager.class, "domain", "username", "password", "soapUrl", "odataUrl", "companyName", "disableCnCheck");
    }

}
