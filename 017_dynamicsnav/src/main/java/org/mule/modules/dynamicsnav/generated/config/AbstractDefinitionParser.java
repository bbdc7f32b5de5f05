package org.mule.modules.dynamicsnav.generated.config;

import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.beans.factory.support.BeanDefinitionBuilder;
import org.springframework.beans.factory.xml.BeanDefinitionParser;
import org.springframework.beans.factory.xml.ParserContext;
import org.w3c.dom.Element;

/**
 * Shared by the dynamics-nav parsers: a config element becomes a connection manager bean registered
 * under its name; an operation element becomes a processor bean (constructor argument = operation
 * name) whose module object is the config named by config-ref. Attributes that are present become
 * properties of the same name.
 */
public abstract class AbstractDefinitionParser
    implements BeanDefinitionParser
{

    protected BeanDefinition parseConfig(Element element, ParserContext parserContext, Class<?> managerClass, String... attributes) {
        BeanDefinitionBuilder builder = BeanDefinitionBuilder.rootBeanDefinition(managerClass);
        BeanDefinition definition = parseProperties(element, builder, attributes);
        parserContext.getRegistry().registerBeanDefinition(element.getAttribute("name"), definition);
        return definition;
    }

    protected BeanDefinition parseProcessor(Element element, Class<?> processorClass, String operationName, String... attributes) {
        BeanDefinitionBuilder builder = BeanDefinitionBuilder.rootBeanDefinition(processorClass);
        builder.addConstructorArgValue(operationName);
        builder.addPropertyReference("moduleObject", element.getAttribute("config-ref"));
        return parseProperties(element, builder, attributes);
    }

    private BeanDefinition parseProperties(Element element, BeanDefinitionBuilder builder, String... attributes) {
        for (String attribute : attributes) {
            if (element.hasAttribute(attribute)) {
                builder.addPropertyValue(attribute, element.getAttribute(attribute));
            }
        }
        return builder.getBeanDefinition();
    }

}
