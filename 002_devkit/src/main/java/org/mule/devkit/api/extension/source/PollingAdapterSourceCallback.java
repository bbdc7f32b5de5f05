package org.mule.devkit.api.extension.source;

import java.util.Map;

import org.mule.runtime.extension.api.runtime.operation.Result;
import org.mule.runtime.extension.api.runtime.source.PollContext;

/**
 * Hands what a migrated polling source method produces to the poll context of a polling extension
 * source: the payload as output, the properties as attributes. Each call returns null.
 */
public class PollingAdapterSourceCallback implements SourceCallback {

    private final PollContext<Object, Object> pollContext;

    public PollingAdapterSourceCallback(PollContext<Object, Object> pollContext) {
        this.pollContext = pollContext;
    }

    @Override
    public Object process(Object payload, Map<String, Object> properties) {
        pollContext.accept(new Result<Object, Object>(payload, properties));
        return null;
    }
}
