/*
 * Runs a paged OData query through the connector and describes its output at design time. setQuery
 * stores the query value. getPagingDelegate resolves that value against the event, runs the
 * connector call inside the module object's process template, and gives the pageable base class a
 * delegate wrapped with that template and event. A query that starts with "dsql:" is parsed as
 * DSQL and translated to the connector's native form before it runs. Output metadata is produced
 * only for DSQL queries: the first queried type names the metadata key, the result is described as
 * a list, and only the selected fields are kept.
 */
package org.mule.modules.dynamicsnav.generated.processors;

import java.util.List;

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
import org.mule.common.metadata.DefaultListMetaDataModel;
import org.mule.common.metadata.DefaultMetaDataKey;
import org.mule.common.metadata.MetaData;
import org.mule.common.metadata.MetaDataKey;
import org.mule.common.metadata.MetaDataModel;
import org.mule.common.metadata.OperationMetaDataEnabled;
import org.mule.common.metadata.datatype.DataType;
import org.mule.common.metadata.datatype.DataTypeFactory;
import org.mule.common.metadata.key.property.TypeDescribingProperty;
import org.mule.common.metadata.util.MetaDataQueryFilter;
import org.mule.common.query.DsqlQuery;
import org.mule.common.query.dsql.parser.MuleDsqlParser;
import org.mule.devkit._3._8._1.internal.dsql.DsqlMelParserUtils;
import org.mule.devkit._3._8._1.internal.metadata.MetaDataGeneratorUtils;
import org.mule.devkit._3._8._1.internal.metadata.fixes.STUDIO7157;
import org.mule.devkit._3._8._1.internal.metadata.property.key.NativeQueryKeyProperty;
import org.mule.modules.dynamicsnav.DynamicsNavConnector;
import org.mule.security.oauth.callback.ProcessCallback;
import org.mule.streaming.PagingConfiguration;
import org.mule.streaming.PagingDelegate;
import org.mule.streaming.ProviderAwarePagingDelegate;
import org.mule.streaming.processor.AbstractDevkitBasedPageableMessageProcessor;
import org.mule.streaming.processor.ManagedPagingDelegateAdapter;

/**
 * Query an OData service
 * 
 */
