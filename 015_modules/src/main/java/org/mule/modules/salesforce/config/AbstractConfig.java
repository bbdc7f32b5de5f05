/*
 * Base class of the connection strategies. It holds the partner connection, the username, the Mule
 * context and the settings set through setters. Subclasses open the session and supply the API
 * version, recreateSession and the invalidation flag. This class reports the session id for
 * SessionControl, applies the proxy and timeouts to a WSC ConnectorConfig and runs the proxy, API
 * version, session and Apex class checks. On teardown it asks the shared ConnectionTracker whether
 * to log out.
 */
package org.mule.modules.salesforce.config;

import com.sforce.soap.partner.Connector;
import com.sforce.soap.partner.PartnerConnection;
import com.sforce.ws.ConnectorConfig;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.mule.api.ConnectionException;
import org.mule.api.ConnectionExceptionCode;
import org.mule.api.MuleContext;
import org.mule.modules.salesforce.config.tracking.ConnectionTracker;
import org.mule.modules.salesforce.dto.ProxyDTO;
import org.mule.modules.salesforce.exception.SalesforceConnectionException;
import org.mule.modules.salesforce.exception.SalesforceException;
import org.mule.modules.salesforce.streaming.SessionControl;
import org.mule.modules.salesforce.validator.ValidatorFactory;
import org.mule.modules.salesforce.validator.ValidatorService;
import org.mule.modules.salesforce.validator.dto.ApexClassesValidator;
import org.mule.modules.salesforce.validator.dto.ProxyValidator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * What every connection strategy shares: the partner connection and its session, the connection
 * settings (proxy, timeouts), and the checks run before and after connecting.
 */
public abstract class AbstractConfig implements SessionControl {

    private static final Logger logger = LoggerFactory.getLogger(AbstractConfig.class);

    /**
     * The API version of the partner client in use (the last segment of its default endpoint).
     */
    private static final double SUPPORTED_API_VERSION =
            Double.parseDouble(Connector.END_POINT.substring(Connector.END_POINT.lastIndexOf('/') + 1));

    /**
     * Null whenever no connection is held; destroySession sets it back to null.
     */
    private PartnerConnection partnerConnection;
    private String username;
    private MuleContext muleContext;

    private String proxyHost;
    /**
     * Kept as text and parsed on each read by getProxyPortAsInteger.
     */
    private String proxyPort;
    private String proxyUsername;
    private String proxyPassword;
    private Integer connectionTimeout;
    private Integer readTimeout;
    private List<String> apexClassNames;

    public PartnerConnection getPartnerConnection() {
        return partnerConnection;
    }

    public void setPartnerConnection(PartnerConnection partnerConnection) {
        this.partnerConnection = partnerConnection;
    }

    /**
     * The id of the live session, or null when not connected.
     */
    @Override
    public String getSessionId() {
        // Both levels may be null, and either one means there is no session id to give.
        if (partnerConnection == null || partnerConnection.getConfig() == null) {
            return null;
        }
        return partnerConnection.getConfig().getSessionId();
    }

    @Override
    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * True from connect until destroySession, whatever session id a subclass still holds.
     */
    public boolean isConnected() {
        return partnerConnection != null;
    }

    public MuleContext getMuleContext() {
        return muleContext;
    }

    public void setMuleContext(MuleContext muleContext) {
        this.muleContext = muleContext;
    }

    @Override
    public abstract void recreateSession() throws ConnectionException;

    /**
     * When true, disconnecting leaves the session valid on the server.
     */
    protected abstract boolean isDisableSessionInvalidationActive();

    public abstract Double getApiVersion();

    /**
     * Drops this config's connection. The session is logged out on the server unless invalidation
     * is disabled or another config still shares it.
     */
    public void destroySession() {
        // A second call finds null and returns, so teardown can run more than once.
        if (partnerConnection == null) {
            return;
        }
        ConnectionTracker tracker = ConnectionTracker.getConnectionTracker();
        // This config leaves the tracker before sessionExists is asked, so the answer reflects
        // only the configs still registered.
        tracker.removeConnection(this);
        if (!isDisableSessionInvalidationActive() && !tracker.sessionExists(this)) {
            try {
                partnerConnection.logout();
                logger.debug("Logged out session of {}", getUsername());
            } catch (com.sforce.ws.ConnectionException e) {
                // A failed logout is only logged; the local connection is dropped below in any
                // case.
                logger.warn("Logout failed; the session is dropped anyway", e);
            }
        }
        // Reached on every path, so isConnected becomes false even when the session stays valid on
        // the server.
        partnerConnection = null;
    }

