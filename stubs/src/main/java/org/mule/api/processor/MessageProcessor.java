/* Stand-in for the ESB host API (not available here): one step of a flow. */
package org.mule.api.processor;

import org.mule.api.MuleEvent;
import org.mule.api.MuleException;

public interface MessageProcessor {

    MuleEvent process(MuleEvent event) throws MuleException;
}
