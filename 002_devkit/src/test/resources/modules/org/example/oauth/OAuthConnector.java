/*
 * A connector whose one processor returns the access token held by its OAuthConfig, the class of
 * its @Config field.
 */
package org.example.oauth;

import org.mule.api.annotations.Config;
import org.mule.api.annotations.Connector;
import org.mule.api.annotations.Processor;

@Connector(name = "oauth")
public class OAuthConnector {

    @Config
    private OAuthConfig config;

    @Processor
    public String me() {
        return config.getAccessToken();
    }

    public void setConfig(OAuthConfig config) {
        this.config = config;
    }
}
