/*
 * Fills a connector model from a parsed WSDL definition. It sets the model's name and namespace,
 * registers List in the shared model class cache, and adds one String endpoint field for each port
 * type, named from the port type and defaulting to the service address bound to it.
 */
package org.mule.devkit.generation.wsdl;

import java.util.List;

import org.mule.devkit.generation.core.ModelInitializer;
import org.mule.devkit.generation.core.domain.ConnectorModel;
import org.mule.devkit.generation.core.domain.Field;
import org.mule.devkit.generation.core.util.FieldUtils;
import org.mule.devkit.wsdl.Address;
import org.mule.devkit.wsdl.Definition;
import org.mule.devkit.wsdl.PortType;

public class WsdlModelInitializer implements ModelInitializer {

    private String connectorName;
    private String namespace;
    private Definition definition;

    public WsdlModelInitializer(String connectorName, String namespace, Definition definition) {
        this.connectorName = connectorName;
        this.definition = definition;
        this.namespace = namespace;
    }

    @Override
    public ConnectorModel initialize(ConnectorModel model) {
        model.setName(this.connectorName);
        model.setNamespace(this.namespace);
        ModelClassCache.getInstance().put(List.class);

        for (PortType portType : definition.getPortTypes()) {
            Field field = new Field();
            field.setClazz(String.class);
            // Underscores are removed before the lower-camel conversion, so a port type
            // "Weather_Soap" yields the lower-camel form of "WeatherSoap" followed by "Endpoint".
            field.setName(FieldUtils.toLowerCamel(portType.getName().replace("_", "")) + "Endpoint");
            field.setDescription("Endpoint for interface " + portType.getName());
            // A port type bound to no service address gets an endpoint field without a default.
            Address address = definition.getAddressByPortType(portType.getName());
            field.setDefaultValue(address == null ? null : address.getLocation());

            model.addField(field);
        }

        return model;
    }
}
