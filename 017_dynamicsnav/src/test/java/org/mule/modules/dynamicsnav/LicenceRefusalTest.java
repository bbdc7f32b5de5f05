/*
 * Checks that, without an enterprise licence, the Dynamics NAV example configuration refuses every
 * entry point: connectivity tests, metadata key lookups and each message processor of the flow.
 * The example config is loaded into a Spring context bound to a fresh Mule context, and every path
 * must report the exact same refusal text.
 */
package org.mule.modules.dynamicsnav;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.Test;
import org.mule.DefaultMuleContext;
import org.mule.api.MuleException;
import org.mule.api.processor.MessageProcessor;
import org.mule.common.Result;
import org.mule.common.TestResult;
import org.mule.common.metadata.ConnectorMetaDataEnabled;
import org.mule.common.Testable;
import org.mule.modules.dynamicsnav.example.DynamicsNavExample;
import org.springframework.context.support.GenericApplicationContext;

class LicenceRefusalTest {

    private static final String REFUSAL = "No enterprise license is installed: Microsoft Dynamics NAV Connector cannot run without one";

    @Test
    void everyOperationTestConnectivityAndMetadataOfTheExampleConfigAreRefused() throws Exception {
        DefaultMuleContext muleContext = new DefaultMuleContext();
        GenericApplicationContext spring = DynamicsNavExample.load(DynamicsNavExample.CONFIG, muleContext);
        Map<String, Testable> configs = spring.getBeansOfType(Testable.class);
        assertEquals(2, configs.size());
        for (Testable config : configs.values()) {
            TestResult result = config.test();
            assertEquals(Result.Status.FAILURE, result.getStatus());
            assertEquals(REFUSAL, result.getMessage());
            // The cast assumes each Testable config also supports metadata. A config that does not
            // would fail the test with a ClassCastException rather than an assertion.
            Result<?> keys = ((ConnectorMetaDataEnabled) config).getMetaDataKeys();
            assertEquals(REFUSAL, keys.getMessage());
        }
        List<MessageProcessor> flow = DynamicsNavExample.processors(spring);
        assertEquals(3, flow.size());
        for (MessageProcessor processor : flow) {
            // The refusal reaches the caller as an IllegalStateException wrapped in a
            // MuleException, so the text is checked on the cause and not on the thrown exception.
            MuleException e = assertThrows(MuleException.class, () -> processor.process(DynamicsNavExample.event(Map.of("a", 2), muleContext)));
            assertTrue(e.getCause() instanceof IllegalStateException);
            assertEquals(REFUSAL, e.getCause().getMessage());
        }
        spring.close();
    }
}
