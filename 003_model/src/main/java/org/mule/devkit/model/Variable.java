package org.mule.devkit.model;

import com.google.common.base.Optional;

import org.mule.api.annotations.display.Placement;
import org.mule.api.annotations.param.MetaDataKeyParam;
import org.mule.api.annotations.param.MetaDataStaticKey;

/**
 * A field or a method parameter of the processed module.
 */
public interface Variable extends Identifiable, Documentable {

    /**
     * Marked optional, or given a default value.
     */
    boolean isOptional();

    boolean hasDefaultValue();

    String getDefaultValue();

    /**
     * Its default value is the message payload.
     */
    boolean isPayload();

    /**
     * It takes literal values only, never an expression.
     */
    boolean isLiteral();

    Optional<Placement> placement();

    Optional<MetaDataKeyParam> metaDataKey();

    Optional<MetaDataStaticKey> metaDataStaticKey();

    /**
     * The declared type as written in Java, e.g. {@code java.util.List<java.lang.String>}.
     */
    String getJavaType();
}
