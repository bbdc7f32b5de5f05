/* Stand-in for the ESB host API (not available here): an event passing through message processors. */
package org.mule.api;

public interface MuleEvent {

    MuleMessage getMessage();
}
