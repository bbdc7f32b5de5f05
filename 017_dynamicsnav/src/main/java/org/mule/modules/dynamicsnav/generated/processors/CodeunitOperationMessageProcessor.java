/*
 * Runs one codeunit operation of the connector inside a Mule flow and supplies design-time
 * metadata for that operation's input and output. The setters store the configured values.
 * doProcess resolves the operation and the message payload against the current event, runs the
 * connector call through the module object's process template, and puts the result into the
 * payload. getInputMetaData and getOutputMetaData build a metadata key from the operation value
 * and fetch the description through getGenericMetaData. getGenericMetaData asks the connector and
 * turns any exception into a failed result instead of throwing it.
 */
package org.mule.modules.dynamicsnav.generated.processors;

import java.util.List;
import java.util.Map;

import org.mule.api.MuleEvent;
import org.mule.api.MuleException;
import org.mule.api.config.ConfigurationException;
import org.mule.api.devkit.ProcessAdapter;
import org.mule.api.devkit.ProcessTemplate;
import org.mule.api.lifecycle.InitialisationException;
import org.mule.api.processor.MessageProcessor;
import org.mule.api.registry.RegistrationException;
import org.mule.common.DefaultResult;
import org.mule.common.Result;
import org.mule.common.Result.Status;
import org.mule.common.metadata.ConnectorMetaDataEnabled;
import org.mule.common.metadata.DefaultMetaDataKey;
import org.mule.common.metadata.MetaData;
import org.mule.common.metadata.MetaDataKey;
import org.mule.common.metadata.MetaDataModel;
import org.mule.common.metadata.OperationMetaDataEnabled;
import org.mule.common.metadata.datatype.DataType;
import org.mule.common.metadata.datatype.DataTypeFactory;
import org.mule.common.metadata.key.property.TypeDescribingProperty;
import org.mule.devkit._3._8._1.internal.metadata.MetaDataGeneratorUtils;
import org.mule.devkit._3._8._1.internal.metadata.fixes.STUDIO7157;
import org.mule.devkit.processor.DevkitBasedMessageProcessor;
import org.mule.modules.dynamicsnav.DynamicsNavConnector;
import org.mule.security.oauth.callback.ProcessCallback;

/**
 * Executes an operation on a NAV Codeunit Service
 * 
 */
