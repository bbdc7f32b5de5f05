/*
 * Maps each element name in the module's XML namespace to the parser that turns it into a bean
 * definition. Spring calls init when it sets up the handler, and each later element with a
 * registered name goes to its parser. One name builds the module config bean, and every other name
 * builds a passthru message processor, each with its own parser instance.
 */
package org.mule.devkit.it.config;

import org.springframework.beans.factory.xml.NamespaceHandlerSupport;

/**
*  Registers bean definitions parsers for handling elements in the basic module namespace.
* 
*/
public class BasicNamespaceHandler
    extends NamespaceHandlerSupport
{
    /**
     * Each name is a tag in the namespace, and a tag with no entry here has no parser to handle
     * it, so a new element needs both a parser class and a line in this method.
     */
    public void init() {
        registerBeanDefinitionParser("config", new BasicModuleConfigDefinitionParser());
        registerBeanDefinitionParser("passthru-char", new PassthruCharDefinitionParser());
        registerBeanDefinitionParser("passthru-string", new PassthruStringDefinitionParser());
        registerBeanDefinitionParser("passthru-float", new PassthruFloatDefinitionParser());
        registerBeanDefinitionParser("passthru-boolean", new PassthruBooleanDefinitionParser());
        registerBeanDefinitionParser("passthru-integer", new PassthruIntegerDefinitionParser());
        registerBeanDefinitionParser("passthru-long", new PassthruLongDefinitionParser());
        // The complex variants use separate tags and parsers from their plain counterparts, even
        // though these four read the same single value attribute.
        registerBeanDefinitionParser("passthru-complex-float", new PassthruComplexFloatDefinitionParser());
        registerBeanDefinitionParser("passthru-complex-boolean", new PassthruComplexBooleanDefinitionParser());
        registerBeanDefinitionParser("passthru-complex-integer", new PassthruComplexIntegerDefinitionParser());
        registerBeanDefinitionParser("passthru-complex-long", new PassthruComplexLongDefinitionParser());
        registerBeanDefinitionParser("passthru-big-decimal", new PassthruBigDecimalDefinitionParser());
        registerBeanDefinitionParser("passthru-big-integer", new PassthruBigIntegerDefinitionParser());
        registerBeanDefinitionParser("passthru-enum", new PassthruEnumDefinitionParser());
        registerBeanDefinitionParser("passthru-class", new PassthruClassDefinitionParser());
        registerBeanDefinitionParser("passthru-complex-ref", new PassthruComplexRefDefinitionParser());
       }

}
