package org.mule.devkit.it.config;

import org.mule.api.lifecycle.Disposable;
import org.mule.api.lifecycle.Initialisable;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.beans.factory.support.BeanDefinitionBuilder;
import org.springframework.beans.factory.xml.BeanDefinitionParser;
import org.springframework.beans.factory.xml.ParserContext;
import org.springframework.util.StringUtils;
import org.springframework.util.xml.DomUtils;
import org.w3c.dom.Element;

/**
 * Helpers shared by the parsers of the basic namespace.
 */
public abstract class AbstractDefinitionParser
    implements BeanDefinitionParser
{

    /**
     * Definition attribute telling the host's reader that the element's children were parsed here.
     */
    public static final String NO_RECURSE = "noRecurse";

    /**
     * The name a config element is known by.
     */
    protected String parseConfigName(Element element) {
        return element.getAttribute("name");
    }

    protected void setInitMethodIfNeeded(BeanDefinitionBuilder builder, Class<?> type) {
        if (Initialisable.class.isAssignableFrom(type)) {
            builder.setInitMethodName("initialise");
        }
    }

    protected void setDestroyMethodIfNeeded(BeanDefinitionBuilder builder, Class<?> type) {
        if (Disposable.class.isAssignableFrom(type)) {
            builder.setDestroyMethodName("dispose");
        }
    }

    /**
     * Sets the property of the same name when the attribute is given.
     */
    protected void parseProperty(BeanDefinitionBuilder builder, Element element, String attributeName) {
        if (StringUtils.hasText(element.getAttribute(attributeName))) {
            builder.addPropertyValue(attributeName, element.getAttribute(attributeName));
        }
    }

    /**
     * Points the processor at the config named by config-ref.
     */
    protected void parseConfigRef(Element element, BeanDefinitionBuilder builder) {
        if (StringUtils.hasText(element.getAttribute("config-ref"))) {
            builder.addPropertyReference("moduleObject", element.getAttribute("config-ref"));
        }
    }

    /**
     * Sets the property to the bean named by the ref attribute of the child element; false when
     * there is no such reference.
     */
    protected boolean parseObjectRef(Element element, BeanDefinitionBuilder builder, String elementName, String propertyName) {
        Element child = DomUtils.getChildElementByTagName(element, elementName);
        if (child == null || !StringUtils.hasText(child.getAttribute("ref"))) {
            return false;
        }
        builder.addPropertyReference(propertyName, child.getAttribute("ref"));
        return true;
    }

    protected void setNoRecurseOnDefinition(BeanDefinition definition) {
        definition.setAttribute(NO_RECURSE, Boolean.TRUE);
    }

    /**
     * A processor element at the top of the file is registered under a generated name; a nested
     * one is the value of its enclosing definition, which Spring sets from the returned definition.
     */
    protected void attachProcessorDefinition(ParserContext parserContext, BeanDefinition definition) {
        if (!parserContext.isNested()) {
            parserContext.getReaderContext().registerWithGeneratedName(definition);
        }
    }

}
