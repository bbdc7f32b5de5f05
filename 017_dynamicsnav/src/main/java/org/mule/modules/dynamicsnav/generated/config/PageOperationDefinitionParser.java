/*
 * Turns a page-operation element of the configuration into the bean definition of
 * PageOperationMessageProcessor, handing the base parser's parseProcessor the operation name
 * pageOperation and the two settings serviceOperation and entity.
 */
package org.mule.modules.dynamicsnav.generated.config;

import org.mule.modules.dynamicsnav.generated.processors.PageOperationMessageProcessor;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.beans.factory.xml.ParserContext;
import org.w3c.dom.Element;

/**
 * Parses &lt;dynamics-nav:page-operation&gt; into its message processor.
 */
public class PageOperationDefinitionParser
    extends AbstractDefinitionParser
{

    public BeanDefinition parse(Element element, ParserContext parserContext) {
        return parseProcessor(element, PageOperationMessageProcessor.class, "pageOperation", "serviceOperation", "entity");
    }

}