    /**
     * Applies the proxy and timeout settings to a WSC connector config.
     */
    protected void initConnectionConfig(ConnectorConfig config) {
        if (StringUtils.isNotEmpty(proxyHost)) {
            // A missing port becomes -1; a non-numeric port throws NumberFormatException from the
            // parse.
            config.setProxy(proxyHost, getProxyPortAsInteger() == null ? -1 : getProxyPortAsInteger());
            config.setProxyUsername(proxyUsername);
            config.setProxyPassword(proxyPassword);
        }
        if (connectionTimeout != null) {
            config.setConnectionTimeout(connectionTimeout);
        }
        if (readTimeout != null) {
            config.setReadTimeout(readTimeout);
        }
    }

    public void validateProxyConfiguration() throws SalesforceException {
        // The port is parsed before the validator runs, so a non-numeric port fails with
        // NumberFormatException instead of a validation message.
        newValidatorService().validate(ProxyValidator.class, new ProxyDTO(proxyHost, getProxyPortAsInteger(), proxyUsername));
    }

    /**
     * Refuses an API version above the one the partner client speaks.
     */
    public void verifyApiVersion() throws ConnectionException {
        Double apiVersion = getApiVersion();
        // If the client's default endpoint ends in 47.0, then 48.0 is refused, 47.0 passes, and a
        // null version skips the check.
        if (apiVersion != null && apiVersion > SUPPORTED_API_VERSION) {
            throw new ConnectionException(ConnectionExceptionCode.UNKNOWN, null,
                    "API version " + apiVersion + " is not supported; the highest is " + SUPPORTED_API_VERSION, null);
        }
    }

    /**
     * Asks the server about the current user, which fails when the session is not valid.
     */
    public void validateCurrentSession() throws SalesforceException {
        try {
            partnerConnection.getUserInfo();
        } catch (com.sforce.ws.ConnectionException e) {
            // A rejected session comes back as the WSC ConnectionException and is passed on
            // wrapped as a SalesforceConnectionException.
            throw new SalesforceConnectionException(e);
        }
    }

    public void validateApexClassesConfiguration() throws SalesforceException {
        newValidatorService().validate(ApexClassesValidator.class, apexClassNames);
    }

    private ValidatorService newValidatorService() {
        // Built on each call around the current partnerConnection, so the Apex class check sees
        // the live connection; the proxy check needs none.
        return new ValidatorService(new ValidatorFactory(partnerConnection));
    }

    public String getProxyHost() {
        return proxyHost;
    }

    public void setProxyHost(String proxyHost) {
        this.proxyHost = proxyHost;
    }

    public void setProxyPort(String proxyPort) {
        this.proxyPort = proxyPort;
    }

    public Integer getProxyPortAsInteger() {
        // A blank value gives null, " 8080 " gives 8080 after trimming, and a non-numeric value
        // throws NumberFormatException.
        return StringUtils.isBlank(proxyPort) ? null : Integer.valueOf(proxyPort.trim());
    }

    public String getProxyUsername() {
        return proxyUsername;
    }

    public void setProxyUsername(String proxyUsername) {
        this.proxyUsername = proxyUsername;
    }

    public String getProxyPassword() {
        return proxyPassword;
    }

    public void setProxyPassword(String proxyPassword) {
        this.proxyPassword = proxyPassword;
    }

    public Integer getConnectionTimeout() {
        return connectionTimeout;
    }

    public void setConnectionTimeout(Integer connectionTimeout) {
        this.connectionTimeout = connectionTimeout;
    }

    public Integer getReadTimeout() {
        return readTimeout;
    }

    public void setReadTimeout(Integer readTimeout) {
        this.readTimeout = readTimeout;
    }

    public List<String> getApexClassNames() {
        return apexClassNames;
    }

    public void setApexClassNames(List<String> apexClassNames) {
        this.apexClassNames = apexClassNames;
    }
}
