/*
 * Turns the odata-query element into a message processor bean bound to the config named by
 * config-ref.
 */
package org.mule.modules.dynamicsnav.generated.config;

import org.mule.modules.dynamicsnav.generated.processors.OdataQueryMessageProcessor;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.beans.factory.xml.ParserContext;
import org.w3c.dom.Element;

/**
 * Parses &lt;dynamics-nav:odata-query&gt; into its message processor.
 */
public class OdataQueryDefinitionParser
    extends AbstractDefinitionParser
{

    public BeanDefinition parse(Element element, ParserContext parserContext) {
        // odataQuery is passed to the constructor; query and fetchSize are copied only when they
        // are present.
        return parseProcessor(element, OdataQueryMessageProcessor.class, "odataQuery", "query", "fetchSize");
    }

}
