/*
 * Builds Mule DataSense metadata for SOAP services. Subclasses supply the service names and a
 * client for each service, and the resolver turns each service's operations into two-level
 * composed keys: the service first, then its operations. For a chosen key, the service and
 * operation are split back out of the key id. The operation's input or output class is then
 * fetched from the service client, at most one wrapper layer is peeled off, and the class is
 * walked recursively into a model of dynamic objects, lists and simple fields. The discovery
 * client is created from the connector's connection config on first request and reused after that.
 */
package org.mule.modules.dynamicsnav.datasense;

import java.util.List;

import javax.inject.Inject;

import org.mule.common.metadata.DefaultMetaData;
import org.mule.common.metadata.DefaultSimpleMetaDataModel;
import org.mule.common.metadata.MetaData;
import org.mule.common.metadata.MetaDataModel;
import org.mule.common.metadata.builder.DefaultMetaDataBuilder;
import org.mule.common.metadata.builder.DynamicObjectBuilder;
import org.mule.common.metadata.builder.DynamicObjectFieldBuilder;
import org.mule.common.metadata.builder.ListMetaDataBuilder;
import org.mule.common.metadata.datatype.DataType;
import org.mule.common.metadata.datatype.DataTypeFactory;
import org.mule.devkit._3._8._1.api.metadata.ComposedMetaDataKey;
import org.mule.devkit._3._8._1.api.metadata.ComposedMetaDataKeyBuilder;
import org.mule.modules.dynamicsnav.DynamicsNavConnector;
import org.mule.modules.dynamicsnav.connection.ConnectionStrategy;
import org.mule.modules.dynamicsnav.soap.DynamicsNavSoapClient;
import org.mule.modules.dynamicsnav.soap.SoapServiceDiscoveryClient;
import org.mule.modules.dynamicsnav.soap.XmlTypeField;
import org.mule.modules.dynamicsnav.utils.BeanUtils;
import org.mule.modules.dynamicsnav.utils.DynamicsNavUtils;

/**
 * Abstract Datasense resolver, anything that relates to the discovery
 * of services and operation is in here.
 */
public abstract class SoapServicesDataSenseResolver {
    public static final String KEY_SEPARATOR = "||";

    /**
     * Injected connector; getDiscoveryClient reads its config, so it must be set before the first
     * call to getDiscoveryClient.
     */
    @Inject
    private DynamicsNavConnector connector;
    /**
     * Stays null until getDiscoveryClient first builds it or setSoapServiceDiscoveryClient
     * supplies one, then is cached.
     */
    private SoapServiceDiscoveryClient soapServiceDiscoveryClient;

    /**
     * Each service with at least one operation gets one key combination, and services with none
     * are skipped. For example, service "Customer" with operations "Read" and "Create" gives level
     * one {Customer} and level two {Read, Create}. Exceptions from getServicesNames propagate to
     * the caller.
     */
    public List<ComposedMetaDataKey> getMetaDataKeys() throws Exception {
        ComposedMetaDataKeyBuilder builder = ComposedMetaDataKeyBuilder.getInstance();

        for (String service : getServicesNames()) {
            List<String> operations = getServiceClient(service).getOperationsNames();

            if (!operations.isEmpty()) {
                ComposedMetaDataKeyBuilder.CombinationBuilder keyCombination = builder.newKeyCombination();

                // The first level holds only the service, with its name used as both id and label.
                keyCombination.newLevel().addId(service, service).endLevel();

                ComposedMetaDataKeyBuilder.LevelBuilder level = keyCombination.newLevel();
                for (String operation : operations) {
                    level.addId(operation, operation);
                }
                level.endLevel();

                keyCombination.endKeyCombination();
            }
        }
        return builder.build();
    }

    /**
     * Input metadata for one service and operation, both decoded from the composed key id by
     * DynamicsNavUtils.
     */
    public MetaData getMetaData(ComposedMetaDataKey key) {
        String service = DynamicsNavUtils.extractServiceFromMetaDataKeyId(key.getId());
        String operation = DynamicsNavUtils.extractOperationFromMetaDataKeyId(key.getId());

        Class type = getServiceClient(service).getOperationInputType(operation);
        List<XmlTypeField> fields = BeanUtils.getXmlTypeFields(type);

        // In NAV the inputs are wrapped many times. If an operation has only one input that is
        // a complex type, assume we need to just consider this single input for our metadata.
        if (fields.size() == 1 && BeanUtils.isPojo(fields.get(0).getType())) {
            // For example, a wrapper whose only field is a pojo "Customer" is modelled as Customer
            // itself. With two fields, or one simple field, the wrapper itself is modelled.
            type = fields.get(0).getType();
        }

        return new DefaultMetaData(createMetaDataModel(type));
    }

