/* Stand-in for the ESB host API (not available here): what a message source hands received data to. */
package org.mule.api.callback;

import java.util.Map;

public interface SourceCallback {

    Object process() throws Exception;

    Object process(Object payload) throws Exception;

    Object process(Object payload, Map<String, Object> properties) throws Exception;
}
