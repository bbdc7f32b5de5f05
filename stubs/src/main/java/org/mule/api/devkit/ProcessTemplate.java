/* Stand-in for the ESB host API (not available here): runs an operation's callback against a module object. */
package org.mule.api.devkit;

import org.mule.api.MuleEvent;
import org.mule.api.processor.MessageProcessor;
import org.mule.security.oauth.callback.ProcessCallback;

public interface ProcessTemplate<P, O> {

    P execute(ProcessCallback<P, O> processCallback, MessageProcessor messageProcessor, MuleEvent event) throws Exception;
}
