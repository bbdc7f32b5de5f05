/*
 * Holds the NTLM connection settings for the Dynamics NAV connector and manages a keyed pool of
 * connector adapters built from them. initialise must run before any acquire, release or destroy
 * call, because it creates the pool from the pooling profile and a factory given this manager. For
 * each operation, a connection key is built from the settings. When an event is present, the
 * settings are first evaluated as expressions against it, so different parameter values can lead
 * to different pooled connections. The test, metadata and query-translation methods use the
 * unevaluated default key, pass the connection to a strategy, resolver or translator, and report
 * errors as failed results instead of throwing them.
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
import org.mule.modules.dynamicsnav.connection.NtlmConnectionStrategy;
import org.mule.modules.dynamicsnav.generated.adapters.DynamicsNavConnectorConnectionManagementAdapter;
import org.mule.modules.dynamicsnav.generated.pooling.DevkitGenericKeyedObjectPool;

/**
 * Is handed to the pool factory in initialise and to the process template in getProcessTemplate,
 * so the key and connection methods below serve both.
 */
public class DynamicsNavConnectorNtlmConnectionManagementConnectionManager
    extends ExpressionEvaluatorSupport
    implements MetadataAware, MuleContextAware, ProcessAdapter<DynamicsNavConnectorConnectionManagementAdapter> , Capabilities, Disposable, Initialisable, Testable, ConnectorMetaDataEnabled, NativeQueryMetadataTranslator, ConnectionManagementConnectionManager<ConnectionManagementNtlmDynamicsNavConnectorConnectionKey, DynamicsNavConnectorConnectionManagementAdapter, NtlmConnectionStrategy>
{

    /**
     * Each setting may hold a literal or an expression. getEvaluatedConnectionKey evaluates it per
     * event before it goes into a connection key.
     */
    private String domain;
    private String username;
    private String password;
    private String soapUrl;
    private String odataUrl;
    private String companyName;
    /**
     * Boxed, so it can stay null when unset. It passes into the key without any null check.
     */
    private Boolean disableCnCheck;
    /**
     * Must be set before initialise, because initialise reads the registry through it when no
     * retry template was given. test and per-event key evaluation also use it.
     */
    protected MuleContext muleContext;
    /**
     * Created in initialise and null until then, so acquire, release and destroy throw if called
     * earlier.
     */
    private KeyedObjectPool connectionPool;
    /**
     * Read only in initialise, so replacing it afterwards does not affect the pool already built.
     */
    protected PoolingProfile poolingProfile;
    /**
     * If still null at initialise, it is filled with the retry policy template registered under
     * the default name.
     */
    protected RetryPolicyTemplate retryPolicyTemplate;
    /**
     * These constants are returned unchanged by getModuleName, getModuleVersion, getDevkitVersion,
     * getDevkitBuild and getMinMuleVersion.
     */
    private final static String MODULE_NAME = "Microsoft Dynamics NAV Connector";
    private final static String MODULE_VERSION = "1.0.0-SNAPSHOT";
    private final static String DEVKIT_VERSION = "3.8.1";
    private final static String DEVKIT_BUILD = "develop.2766.00fd851";
    private final static String MIN_MULE_VERSION = "3.7.0";





    /**
     * OData service URL
     * 
     * @param value
     *     Value to set
     */
    public void setOdataUrl(String value) {
        this.odataUrl = value;
    }

    /**
     * Retrieves OData service URL
     */
    public String getOdataUrl() {
        return this.odataUrl;
    }

    /**
     * Password needed for NTLM Authentication through Windows Active Directory
     * 
     * @param value
     *     Value to set
     */
    public void setPassword(String value) {
        this.password = value;
    }

    /**
     * Retrieves Password needed for NTLM Authentication through Windows Active Directory
     */
    public String getPassword() {
        return this.password;
    }

    /**
     * Microsoft Dynamics NAV WebService URL
     * 
     * @param value
     *     Value to set
     */
    public void setSoapUrl(String value) {
        this.soapUrl = value;
    }

    /**
     * Retrieves Microsoft Dynamics NAV WebService URL
     */
    public String getSoapUrl() {
        return this.soapUrl;
    }

    /**
     * Domain needed for NTLM Authentication through Windows Active Directory
     * 
     * @param value
     *     Value to set
     */
    public void setDomain(String value) {
        this.domain = value;
    }

    /**
     * Retrieves Domain needed for NTLM Authentication through Windows Active Directory
     */
    public String getDomain() {
        return this.domain;
    }

    /**
     * Company Name
     * 
     * @param value
     *     Value to set
     */
    public void setCompanyName(String value) {
        this.companyName = value;
    }

    /**
     * Retrieves Company Name
     */
    public String getCompanyName() {
        return this.companyName;
    }

    /**
     * Set to true if you don't want to validate the WebService certificate. 
    Use with caution
     * 
     * @param value
     *     Value to set
     */
    public void setDisableCnCheck(Boolean value) {
        this.disableCnCheck = value;
    }

    /**
     * Retrieves Set to true if you don't want to validate the WebService certificate. 
    Use with caution
     */
    public Boolean getDisableCnCheck() {
        return this.disableCnCheck;
    }

    /**
     * Username needed for NTLM Authentication through Windows Active Directory
     * 
     * @param value
     *     Value to set
     */
    public void setUsername(String value) {
        this.username = value;
    }

    /**
     * Retrieves Username needed for NTLM Authentication through Windows Active Directory
     */
    public String getUsername() {
        return this.username;
    }

    /**
     * Sets muleContext
     * 
     * @param value
     *     Value to set
     */
    public void setMuleContext(MuleContext value) {
        this.muleContext = value;
    }

    /**
     * Retrieves muleContext
     */
    public MuleContext getMuleContext() {
        return this.muleContext;
    }

    /**
     * Sets poolingProfile
     * 
     * @param value
     *     Value to set
     */
    public void setPoolingProfile(PoolingProfile value) {
        this.poolingProfile = value;
    }

    /**
     * Retrieves poolingProfile
     */
    public PoolingProfile getPoolingProfile() {
        return this.poolingProfile;
    }

    /**
     * Sets retryPolicyTemplate
     * 
     * @param value
     *     Value to set
     */
    public void setRetryPolicyTemplate(RetryPolicyTemplate value) {
        this.retryPolicyTemplate = value;
    }

    /**
     * Retrieves retryPolicyTemplate
     */
    public RetryPolicyTemplate getRetryPolicyTemplate() {
        return this.retryPolicyTemplate;
    }

    @Override
    public void initialise() {
        // The pool is keyed by connection key, so each distinct key has its own set of adapters.
        // The factory is given this manager to build them.
        this.connectionPool = new DevkitGenericKeyedObjectPool(new ConnectionManagementConnectorFactory(this), poolingProfile);
        if (this.retryPolicyTemplate == null) {
            // Only runs when no template was injected. It needs muleContext to be set already.
            this.retryPolicyTemplate = ((RetryPolicyTemplate) muleContext.getRegistry().lookupObject("_defaultRetryPolicyTemplate"));
        }
    }

    @Override
    public void dispose() {
        try {
            // Any exception while closing is swallowed, including the one thrown when the pool was
            // never created, so dispose returns normally.
            this.connectionPool.close();
        } catch (Exception ignored) {

        }
    }

    @Override
    public DynamicsNavConnectorConnectionManagementAdapter acquireConnection(ConnectionManagementNtlmDynamicsNavConnectorConnectionKey key)
        throws Exception
    {
        // Borrows an adapter for this key from the pool. The caller must later hand it back
        // through releaseConnection or discard it through destroyConnection.
        return ((DynamicsNavConnectorConnectionManagementAdapter) this.connectionPool.borrowObject(key));
    }

    @Override
    public void releaseConnection(ConnectionManagementNtlmDynamicsNavConnectorConnectionKey key, DynamicsNavConnectorConnectionManagementAdapter connection)
        throws Exception
    {
        // Must use the same key the adapter was borrowed under, so it returns to the right
        // sub-pool.
        this.connectionPool.returnObject(key, connection);
    }

    @Override
    public void destroyConnection(ConnectionManagementNtlmDynamicsNavConnectorConnectionKey key, DynamicsNavConnectorConnectionManagementAdapter connection)
        throws Exception
    {
        // Removes the adapter from the pool instead of keeping it for reuse.
        this.connectionPool.invalidateObject(key, connection);
    }

    /**
     * Answers true only for the lifecycle and connection-management capabilities. Every other
     * capability gets false.
     */
    public boolean isCapableOf(ModuleCapability capability) {
        if ( capability == ModuleCapability.LIFECYCLE_CAPABLE ) {
            return true ;
        }
        if ( capability == ModuleCapability.CONNECTION_MANAGEMENT_CAPABLE ) {
            return true ;
        }
        return false ;
    }

    @Override
    public<P >ProcessTemplate<P, DynamicsNavConnectorConnectionManagementAdapter> getProcessTemplate() {
        // Builds a new template on every call, bound to this manager and the current muleContext.
        return new ConnectionManagementProcessTemplate<P, DynamicsNavConnectorConnectionManagementAdapter>(this, muleContext);
    }

    @Override
    public ConnectionManagementNtlmDynamicsNavConnectorConnectionKey getDefaultConnectionKey() {
        // Takes the raw setting values with no expression evaluation and no null checks. test,
        // getMetaDataKeys, getMetaData and toNativeQuery all connect with this key.
        return new ConnectionManagementNtlmDynamicsNavConnectorConnectionKey(getDomain(), getUsername(), getPassword(), getSoapUrl(), getOdataUrl(), getCompanyName(), getDisableCnCheck());
    }

    /**
     * Evaluates the connection parameters against the given event; without an event the default key is used.
     * 
     */
    @Override
    public ConnectionManagementNtlmDynamicsNavConnectorConnectionKey getEvaluatedConnectionKey(MuleEvent muleEvent)
        throws Exception
    {
        String _transformedDomain;
        String _transformedUsername;
        String _transformedPassword;
        String _transformedSoapUrl;
        String _transformedOdataUrl;
        String _transformedCompanyName;
        Boolean _transformedDisableCnCheck;
        // With an event, each setting is evaluated against it and converted to the declared type
        // of the field of the same name, found by reflection. For example, a username holding an
        // expression yields that expression's result for this event.
        if (muleEvent!= null) {
            _transformedDomain = ((String) evaluateAndTransform(this.muleContext, muleEvent, this.getClass().getDeclaredField("domain").getGenericType(), null, this.getDomain()));
            _transformedUsername = ((String) evaluateAndTransform(this.muleContext, muleEvent, this.getClass().getDeclaredField("username").getGenericType(), null, this.getUsername()));
            // Username, password, soapUrl and odataUrl must resolve to non-null values or
            // acquisition fails here. Domain, companyName and disableCnCheck may resolve to null.
            if (_transformedUsername == null) {
                throw new UnableToAcquireConnectionException("Parameter username in method connect can't be null because is not @Optional");
            }
            _transformedPassword = ((String) evaluateAndTransform(this.muleContext, muleEvent, this.getClass().getDeclaredField("password").getGenericType(), null, this.getPassword()));
            if (_transformedPassword == null) {
                throw new UnableToAcquireConnectionException("Parameter password in method connect can't be null because is not @Optional");
            }
            _transformedSoapUrl = ((String) evaluateAndTransform(this.muleContext, muleEvent, this.getClass().getDeclaredField("soapUrl").getGenericType(), null, this.getSoapUrl()));
            if (_transformedSoapUrl == null) {
                throw new UnableToAcquireConnectionException("Parameter soapUrl in method connect can't be null because is not @Optional");
            }
            _transformedOdataUrl = ((String) evaluateAndTransform(this.muleContext, muleEvent, this.getClass().getDeclaredField("odataUrl").getGenericType(), null, this.getOdataUrl()));
            if (_transformedOdataUrl == null) {
                throw new UnableToAcquireConnectionException("Parameter odataUrl in method connect can't be null because is not @Optional");
            }
            _transformedCompanyName = ((String) evaluateAndTransform(this.muleContext, muleEvent, this.getClass().getDeclaredField("companyName").getGenericType(), null, this.getCompanyName()));
            _transformedDisableCnCheck = ((Boolean) evaluateAndTransform(this.muleContext, muleEvent, this.getClass().getDeclaredField("disableCnCheck").getGenericType(), null, this.getDisableCnCheck()));
            // The pool selects connections by this evaluated key, not by the raw settings.
            return new ConnectionManagementNtlmDynamicsNavConnectorConnectionKey(_transformedDomain, _transformedUsername, _transformedPassword, _transformedSoapUrl, _transformedOdataUrl, _transformedCompanyName, _transformedDisableCnCheck);
        } else {
            // Without an event none of the null checks above run, so unset values reach the key as
            // null.
            return getDefaultConnectionKey();
        }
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
    public ConnectionManagementNtlmDynamicsNavConnectorConnectionKey getConnectionKey(MessageProcessor messageProcessor, MuleEvent muleEvent)
        throws Exception
    {
        // The message processor is not used; only the event decides the key.
        return getEvaluatedConnectionKey(muleEvent);
    }

    @Override
    public ConnectionManagementConnectionAdapter newConnection() {
        // Returns a fresh strategy adapter each time. It is connected later through its connect
        // method with a key.
        return new NtlmConnectionStrategyDynamicsNavConnectorAdapter();
    }

    @Override
    public ConnectionManagementConnectorAdapter newConnector(ConnectionManagementConnectionAdapter<NtlmConnectionStrategy, ConnectionManagementNtlmDynamicsNavConnectorConnectionKey> connection) {
        DynamicsNavConnectorConnectionManagementAdapter connector = new DynamicsNavConnectorConnectionManagementAdapter();
        // The strategy is stored as the connector's config, which is how getConnectionAdapter
        // finds it again.
        connector.setConfig(connection.getStrategy());
        return connector;
    }

    @Override
    public ConnectionManagementConnectionAdapter getConnectionAdapter(ConnectionManagementConnectorAdapter adapter) {
        DynamicsNavConnectorConnectionManagementAdapter connector = ((DynamicsNavConnectorConnectionManagementAdapter) adapter);
        // Reverses newConnector: the stored config is cast back to the connection adapter, so the
        // adapter passed in must carry such a config.
        return ((ConnectionManagementConnectionAdapter) connector.getConfig());
    }

    @Override
    public TestResult test() {
        try {
            // Builds its own strategy and connector outside the pool, so a test neither borrows
            // nor adds pooled connections.
            NtlmConnectionStrategyDynamicsNavConnectorAdapter strategy = ((NtlmConnectionStrategyDynamicsNavConnectorAdapter) newConnection());
            // Both objects get the context and go through initialise and start before the
            // connection attempt.
            MuleContextAwareManager.setMuleContext(strategy, muleContext);
            LifeCycleManager.executeInitialiseAndStart(strategy);
            ConnectionManagementConnectorAdapter connectorAdapter = newConnector(strategy);
            MuleContextAwareManager.setMuleContext(connectorAdapter, muleContext);
            LifeCycleManager.executeInitialiseAndStart(connectorAdapter);
            // Connects with the unevaluated default key. Any exception in the steps above becomes
            // a failed TestResult instead of propagating.
            strategy.test(getDefaultConnectionKey());
            return new DefaultTestResult(Result.Status.SUCCESS);
        } catch (Exception e) {
            return ConnectivityTestingErrorHandler.buildFailureTestResult(e);
        }
    }

    @Override
    public Result<List<MetaDataKey>> getMetaDataKeys() {
        DynamicsNavConnectorConnectionManagementAdapter connection = null;
        ConnectionManagementNtlmDynamicsNavConnectorConnectionKey key = getDefaultConnectionKey();
        try {
            // A failure to acquire lands in the outer catch. A failure in the resolvers after
            // acquiring is handled by the inner catch and reported with the metadata-keys failure
            // type.
            connection = acquireConnection(key);
            try {
                List<MetaDataKey> gatheredMetaDataKeys = new ArrayList<MetaDataKey>();
                org.mule.modules.dynamicsnav.datasense.ODataServicesDataSenseResolver oDataServicesDataSenseResolver = new org.mule.modules.dynamicsnav.datasense.ODataServicesDataSenseResolver();
                oDataServicesDataSenseResolver.setConnector(connection);
                // The category names attached here are the strings getMetaData compares to choose
                // a resolver, so both places must use the same names.
                gatheredMetaDataKeys.addAll(MetaDataGeneratorUtils.fillCategory(oDataServicesDataSenseResolver.getMetaDataKeys(), "ODataServicesDataSenseResolver"));
                org.mule.modules.dynamicsnav.datasense.CodeunitServicesDataSenseResolver codeunitServicesDataSenseResolver = new org.mule.modules.dynamicsnav.datasense.CodeunitServicesDataSenseResolver();
                codeunitServicesDataSenseResolver.setConnector(connection);
                // Codeunit and page keys are converted with the same "||" separator that
                // getMetaData passes to fromSimpleKey, so the two separators must stay the same.
                gatheredMetaDataKeys.addAll(MetaDataGeneratorUtils.toSimpleKeyWithCategory(codeunitServicesDataSenseResolver.getMetaDataKeys(), "||", "CodeunitServicesDataSenseResolver"));
                org.mule.modules.dynamicsnav.datasense.PageServicesDataSenseResolver pageServicesDataSenseResolver = new org.mule.modules.dynamicsnav.datasense.PageServicesDataSenseResolver();
                pageServicesDataSenseResolver.setConnector(connection);
                gatheredMetaDataKeys.addAll(MetaDataGeneratorUtils.toSimpleKeyWithCategory(pageServicesDataSenseResolver.getMetaDataKeys(), "||", "PageServicesDataSenseResolver"));
                return new DefaultResult(gatheredMetaDataKeys, Result.Status.SUCCESS);
            } catch (Exception e) {
                return new DefaultResult(null, Result.Status.FAILURE, "There was an error retrieving the metadata keys from service provider after acquiring connection, for more detailed information please read the provided stacktrace", MetaDataFailureType.ERROR_METADATA_KEYS_RETRIEVER, e);
            }
        } catch (Exception e) {
            try {
                destroyConnection(key, connection);
            } catch (Exception ignored) {

            }
            return ((Result<List<MetaDataKey>> ) ConnectivityTestingErrorHandler.buildFailureTestResult(e));
        } finally {
            // Runs whenever a connection was borrowed, returning it to the pool after success and
            // after a resolver failure.
            if (connection!= null) {
                try {
                    releaseConnection(key, connection);
                } catch (Exception ignored) {

                }
            }
        }
    }

    @Override
    public Result<MetaData> getMetaData(MetaDataKey metaDataKey) {
        DynamicsNavConnectorConnectionManagementAdapter connection = null;
        ConnectionManagementNtlmDynamicsNavConnectorConnectionKey key = getDefaultConnectionKey();
        try {
            connection = acquireConnection(key);
            try {
                MetaData metaData = null;
                // The property may be absent. In that case codeunit and page keys get their
                // regular metadata, not output metadata.
                TypeDescribingProperty property = metaDataKey.getProperty(TypeDescribingProperty.class);
                // The cast requires a DefaultMetaDataKey. A key with no category is rejected at
                // once.
                String category = ((DefaultMetaDataKey) metaDataKey).getCategory();
                if (category == null) {
                    throw new Exception((("Invalid key type. There is no matching category for [" + metaDataKey.getId())+ "]. All keys must contain a category with any of the following options:[ODataServicesDataSenseResolver, CodeunitServicesDataSenseResolver, PageServicesDataSenseResolver]"));
                }
                // Dispatches on category. OData keys go to their resolver unchanged, while
                // codeunit and page keys are first rebuilt as composed keys by splitting on "||".
                if (category.equals("ODataServicesDataSenseResolver")) {
                    org.mule.modules.dynamicsnav.datasense.ODataServicesDataSenseResolver oDataServicesDataSenseResolver = new org.mule.modules.dynamicsnav.datasense.ODataServicesDataSenseResolver();
                    oDataServicesDataSenseResolver.setConnector(connection);
                    metaData = oDataServicesDataSenseResolver.getMetaData(metaDataKey);
                } else {
                    if (category.equals("CodeunitServicesDataSenseResolver")) {
                        org.mule.modules.dynamicsnav.datasense.CodeunitServicesDataSenseResolver codeunitServicesDataSenseResolver = new org.mule.modules.dynamicsnav.datasense.CodeunitServicesDataSenseResolver();
                        codeunitServicesDataSenseResolver.setConnector(connection);
                        // Only a property whose type scope is OUTPUT selects output metadata. Any
                        // other scope, or no property, selects the regular metadata.
                        if ((property!= null)&&property.getTypeScope().equals(TypeDescribingProperty.TypeScope.OUTPUT)) {
                            metaData = codeunitServicesDataSenseResolver.getOutputMetaData(InternalComposedMetaDataKeyBuilder.fromSimpleKey(metaDataKey, "||"));
                        } else {
                            metaData = codeunitServicesDataSenseResolver.getMetaData(InternalComposedMetaDataKeyBuilder.fromSimpleKey(metaDataKey, "||"));
                        }
                    } else {
                        if (category.equals("PageServicesDataSenseResolver")) {
                            org.mule.modules.dynamicsnav.datasense.PageServicesDataSenseResolver pageServicesDataSenseResolver = new org.mule.modules.dynamicsnav.datasense.PageServicesDataSenseResolver();
                            pageServicesDataSenseResolver.setConnector(connection);
                            if ((property!= null)&&property.getTypeScope().equals(TypeDescribingProperty.TypeScope.OUTPUT)) {
                                metaData = pageServicesDataSenseResolver.getOutputMetaData(InternalComposedMetaDataKeyBuilder.fromSimpleKey(metaDataKey, "||"));
                            } else {
                                metaData = pageServicesDataSenseResolver.getMetaData(InternalComposedMetaDataKeyBuilder.fromSimpleKey(metaDataKey, "||"));
                            }
                        } else {
                            throw new Exception(((((("Invalid key type. There is no matching category for [" +metaDataKey.getId())+"]. All keys must contain a category with any of the following options:[ODataServicesDataSenseResolver, CodeunitServicesDataSenseResolver, PageServicesDataSenseResolver]")+", but found [")+ category)+ "] instead"));
                        }
                    }
                }
                // Tags the payload with the key it describes before returning the result.
                metaData.getPayload().addProperty(new StructureIdentifierMetaDataModelProperty(metaDataKey, false));
                return new DefaultResult(metaData);
            } catch (Exception e) {
                // Any failure after acquiring, including an unknown category, is returned as a
                // metadata-retriever failure carrying a message built from this key.
                return new DefaultResult(null, Result.Status.FAILURE, MetaDataGeneratorUtils.getMetaDataException(metaDataKey), MetaDataFailureType.ERROR_METADATA_RETRIEVER, e);
            }
        } catch (Exception e) {
            try {
                destroyConnection(key, connection);
            } catch (Exception ignored) {

            }
            return ((Result<MetaData> ) ConnectivityTestingErrorHandler.buildFailureTestResult(e));
        } finally {
            if (null!= connection) {
                try {
                    releaseConnection(key, connection);
                } catch (Exception ignored) {

                }
            }
        }
    }

    @Override
    public Result<String> toNativeQuery(DsqlQuery dsqlQuery) {
        Result<String> result;
        DynamicsNavConnectorConnectionManagementAdapter connection = null;
        ConnectionManagementNtlmDynamicsNavConnectorConnectionKey key = getDefaultConnectionKey();
        try {
            connection = acquireConnection(key);
            // The connection translates the DSQL query, and the result is returned in its string
            // form.
            result = new DefaultResult(connection.translateQueryDsqlToNative(dsqlQuery).toString());
        } catch (Exception e) {
            try {
                destroyConnection(key, connection);
            } catch (Exception ignored) {

            }
            // A destroyed connection is not released as well.
            connection = null;
            // Only the exception message is kept in the result. Unlike the metadata methods, no
            // failure type or exception object is attached.
            result = new DefaultResult(null, Result.Status.FAILURE, e.getMessage());
        } finally {
            if (connection!= null) {
                try {
                    releaseConnection(key, connection);
                } catch (Exception ignored) {

                }
            }
        }
        return result;
    }

}
