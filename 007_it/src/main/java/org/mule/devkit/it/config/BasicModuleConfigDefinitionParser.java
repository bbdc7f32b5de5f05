/*
 * Turns the module's config XML element into a Spring bean definition for
 * BasicModuleProcessAdapter. It reads the config name, lets the helpers add init and destroy
 * methods when they judge them needed, copies four numeric attributes as properties, and marks the
 * definition non-recursive before returning it.
 */
package org.mule.devkit.it.config;

import org.mule.devkit.it.adapters.BasicModuleProcessAdapter;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.beans.factory.support.BeanDefinitionBuilder;
import org.springframework.beans.factory.xml.ParserContext;
import org.w3c.dom.Element;

public class BasicModuleConfigDefinitionParser
    extends AbstractDefinitionParser
{


    @Override
    public BeanDefinition parse(Element element, ParserContext parserContext) {
        // Runs before the builder exists, since it works on the element alone.
        parseConfigName(element);
        BeanDefinitionBuilder builder = BeanDefinitionBuilder.rootBeanDefinition(BasicModuleProcessAdapter.class.getName());
        setInitMethodIfNeeded(builder, BasicModuleProcessAdapter.class);
        setDestroyMethodIfNeeded(builder, BasicModuleProcessAdapter.class);
        parseProperty(builder, element, "myInt");
        parseProperty(builder, element, "myLong");
        parseProperty(builder, element, "myBigDecimal");
        parseProperty(builder, element, "myBigInteger");
        BeanDefinition definition = builder.getBeanDefinition();
        setNoRecurseOnDefinition(definition);
        return definition;
    }

}
