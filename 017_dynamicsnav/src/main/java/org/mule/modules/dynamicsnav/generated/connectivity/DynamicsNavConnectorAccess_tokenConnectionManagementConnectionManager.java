/*
 * Manages pooled connections for a connector configured with user, access token, SOAP and OData
 * URLs, company and a common-name-check flag, and serves connectivity tests, metadata and query
 * translation through those connections. Connection keys are built from the configured fields,
 * evaluated against the current event when there is one, and used to borrow, return or invalidate
 * adapters in a keyed pool. initialise has to run before any acquire, release, destroy or metadata
 * call, because it creates the pool. The metadata methods borrow a connection under the default
 * key, hand it to three resolvers chosen by key category, and give it back in a finally block.
 */
package org.mule.modules.dynamicsnav.generated.connectivity;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.pool.KeyedObjectPool;
import org.mule.api.MetadataAware;
import org.mule.api.MuleContext;
import org.mule.api.MuleEvent;
import org.mule.api.context.MuleContextAware;
import org.mule.api.devkit.ProcessAdapter;
import org.mule.api.devkit.ProcessTemplate;
import org.mule.api.devkit.capability.Capabilities;
import org.mule.api.devkit.capability.ModuleCapability;
import org.mule.api.lifecycle.Disposable;
import org.mule.api.lifecycle.Initialisable;
import org.mule.api.processor.MessageProcessor;
import org.mule.api.retry.RetryPolicyTemplate;
import org.mule.common.DefaultResult;
import org.mule.common.DefaultTestResult;
import org.mule.common.Result;
import org.mule.common.TestResult;
import org.mule.common.Testable;
import org.mule.common.metadata.ConnectorMetaDataEnabled;
import org.mule.common.metadata.DefaultMetaDataKey;
import org.mule.common.metadata.MetaData;
import org.mule.common.metadata.MetaDataFailureType;
import org.mule.common.metadata.MetaDataKey;
import org.mule.common.metadata.NativeQueryMetadataTranslator;
import org.mule.common.metadata.key.property.TypeDescribingProperty;
import org.mule.common.metadata.property.StructureIdentifierMetaDataModelProperty;
import org.mule.common.query.DsqlQuery;
import org.mule.config.PoolingProfile;
import org.mule.devkit._3._8._1.api.lifecycle.LifeCycleManager;
import org.mule.devkit._3._8._1.api.lifecycle.MuleContextAwareManager;
import org.mule.devkit._3._8._1.internal.connection.management.ConnectionManagementConnectionAdapter;
import org.mule.devkit._3._8._1.internal.connection.management.ConnectionManagementConnectionManager;
import org.mule.devkit._3._8._1.internal.connection.management.ConnectionManagementConnectorAdapter;
import org.mule.devkit._3._8._1.internal.connection.management.ConnectionManagementConnectorFactory;
import org.mule.devkit._3._8._1.internal.connection.management.ConnectionManagementProcessTemplate;
import org.mule.devkit._3._8._1.internal.connection.management.UnableToAcquireConnectionException;
import org.mule.devkit._3._8._1.internal.connectivity.ConnectivityTestingErrorHandler;
import org.mule.devkit._3._8._1.internal.metadata.InternalComposedMetaDataKeyBuilder;
import org.mule.devkit._3._8._1.internal.metadata.MetaDataGeneratorUtils;
import org.mule.devkit.processor.ExpressionEvaluatorSupport;
import org.mule.modules.dynamicsnav.connection.AccessTokenConnectionStrategy;
import org.mule.modules.dynamicsnav.datasense.CodeunitServicesDataSenseResolver;
import org.mule.modules.dynamicsnav.datasense.ODataServicesDataSenseResolver;
import org.mule.modules.dynamicsnav.datasense.PageServicesDataSenseResolver;
import org.mule.modules.dynamicsnav.generated.adapters.DynamicsNavConnectorConnectionManagementAdapter;
import org.mule.modules.dynamicsnav.generated.pooling.DevkitGenericKeyedObjectPool;

/**
 * Serves as the configuration object, the connection source for process templates, and the
 * metadata and query-translation provider for the connector, all backed by one keyed pool.
 */
