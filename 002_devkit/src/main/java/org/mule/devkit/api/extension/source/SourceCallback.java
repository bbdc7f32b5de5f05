package org.mule.devkit.api.extension.source;

import java.util.Map;

/**
 * What a migrated source method hands each message to, as it did in the module; the generated
 * source class passes an adapter to the extension's callback.
 */
public interface SourceCallback {

    default Object process() throws Exception {
        return process(null, null);
    }

    default Object process(Object payload) throws Exception {
        return process(payload, null);
    }

    Object process(Object payload, Map<String, Object> properties) throws Exception;
}
