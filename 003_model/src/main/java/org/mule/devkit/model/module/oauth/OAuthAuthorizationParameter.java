package org.mule.devkit.model.module.oauth;

import org.mule.devkit.model.Type;

/**
 * A field annotated with @OAuthAuthorizationParameter; its description is its javadoc summary.
 */
public interface OAuthAuthorizationParameter {

    Type getType();

    String getName();

    boolean isOptional();

    String getDefaultValue();

    String getDescription();
}
