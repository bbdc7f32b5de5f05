package org.mule.devkit.api.extension.source;

import java.util.Map;

import org.mule.runtime.extension.api.runtime.operation.Result;

/**
 * Hands what a migrated source method produces to the callback of a triggered extension source:
 * the payload as output, the properties as attributes. Processing gives nothing back, so each
 * call returns null.
 */
public class ExtensionAdapterSourceCallback implements SourceCallback {

    private final org.mule.runtime.extension.api.runtime.source.SourceCallback<Object, Object> sourceCallback;

    public ExtensionAdapterSourceCallback(org.mule.runtime.extension.api.runtime.source.SourceCallback<Object, Object> sourceCallback) {
        this.sourceCallback = sourceCallback;
    }

    @Override
    public Object process(Object payload, Map<String, Object> properties) {
        sourceCallback.handle(new Result<Object, Object>(payload, properties));
        return null;
    }
}