public class DynamicsNavConnectorAccess_tokenConnectionManagementConnectionManager
        extends ExpressionEvaluatorSupport
        implements MetadataAware, MuleContextAware, ProcessAdapter<DynamicsNavConnectorConnectionManagementAdapter>, Capabilities, Disposable, Initialisable, Testable, ConnectorMetaDataEnabled, NativeQueryMetadataTranslator, ConnectionManagementConnectionManager<ConnectionManagementAccess_tokenDynamicsNavConnectorConnectionKey, DynamicsNavConnectorConnectionManagementAdapter, AccessTokenConnectionStrategy> {

    /**
     * User
     * 
     */
    private String username;
    /**
     * Access Token
     * 
     */
    private String accessToken;
    /**
     * SOAP Web Services URL
     * 
     */
    private String soapUrl;
    /**
     * OData Web Services URL
     * 
     */
    private String odataUrl;
    /**
     * Company
     * 
     */
    private String companyName;
    /**
     * Disable Common Name Check
     * 
     */
    private Boolean disableCnCheck;
    /**
     * Used for expression evaluation of the connection fields, for the registry lookup of the
     * default retry policy, and by the process template and test lifecycle.
     */
    protected MuleContext muleContext;
    /**
     * Created in initialise and keyed by connection key, so each distinct tuple of credentials and
     * URLs gets its own group of pooled adapters.
     */
    private KeyedObjectPool connectionPool;
    /**
     * Pooling profile for this connector
     * 
     */
    protected PoolingProfile poolingProfile;
    /**
     * Left as set by configuration; initialise fills it from the registry only when nothing was
     * set.
     */
    protected RetryPolicyTemplate retryPolicyTemplate;
    /**
     * These constants are returned unchanged by the module-name, version and build getters below.
     */
    private final static String MODULE_NAME = "Microsoft Dynamics NAV Connector";
    private final static String MODULE_VERSION = "1.0.0-SNAPSHOT";
    private final static String DEVKIT_VERSION = "3.8.1";
    private final static String DEVKIT_BUILD = "develop.2766.00fd851";
    private final static String MIN_MULE_VERSION = "3.7.0";

    public void setOdataUrl(String value) {
        this.odataUrl = value;
    }

    public String getOdataUrl() {
        return this.odataUrl;
    }

    public void setSoapUrl(String value) {
        this.soapUrl = value;
    }

    public String getSoapUrl() {
        return this.soapUrl;
    }

    public void setCompanyName(String value) {
        this.companyName = value;
    }

    public String getCompanyName() {
        return this.companyName;
    }

    public void setDisableCnCheck(Boolean value) {
        this.disableCnCheck = value;
    }

    public Boolean getDisableCnCheck() {
        return this.disableCnCheck;
    }

    public void setAccessToken(String value) {
        this.accessToken = value;
    }

    public String getAccessToken() {
        return this.accessToken;
    }

    public void setUsername(String value) {
        this.username = value;
    }

    public String getUsername() {
        return this.username;
    }

    public void setMuleContext(MuleContext value) {
        this.muleContext = value;
    }

    public MuleContext getMuleContext() {
        return this.muleContext;
    }

    public void setPoolingProfile(PoolingProfile value) {
        this.poolingProfile = value;
    }

    public PoolingProfile getPoolingProfile() {
        return this.poolingProfile;
    }

    public void setRetryPolicyTemplate(RetryPolicyTemplate value) {
        this.retryPolicyTemplate = value;
    }

    public RetryPolicyTemplate getRetryPolicyTemplate() {
        return this.retryPolicyTemplate;
    }

    public void initialise() {
        // The pool factory receives this manager, and the pooling profile governs the pool's
        // limits; any poolingProfile set after this call has no effect on the existing pool.
        this.connectionPool = new DevkitGenericKeyedObjectPool(new ConnectionManagementConnectorFactory(this), this.poolingProfile);
        if (this.retryPolicyTemplate == null) {
            // Falls back to the registry's default retry template so a retry policy is present
            // even when the configuration gives none.
            this.retryPolicyTemplate = ((RetryPolicyTemplate) muleContext.getRegistry().lookupObject("_defaultRetryPolicyTemplate"));
        }
    }

    public void dispose() {
        try {
            // Exceptions from closing are swallowed so that disposal of the rest of the
            // application carries on.
            connectionPool.close();
        } catch (final Exception ignored) {
        }
    }

    public DynamicsNavConnectorConnectionManagementAdapter acquireConnection(ConnectionManagementAccess_tokenDynamicsNavConnectorConnectionKey key)
            throws Exception {
        // The pool hands out an idle adapter stored under this key or builds a new one through the
        // factory; adapters under other keys are never returned.
        return ((DynamicsNavConnectorConnectionManagementAdapter) connectionPool.borrowObject(key));
    }

    public void releaseConnection(ConnectionManagementAccess_tokenDynamicsNavConnectorConnectionKey key, DynamicsNavConnectorConnectionManagementAdapter connection)
            throws Exception {
        // Returns the adapter to the idle set for this same key so a later acquire with an equal
        // key can reuse it.
        connectionPool.returnObject(key, connection);
    }

    public void destroyConnection(ConnectionManagementAccess_tokenDynamicsNavConnectorConnectionKey key, DynamicsNavConnectorConnectionManagementAdapter connection)
            throws Exception {
        // Invalidation discards the adapter so the pool never hands it out again, unlike
        // releaseConnection.
        connectionPool.invalidateObject(key, connection);
    }

    /**
     * Only lifecycle and connection-management capabilities are reported; every other capability
     * answers false.
     */
    public boolean isCapableOf(ModuleCapability capability) {
        if (capability == ModuleCapability.LIFECYCLE_CAPABLE) {
            return true;
        } else {
            if (capability == ModuleCapability.CONNECTION_MANAGEMENT_CAPABLE) {
                return true;
            } else {
                return false;
            }
        }
    }

    public<P >ProcessTemplate<P, DynamicsNavConnectorConnectionManagementAdapter> getProcessTemplate() {
        // A new template is built per call, with this manager passed in as the source of
        // connections.
        return new ConnectionManagementProcessTemplate<P, DynamicsNavConnectorConnectionManagementAdapter>(this, muleContext);
    }

    @Override
    public ConnectionManagementAccess_tokenDynamicsNavConnectorConnectionKey getDefaultConnectionKey() {
        // Uses the raw field values without evaluation, so a field holding an expression goes into
        // the key as its literal text; a test connection and all metadata calls use this key.
        return new ConnectionManagementAccess_tokenDynamicsNavConnectorConnectionKey(getUsername(), getAccessToken(), getSoapUrl(), getOdataUrl(), getCompanyName(), getDisableCnCheck());
    }

    @Override
    public ConnectionManagementAccess_tokenDynamicsNavConnectorConnectionKey getEvaluatedConnectionKey(MuleEvent event)
            throws Exception {
        // Without an event nothing can be evaluated, so the default key is returned instead.
        if (event!= null) {
            // The declared type comes from reflection on the runtime class, so each field name
            // string must match a field declared directly on that class; renaming a field or
            // reading it from a subclass makes getDeclaredField throw NoSuchFieldException.
            String _transformedUsername = ((String) evaluateAndTransform(muleContext, event, this.getClass().getDeclaredField("username").getGenericType(), null, getUsername()));
            // The first four values are required: a null result after evaluation stops the
            // acquisition with UnableToAcquireConnectionException before a key is built.
            if (_transformedUsername == null) {
                throw new UnableToAcquireConnectionException("Parameter username in method connect can't be null because is not @Optional");
            }
            String _transformedAccessToken = ((String) evaluateAndTransform(muleContext, event, this.getClass().getDeclaredField("accessToken").getGenericType(), null, getAccessToken()));
            if (_transformedAccessToken == null) {
                throw new UnableToAcquireConnectionException("Parameter accessToken in method connect can't be null because is not @Optional");
            }
            String _transformedSoapUrl = ((String) evaluateAndTransform(muleContext, event, this.getClass().getDeclaredField("soapUrl").getGenericType(), null, getSoapUrl()));
            if (_transformedSoapUrl == null) {
                throw new UnableToAcquireConnectionException("Parameter soapUrl in method connect can't be null because is not @Optional");
            }
            String _transformedOdataUrl = ((String) evaluateAndTransform(muleContext, event, this.getClass().getDeclaredField("odataUrl").getGenericType(), null, getOdataUrl()));
            if (_transformedOdataUrl == null) {
                throw new UnableToAcquireConnectionException("Parameter odataUrl in method connect can't be null because is not @Optional");
            }
            // Company name and the CN-check flag have no null check, so either may reach the key
            // as null.
            String _transformedCompanyName = ((String) evaluateAndTransform(muleContext, event, this.getClass().getDeclaredField("companyName").getGenericType(), null, getCompanyName()));
            Boolean _transformedDisableCnCheck = ((Boolean) evaluateAndTransform(muleContext, event, this.getClass().getDeclaredField("disableCnCheck").getGenericType(), null, getDisableCnCheck()));
            // Keys built from evaluated values let one configuration open different pooled
            // connections per event, for example when the access token differs between two
            // messages.
            return new ConnectionManagementAccess_tokenDynamicsNavConnectorConnectionKey(_transformedUsername, _transformedAccessToken, _transformedSoapUrl, _transformedOdataUrl, _transformedCompanyName, _transformedDisableCnCheck);
        }
        return getDefaultConnectionKey();
    }

    @Override
    public String getModuleName() {
        return MODULE_NAME;
    }

    @Override
    public String getModuleVersion() {
        return MODULE_VERSION;
    }

    @Override
    public String getDevkitVersion() {
        return DEVKIT_VERSION;
    }

    @Override
    public String getDevkitBuild() {
        return DEVKIT_BUILD;
    }

    public String getMinMuleVersion() {
        return MIN_MULE_VERSION;
    }

    @Override
    public ConnectionManagementAccess_tokenDynamicsNavConnectorConnectionKey getConnectionKey(MessageProcessor messageProcessor, MuleEvent event)
            throws Exception {
        // The message processor is not used; the key depends only on the event.
        return getEvaluatedConnectionKey(event);
    }

    @Override
    public ConnectionManagementConnectionAdapter newConnection() {
        // Returns an uninitialised strategy adapter; callers such as test run its lifecycle
        // themselves.
        return new AccessTokenConnectionStrategyDynamicsNavConnectorAdapter();
    }

    @Override
    public ConnectionManagementConnectorAdapter newConnector(ConnectionManagementConnectionAdapter<AccessTokenConnectionStrategy, ConnectionManagementAccess_tokenDynamicsNavConnectorConnectionKey> connection) {
        DynamicsNavConnectorConnectionManagementAdapter connector = new DynamicsNavConnectorConnectionManagementAdapter();
        // The connector keeps the strategy as its config, which is how getConnectionAdapter later
        // recovers the connection from a connector.
        connector.setConfig(connection.getStrategy());
        return connector;
    }

    @Override
    public ConnectionManagementConnectionAdapter getConnectionAdapter(ConnectionManagementConnectorAdapter adapter) {
        DynamicsNavConnectorConnectionManagementAdapter connector = ((DynamicsNavConnectorConnectionManagementAdapter) adapter);
        // Reverses newConnector by reading the stored config back; it assumes the adapter came
        // from newConnector.
        return ((ConnectionManagementConnectionAdapter) connector.getConfig());
    }

    @Override
    public TestResult test() {
        try {
            // create connection
            AccessTokenConnectionStrategyDynamicsNavConnectorAdapter strategy = ((AccessTokenConnectionStrategyDynamicsNavConnectorAdapter) newConnection());
            MuleContextAwareManager.setMuleContext(strategy, muleContext);
            // The strategy is initialised and started before the connector wraps it, so the
            // connector starts around a ready strategy.
            LifeCycleManager.executeInitialiseAndStart(strategy);
            // create connector
            ConnectionManagementConnectorAdapter connectorAdapter = newConnector(strategy);
            MuleContextAwareManager.setMuleContext(connectorAdapter, muleContext);
            LifeCycleManager.executeInitialiseAndStart(connectorAdapter);
            // test connection
            strategy.test(getDefaultConnectionKey());
            return new DefaultTestResult(Result.Status.SUCCESS);
        } catch (Exception e) {
            return ConnectivityTestingErrorHandler.buildFailureTestResult(e);
        }
    }

    @Override
    public Result<List<MetaDataKey>> getMetaDataKeys() {
        // Starts null so the finally block can tell whether a connection was ever acquired.
        DynamicsNavConnectorConnectionManagementAdapter connection = null;
        ConnectionManagementAccess_tokenDynamicsNavConnectorConnectionKey key = getDefaultConnectionKey();
        Result<List<MetaDataKey>> result;
        try {
            // A failure here skips the inner try and lands in the outer catch as a connectivity
            // failure.
            connection = acquireConnection(key);
            try {
                List<MetaDataKey> gatheredMetaDataKeys = new ArrayList<MetaDataKey>();
                ODataServicesDataSenseResolver oDataServicesDataSenseResolver = new ODataServicesDataSenseResolver();
                oDataServicesDataSenseResolver.setConnector(connection);
                // Keys come in a fixed order, OData then codeunit then page, each tagged with its
                // resolver name as category; getMetaData later uses that category to pick the
                // resolver.
                gatheredMetaDataKeys.addAll(MetaDataGeneratorUtils.fillCategory(oDataServicesDataSenseResolver.getMetaDataKeys(), "ODataServicesDataSenseResolver"));
                CodeunitServicesDataSenseResolver codeunitServicesDataSenseResolver = new CodeunitServicesDataSenseResolver();
                codeunitServicesDataSenseResolver.setConnector(connection);
                // Composed codeunit and page keys are flattened into simple keys joined with "||";
                // getMetaData splits them on the same separator, so both places must stay in step.
                gatheredMetaDataKeys.addAll(MetaDataGeneratorUtils.toSimpleKeyWithCategory(codeunitServicesDataSenseResolver.getMetaDataKeys(), "||", "CodeunitServicesDataSenseResolver"));
                PageServicesDataSenseResolver pageServicesDataSenseResolver = new PageServicesDataSenseResolver();
                pageServicesDataSenseResolver.setConnector(connection);
                gatheredMetaDataKeys.addAll(MetaDataGeneratorUtils.toSimpleKeyWithCategory(pageServicesDataSenseResolver.getMetaDataKeys(), "||", "PageServicesDataSenseResolver"));
                result = new DefaultResult<List<MetaDataKey>>(gatheredMetaDataKeys, Result.Status.SUCCESS);
            } catch (Exception e) {
                // Returning here still runs the finally block, so the connection goes back to the
                // pool after a resolver error.
                return new DefaultResult<List<MetaDataKey>>(null, Result.Status.FAILURE, "There was an error retrieving the metadata keys from service provider after acquiring connection, for more detailed information please read the provided stacktrace", MetaDataFailureType.ERROR_METADATA_KEYS_RETRIEVER, e);
            }
        } catch (Exception e) {
            try {
                destroyConnection(key, connection);
            } catch (Exception ignored) {
            }
            // Acquisition errors are reported through the connectivity-test error builder, cast to
            // the metadata result type.
            return ((Result) ConnectivityTestingErrorHandler.buildFailureTestResult(e));
        } finally {
            if (connection!= null) {
                try {
                    releaseConnection(key, connection);
                } catch (Exception ignored) {
                }
            }
        }
        // Reached only on success, with every gathered key in a single list.
        return result;
    }

    @Override
    public Result<MetaData> getMetaData(MetaDataKey metaDataKey) {
        // Starts null so the finally block skips release when acquisition failed.
        DynamicsNavConnectorConnectionManagementAdapter connection = null;
        ConnectionManagementAccess_tokenDynamicsNavConnectorConnectionKey key = getDefaultConnectionKey();
        Result<MetaData> result;
        try {
            connection = acquireConnection(key);
            try {
                MetaData metaData = null;
                // The type-describing property is optional; when absent, input metadata is fetched
                // below.
                TypeDescribingProperty property = metaDataKey.getProperty(TypeDescribingProperty.class);
                // Keys must be DefaultMetaDataKey instances; any other type throws
                // ClassCastException, which the inner catch turns into a failure result.
                String category = ((DefaultMetaDataKey) metaDataKey).getCategory();
                if (category == null) {
                    // A key without a category cannot be routed, for instance a key not produced
                    // by getMetaDataKeys.
                    throw new Exception("Invalid key type. There is no matching category for [" + metaDataKey.getId() + "]. All keys must contain a category with any of the following options:[ODataServicesDataSenseResolver, CodeunitServicesDataSenseResolver, PageServicesDataSenseResolver]");
                }
                if (category.equals("ODataServicesDataSenseResolver")) {
                    ODataServicesDataSenseResolver oDataServicesDataSenseResolver = new ODataServicesDataSenseResolver();
                    oDataServicesDataSenseResolver.setConnector(connection);
                    // OData keys go to their resolver unchanged, since they were never flattened.
                    metaData = oDataServicesDataSenseResolver.getMetaData(metaDataKey);
                } else {
                    if (category.equals("CodeunitServicesDataSenseResolver")) {
                        CodeunitServicesDataSenseResolver codeunitServicesDataSenseResolver = new CodeunitServicesDataSenseResolver();
                        codeunitServicesDataSenseResolver.setConnector(connection);
                        // Only an OUTPUT type scope selects output metadata; a missing property or
                        // any other scope fetches input metadata.
                        if ((property!= null)&&property.getTypeScope().equals(TypeDescribingProperty.TypeScope.OUTPUT)) {
                            // Rebuilds the composed key from the "||"-joined id produced in
                            // getMetaDataKeys before asking the resolver.
                            metaData = codeunitServicesDataSenseResolver.getOutputMetaData(InternalComposedMetaDataKeyBuilder.fromSimpleKey(metaDataKey, "||"));
                        } else {
                            metaData = codeunitServicesDataSenseResolver.getMetaData(InternalComposedMetaDataKeyBuilder.fromSimpleKey(metaDataKey, "||"));
                        }
                    } else {
                        if (category.equals("PageServicesDataSenseResolver")) {
                            PageServicesDataSenseResolver pageServicesDataSenseResolver = new PageServicesDataSenseResolver();
                            pageServicesDataSenseResolver.setConnector(connection);
                            if ((property!= null)&&property.getTypeScope().equals(TypeDescribingProperty.TypeScope.OUTPUT)) {
                                metaData = pageServicesDataSenseResolver.getOutputMetaData(InternalComposedMetaDataKeyBuilder.fromSimpleKey(metaDataKey, "||"));
                            } else {
                                metaData = pageServicesDataSenseResolver.getMetaData(InternalComposedMetaDataKeyBuilder.fromSimpleKey(metaDataKey, "||"));
                            }
                        } else {
                            // An unknown category is reported together with the value found, which
                            // helps trace keys from other sources.
                            throw new Exception("Invalid key type. There is no matching category for [" + metaDataKey.getId() + "]. All keys must contain a category with any of the following options:[ODataServicesDataSenseResolver, CodeunitServicesDataSenseResolver, PageServicesDataSenseResolver]"+", but found ["+category+"] instead");
                        }
                    }
                }
                // Marks the payload with the key that produced it; if a resolver returned null
                // metadata this throws and the inner catch reports failure.
                metaData.getPayload().addProperty(new StructureIdentifierMetaDataModelProperty(metaDataKey, false));
                result = new DefaultResult<MetaData>(metaData);
            } catch (Exception e) {
                // Resolver and routing errors become a failure result whose message is built from
                // the key.
                return new DefaultResult<MetaData>(null, Result.Status.FAILURE, MetaDataGeneratorUtils.getMetaDataException(metaDataKey), MetaDataFailureType.ERROR_METADATA_RETRIEVER, e);
            }
        } catch (Exception e) {
            try {
                destroyConnection(key, connection);
            } catch (Exception ignored) {
            }
            return ((Result) ConnectivityTestingErrorHandler.buildFailureTestResult(e));
        } finally {
            if (connection!= null) {
                try {
                    releaseConnection(key, connection);
                } catch (Exception ignored) {
                }
            }
        }
        // Reached only on success; every failure path returns earlier from a catch block.
        return result;
    }

    @Override
    public Result<String> toNativeQuery(DsqlQuery query) {
        DynamicsNavConnectorConnectionManagementAdapter connection = null;
        ConnectionManagementAccess_tokenDynamicsNavConnectorConnectionKey key = getDefaultConnectionKey();
        Result<String> result;
        try {
            connection = acquireConnection(key);
            // Translation is delegated to the connector adapter, and the native query is returned
            // as the string form of its result.
            result = new DefaultResult<String>(connection.translateQueryDsqlToNative(query).toString());
        } catch (Exception e) {
            try {
                destroyConnection(key, connection);
            } catch (Exception ignored) {
            }
            // A destroyed connection is not released as well.
            connection = null;
            // Only the message is kept; the exception itself is not attached to the result.
            result = new DefaultResult<String>(null, Result.Status.FAILURE, e.getMessage());
        } finally {
            if (connection!= null) {
                try {
                    releaseConnection(key, connection);
                } catch (Exception ignored) {
                }
            }
        }
        // Holds either the translated query or the failure built in the catch block.
        return result;
    }

}
