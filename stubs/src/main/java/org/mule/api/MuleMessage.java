/* Stand-in for the ESB host API (not available here): the message an event carries. */
package org.mule.api;

public interface MuleMessage {

    Object getPayload();

    void setPayload(Object payload);
}
