/*
 * Loads module configurations into a Spring context through BasicModuleExample and runs them
 * against a DefaultMuleContext. It checks three things: that every passthru returns its input,
 * that a config-ref to an undefined config fails at load, and that an unknown enum name fails only
 * when the flow runs. Two tests read basic-config.xml or inline XML, and each test closes its
 * context through try-with-resources.
 */
package org.mule.devkit.it;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.mule.DefaultMuleContext;
import org.mule.api.MuleContext;
import org.mule.api.transformer.TransformerException;
import org.mule.devkit.it.example.BasicModuleExample;
import org.springframework.beans.factory.BeanCreationException;
import org.springframework.context.support.GenericApplicationContext;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.core.io.ClassPathResource;
import org.springframework.core.io.Resource;

class BasicModuleTest {

    /**
     * JUnit 5 creates a new test instance per method by default, so each test gets its own
     * DefaultMuleContext.
     */
    private final MuleContext muleContext = new DefaultMuleContext();

    @Test
    void everyPassthruReturnsItsValue() throws Exception {
        try (GenericApplicationContext context = BasicModuleExample.load(muleContext, new ClassPathResource("basic-config.xml"))) {
            // The test indexes payloads by position, so the map returned by run must iterate in
            // the order of the configured processors.
            List<Object> payloads = new ArrayList<Object>(BasicModuleExample.run(context, muleContext, "hello").values());
            // List.equals uses each element's equals, so types matter: 42 must be an Integer and
            // 7L a Long. BigDecimal equality also checks scale, so "12.34" would not match
            // "12.340".
            assertEquals(List.of('x', "hello", 1.5f, true, 42, 7L, 2.5f, false, -3, 8L, new BigDecimal("12.34"),
                    new BigInteger("99"), BasicModule.Mode.OUT, String.class), payloads.subList(0, 14));
            // The complex objects are checked through getValue instead of being compared with
            // equals.
            assertEquals("by-ref", ((MyComplexObject) payloads.get(14)).getValue());
            assertEquals("inline", ((MyComplexObject) payloads.get(15)).getValue());
        }
    }

    @Test
    void configRefToNoConfigFailsAtLoad() {
        // The failure happens while loading, before any event runs, and the exception message is
        // expected to quote the unknown name 'nope'.
        BeanCreationException e = assertThrows(BeanCreationException.class,
                () -> BasicModuleExample.load(muleContext, config("<basic:passthru-string config-ref=\"nope\" value=\"a\"/>")));
        assertTrue(e.getMessage().contains("'nope'"), e.getMessage());
    }

    @Test
    void unknownModeNameFailsInTheTransformer() {
        try (GenericApplicationContext context = BasicModuleExample.load(muleContext,
                config("<basic:config name=\"c\"/><basic:passthru-enum config-ref=\"c\" mode=\"SIDEWAYS\"/>"))) {
            // Loading succeeded inside the try, so the bad mode name only surfaces when run
            // converts it, with a null payload.
            TransformerException e = assertThrows(TransformerException.class, () -> BasicModuleExample.run(context, muleContext, null));
            assertTrue(e.getMessage().startsWith("ModeEnumTransformer could not transform 'SIDEWAYS'"), e.getMessage());
        }
    }

    /**
     * Wraps the given elements in a beans root that declares the beans and basic namespaces and
     * their schema locations. The whole document is encoded as UTF-8 bytes for an in-memory
     * Resource.
     */
    private static Resource config(String elements) {
        return new ByteArrayResource(("<beans xmlns=\"http://www.springframework.org/schema/beans\""
                + " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:basic=\"http://connectors.example.org/schema/basic\""
                + " xsi:schemaLocation=\"http://www.springframework.org/schema/beans http://www.springframework.org/schema/beans/spring-beans.xsd"
                + " http://connectors.example.org/schema/basic http://connectors.example.org/schema/basic/basic.xsd\">"
                + elements + "</beans>").getBytes(StandardCharsets.UTF_8));
    }
}
