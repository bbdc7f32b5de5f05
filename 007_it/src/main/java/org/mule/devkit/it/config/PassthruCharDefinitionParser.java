/*
 * Builds the bean definition for the passthru-char element as a PassthruCharMessageProcessor. It
 * resolves the config reference, copies the value attribute, marks the definition non-recursive
 * and attaches it through the parser context.
 */
package org.mule.devkit.it.config;

import org.mule.devkit.it.processors.PassthruCharMessageProcessor;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.beans.factory.support.BeanDefinitionBuilder;
import org.springframework.beans.factory.xml.ParserContext;
import org.w3c.dom.Element;

public class PassthruCharDefinitionParser
    extends AbstractDefinitionParser
{


    @Override
    public BeanDefinition parse(Element element, ParserContext parserContext) {
        BeanDefinitionBuilder builder = BeanDefinitionBuilder.rootBeanDefinition(PassthruCharMessageProcessor.class.getName());
        parseConfigRef(element, builder);
        // The value is taken from the element as given, and this parser does not check whether it
        // is a single character.
        parseProperty(builder, element, "value");
        BeanDefinition definition = builder.getBeanDefinition();
        setNoRecurseOnDefinition(definition);
        attachProcessorDefinition(parserContext, definition);
        return definition;
    }

}
