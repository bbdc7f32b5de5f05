/*
 * Turns the access_token config element into a connection manager bean registered under the
 * element's name attribute.
 */
package org.mule.modules.dynamicsnav.generated.config;

import org.mule.modules.dynamicsnav.generated.connectivity.DynamicsNavConnectorAccess_tokenConnectionManagementConnectionManager;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.beans.factory.xml.ParserContext;
import org.w3c.dom.Element;

/**
 * Parses &lt;dynamics-nav:access_token&gt; into a connection manager registered under its name.
 */
public class DynamicsNavConnectorAccessTokenConnectionStrategyConfigDefinitionParser
    extends AbstractDefinitionParser
{

    public BeanDefinition parse(Element element, ParserContext parserContext) {
        // Each listed attribute that is present becomes a property of the same name, so absent
        // ones such as companyName stay unset.
        return parseConfig(element, parserContext, DynamicsNavConnectorAccess_tokenConnectionManagementConnectionManager.class, "username", "accessToken", "soapUrl", "odataUrl", "companyName", "disableCnCheck");
    }

}
