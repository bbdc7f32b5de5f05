/* Stand-in for the extension SDK API (not available here): a value computed on its first use and kept. */
package org.mule.runtime.api.util;

import java.util.function.Supplier;

public class LazyValue<T> {

    private Supplier<T> supplier;
    private T value;

    public LazyValue(Supplier<T> supplier) {
        this.supplier = supplier;
    }

    public synchronized T get() {
        if (supplier != null) {
            value = supplier.get();
            supplier = null;
        }
        return value;
    }
}
