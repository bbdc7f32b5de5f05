/* Stand-in for the ESB host API (not available here): runs an operation callback on a module object (older generation). */
package org.mule.api.process;

import org.mule.api.MuleEvent;
import org.mule.api.processor.MessageProcessor;

public interface ProcessTemplate<P, O> {

    P execute(ProcessCallback<P, O> processCallback, MessageProcessor messageProcessor, MuleEvent event) throws Exception;
}
