/*
 * Runs JavaClassTransformer on the nested Quote class and checks how FieldUtils and
 * AbstractClassesUtils classify String and Quote.
 */
package org.mule.devkit.generation.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.mule.devkit.generation.core.domain.ApiInterface;
import org.mule.devkit.generation.core.util.AbstractClassesUtils;
import org.mule.devkit.generation.core.util.FieldUtils;

/**
 * The rules the generators read a connector's types by.
 */
class ConnectorModelRulesTest {

    /**
     * Two private fields of simple types and one public method, price.
     */
    static class Quote {
        private int shares;
        private String symbol;

        public float price(String symbol) {
            return 1;
        }
    }

    @Test
    void classTransformerReadsTheGivenClass() {
        // One class gives one interface, whose first operation is price.
        List<ApiInterface> interfaces = new JavaClassTransformer("Quotes", "quotes", Quote.class).getApiInterfaces();
        assertEquals(1, interfaces.size());
        assertEquals("price", interfaces.get(0).getOperations().get(0).getName());
    }

    @Test
    void stringIsPrimitiveAndPrimitiveFieldsAreNotAbstract() {
        // FieldUtils counts String among the primitives, and a class with only an int and a String
        // field has no abstract elements.
        assertTrue(FieldUtils.isPrimitive(String.class));
        assertFalse(AbstractClassesUtils.containsAbstractElements(Quote.class));
    }
}