public class OdataQueryMessageProcessor
    extends AbstractDevkitBasedPageableMessageProcessor
    implements MessageProcessor, OperationMetaDataEnabled
{

    /**
     * Raw configured query, which may be a MEL expression or "dsql:"-prefixed text.
     * getOutputMetaData casts it straight to String, so a value of any other type yields failed
     * metadata through the caught ClassCastException.
     */
    protected Object query;
    /**
     * The OData query is either MEL, or a DSQL expression
     * <p>
     * 
     */
    protected String _queryType;

    /**
     * Constructor
     */
    public OdataQueryMessageProcessor(String operationName) {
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
     * Set query
     * 
     * @param value Value to set
     */
    public void setQuery(Object value) {
        query = value;
    }

    /**
     * Invoke the MessageProcessor.
     * 
     * @param event MuleEvent to be processed
     * @param pagingConfiguration configuration of page size
     * @throws Exception
     */
    public PagingDelegate getPagingDelegate(MuleEvent event, PagingConfiguration pagingConfiguration)
        throws Exception
    {
        Object moduleObject = null;
        try {
            // The module object must be a ProcessAdapter, because its process template runs the
            // connector call below.
            moduleObject = findOrCreate(null, false, event);
            // Captured before the anonymous callback, because inside the callback "this" would
            // mean the callback itself, while the adapter needs this processor.
            final MessageProcessor messageProcessor = this;
            DsqlMelParserUtils dsqlParserQuery = new DsqlMelParserUtils();
            // The raw query first goes through the DSQL/MEL parser utility and is then converted
            // to the declared type of _queryType, which is found by name. Renaming that field
            // breaks every call.
            final String _transformedQuery = ((String) evaluateAndTransform(getMuleContext(), event, OdataQueryMessageProcessor.class.getDeclaredField("_queryType").getGenericType(), null, dsqlParserQuery.parseDsql(getMuleContext(), event, query)));
            ProcessTemplate<Object, Object> processTemplate = ((ProcessAdapter<Object> ) moduleObject).getProcessTemplate();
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
                    // The connector is queried once with the resolved text. The delegate from that
                    // call is the one wrapped and returned whenever the text lacks the "dsql:"
                    // prefix.
                    final ProviderAwarePagingDelegate paginationProvider = ((DynamicsNavConnector) object).odataQuery(_transformedQuery, pagingConfiguration);

                    //Returning a pagingProvider to allow for calling original
                    //If it is odataQuery.
                    final DynamicsNavConnector connector = (DynamicsNavConnector) object;

                    String trimmedQuery = _transformedQuery;
                    // The 5-character "dsql:" prefix is cut off, the rest is parsed, and the
                    // translated native query is run instead. For example, "dsql:SELECT No FROM
                    // Customer" becomes "SELECT No FROM Customer" before parsing.
                    if (trimmedQuery != null && _transformedQuery.startsWith("dsql:")) {
                        trimmedQuery = _transformedQuery.substring(5);
                        MuleDsqlParser parser = new MuleDsqlParser();
                        DsqlQuery q = parser.parse(trimmedQuery);
                        // The adapter carries the connector's delegate together with the template,
                        // this callback's exception settings, the processor and the event.
                        return new ManagedPagingDelegateAdapter<Object>(connector.odataQuery(connector.translateQueryDsqlToNative(q).toString(), pagingConfiguration), processTemplate, getManagedExceptions(), isProtected(), messageProcessor, event);
                    }
                    return new ManagedPagingDelegateAdapter<Object>(paginationProvider, processTemplate, getManagedExceptions(), isProtected(), messageProcessor, event);
                }

            }
            , this, event);
            // The template returns the adapter built inside the callback, so the cast to
            // PagingDelegate holds.
            return ((PagingDelegate) resultPayload);
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * The operation takes only the query and describes no input, so this always succeeds with an
     * empty payload.
     */
    public Result<MetaData> getInputMetaData() {
        //No specific input metadata, return success
        return new DefaultResult<MetaData>(null, Status.SUCCESS);
    }

    /**
     * A query without the "dsql:" prefix, including a null query, returns FAILURE with no message.
     * Any exception while parsing or fetching metadata becomes a failure with a generic parsing
     * message.
     */
    public Result<MetaData> getOutputMetaData(MetaData inputMetadata) {
        try {
            MuleDsqlParser parser = new MuleDsqlParser();
            String queryStr = (String) query;
            MetaData metaData = null;
            if (queryStr != null && queryStr.startsWith("dsql:")) {
                queryStr = queryStr.substring(5);
                DsqlQuery q = parser.parse(queryStr);
                // Only the first queried type is used as the key, with nativeQuery false. For
                // "dsql:SELECT No,Name FROM Customer", the key is Customer and the filter keeps
                // only the fields No and Name.
                Result<MetaData> result = auxOutputMetaData(null, q.getTypes().get(0).getName(), false);
                metaData = new MetaDataQueryFilter(result.get(), q.getFields()).doFilter();
                // The structure identifier here is added with a null key, while auxOutputMetaData
                // tags the inner entity model with a keyed one.
                metaData.getPayload().addProperty(STUDIO7157.getStructureIdentifierMetaDataModelProperty(null, true, true));
                return new DefaultResult(metaData);
            }
            return new DefaultResult(null, Status.FAILURE);
        } catch (Exception e) {
            return new DefaultResult(null, Status.FAILURE, "Failed on parsing and getting query metadata");
        }
    }

    /**
     * Builds metadata for one entity name in the ODataServicesDataSenseResolver category with
     * OUTPUT scope. A true nativeQuery also marks the key with a NativeQueryKeyProperty.
     * nativeQuery is unboxed, so it must not be null.
     */
    public Result<MetaData> auxOutputMetaData(MetaData inputMetadata, String key, Boolean nativeQuery) {
        if (key!= null && key.toString()!= null) {
            DefaultMetaDataKey metaDataKey = new DefaultMetaDataKey(key.toString(), null); metaDataKey.setCategory("ODataServicesDataSenseResolver");metaDataKey.addProperty(new TypeDescribingProperty(TypeDescribingProperty.TypeScope.OUTPUT, "odataQuery"));
            if (nativeQuery) {
                metaDataKey.addProperty(new NativeQueryKeyProperty());
            }
            Result<MetaData> genericMetaData = getGenericMetaData(metaDataKey);
            if (Result.Status.FAILURE.equals(genericMetaData.getStatus())) {
                return genericMetaData;
            }
            MetaDataModel metaDataPayload = genericMetaData.get().getPayload();
            DefaultMetaDataKey keyForStudio = new DefaultMetaDataKey(key.toString(), null); keyForStudio.setCategory("ODataServicesDataSenseResolver");metaDataPayload.addProperty(STUDIO7157.getStructureIdentifierMetaDataModelProperty(keyForStudio, false, false));
            // The entity model is wrapped in a list model whose implementation class is
            // ConsumerIterator. The output is therefore described as a stream of records rather
            // than a single record.
            DefaultListMetaDataModel defaultListMetaDataModel = new DefaultListMetaDataModel(metaDataPayload);defaultListMetaDataModel.setImplementationClass("org.mule.streaming.ConsumerIterator");
            return new DefaultResult<MetaData>(MetaDataGeneratorUtils.extractPropertiesToMetaData(defaultListMetaDataModel, genericMetaData.get()));
        } else {
            return new DefaultResult<MetaData>(null, Status.FAILURE, "There was an error retrieving metadata from parameter: key at processor odataQuery at module DynamicsNavConnector");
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
     * Returns a failed result instead of throwing: a failed cast gives the connection-manager
     * message, a connector FAILURE passes through, and a success with a null payload becomes a
     * FAILURE.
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
                    return new DefaultResult<MetaData>(null, Status.FAILURE, "There was an error processing metadata at DynamicsNavConnector at odataQuery retrieving was successful but result is null");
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
