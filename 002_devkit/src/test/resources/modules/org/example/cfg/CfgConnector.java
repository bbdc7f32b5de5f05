/*
 * A connector whose one processor echoes text behind its configured prefix. Its @Config field
 * points at CfgConfig.
 */
package org.example.cfg;

import org.mule.api.annotations.Config;
import org.mule.api.annotations.Connector;
import org.mule.api.annotations.MetaDataScope;
import org.mule.api.annotations.Processor;

@Connector(name = "cfg")
@MetaDataScope(CfgCategory.class)
public class CfgConnector {

    @Config
    private CfgConfig config;

    @Processor
    public String echo(String text) {
        // With prefix "> ", echo("hi") returns "> hi".
        return config.getPrefix() + text;
    }

    public void setConfig(CfgConfig config) {
        this.config = config;
    }
}
