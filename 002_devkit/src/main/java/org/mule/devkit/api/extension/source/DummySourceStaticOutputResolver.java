package org.mule.devkit.api.extension.source;

import org.mule.metadata.api.model.MetadataType;
import org.mule.runtime.api.metadata.MetadataContext;
import org.mule.runtime.api.metadata.MetadataKey;
import org.mule.runtime.api.metadata.resolving.MetadataOutputResolver;

/**
 * The output resolver of a migrated source, whose output is typed Object: it describes any type.
 */
public class DummySourceStaticOutputResolver implements MetadataOutputResolver {

    private static final MetadataType ANY = new MetadataType() {
        @Override
        public String toString() {
            return "any";
        }
    };

    @Override
    public MetadataType getOutputMetadata(MetadataContext context, MetadataKey key) {
        return ANY;
    }
}
