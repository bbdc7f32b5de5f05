/*
 * Declares three enum constants, PENDING, OPENED and CLOSED, for a stream state.
 */
package org.mule.modules.salesforce.lazystream;

public enum LazyInputStreamStates {
    PENDING, OPENED, CLOSED;
}
