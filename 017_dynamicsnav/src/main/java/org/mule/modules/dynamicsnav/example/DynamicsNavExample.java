package org.mule.modules.dynamicsnav.example;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.mule.DefaultMuleContext;
import org.mule.DefaultMuleEvent;
import org.mule.DefaultMuleMessage;
import org.mule.MessageExchangePattern;
import org.mule.api.MuleContext;
import org.mule.api.MuleEvent;
import org.mule.api.MuleException;
import org.mule.api.processor.MessageProcessor;
import org.mule.common.TestResult;
import org.mule.common.Testable;
import org.mule.devkit._3._8._1.api.lifecycle.LifeCycleManager;
import org.mule.devkit._3._8._1.api.lifecycle.MuleContextAwareManager;
import org.mule.session.DefaultMuleSession;
import org.springframework.beans.factory.xml.XmlBeanDefinitionReader;
import org.springframework.context.support.GenericApplicationContext;
import org.springframework.core.io.ClassPathResource;

/**
 * Does the host's part for the connector: reads the XML config through the dynamics-nav namespace
 * handler, hands the stand-in context to the configs and processors and initialises them, runs Test
 * Connectivity on each config and sends an event to each processor. No enterprise licence is
 * installed, so each of these ends in the licence refusal.
 */
public final class DynamicsNavExample {

    public static final String CONFIG = "dynamics-nav-example.xml";

    private DynamicsNavExample() {
    }

    public static void main(String[] args) throws Exception {
        MuleContext muleContext = new DefaultMuleContext();
        GenericApplicationContext spring = load(CONFIG, muleContext);
        for (Map.Entry<String, Testable> config : spring.getBeansOfType(Testable.class).entrySet()) {
            TestResult result = config.getValue().test();
            System.out.println("Test Connectivity of " + config.getKey() + ": " + result.getStatus() + ": " + result.getMessage());
        }
        List<Object> payloads = List.of(Map.of("a", 2, "b", 3), Map.of("No", "C0001"), "");
        List<MessageProcessor> flow = processors(spring);
        for (int i = 0; i < flow.size(); i++) {
            try {
                Object payload = flow.get(i).process(event(payloads.get(i), muleContext)).getMessage().getPayload();
                System.out.println(flow.get(i).getClass().getSimpleName() + ": " + payload);
            } catch (MuleException e) {
                System.out.println(flow.get(i).getClass().getSimpleName() + ": " + e.getMessage());
            }
        }
        spring.close();
    }

    /**
     * Reads the config, then gives each config and processor the context and initialises and
     * starts it, as the host does.
     */
    public static GenericApplicationContext load(String resource, MuleContext muleContext) throws MuleException {
        GenericApplicationContext spring = new GenericApplicationContext();
        new XmlBeanDefinitionReader(spring).loadBeanDefinitions(new ClassPathResource(resource));
        spring.refresh();
        List<Object> objects = new ArrayList<Object>(spring.getBeansOfType(Testable.class).values());
        objects.addAll(processors(spring));
        for (Object object : objects) {
            MuleContextAwareManager.setMuleContext(object, muleContext);
            LifeCycleManager.executeInitialiseAndStart(object);
        }
        return spring;
    }

    @SuppressWarnings("unchecked")
    public static List<MessageProcessor> processors(GenericApplicationContext spring) {
        return spring.getBean("flow", List.class);
    }

    /**
     * A one-way event carrying the payload, as the host sends it.
     */
    public static MuleEvent event(Object payload, MuleContext muleContext) {
        return new DefaultMuleEvent(new DefaultMuleMessage(payload, muleContext), MessageExchangePattern.ONE_WAY, new DefaultMuleSession(null, muleContext));
    }
}
