/*
 * Turns the codeunit-operation element into a message processor bean bound to the config named by
 * config-ref.
 */
package org.mule.modules.dynamicsnav.generated.config;

import org.mule.modules.dynamicsnav.generated.processors.CodeunitOperationMessageProcessor;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.beans.factory.xml.ParserContext;
import org.w3c.dom.Element;

/**
 * Parses &lt;dynamics-nav:codeunit-operation&gt; into its message processor.
 */
public class CodeunitOperationDefinitionParser
    extends AbstractDefinitionParser
{

    public BeanDefinition parse(Element element, ParserContext parserContext) {
        // codeunitOperation is passed to the constructor; serviceOperation and entity are copied
        // only when they are present.
        return parseProcessor(element, CodeunitOperationMessageProcessor.class, "codeunitOperation", "serviceOperation", "entity");
    }

}
