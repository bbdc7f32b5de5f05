/*
 * Builds the bean definition for the passthru-class element as a PassthruClassMessageProcessor. It
 * resolves the config reference and copies the value attribute, then marks the definition
 * non-recursive and attaches it through the parser context before returning it.
 */
package org.mule.devkit.it.config;

import org.mule.devkit.it.processors.PassthruClassMessageProcessor;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.beans.factory.support.BeanDefinitionBuilder;
import org.springframework.beans.factory.xml.ParserContext;
import org.w3c.dom.Element;

public class PassthruClassDefinitionParser
    extends AbstractDefinitionParser
{


    @Override
    public BeanDefinition parse(Element element, ParserContext parserContext) {
        BeanDefinitionBuilder builder = BeanDefinitionBuilder.rootBeanDefinition(PassthruClassMessageProcessor.class.getName());
        parseConfigRef(element, builder);
        // The attribute is copied as written, with no class lookup done in this parser.
        parseProperty(builder, element, "value");
        BeanDefinition definition = builder.getBeanDefinition();
        setNoRecurseOnDefinition(definition);
        attachProcessorDefinition(parserContext, definition);
        return definition;
    }

}
