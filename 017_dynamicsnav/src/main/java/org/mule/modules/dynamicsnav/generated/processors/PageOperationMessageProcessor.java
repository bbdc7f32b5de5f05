/*
 * Runs the connector's pageOperation inside a flow and describes its input and output for
 * design-time metadata. The setters store raw settings, which may be expressions. doProcess
 * evaluates them against the event, converts them to the types declared by the two underscore
 * fields, calls the connector through the adapter's process template and puts the answer in the
 * payload. getInputMetaData and getOutputMetaData share getMetaData, which asks the connector for
 * the metadata of the configured serviceOperation key and tags the result with a structure key.
 */
package org.mule.modules.dynamicsnav.generated.processors;

import java.util.List;
import java.util.Map;

import org.mule.api.MuleEvent;
import org.mule.api.MuleException;
import org.mule.api.devkit.ProcessAdapter;
import org.mule.api.devkit.ProcessTemplate;
import org.mule.api.lifecycle.InitialisationException;
import org.mule.api.processor.MessageProcessor;
import org.mule.common.DefaultResult;
import org.mule.common.Result;
import org.mule.common.Result.Status;
import org.mule.common.metadata.ConnectorMetaDataEnabled;
import org.mule.common.metadata.DefaultMetaDataKey;
import org.mule.common.metadata.MetaData;
import org.mule.common.metadata.MetaDataModel;
import org.mule.common.metadata.OperationMetaDataEnabled;
import org.mule.common.metadata.key.property.TypeDescribingProperty;
import org.mule.devkit._3._8._1.internal.metadata.MetaDataGeneratorUtils;
import org.mule.devkit._3._8._1.internal.metadata.fixes.STUDIO7157;
import org.mule.devkit.processor.DevkitBasedMessageProcessor;
import org.mule.modules.dynamicsnav.DynamicsNavConnector;
import org.mule.security.oauth.callback.ProcessCallback;

/**
 * Executes an operation on a NAV Page Service
 * 
 */
public class PageOperationMessageProcessor
    extends DevkitBasedMessageProcessor
    implements MessageProcessor, OperationMetaDataEnabled
{

    protected Object serviceOperation;
    /**
     * Never assigned; doProcess reads only its declared type, String, by reflection as the target
     * type for serviceOperation.
     */
    protected String _serviceOperationType;
    /**
     * The record fields; the message payload unless set.
     */
    protected Object entity = "#[payload]";
    /**
     * Never assigned; doProcess reads its declared generic type, Map<String, Object>, by
     * reflection as the target type for entity.
     */
    protected Map<String, Object> _entityType;

    public PageOperationMessageProcessor(String operationName) {
        super(operationName);
    }

    public void initialise()
        throws InitialisationException
    {
    }

    public void start()
        throws MuleException
    {
        super.start();
    }

    public void stop()
        throws MuleException
    {
        super.stop();
    }

    public void dispose() {
        super.dispose();
    }

    public void setServiceOperation(Object value) {
        serviceOperation = value;
    }

    public void setEntity(Object value) {
        entity = value;
    }

    public MuleEvent doProcess(MuleEvent event)
        throws Exception
    {
        // Called with null and false, as in getMetaData; the object is cast to ProcessAdapter
        // below and to DynamicsNavConnector inside the callback.
        Object moduleObject = findOrCreate(null, false, event);
        final String _transformedServiceOperation = ((String) evaluateAndTransform(getMuleContext(), event, PageOperationMessageProcessor.class.getDeclaredField("_serviceOperationType").getGenericType(), null, serviceOperation));
        final Map<String, Object> _transformedEntity = ((Map<String, Object> ) evaluateAndTransform(getMuleContext(), event, PageOperationMessageProcessor.class.getDeclaredField("_entityType").getGenericType(), null, entity));
        ProcessTemplate<Object, Object> processTemplate = ((ProcessAdapter<Object> ) moduleObject).getProcessTemplate();
        // Both converted values are final so the anonymous callback can capture them; the template
        // hands process the connector object, and whatever process returns becomes resultPayload.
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
                return ((DynamicsNavConnector) object).pageOperation(_transformedServiceOperation, _transformedEntity);
            }

        }
        , this, event);
        // The answer replaces the payload on the incoming event, and that same event is returned
        // rather than a new one.
        event.getMessage().setPayload(resultPayload);
        return event;
    }

    public Result<MetaData> getInputMetaData() {
        return getMetaData(TypeDescribingProperty.TypeScope.INPUT, "");
    }

    public Result<MetaData> getOutputMetaData(MetaData inputMetadata) {
        return getMetaData(TypeDescribingProperty.TypeScope.OUTPUT, " Result");
    }

    /**
     * Metadata of the configured "Service||Operation" for one side; the structure key of the output
     * gets the suffix " Result".
     */
    private Result<MetaData> getMetaData(TypeDescribingProperty.TypeScope scope, String structureSuffix) {
        if (serviceOperation == null) {
            // Without a serviceOperation there is no key to look up, so a failure is returned
            // before the connector is reached.
            return new DefaultResult<MetaData>(null, Status.FAILURE, "There was an error retrieving metadata from parameter: serviceOperation at processor pageOperation at module DynamicsNavConnector");
        }
        // The key id is the raw setting, for example Customer||Create; the added property tells
        // the resolver whether the input or the output side is wanted.
        DefaultMetaDataKey metaDataKey = new DefaultMetaDataKey(serviceOperation.toString(), null);
        metaDataKey.setCategory("PageServicesDataSenseResolver");
        metaDataKey.addProperty(new TypeDescribingProperty(scope, "pageOperation"));
        Result<MetaData> genericMetaData;
        try {
            genericMetaData = ((ConnectorMetaDataEnabled) findOrCreate(null, false, null)).getMetaData(metaDataKey);
        } catch (Exception e) {
            // An exception from the lookup becomes a failure result carrying that exception
            // instead of being thrown to the caller.
            return new DefaultResult<MetaData>(null, Status.FAILURE, e.getMessage(), org.mule.common.FailureType.UNSPECIFIED, e);
        }
        // A failure status or an empty result from the resolver is passed on with its message,
        // failure type and exception.
        if (Result.Status.FAILURE.equals(genericMetaData.getStatus()) || genericMetaData.get() == null) {
            return new DefaultResult<MetaData>(null, Status.FAILURE, genericMetaData.getMessage(), genericMetaData.getFailureType(), genericMetaData.getException());
        }
        MetaDataModel metaDataPayload = genericMetaData.get().getPayload();
        // For Customer||Create the structure key is Customer||Create on the input side and
        // Customer||Create Result on the output side.
        DefaultMetaDataKey keyForStudio = new DefaultMetaDataKey(serviceOperation + structureSuffix, null);
        keyForStudio.setCategory("PageServicesDataSenseResolver");
        metaDataPayload.addProperty(STUDIO7157.getStructureIdentifierMetaDataModelProperty(keyForStudio, false, scope == TypeDescribingProperty.TypeScope.OUTPUT));
        return new DefaultResult<MetaData>(MetaDataGeneratorUtils.extractPropertiesToMetaData(metaDataPayload, genericMetaData.get()));
    }

}
