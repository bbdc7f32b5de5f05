/*
 * Holds the connection settings for a connector configuration, keeps a keyed pool of connector
 * adapters, and supplies metadata and connectivity tests built on that pool. Settings are injected
 * through the setters, then initialise builds the pool around a factory bound to this object and
 * fills in a retry policy from the registry, and dispose closes the pool. Each of the nine
 * settings becomes part of a connection key, either as configured or evaluated against a Mule
 * event, and the pool lends and takes back adapters per key. The metadata methods borrow an
 * adapter under the default key, delegate to ServicioDataSenseResolver and return the adapter to
 * the pool once acquired, while test builds a temporary connection outside the pool.
 */
package org.mule.modules.dragonfish.generated.connectivity;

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
import org.mule.common.metadata.key.property.TypeDescribingProperty;
import org.mule.common.metadata.property.StructureIdentifierMetaDataModelProperty;
import org.mule.config.PoolingProfile;
import org.mule.devkit._3._9._1.api.exception.ConfigurationWarning;
import org.mule.devkit._3._9._1.api.lifecycle.LifeCycleManager;
import org.mule.devkit._3._9._1.api.lifecycle.MuleContextAwareManager;
import org.mule.devkit._3._9._1.internal.connection.management.ConnectionManagementConnectionAdapter;
import org.mule.devkit._3._9._1.internal.connection.management.ConnectionManagementConnectionManager;
import org.mule.devkit._3._9._1.internal.connection.management.ConnectionManagementConnectorAdapter;
import org.mule.devkit._3._9._1.internal.connection.management.ConnectionManagementConnectorFactory;
import org.mule.devkit._3._9._1.internal.connection.management.ConnectionManagementProcessTemplate;
import org.mule.devkit._3._9._1.internal.connection.management.UnableToAcquireConnectionException;
import org.mule.devkit._3._9._1.internal.connectivity.ConnectivityTestingErrorHandler;
import org.mule.devkit._3._9._1.internal.metadata.MetaDataGeneratorUtils;
import org.mule.devkit.processor.ExpressionEvaluatorSupport;
import org.mule.modules.dragonfish.config.ConnectorConfig;
import org.mule.modules.dragonfish.datasense.ServicioDataSenseResolver;
import org.mule.modules.dragonfish.generated.adapters.DragonfishConnectorConnectionManagementAdapter;
import org.mule.modules.dragonfish.generated.pooling.DevkitGenericKeyedObjectPool;

/**
 * Connection manager, process template and process adapter factory for <code>Dragonfish</code>
 * 
 */
