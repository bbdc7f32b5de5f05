/*
 * Builds the bean definition for the passthru-integer element as a
 * PassthruIntegerMessageProcessor. It resolves the config reference, copies the value attribute,
 * marks the definition non-recursive and attaches it through the parser context before returning
 * it.
 */
package org.mule.devkit.it.config;

import org.mule.devkit.it.processors.PassthruIntegerMessageProcessor;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.beans.factory.support.BeanDefinitionBuilder;
import org.springframework.beans.factory.xml.ParserContext;
import org.w3c.dom.Element;

public class PassthruIntegerDefinitionParser
    extends AbstractDefinitionParser
{


    @Override
    public BeanDefinition parse(Element element, ParserContext parserContext) {
        BeanDefinitionBuilder builder = BeanDefinitionBuilder.rootBeanDefinition(PassthruIntegerMessageProcessor.class.getName());
        parseConfigRef(element, builder);
        // The attribute is copied as written, without parsing or a range check here.
        parseProperty(builder, element, "value");
        BeanDefinition definition = builder.getBeanDefinition();
        setNoRecurseOnDefinition(definition);
        attachProcessorDefinition(parserContext, definition);
        return definition;
    }

}
