/*
 * Builds the bean definition for the passthru-complex-ref element as a
 * PassthruComplexRefMessageProcessor. The complex object comes either from a reference attribute
 * or, if that is absent, from a nested my-complex-object child element. The child's value
 * attribute fills a MyComplexObjectExpressionHolder definition, which is set as an inner bean on
 * the processor's myComplexObject property.
 */
package org.mule.devkit.it.config;

import org.mule.devkit.it.holders.MyComplexObjectExpressionHolder;
import org.mule.devkit.it.processors.PassthruComplexRefMessageProcessor;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.beans.factory.support.BeanDefinitionBuilder;
import org.springframework.beans.factory.xml.ParserContext;
import org.springframework.util.xml.DomUtils;
import org.w3c.dom.Element;

public class PassthruComplexRefDefinitionParser
    extends AbstractDefinitionParser
{


    @Override
    public BeanDefinition parse(Element element, ParserContext parserContext) {
        BeanDefinitionBuilder builder = BeanDefinitionBuilder.rootBeanDefinition(PassthruComplexRefMessageProcessor.class.getName());
        parseConfigRef(element, builder);
        // If parseObjectRef returns true, the reference is already set and the child element is
        // never read.
        if (!parseObjectRef(element, builder, "my-complex-object", "myComplexObject")) {
            BeanDefinitionBuilder myComplexObjectBuilder = BeanDefinitionBuilder.rootBeanDefinition(MyComplexObjectExpressionHolder.class.getName());
            Element myComplexObjectChildElement = DomUtils.getChildElementByTagName(element, "my-complex-object");
            // If there is neither a reference nor a child, the property stays unset and the holder
            // builder is simply dropped.
            if (myComplexObjectChildElement!= null) {
                parseProperty(myComplexObjectBuilder, myComplexObjectChildElement, "value");
                builder.addPropertyValue("myComplexObject", myComplexObjectBuilder.getBeanDefinition());
            }
        }
        BeanDefinition definition = builder.getBeanDefinition();
        setNoRecurseOnDefinition(definition);
        attachProcessorDefinition(parserContext, definition);
        return definition;
    }

}
