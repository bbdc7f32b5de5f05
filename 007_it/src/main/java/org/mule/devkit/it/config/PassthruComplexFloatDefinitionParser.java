/*
 * Builds the bean definition for the passthru-complex-float element as a
 * PassthruComplexFloatMessageProcessor. It copies the config reference and the value attribute
 * onto the builder, then marks the definition non-recursive and passes it with the parser context
 * to attachProcessorDefinition.
 */
package org.mule.devkit.it.config;

import org.mule.devkit.it.processors.PassthruComplexFloatMessageProcessor;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.beans.factory.support.BeanDefinitionBuilder;
import org.springframework.beans.factory.xml.ParserContext;
import org.w3c.dom.Element;

public class PassthruComplexFloatDefinitionParser
    extends AbstractDefinitionParser
{


    @Override
    public BeanDefinition parse(Element element, ParserContext parserContext) {
        BeanDefinitionBuilder builder = BeanDefinitionBuilder.rootBeanDefinition(PassthruComplexFloatMessageProcessor.class.getName());
        parseConfigRef(element, builder);
        // This is the only attribute read besides the config reference.
        parseProperty(builder, element, "value");
        BeanDefinition definition = builder.getBeanDefinition();
        setNoRecurseOnDefinition(definition);
        attachProcessorDefinition(parserContext, definition);
        return definition;
    }

}
