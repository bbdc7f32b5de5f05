package org.mule.modules.dynamicsnav.example;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.mule.DefaultMuleContext;
import org.mule.api.MuleContext;
import org.mule.api.MuleEvent;
import org.mule.api.MuleException;
import org.mule.api.MuleMessage;
import org.mule.api.processor.MessageProcessor;
import org.mule.common.TestResult;
import org.mule.common.Testable;
import org.mule.devkit._3._8._1.api.lifecycle.LifeCycleManager;
import org.mule.devkit._3._8._1.api.lifecycle.MuleContextAwareManager;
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
        GenericApplicationContext spring = load(CONFIG, new DefaultMuleContext());
        for (Map.Entry<String, Testable> config : spring.getBeansOfType(Testable.class).entrySet()) {
            TestResult result = config.getValue().test();
            System.out.println("Test Connectivity of " + config.getKey() + ": " + result.getStatus() + ": " + result.getMessage());
        }
        List<Object> payloads = List.of(Map.of("a", 2, "b", 3), Map.of("No", "C0001"), "");
        List<MessageProcessor> flow = processors(spring);
        for (int i = 0; i < flow.size(); i++) {
            try {
                Object payload = flow.get(i).process(new Event(payloads.get(i))).getMessage().getPayload();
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
     * An event and its message in one, carrying a payload.
     */
    public static final class Event implements MuleEvent, MuleMessage {

        private Object payload;

        public Event(Object payload) {
            this.payload = payload;
        }

        @Override
        public MuleMessage getMessage() {
            return this;
        }

        @Override
        public Object getPayload() {
            return payload;
        }

        @Override
        public void setPayload(Object payload) {
            this.payload = payload;
        }
    }
}
