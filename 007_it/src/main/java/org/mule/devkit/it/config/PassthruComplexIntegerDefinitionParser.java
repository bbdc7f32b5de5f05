/*
 * Builds the bean definition for the passthru-complex-integer element as a
 * PassthruComplexIntegerMessageProcessor. The config reference and the value attribute are set on
 * the builder, and the built definition is marked non-recursive and attached through the parser
 * context.
 */
package org.mule.devkit.it.config;

import org.mule.devkit.it.processors.PassthruComplexIntegerMessageProcessor;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.beans.factory.support.BeanDefinitionBuilder;
import org.springframework.beans.factory.xml.ParserContext;
import org.w3c.dom.Element;

public class PassthruComplexIntegerDefinitionParser
    extends AbstractDefinitionParser
{


    @Override
    public BeanDefinition parse(Element element, ParserContext parserContext) {
        BeanDefinitionBuilder builder = BeanDefinitionBuilder.rootBeanDefinition(PassthruComplexIntegerMessageProcessor.class.getName());
        parseConfigRef(element, builder);
        parseProperty(builder, element, "value");
        BeanDefinition definition = builder.getBeanDefinition();
        // Attachment comes last, so it receives the finished definition.
        setNoRecurseOnDefinition(definition);
        attachProcessorDefinition(parserContext, definition);
        return definition;
    }

}
