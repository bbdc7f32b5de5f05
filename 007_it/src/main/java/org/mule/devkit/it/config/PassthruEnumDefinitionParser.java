/*
 * Builds the bean definition for the passthru-enum element as a PassthruEnumMessageProcessor. It
 * resolves the config reference and copies the mode attribute, then marks the definition
 * non-recursive and attaches it through the parser context.
 */
package org.mule.devkit.it.config;

import org.mule.devkit.it.processors.PassthruEnumMessageProcessor;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.beans.factory.support.BeanDefinitionBuilder;
import org.springframework.beans.factory.xml.ParserContext;
import org.w3c.dom.Element;

public class PassthruEnumDefinitionParser
    extends AbstractDefinitionParser
{


    @Override
    public BeanDefinition parse(Element element, ParserContext parserContext) {
        BeanDefinitionBuilder builder = BeanDefinitionBuilder.rootBeanDefinition(PassthruEnumMessageProcessor.class.getName());
        parseConfigRef(element, builder);
        // Unlike the other passthru parsers, this one reads mode rather than value, so the element
        // must use that attribute name.
        parseProperty(builder, element, "mode");
        BeanDefinition definition = builder.getBeanDefinition();
        setNoRecurseOnDefinition(definition);
        attachProcessorDefinition(parserContext, definition);
        return definition;
    }

}
