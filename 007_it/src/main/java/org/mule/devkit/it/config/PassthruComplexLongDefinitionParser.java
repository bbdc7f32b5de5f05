/*
 * Builds the bean definition for the passthru-complex-long element as a
 * PassthruComplexLongMessageProcessor. It resolves the config reference, copies the value
 * attribute, marks the definition non-recursive and attaches it through the parser context.
 */
package org.mule.devkit.it.config;

import org.mule.devkit.it.processors.PassthruComplexLongMessageProcessor;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.beans.factory.support.BeanDefinitionBuilder;
import org.springframework.beans.factory.xml.ParserContext;
import org.w3c.dom.Element;

public class PassthruComplexLongDefinitionParser
    extends AbstractDefinitionParser
{


    @Override
    public BeanDefinition parse(Element element, ParserContext parserContext) {
        BeanDefinitionBuilder builder = BeanDefinitionBuilder.rootBeanDefinition(PassthruComplexLongMessageProcessor.class.getName());
        parseConfigRef(element, builder);
        // The attribute is copied as written, and this parser does not parse or range-check the
        // number.
        parseProperty(builder, element, "value");
        BeanDefinition definition = builder.getBeanDefinition();
        setNoRecurseOnDefinition(definition);
        attachProcessorDefinition(parserContext, definition);
        return definition;
    }

}
