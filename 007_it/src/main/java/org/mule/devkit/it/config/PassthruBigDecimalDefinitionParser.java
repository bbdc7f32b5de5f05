/*
 * Builds the bean definition for the passthru-big-decimal element as a
 * PassthruBigDecimalMessageProcessor. It resolves the element's config reference, copies its value
 * attribute, marks the definition non-recursive and passes it to attachProcessorDefinition with
 * the parser context before returning it.
 */
package org.mule.devkit.it.config;

import org.mule.devkit.it.processors.PassthruBigDecimalMessageProcessor;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.beans.factory.support.BeanDefinitionBuilder;
import org.springframework.beans.factory.xml.ParserContext;
import org.w3c.dom.Element;

public class PassthruBigDecimalDefinitionParser
    extends AbstractDefinitionParser
{


    @Override
    public BeanDefinition parse(Element element, ParserContext parserContext) {
        BeanDefinitionBuilder builder = BeanDefinitionBuilder.rootBeanDefinition(PassthruBigDecimalMessageProcessor.class.getName());
        parseConfigRef(element, builder);
        parseProperty(builder, element, "value");
        BeanDefinition definition = builder.getBeanDefinition();
        // Set before attaching, so the attached definition already carries this setting.
        setNoRecurseOnDefinition(definition);
        attachProcessorDefinition(parserContext, definition);
        return definition;
    }

}
