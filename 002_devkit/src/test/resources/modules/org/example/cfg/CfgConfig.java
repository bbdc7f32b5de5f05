/*
 * A plain configuration with one optional configurable prefix that defaults to "> ".
 * CfgConnector.echo puts this prefix before its input.
 */
package org.example.cfg;

import org.mule.api.annotations.Configurable;
import org.mule.api.annotations.components.Configuration;
import org.mule.api.annotations.param.Default;
import org.mule.api.annotations.param.Optional;

@Configuration(configElementName = "cfg")
public class CfgConfig {

    @Configurable
    @Optional
    @Default("> ")
    private String prefix;

    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }
}