public class DragonfishConnectorConfigConnectionManagementConnectionManager
    extends ExpressionEvaluatorSupport
    implements MetadataAware, MuleContextAware, ProcessAdapter<DragonfishConnectorConnectionManagementAdapter> , Capabilities, Disposable, Initialisable, Testable, ConnectorMetaDataEnabled, ConnectionManagementConnectionManager <ConnectionManagementConfigDragonfishConnectorConnectionKey, DragonfishConnectorConnectionManagementAdapter, ConnectorConfig>
{

    /**
     * The URL Base para el servicio de construcción del token. Configurable
     * 
     */
    private String urlBase;
    /**
     * Código de la Configuración particular del cliente
     * 
     */
    private String codigoConfCliente;
    /**
     * Clave Privada de la Configuración particular del cliente
     * 
     */
    private String clavePrivadaConfCliente;
    /**
     * Algoritmo
     * 
     */
    private String algoritmo;
    /**
     * User credential
     * 
     */
    private String user;
    /**
     * Password credential
     * 
     */
    private String password;
    /**
     * Tiempo de espiración del token
     * 
     */
    private Integer expiracion;
    /**
     * Part of every connection key like the documented settings above; when a key is evaluated
     * against an event, a null result for it stops acquisition.
     */
    private String servidorServicio;
    /**
     * Port setting and the last component of each connection key; as an Integer it may be null,
     * which getDefaultConnectionKey passes through but getEvaluatedConnectionKey rejects.
     */
    private Integer puertoServicio;
    /**
     * Must be set before initialise, which reads the registry through it when no retry policy was
     * supplied; key evaluation, getProcessTemplate and test also pass it on.
     */
    protected MuleContext muleContext;
    /**
     * Keyed by the connection key, so settings that evaluate to different values get separate
     * pooled adapters; it stays null until initialise runs.
     */
    private KeyedObjectPool connectionPool;
    /**
     * Handed to the pool in initialise, so replacing this field afterwards does not reach the
     * existing pool.
     */
    protected PoolingProfile poolingProfile;
    /**
     * May be left unset; initialise then substitutes the registry's default template.
     */
    protected RetryPolicyTemplate retryPolicyTemplate;
    /**
     * These constants are returned unchanged by the matching getters near the end of the class.
     */
    private final static String MODULE_NAME = "Dragonfish";
    private final static String MODULE_VERSION = "1.0.0";
    private final static String DEVKIT_VERSION = "3.9.1";
    private final static String DEVKIT_BUILD = "UNNAMED.2797.33dc1d7";
    private final static String MIN_MULE_VERSION = "3.5.0";

    /**
     * The URL Base para el servicio de construcción del token. Configurable
     * 
     */
    public void setUrlBase(String value) {
        // Setters store values as given, with no validation; a null reaches
        // getDefaultConnectionKey unchanged and is rejected only by getEvaluatedConnectionKey.
        this.urlBase = value;
    }

    /**
     * Retrieves a value for attribute <code>urlBase</code>
     * @see #setUrlBase
     * @return value for attribute <code>urlBase</code>
     */
    public String getUrlBase() {
        return this.urlBase;
    }

    /**
     * Password credential
     * 
     */
    public void setPassword(String value) {
        this.password = value;
    }

    /**
     * Retrieves a value for attribute <code>password</code>
     * @see #setPassword
     * @return value for attribute <code>password</code>
     */
    public String getPassword() {
        return this.password;
    }

    public void setServidorServicio(String value) {
        this.servidorServicio = value;
    }

    /**
     * Retrieves a value for attribute <code>servidorServicio</code>
     * @see #setServidorServicio
     * @return value for attribute <code>servidorServicio</code>
     */
    public String getServidorServicio() {
        return this.servidorServicio;
    }

    public void setPuertoServicio(Integer value) {
        this.puertoServicio = value;
    }

    /**
     * Retrieves a value for attribute <code>puertoServicio</code>
     * @see #setPuertoServicio
     * @return value for attribute <code>puertoServicio</code>
     */
    public Integer getPuertoServicio() {
        return this.puertoServicio;
    }

    /**
     * Algoritmo
     * 
     */
    public void setAlgoritmo(String value) {
        this.algoritmo = value;
    }

    /**
     * Retrieves a value for attribute <code>algoritmo</code>
     * @see #setAlgoritmo
     * @return value for attribute <code>algoritmo</code>
     */
    public String getAlgoritmo() {
        return this.algoritmo;
    }

    /**
     * User credential
     * 
     */
    public void setUser(String value) {
        this.user = value;
    }

    /**
     * Retrieves a value for attribute <code>user</code>
     * @see #setUser
     * @return value for attribute <code>user</code>
     */
    public String getUser() {
        return this.user;
    }

    /**
     * Tiempo de espiración del token
     * 
     */
    public void setExpiracion(Integer value) {
        this.expiracion = value;
    }

    /**
     * Retrieves a value for attribute <code>expiracion</code>
     * @see #setExpiracion
     * @return value for attribute <code>expiracion</code>
     */
    public Integer getExpiracion() {
        return this.expiracion;
    }

    /**
     * Clave Privada de la Configuración particular del cliente
     * 
     */
    public void setClavePrivadaConfCliente(String value) {
        this.clavePrivadaConfCliente = value;
    }

    /**
     * Retrieves a value for attribute <code>clavePrivadaConfCliente</code>
     * @see #setClavePrivadaConfCliente
     * @return value for attribute <code>clavePrivadaConfCliente</code>
     */
    public String getClavePrivadaConfCliente() {
        return this.clavePrivadaConfCliente;
    }

    /**
     * Código de la Configuración particular del cliente
     * 
     */
    public void setCodigoConfCliente(String value) {
        this.codigoConfCliente = value;
    }

    /**
     * Retrieves a value for attribute <code>codigoConfCliente</code>
     * @see #setCodigoConfCliente
     * @return value for attribute <code>codigoConfCliente</code>
     */
    public String getCodigoConfCliente() {
        return this.codigoConfCliente;
    }

    /**
     * Expected before initialise, because initialise dereferences this value whenever no retry
     * policy template has been set.
     */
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

    /**
     * Creates the connection pool and falls back to the default
     * retry policy template when none was set.
     * 
     */
    public void initialise() {
        // The factory is given this manager, which ties the pool's object creation to this
        // configuration and its settings.
        connectionPool = new DevkitGenericKeyedObjectPool(new ConnectionManagementConnectorFactory(this), this.poolingProfile);
        if (retryPolicyTemplate == null) {
            // The registry is consulted by name only when no template was injected, so an
            // explicitly configured template always takes precedence.
            retryPolicyTemplate = ((RetryPolicyTemplate) muleContext.getRegistry().lookupObject("_defaultRetryPolicyTemplate"));
        }
    }

    public void dispose() {
        try {
            // If initialise never ran, the pool is null; the resulting NullPointerException, like
            // any failure from close, is caught so dispose itself does not throw.
            connectionPool.close();
        } catch (Exception e) {
            ;
        }
    }

    public DragonfishConnectorConnectionManagementAdapter acquireConnection(ConnectionManagementConfigDragonfishConnectorConnectionKey key)
        throws Exception
    {
        // Borrows an adapter for this key; each successful borrow must be matched by
        // releaseConnection or destroyConnection, as the metadata methods do in their finally
        // blocks.
        return ((DragonfishConnectorConnectionManagementAdapter) connectionPool.borrowObject(key));
    }

    public void releaseConnection(ConnectionManagementConfigDragonfishConnectorConnectionKey key, DragonfishConnectorConnectionManagementAdapter connection)
        throws Exception
    {
        // Returns the adapter under the same key it was borrowed with, so later borrowers of that
        // key can reuse it.
        connectionPool.returnObject(key, connection);
    }

    public void destroyConnection(ConnectionManagementConfigDragonfishConnectorConnectionKey key, DragonfishConnectorConnectionManagementAdapter connection)
        throws Exception
    {
        // Invalidates instead of returning, so the pool discards the adapter rather than lending
        // it out again.
        connectionPool.invalidateObject(key, connection);
    }

    /**
     * Returns true if this module implements such capability
     * 
     */
    public boolean isCapableOf(ModuleCapability capability) {
        // Only these two capabilities report true; every other capability falls through to false.
        if (capability == ModuleCapability.LIFECYCLE_CAPABLE) {
            return true;
        }
        if (capability == ModuleCapability.CONNECTION_MANAGEMENT_CAPABLE) {
            return true;
        }
        return false;
    }

    /**
     * Returns a template to be executed before and after the
     * message processing takes place
     * 
     */
    public<P >ProcessTemplate<P, DragonfishConnectorConnectionManagementAdapter> getProcessTemplate() {
        // A new template is created on each call, bound to this manager and the context; the cast
        // is unchecked because the template is constructed without type arguments.
        return ((ProcessTemplate<P, DragonfishConnectorConnectionManagementAdapter> ) new ConnectionManagementProcessTemplate(this, muleContext));
    }

    /**
     * Returns a Key with the current values of the main parameters
     * 
     */
    public ConnectionManagementConfigDragonfishConnectorConnectionKey getDefaultConnectionKey() {
        // Uses the configured values exactly as set, without expression evaluation or null checks,
        // so the key can hold nulls and any expression text is kept literally.
        return new ConnectionManagementConfigDragonfishConnectorConnectionKey(getUrlBase(), getCodigoConfCliente(), getClavePrivadaConfCliente(), getAlgoritmo(), getUser(), getPassword(), getExpiracion(), getServidorServicio(), getPuertoServicio());
    }

    /**
     * Returns a Key with the main parameters evaluated against the given event
     * 
     */
    public ConnectionManagementConfigDragonfishConnectorConnectionKey getEvaluatedConnectionKey(MuleEvent event)
        throws Exception
    {
        // A null event yields the default key, so no setting is checked for null on that path.
        if (event!= null) {
            String _transformedUrlBase = null;
            String _transformedCodigoConfCliente = null;
            String _transformedClavePrivadaConfCliente = null;
            String _transformedAlgoritmo = null;
            String _transformedUser = null;
            String _transformedPassword = null;
            Integer _transformedExpiracion = null;
            String _transformedServidorServicio = null;
            Integer _transformedPuertoServicio = null;
            // Each value is evaluated against the event and converted to the declared type of the
            // same-named field, found by reflection on the runtime class; evaluation runs in field
            // order and stops at the first null, so a null urlBase throws before codigoConfCliente
            // is evaluated.
            _transformedUrlBase = ((String) evaluateAndTransform(muleContext, event, this.getClass().getDeclaredField("urlBase").getGenericType(), null, getUrlBase()));
            if (_transformedUrlBase == null) {
                throw new UnableToAcquireConnectionException("Parameter urlBase in method connect can't be null because is not @Optional");
            }
            _transformedCodigoConfCliente = ((String) evaluateAndTransform(muleContext, event, this.getClass().getDeclaredField("codigoConfCliente").getGenericType(), null, getCodigoConfCliente()));
            if (_transformedCodigoConfCliente == null) {
                throw new UnableToAcquireConnectionException("Parameter codigoConfCliente in method connect can't be null because is not @Optional");
            }
            _transformedClavePrivadaConfCliente = ((String) evaluateAndTransform(muleContext, event, this.getClass().getDeclaredField("clavePrivadaConfCliente").getGenericType(), null, getClavePrivadaConfCliente()));
            if (_transformedClavePrivadaConfCliente == null) {
                throw new UnableToAcquireConnectionException("Parameter clavePrivadaConfCliente in method connect can't be null because is not @Optional");
            }
            _transformedAlgoritmo = ((String) evaluateAndTransform(muleContext, event, this.getClass().getDeclaredField("algoritmo").getGenericType(), null, getAlgoritmo()));
            if (_transformedAlgoritmo == null) {
                throw new UnableToAcquireConnectionException("Parameter algoritmo in method connect can't be null because is not @Optional");
            }
            _transformedUser = ((String) evaluateAndTransform(muleContext, event, this.getClass().getDeclaredField("user").getGenericType(), null, getUser()));
            if (_transformedUser == null) {
                throw new UnableToAcquireConnectionException("Parameter user in method connect can't be null because is not @Optional");
            }
            _transformedPassword = ((String) evaluateAndTransform(muleContext, event, this.getClass().getDeclaredField("password").getGenericType(), null, getPassword()));
            if (_transformedPassword == null) {
                throw new UnableToAcquireConnectionException("Parameter password in method connect can't be null because is not @Optional");
            }
            // Integer settings take the same path with the field's Integer type as target; for
            // example an expiracion that evaluates to null throws here even though the six
            // preceding settings succeeded.
            _transformedExpiracion = ((Integer) evaluateAndTransform(muleContext, event, this.getClass().getDeclaredField("expiracion").getGenericType(), null, getExpiracion()));
            if (_transformedExpiracion == null) {
                throw new UnableToAcquireConnectionException("Parameter expiracion in method connect can't be null because is not @Optional");
            }
            _transformedServidorServicio = ((String) evaluateAndTransform(muleContext, event, this.getClass().getDeclaredField("servidorServicio").getGenericType(), null, getServidorServicio()));
            if (_transformedServidorServicio == null) {
                throw new UnableToAcquireConnectionException("Parameter servidorServicio in method connect can't be null because is not @Optional");
            }
            _transformedPuertoServicio = ((Integer) evaluateAndTransform(muleContext, event, this.getClass().getDeclaredField("puertoServicio").getGenericType(), null, getPuertoServicio()));
            if (_transformedPuertoServicio == null) {
                throw new UnableToAcquireConnectionException("Parameter puertoServicio in method connect can't be null because is not @Optional");
            }
            // Arguments follow the same order as in getDefaultConnectionKey, so evaluated and
            // default keys line up component by component.
            return new ConnectionManagementConfigDragonfishConnectorConnectionKey(_transformedUrlBase, _transformedCodigoConfCliente, _transformedClavePrivadaConfCliente, _transformedAlgoritmo, _transformedUser, _transformedPassword, _transformedExpiracion, _transformedServidorServicio, _transformedPuertoServicio);
        }
        return getDefaultConnectionKey();
    }

    /**
     * Returns this module friendly name
     * 
     */
    public String getModuleName() {
        return MODULE_NAME;
    }

    /**
     * Returns the version of this module
     * 
     */
    public String getModuleVersion() {
        return MODULE_VERSION;
    }

    /**
     * Returns the version of Devkit that generated this code
     * 
     */
    public String getDevkitVersion() {
        return DEVKIT_VERSION;
    }

    /**
     * Returns the build number of Devkit that generated this code
     * 
     */
    public String getDevkitBuild() {
        return DEVKIT_BUILD;
    }

    /**
     * Returns the minimum Mule version needed to run this module
     * 
     */
    public String getMinMuleVersion() {
        return MIN_MULE_VERSION;
    }

    /**
     * Tries to resolve which set of credentials should be used to connect to a service provider
     * 
     */
    public ConnectionManagementConfigDragonfishConnectorConnectionKey getConnectionKey(MessageProcessor messageProcessor, MuleEvent event)
        throws Exception
    {
        // The message processor is not used; the key depends only on the event, and a null event
        // yields the default key.
        return getEvaluatedConnectionKey(event);
    }

    /**
     * Returns a new instance of a connection
     * 
     */
    public ConnectionManagementConnectionAdapter newConnection() {
        // Creates a connection adapter outside the pool; test uses this directly.
        return new ConnectorConfigDragonfishConnectorAdapter();
    }

    /**
     * Returns a new instance of a connector
     * 
     */
    public ConnectionManagementConnectorAdapter newConnector(ConnectionManagementConnectionAdapter<ConnectorConfig, ConnectionManagementConfigDragonfishConnectorConnectionKey> connection) {
        DragonfishConnectorConnectionManagementAdapter connector = new DragonfishConnectorConnectionManagementAdapter();
        // The connector's config is the connection's strategy, which getConnectionAdapter later
        // reads back.
        connector.setConfig(connection.getStrategy());
        return connector;
    }

    /**
     * Returns the matching connection to the specified connector
     * 
     */
    public ConnectionManagementConnectionAdapter getConnectionAdapter(ConnectionManagementConnectorAdapter adapter) {
        DragonfishConnectorConnectionManagementAdapter connector = ((DragonfishConnectorConnectionManagementAdapter) adapter);
        // Both casts throw ClassCastException if the adapter is not a
        // DragonfishConnectorConnectionManagementAdapter or its config is not a connection
        // adapter.
        return ((ConnectionManagementConnectionAdapter) connector.getConfig());
    }

    /**
     * Tests the connectivity of the module
     * 
     */
    public TestResult test() {
        try {
            /**
             * Generate a temporal connection
             * 
             */
            ConnectorConfigDragonfishConnectorAdapter strategy = ((ConnectorConfigDragonfishConnectorAdapter) newConnection());
            /**
             * Wire the MuleContext
             * 
             */
            MuleContextAwareManager.setMuleContext(strategy, muleContext);
            // The connection is initialised and started before the connector is built from it, and
            // each object receives the context before its lifecycle starts.
            LifeCycleManager.executeInitialiseAndStart(strategy);
            ConnectionManagementConnectorAdapter connectorAdapter = newConnector(strategy);
            MuleContextAwareManager.setMuleContext(connectorAdapter, muleContext);
            LifeCycleManager.executeInitialiseAndStart(connectorAdapter);
            /**
             * Attempts to use the built connection
             * 
             */
            strategy.test(getDefaultConnectionKey());
        } catch (ConfigurationWarning warning) {
            // Caught ahead of the general handler so a configuration warning produces a warning
            // result instead of a failure.
            return ((DefaultTestResult) ConnectivityTestingErrorHandler.buildWarningTestResult(warning));
        } catch (Exception e) {
            // Any other exception, including one from lifecycle start, becomes a failure result;
            // the test uses getDefaultConnectionKey, so expressions in the settings are not
            // evaluated here.
            return ((DefaultTestResult) ConnectivityTestingErrorHandler.buildFailureTestResult(e));
        }
        // Reached only when strategy.test returns normally.
        return new DefaultTestResult(Result.Status.SUCCESS);
    }

    /**
     * Borrows an adapter under the default key, lets ServicioDataSenseResolver list its keys and
     * tags each key with the category that getMetaData later dispatches on.
     */
    public Result<List<MetaDataKey>> getMetaDataKeys() {
        DragonfishConnectorConnectionManagementAdapter connection = null;
        ConnectionManagementConfigDragonfishConnectorConnectionKey key = this.getDefaultConnectionKey();
        try {
            // Every failure after acquisition is caught by the inner catch, so the outer catch
            // handles only a failed acquireConnection.
            connection = acquireConnection(key);
            try {
                List<MetaDataKey> gatheredMetaDataKeys = new ArrayList<MetaDataKey>();
                ServicioDataSenseResolver servicioDataSenseResolver = new ServicioDataSenseResolver();
                servicioDataSenseResolver.setConnector(connection);
                // fillCategory labels the keys with the exact string getMetaData compares against,
                // so the two literals must stay identical.
                gatheredMetaDataKeys.addAll(MetaDataGeneratorUtils.fillCategory(servicioDataSenseResolver.getMetaDataKeys(), "ServicioDataSenseResolver"));
                return new DefaultResult<List<MetaDataKey>>(gatheredMetaDataKeys, Result.Status.SUCCESS);
            } catch (Exception e) {
                // A resolver failure yields a failure result with a null list; the finally block
                // still returns the adapter.
                return new DefaultResult<List<MetaDataKey>>(null, Result.Status.FAILURE, "There was an error retrieving the metadata keys from service provider after acquiring connection, for more detailed information please read the provided stacktrace", MetaDataFailureType.ERROR_METADATA_KEYS_RETRIEVER, e);
            }
        } catch (Exception e) {
            try {
                destroyConnection(key, connection);
            } catch (Exception ex) {
                ;
            }
            return ((Result<List<MetaDataKey>>) ConnectivityTestingErrorHandler.buildFailureTestResult(e));
        } finally {
            // Runs whenever acquisition succeeded, on success and failure alike, so the borrowed
            // adapter goes back to the pool.
            if (connection!= null) {
                try {
                    releaseConnection(key, connection);
                } catch (Exception e) {
                    ;
                }
            }
        }
    }

    /**
     * Resolves metadata for one key with the same borrow-and-return pattern, choosing the resolver
     * by the key's category.
     */
    @Override
    public Result<MetaData> getMetaData(MetaDataKey metaDataKey) {
        DragonfishConnectorConnectionManagementAdapter connection = null;
        ConnectionManagementConfigDragonfishConnectorConnectionKey key = this.getDefaultConnectionKey();
        try {
            connection = acquireConnection(key);
            try {
                MetaData metaData = null;
                TypeDescribingProperty property = metaDataKey.getProperty(TypeDescribingProperty.class);
                // The cast requires a DefaultMetaDataKey; any other key type throws
                // ClassCastException, which the inner catch turns into a failure result.
                String category = ((DefaultMetaDataKey) metaDataKey).getCategory();
                if (category == null) {
                    throw new Exception(("Invalid key type. There is no matching category for [" + metaDataKey.getId()+ "]. All keys must contain a category with any of the following options:[ServicioDataSenseResolver]"));
                } else {
                    // ServicioDataSenseResolver is the only category recognised; any other value,
                    // like a null one, ends in the inner catch as a failure result.
                    if (category.equals("ServicioDataSenseResolver")) {
                        ServicioDataSenseResolver servicioDataSenseResolver = new ServicioDataSenseResolver();
                        servicioDataSenseResolver.setConnector(connection);
                        // Output metadata is chosen only for a type-describing property with
                        // OUTPUT scope; a missing property or any other scope falls back to
                        // getMetaData.
                        if (((property!= null)&&property.getTypeScope().equals(TypeDescribingProperty.TypeScope.OUTPUT))) {
                            metaData = servicioDataSenseResolver.getOutputMetaData(metaDataKey);
                        } else {
                            metaData = servicioDataSenseResolver.getMetaData(metaDataKey);
                        }
                        // The payload is tagged with the originating key before it is wrapped in a
                        // success result; a null metaData here ends in the inner catch.
                        metaData.getPayload().addProperty(new StructureIdentifierMetaDataModelProperty(metaDataKey, false));
                        return new DefaultResult<MetaData>(metaData);
                    } else {
                        throw new Exception((("Invalid key type. There is no matching category for [" + metaDataKey.getId())+ ("]. All keys must contain a category with any of the following options:[ServicioDataSenseResolver]"+ (", but found ["+ category)+ "] instead")));
                    }
                }
            } catch (Exception e) {
                // The failure message comes from MetaDataGeneratorUtils for this key, and the
                // finally block still returns the adapter.
                return new DefaultResult<MetaData>(null, Result.Status.FAILURE, MetaDataGeneratorUtils.getMetaDataException(metaDataKey), MetaDataFailureType.ERROR_METADATA_RETRIEVER, e);
            }
        } catch (Exception e) {
            try {
                destroyConnection(key, connection);
            } catch (Exception ex) {
                ;
            }
            return ((Result<MetaData> ) ConnectivityTestingErrorHandler.buildFailureTestResult(e));
        } finally {
            // Same release rule as in getMetaDataKeys: whenever acquisition succeeded, the adapter
            // goes back to the pool.
            if (connection!= null) {
                try {
                    releaseConnection(key, connection);
                } catch (Exception e) {
                    ;
                }
            }
        }
    }

}
