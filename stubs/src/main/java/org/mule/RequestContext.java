/* Stand-in for the ESB host API (not available here): the event the current thread is processing, set by the host as it sends an event. */
package org.mule;

import org.mule.api.MuleEvent;

public class RequestContext {

    private static final ThreadLocal<MuleEvent> EVENT = new ThreadLocal<MuleEvent>();

    public static MuleEvent getEvent() {
        return EVENT.get();
    }

    public static void setEvent(MuleEvent event) {
        EVENT.set(event);
    }
}
