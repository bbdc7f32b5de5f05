/*
 * Builds the bean definition for the passthru-boolean element as a
 * PassthruBooleanMessageProcessor. The config reference and the value attribute go onto the
 * builder, and the built definition is marked non-recursive and attached through the parser
 * context.
 */
package org.mule.devkit.it.config;

import org.mule.devkit.it.processors.PassthruBooleanMessageProcessor;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.beans.factory.support.BeanDefinitionBuilder;
import org.springframework.beans.factory.xml.ParserContext;
import org.w3c.dom.Element;

public class PassthruBooleanDefinitionParser
    extends AbstractDefinitionParser
{


    @Override
    public BeanDefinition parse(Element element, ParserContext parserContext) {
        BeanDefinitionBuilder builder = BeanDefinitionBuilder.rootBeanDefinition(PassthruBooleanMessageProcessor.class.getName());
        parseConfigRef(element, builder);
        // The attribute is copied as written, and no conversion to a boolean happens in this
        // parser.
        parseProperty(builder, element, "value");
        BeanDefinition definition = builder.getBeanDefinition();
        setNoRecurseOnDefinition(definition);
        attachProcessorDefinition(parserContext, definition);
        return definition;
    }

}
