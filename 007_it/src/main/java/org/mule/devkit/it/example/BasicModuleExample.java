/* Stand-in for the host's part in running the basic module (the host is not available here). */
package org.mule.devkit.it.example;

import java.util.LinkedHashMap;
import java.util.Map;
import org.mule.DefaultMuleContext;
import org.mule.DefaultMuleEvent;
import org.mule.DefaultMuleMessage;
import org.mule.MessageExchangePattern;
import org.mule.RequestContext;
import org.mule.api.MuleContext;
import org.mule.api.MuleEvent;
import org.mule.api.MuleException;
import org.mule.api.context.MuleContextAware;
import org.mule.api.processor.MessageProcessor;
import org.mule.session.DefaultMuleSession;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.beans.factory.config.BeanDefinitionHolder;
import org.springframework.beans.factory.config.BeanPostProcessor;
import org.springframework.beans.factory.xml.DefaultNamespaceHandlerResolver;
import org.springframework.beans.factory.xml.NamespaceHandler;
import org.springframework.beans.factory.xml.NamespaceHandlerResolver;
import org.springframework.beans.factory.xml.ParserContext;
import org.springframework.beans.factory.xml.XmlBeanDefinitionReader;
import org.springframework.context.support.GenericApplicationContext;
import org.springframework.core.io.FileSystemResource;
import org.springframework.core.io.Resource;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Reads an XML config with Spring through the module's namespace handler (found by
 * META-INF/spring.handlers), registers each top-level element that has a name under that name,
 * hands the context to the beans that want it, then sends an event through each passthru
 * processor and prints the payload it returns.
 * Usage: BasicModuleExample config.xml [payload]
 */
public class BasicModuleExample {

    public static void main(String[] args) throws Exception {
        MuleContext muleContext = new DefaultMuleContext();
        try (GenericApplicationContext context = load(muleContext, new FileSystemResource(args[0]))) {
            for (Map.Entry<String, Object> entry : run(context, muleContext, args.length > 1 ? args[1] : null).entrySet()) {
                Object payload = entry.getValue();
                System.out.println(entry.getKey() + ": " + payload + (payload == null ? "" : " (" + payload.getClass().getSimpleName() + ")"));
            }
        }
    }

    public static GenericApplicationContext load(MuleContext muleContext, Resource config) {
        GenericApplicationContext context = new GenericApplicationContext();
        context.getBeanFactory().addBeanPostProcessor(new BeanPostProcessor() {
            @Override
            public Object postProcessBeforeInitialization(Object bean, String beanName) {
                if (bean instanceof MuleContextAware) {
                    ((MuleContextAware) bean).setMuleContext(muleContext);
                }
                return bean;
            }
        });
        XmlBeanDefinitionReader reader = new XmlBeanDefinitionReader(context);
        NamespaceHandlerResolver handlers = new DefaultNamespaceHandlerResolver(BasicModuleExample.class.getClassLoader());
        reader.setNamespaceHandlerResolver(uri -> registeringByName(handlers.resolve(uri)));
        reader.loadBeanDefinitions(config);
        context.refresh();
        return context;
    }

    /**
     * Sends a new event with the given payload through each processor, in the order of the file;
     * returns the payloads they give back by processor name.
     */
    public static Map<String, Object> run(GenericApplicationContext context, MuleContext muleContext, Object payload) throws MuleException {
        Map<String, Object> payloads = new LinkedHashMap<String, Object>();
        for (Map.Entry<String, MessageProcessor> entry : context.getBeansOfType(MessageProcessor.class).entrySet()) {
            MuleEvent event = new DefaultMuleEvent(new DefaultMuleMessage(payload, muleContext), MessageExchangePattern.ONE_WAY,
                    new DefaultMuleSession(null, muleContext));
            RequestContext.setEvent(event);
            String name = entry.getKey().substring(entry.getKey().lastIndexOf('.') + 1);
            payloads.put(name, entry.getValue().process(event).getMessage().getPayload());
        }
        return payloads;
    }

    /** The handler, registering what a top-level element with a name returns under that name. */
    private static NamespaceHandler registeringByName(NamespaceHandler handler) {
        return handler == null ? null : new NamespaceHandler() {
            @Override
            public void init() {
                handler.init();
            }

            @Override
            public BeanDefinition parse(Element element, ParserContext parserContext) {
                BeanDefinition definition = handler.parse(element, parserContext);
                if (definition != null && !parserContext.isNested() && element.hasAttribute("name")) {
                    parserContext.getRegistry().registerBeanDefinition(element.getAttribute("name"), definition);
                }
                return definition;
            }

            @Override
            public BeanDefinitionHolder decorate(Node source, BeanDefinitionHolder definition, ParserContext parserContext) {
                return handler.decorate(source, definition, parserContext);
            }
        };
    }
}