public class CodeunitOperationMessageProcessor
    extends DevkitBasedMessageProcessor
    implements MessageProcessor, OperationMetaDataEnabled
{

    /**
     * Raw configured operation value, which may be an expression. doProcess resolves it for each
     * event, but the metadata methods use its toString() directly as the key name, so metadata is
     * keyed by the unevaluated text.
     */
    protected Object serviceOperation;
    /**
     * Name of the codeunit service operation to execute.
     * <p>
     * 
     */
    protected String _serviceOperationType;
    protected Object entity;
    /**
     * Only the declared generic type Map<String, Object> is read, by field name through
     * getDeclaredField, as the target type for the payload conversion. Renaming this field makes
     * doProcess fail with NoSuchFieldException.
     */
    protected Map<String, Object> _entityType;

    /**
     * Constructor
     */
    public CodeunitOperationMessageProcessor(String operationName) {
        super(operationName);
    }

    /**
     * Set initialiser method
     */
    public void initialise()
        throws InitialisationException
    {
    }

    /**
     * Set start method
     */
    public void start()
        throws MuleException
    {
        super.start();
    }

    /**
     * Set stop method
     */
    public void stop()
        throws MuleException
    {
        super.stop();
    }

    /**
     * Set dispose method
     */
    public void dispose() {
        super.dispose();
    }

    /**
     * Set serviceOperation
     * 
     * @param value Value to set
     */
    public void setServiceOperation(Object value) {
        serviceOperation = value;
    }

    /**
     * Set entity
     * 
     * @param value Value to set
     */
    public void setEntity(Object value) {
        entity = value;
    }

    /**
     * Invoke the MessageProcessor.
     * 
     * @param event MuleEvent to be processed
     * @throws Exception
     */
    public MuleEvent doProcess(MuleEvent event)
        throws Exception
    {
        Object moduleObject = null;
        try {
            // The module object is looked up or created for this event, and it must be a
            // ProcessAdapter for the getProcessTemplate cast below.
            moduleObject = findOrCreate(null, false, event);
            // The operation value is evaluated against the event and converted to the declared
            // type of _serviceOperationType, which is found by name. Renaming that field makes
            // this line throw NoSuchFieldException.
            final String _transformedServiceOperation = ((String) evaluateAndTransform(getMuleContext(), event, CodeunitOperationMessageProcessor.class.getDeclaredField("_serviceOperationType").getGenericType(), null, serviceOperation));
            // The entity always comes from the current message payload through the #[payload]
            // expression. It is converted to Map<String, Object>, the declared type of
            // _entityType, so the payload must be convertible to such a map.
            final Map<String, Object> _transformedEntity = ((Map<String, Object> ) evaluateAndTransform(getMuleContext(), event, CodeunitOperationMessageProcessor.class.getDeclaredField("_entityType").getGenericType(), null, "#[payload]"));
            ProcessTemplate<Object, Object> processTemplate = ((ProcessAdapter<Object> ) moduleObject).getProcessTemplate();
            // The callback declares no managed exceptions (a null list) and reports itself as
            // unprotected. The template chooses the object passed to process, which casts it to
            // the connector.
            final Object resultPayload = processTemplate.execute(new ProcessCallback<Object, Object>() {


                public List<Class<? extends Exception>> getManagedExceptions() {
                    return null;
                }

                public boolean isProtected() {
                    return false;
                }

                public Object process(Object object)
                    throws Exception
                {
                    // Both arguments are final locals because the anonymous class can only read
                    // effectively final variables of the enclosing method.
                    return ((DynamicsNavConnector) object).codeunitOperation(_transformedServiceOperation, _transformedEntity);
                }

            }
            , this, event);
            // The connector's return value replaces the payload on the same event object, which is
            // returned instead of a new event.
            event.getMessage().setPayload(resultPayload);
            return event;
        } catch (Exception e) {
            throw e;
        }
    }

    public Result<MetaData> getInputMetaData() {
        // Without a configured operation no key can be built, so a failed result with an
        // explanatory message is returned without asking the connector.
        if (serviceOperation != null && serviceOperation.toString()!= null) {
            // The key is the operation text in the CodeunitServicesDataSenseResolver category,
            // tagged with an INPUT-scope property for codeunitOperation. getOutputMetaData builds
            // the same key with OUTPUT scope.
            DefaultMetaDataKey metaDataKey = new DefaultMetaDataKey(serviceOperation.toString(), null); metaDataKey.setCategory("CodeunitServicesDataSenseResolver");metaDataKey.addProperty(new TypeDescribingProperty(TypeDescribingProperty.TypeScope.INPUT, "codeunitOperation"));
            Result<MetaData> genericMetaData = getGenericMetaData(metaDataKey);
            if (Result.Status.FAILURE.equals(genericMetaData.getStatus())) {
                return genericMetaData;
            }
            MetaDataModel metaDataPayload = genericMetaData.get().getPayload();
            // A second key with the same name and category is attached to the payload model as a
            // structure identifier property. The model's properties are then copied into the
            // returned metadata.
            DefaultMetaDataKey keyForStudio = new DefaultMetaDataKey(serviceOperation.toString(), null); keyForStudio.setCategory("CodeunitServicesDataSenseResolver");metaDataPayload.addProperty(STUDIO7157.getStructureIdentifierMetaDataModelProperty(keyForStudio, false, false));
            return new DefaultResult<MetaData>(MetaDataGeneratorUtils.extractPropertiesToMetaData(metaDataPayload, genericMetaData.get()));
        } else {
            return new DefaultResult<MetaData>(null, Status.FAILURE, "There was an error retrieving metadata from parameter: serviceOperation at processor codeunitOperation at module DynamicsNavConnector");
        }
    }

    public Result<MetaData> getOutputMetaData(MetaData inputMetadata) {
        if (serviceOperation != null && serviceOperation.toString()!= null) {
            DefaultMetaDataKey metaDataKey = new DefaultMetaDataKey(serviceOperation.toString(), null); metaDataKey.setCategory("CodeunitServicesDataSenseResolver");metaDataKey.addProperty(new TypeDescribingProperty(TypeDescribingProperty.TypeScope.OUTPUT, "codeunitOperation"));
            Result<MetaData> genericMetaData = getGenericMetaData(metaDataKey);
            if (Result.Status.FAILURE.equals(genericMetaData.getStatus())) {
                return genericMetaData;
            }
            MetaDataModel metaDataPayload = genericMetaData.get().getPayload();
            // Unlike the input side, this structure identifier key gets a " Result" suffix and its
            // last flag is true. For a serviceOperation of "Calc", the identifier name becomes
            // "Calc Result".
            DefaultMetaDataKey keyForStudio = new DefaultMetaDataKey((serviceOperation.toString()+" Result"), null); keyForStudio.setCategory("CodeunitServicesDataSenseResolver");metaDataPayload.addProperty(STUDIO7157.getStructureIdentifierMetaDataModelProperty(keyForStudio, false, true));
            return new DefaultResult<MetaData>(MetaDataGeneratorUtils.extractPropertiesToMetaData(metaDataPayload, genericMetaData.get()));
        } else {
            return new DefaultResult<MetaData>(null, Status.FAILURE, "There was an error retrieving metadata from parameter: serviceOperation at processor codeunitOperation at module DynamicsNavConnector");
        }
    }

    private MetaDataModel getPojoOrSimpleModel(Class clazz) {
        DataType dataType = DataTypeFactory.getInstance().getDataType(clazz);
        if (DataType.POJO.equals(dataType)) {
            return new org.mule.common.metadata.DefaultPojoMetaDataModel(clazz);
        }
        return new org.mule.common.metadata.DefaultSimpleMetaDataModel(dataType);
    }

    /**
     * Looks up the connector without an event and casts it to ConnectorMetaDataEnabled; if that
     * cast fails, the result carries the connection-manager message. A FAILURE from the connector
     * is passed through unchanged, and a success with a null payload is turned into a FAILURE. Any
     * other exception becomes a FAILURE that carries it, so callers always get a result.
     */
    public Result<MetaData> getGenericMetaData(MetaDataKey metaDataKey) {
        try {
            ConnectorMetaDataEnabled connector = ((ConnectorMetaDataEnabled) findOrCreate(null, false, null));
            try {
                Result<MetaData> metadata = connector.getMetaData(metaDataKey);
                if (Status.FAILURE.equals(metadata.getStatus())) {
                    return metadata;
                }
                if (metadata.get() != null) {
                    return metadata;
                } else {
                    return new DefaultResult<MetaData>(null, Status.FAILURE, "There was an error processing metadata at DynamicsNavConnector at codeunitOperation retrieving was successful but result is null");
                }
            } catch (Exception e) {
                return new DefaultResult<MetaData>(null, Status.FAILURE, e.getMessage(), org.mule.common.FailureType.UNSPECIFIED, e);
            }
        } catch (ClassCastException cast) {
            return new DefaultResult<MetaData>(null, Status.FAILURE, "There was an error getting metadata, there was no connection manager available. Maybe you're trying to use metadata from an Oauth connector");
        } catch (ConfigurationException e) {
            return new DefaultResult<MetaData>(null, Status.FAILURE, e.getMessage(), org.mule.common.FailureType.UNSPECIFIED, e);
        } catch (RegistrationException e) {
            return new DefaultResult<MetaData>(null, Status.FAILURE, e.getMessage(), org.mule.common.FailureType.UNSPECIFIED, e);
        } catch (IllegalAccessException e) {
            return new DefaultResult<MetaData>(null, Status.FAILURE, e.getMessage(), org.mule.common.FailureType.UNSPECIFIED, e);
        } catch (InstantiationException e) {
            return new DefaultResult<MetaData>(null, Status.FAILURE, e.getMessage(), org.mule.common.FailureType.UNSPECIFIED, e);
        } catch (Exception e) {
            return new DefaultResult<MetaData>(null, Status.FAILURE, e.getMessage(), org.mule.common.FailureType.UNSPECIFIED, e);
        }
    }

}
