/* Stand-in for the ESB host API (not available here): how an event is exchanged with the next processor. */
package org.mule;

public enum MessageExchangePattern {
    ONE_WAY
}
