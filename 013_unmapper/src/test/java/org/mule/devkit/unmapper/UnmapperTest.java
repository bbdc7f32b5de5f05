/*
 * Checks nested beans, a getter-only list and the wrapping of a type mismatch, using two small
 * beans.
 */
package org.mule.devkit.unmapper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class UnmapperTest {

    public static class Item {
        private String name;
        private int count;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }
    }

    public static class Order {
        private Item main;
        /**
         * No setter, so Unmapper must add to this list rather than replace it.
         */
        private final List<Item> items = new ArrayList<Item>();

        public Item getMain() {
            return main;
        }

        public void setMain(Item main) {
            this.main = main;
        }

        public List<Item> getItems() {
            return items;
        }
    }

    @Test
    void populatesNestedBeansAndLists() {
        // "main" becomes an Item through setMain, and the two item maps become Items appended to
        // the final list, so index 1 holds "c".
        List<Order> orders = Unmapper.populateList(Order.class, List.of(Map.of(
                "main", Map.of("name", "a", "count", 2),
                "items", List.of(Map.of("name", "b"), Map.of("name", "c")))));
        Order order = orders.get(0);
        assertEquals("a", order.getMain().getName());
        assertEquals(2, order.getMain().getCount());
        assertEquals("c", order.getItems().get(1).getName());
    }

    @Test
    void aValueOfTheWrongTypeIsAMappingException() {
        // "many" cannot be passed to setCount(int), so the reflective call fails and populate
        // rethrows the failure as a MappingException.
        assertThrows(MappingException.class, () -> Unmapper.populate(Item.class, Map.of("count", "many")));
    }
}
