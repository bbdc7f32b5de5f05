/* Stand-in for the ESB host API (not available here): the host's registry of named objects. */
package org.mule.api.registry;

import org.mule.api.transformer.Transformer;

public interface MuleRegistry {

    Object lookupObject(String key);

    /** The registered transformer from source to result with the highest weighting, or null. */
    Transformer lookupTransformer(Class<?> source, Class<?> result);
}