    public MetaData getOutputMetaData(ComposedMetaDataKey key) {
        String service = DynamicsNavUtils.extractServiceFromMetaDataKeyId(key.getId());
        String operation = DynamicsNavUtils.extractOperationFromMetaDataKeyId(key.getId());

        Class type = getServiceClient(service).getOperationOutputType(operation);

        // The outputs are also wrapped in many layers. Just take the first inner type, which if
        // everything is correct, should be a pojo containing the data types for the output.
        if (type.getDeclaredFields().length > 0) {
            // Takes the first entry returned by getDeclaredFields. A class with no declared fields
            // is modelled as it is.
            type = type.getDeclaredFields()[0].getType();
        }

        return new DefaultMetaData(createMetaDataModel(type));
    }

    /**
     * Hooks for subclasses; getServiceClient is called once per service while listing keys and
     * once per metadata request.
     */
    protected abstract List<String> getServicesNames() throws Exception;
    protected abstract DynamicsNavSoapClient getServiceClient(String serviceName);

    /**
     * A pojo becomes a dynamic object named after the class's simple name, holding its fields. Any
     * other class, such as String, becomes a single simple model of the mapped data type.
     */
    private MetaDataModel createMetaDataModel(Class type) {
        DefaultMetaDataBuilder builder = new DefaultMetaDataBuilder();

        MetaDataModel model;

        if (BeanUtils.isPojo(type)) {
            DynamicObjectBuilder<?> dynamicObject = builder.createDynamicObject(type.getSimpleName());
            addFieldsToDynamicObject(BeanUtils.getXmlTypeFields(type), dynamicObject);

            model = builder.build();
        } else {
            model = new DefaultSimpleMetaDataModel(getDataType(type));
        }
        return model;
    }

    /**
     * Recurses through nested types: pojo fields become nested dynamic object fields, list fields
     * become lists typed by their generic element class, and everything else becomes a simple
     * field.
     */
    private void addFieldsToDynamicObject(List<XmlTypeField> fields, DynamicObjectBuilder dynamicObject) {
        for (XmlTypeField field : fields) {
            if (BeanUtils.isPojo(field.getType())) {
                DynamicObjectFieldBuilder fieldBuilder = dynamicObject.addDynamicObjectField(field.getName());

                // Relies on the field builder returned for a pojo also being a
                // DynamicObjectBuilder so the nested fields can be added to it.
                addFieldsToDynamicObject(BeanUtils.getXmlTypeFields(field.getType()), (DynamicObjectBuilder) fieldBuilder);
            } else if (BeanUtils.isList(field.getType())) {
                ListMetaDataBuilder listBuilder = dynamicObject.addList(field.getName());
                addFieldsToList(field.getGenericType(), listBuilder);
            } else {
                dynamicObject.addSimpleField(field.getName(), getDataType(field.getType()));
            }
        }
    }

    /**
     * A pojo element type produces a list of dynamic objects with that type's fields; otherwise
     * the list holds simple values.
     */
    private void addFieldsToList(Class genericType, ListMetaDataBuilder listBuilder) {
        if (BeanUtils.isPojo(genericType)) {
            DynamicObjectBuilder newBuilder = listBuilder.ofDynamicObject(genericType.getSimpleName());
            addFieldsToDynamicObject(BeanUtils.getXmlTypeFields(genericType), newBuilder);
        } else {
            listBuilder.ofSimpleField(getDataType(genericType));
        }
    }

    /**
     * Only primitive long is short-circuited; every other class, boxed Long included, is mapped by
     * DataTypeFactory.
     */
    private DataType getDataType(Class type) {
        // DevKit is not considering the primitive 'long' as Long.
        return long.class.equals(type) ? DataType.LONG : DataTypeFactory.getInstance().getDataType(type);
    }

    /**
     * On first call, builds the client from the connector config's HTTP client and SOAP URL.
     */
    public SoapServiceDiscoveryClient getDiscoveryClient() {
        if (soapServiceDiscoveryClient == null) {
            ConnectionStrategy config = getConnector().getConfig();
            soapServiceDiscoveryClient = new SoapServiceDiscoveryClient(config.getHttpClient(), config.getSoapUrl());
        }
        return soapServiceDiscoveryClient;
    }

    /**
     * A client set here is returned by getDiscoveryClient without the connector being consulted.
     */
    public void setSoapServiceDiscoveryClient(SoapServiceDiscoveryClient soapServiceDiscoveryClient) {
        this.soapServiceDiscoveryClient = soapServiceDiscoveryClient;
    }

    public DynamicsNavConnector getConnector() {
        return connector;
    }

    public void setConnector(DynamicsNavConnector connector) {
        this.connector = connector;
    }
}
