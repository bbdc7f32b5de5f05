/*
 * Registers one Spring bean definition parser for each XML element of the dynamics-nav namespace:
 * two connection configuration elements and three operation elements. Each registration is wrapped
 * separately. If a parser class cannot be loaded on the running Mule, the resulting
 * NoClassDefFoundError becomes a descriptive fatal error naming the element and its kind. The
 * first failing registration ends init, because handleException always throws.
 */
package org.mule.modules.dynamicsnav.generated.config;

import org.mule.config.MuleManifest;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.FatalBeanException;
import org.springframework.beans.factory.xml.NamespaceHandlerSupport;

/**
 * Registers bean definitions parsers for handling elements in the dynamics-nav namespace.
 * 
 */
public class DynamicsNavNamespaceHandler
    extends NamespaceHandlerSupport
{

    private static Logger logger = LoggerFactory.getLogger(DynamicsNavNamespaceHandler.class);

    /**
     * Logs the problem, then throws FatalBeanException with the original error as cause. The Mule
     * version only enriches the message and stays empty if reading it fails.
     */
    private void handleException(String beanName, String beanScope, NoClassDefFoundError ex) {
        String muleVersion = "";
        try {
            muleVersion = MuleManifest.getProductVersion();
        } catch (Exception ignored) {
           logger.error("Problem while reading mule version");
        }
        // The same text goes to the log and into the exception; for a failed NTLM parser it names
        // "@Config [NTLM]".
        logger.error("Cannot launch the mule app, the "+" "+beanScope+" ["+beanName+"] within the connector [dynamics-nav] is not supported in mule "+ muleVersion);
        throw new FatalBeanException("Cannot launch the mule app, the "+" "+beanScope+" ["+beanName+"] within the connector [dynamics-nav] is not supported in mule " + muleVersion, ex);
    }

    /**
     * Invoked by the {@link org.springframework.beans.factory.xml.DefaultBeanDefinitionDocumentReader} after construction but before any elements are parsed. Registers a {@link org.springframework.beans.factory.xml.BeanDefinitionParser}
     * for each of the configuration elements supported by the {@link org.springframework.context.ApplicationContext}.
     * 
     */
    public void init() {
        try {
            // The first argument is the element's local name; Spring sends each element with that
            // name to the paired parser.
            registerBeanDefinitionParser("access_token", new DynamicsNavConnectorAccessTokenConnectionStrategyConfigDefinitionParser());
        } catch (NoClassDefFoundError ex) {
            handleException("access_token", "@Config", ex);
        }
        try {
            registerBeanDefinitionParser("NTLM", new DynamicsNavConnectorNtlmConnectionStrategyConfigDefinitionParser());
        } catch (NoClassDefFoundError ex) {
            handleException("NTLM", "@Config", ex);
        }
        try {
            // Operation elements are labelled "@Processor" in any error, while connection elements
            // are labelled "@Config".
            registerBeanDefinitionParser("odata-query", new OdataQueryDefinitionParser());
        } catch (NoClassDefFoundError ex) {
            handleException("odata-query", "@Processor", ex);
        }
        try {
            registerBeanDefinitionParser("page-operation", new PageOperationDefinitionParser());
        } catch (NoClassDefFoundError ex) {
            handleException("page-operation", "@Processor", ex);
        }
        try {
            registerBeanDefinitionParser("codeunit-operation", new CodeunitOperationDefinitionParser());
        } catch (NoClassDefFoundError ex) {
            handleException("codeunit-operation", "@Processor", ex);
        }
    }

}
