/*
 * Exercises the DevKit support classes the connector relies on: the keyed connection pool,
 * composed metadata keys with their "||" separator, DSQL strings with embedded expressions, and
 * expression evaluation against an event. The test methods are independent. Each one that needs a
 * Mule context uses the instance field, which JUnit creates anew for every test method by default.
 */
package org.mule.modules.dynamicsnav;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.Test;
import org.mule.DefaultMuleContext;
import org.mule.api.MuleEvent;
import org.mule.common.metadata.MetaDataKey;
import org.mule.devkit._3._8._1.api.metadata.ComposedMetaDataKey;
import org.mule.devkit._3._8._1.api.metadata.ComposedMetaDataKeyBuilder;
import org.mule.devkit._3._8._1.internal.connection.management.ConnectionManagementConnectorFactory;
import org.mule.devkit._3._8._1.internal.dsql.DsqlMelParserUtils;
import org.mule.devkit._3._8._1.internal.metadata.InternalComposedMetaDataKeyBuilder;
import org.mule.devkit._3._8._1.internal.metadata.MetaDataGeneratorUtils;
import org.mule.devkit.processor.ExpressionEvaluatorSupport;
import org.mule.modules.dynamicsnav.example.DynamicsNavExample;
import org.mule.modules.dynamicsnav.generated.pooling.DevkitGenericKeyedObjectPool;
import org.mule.modules.dynamicsnav.utils.DynamicsNavUtils;

class SupportLayerTest {

    private final DefaultMuleContext context = new DefaultMuleContext();

    /**
     * The factory returns a new Object on each makeObject call and destroys nothing, so identity
     * checks show whether the pool reused a connection or made a fresh one.
     */
    private static DevkitGenericKeyedObjectPool pool() {
        return new DevkitGenericKeyedObjectPool(new ConnectionManagementConnectorFactory(null) {
            @Override
            public Object makeObject(Object key) {
                return new Object();
            }

            @Override
            public void destroyObject(Object key, Object connector) {
            }
        }, null);
    }

    @Test
    void poolHandsBackAReturnedConnectionButNeverAnInvalidatedOne() throws Exception {
        DevkitGenericKeyedObjectPool pool = pool();
        Object first = pool.borrowObject("key");
        pool.returnObject("key", first);
        // A returned connection sits idle and is handed back on the next borrow for the same key.
        assertSame(first, pool.borrowObject("key"));
        // invalidated, then returned as well
        pool.invalidateObject("key", first);
        // Returning an object after it has been invalidated must not put it back among the idle
        // ones. The null invalidation below must also pass without throwing.
        pool.returnObject("key", first);
        pool.invalidateObject("key", null);
        // Zero idle objects shows the invalidated connection was dropped, so the next borrow has
        // to create a new object.
        assertEquals(0, pool.getNumIdle("key"));
        assertNotSame(first, pool.borrowObject("key"));
    }

    @Test
    void composedKeysAreJoinedAndSplitByTheSeparator() {
        ComposedMetaDataKeyBuilder builder = ComposedMetaDataKeyBuilder.getInstance();
        builder.newKeyCombination().newLevel().addId("Customer", "Customer").endLevel()
            .newLevel().addId("Read", "Read").addId("Create", "Create").endLevel().endKeyCombination();
        List<ComposedMetaDataKey> keys = builder.build();
        // One key is built per combination of level ids, joined in level order. One service times
        // two operations gives "Customer||Read" and "Customer||Create". A second getInstance()
        // builder then builds an empty list, so it starts with no combinations of its own.
        assertEquals(List.of("Customer||Read", "Customer||Create"), keys.stream().map(ComposedMetaDataKey::getId).toList());
        assertEquals(List.of(), ComposedMetaDataKeyBuilder.getInstance().build());

        // Index 1 is "Customer||Create". Turning it into a simple key with a category and back,
        // splitting on "||", restores the level ids. The utils then read the service from the
        // first part and the operation from the second.
        MetaDataKey simple = MetaDataGeneratorUtils.toSimpleKeyWithCategory(keys, "||", "PageServicesDataSenseResolver").get(1);
        assertEquals("PageServicesDataSenseResolver", simple.getCategory());
        ComposedMetaDataKey back = InternalComposedMetaDataKeyBuilder.fromSimpleKey(simple, "||");
        assertEquals(List.of("Customer", "Create"), back.getLevelIds());
        assertEquals("Customer", DynamicsNavUtils.extractServiceFromMetaDataKeyId(back.getId()));
        assertEquals("Create", DynamicsNavUtils.extractOperationFromMetaDataKeyId(back.getId()));
    }

    @Test
    void dsqlExpressionsAreEvaluatedAndThePrefixKept() {
        MuleEvent event = DynamicsNavExample.event("Oslo", context);
        DsqlMelParserUtils parser = new DsqlMelParserUtils();
        // The "#[payload]" inside the quoted value is replaced with the event payload "Oslo", and
        // the "dsql:" prefix stays in the result. A string without that prefix, as in the next
        // assertion, comes back unevaluated.
        assertEquals("dsql:SELECT No FROM Customer WHERE City = 'Oslo'",
            parser.parseDsql(context, event, "dsql:SELECT No FROM Customer WHERE City = '#[payload]'"));
        assertEquals("#[payload]", parser.parseDsql(context, event, "#[payload]"));
    }

    /**
     * Used only through reflection: its generic type Map<String, Object> serves as the target type
     * of an evaluation below.
     */
    Map<String, Object> entityType;

    @Test
    void expressionsAreEvaluatedAgainstTheEventAndLiteralsConverted() throws Exception {
        Map<String, Object> entity = Map.of("a", 2);
        MuleEvent event = DynamicsNavExample.event(entity, context);
        // The local class gives access to the protected evaluateAndTransform and captures the
        // test's context and event.
        class Evaluator extends ExpressionEvaluatorSupport {
            Object evaluate(Type type, Object source) throws Exception {
                return evaluateAndTransform(context, event, type, null, source);
            }
        }
        Evaluator evaluator = new Evaluator();
        // An expression whose target is the map's generic type yields the very payload object, not
        // a copy. The later cases show a literal "true" converted to Boolean, a plain string left
        // as it is, and null kept as null.
        assertSame(entity, evaluator.evaluate(getClass().getDeclaredField("entityType").getGenericType(), "#[payload]"));
        assertEquals(Boolean.TRUE, evaluator.evaluate(Boolean.class, "true"));
        assertEquals("Calculator||Add", evaluator.evaluate(String.class, "Calculator||Add"));
        assertNull(evaluator.evaluate(String.class, null));
    }
}
