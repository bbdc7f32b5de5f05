package org.mule.devkit.model.module.oauth;

import org.mule.devkit.model.Field;

/**
 * A field annotated with @OAuthCallbackParameter.
 */
public interface OAuthCallbackParameterField extends Field {

    String getExpression();
}
