/*
 * Sends a batch of generic streaming events to the Salesforce REST push endpoint of a streaming
 * channel and turns the JSON reply into a list of PushEventResult. pushGenericEvents serializes
 * the events inside a pushEvents object and builds the channel's push URL from basePath and
 * apiVersion. It adds a bearer token taken from sessionId and posts through a new
 * HttpClientService built from the stored proxy and timeout settings. setSessionId must be called
 * before pushing, since the token is read again at each call.
 */
package org.mule.modules.salesforce.streaming.generic;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.apache.http.client.methods.HttpPost;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.mule.modules.salesforce.HttpClientService;
import org.mule.modules.salesforce.exception.SalesforceException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PushEventRestClient {

    private static final Logger logger = LoggerFactory.getLogger(PushEventRestClient.class);

    /**
     * Only mutable field besides basePath; it may be replaced between pushes, and each push reads
     * the current value into its Authorization header.
     */
    private String sessionId;
    private String basePath;

    private final String proxyHost;
    private final Integer proxyPort;
    private final String proxyUsername;
    private final String proxyPassword;

    private final Integer connectionTimeout;
    private final Integer readTimeout;
    private final String apiVersion;

    /**
     * Proxy and timeout values are stored unchanged, nulls included, and handed to a fresh
     * HttpClientService on every push.
     */
    public PushEventRestClient(@Nullable String proxyHost, @Nullable Integer proxyPort,
                               @Nullable String proxyUsername, @Nullable String proxyPassword,
                               @Nullable Integer connectionTimeout, @Nullable Integer readTimeout,
                               @NotNull String apiVersion, @NotNull String basePath) {
        this.proxyHost = proxyHost;
        this.proxyPort = proxyPort;
        this.proxyUsername = proxyUsername;
        this.proxyPassword = proxyPassword;
        this.connectionTimeout = connectionTimeout;
        this.readTimeout = readTimeout;
        this.apiVersion = apiVersion;
        this.basePath = basePath;
    }

    @NotNull
    public String getRestBasePath() {
        // With basePath B and apiVersion 42.0 this yields
        // B/services/data/v42.0/sobjects/StreamingChannel.
        return basePath + "/services/data/v" + apiVersion + "/sobjects/StreamingChannel";
    }

    @NotNull
    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(@NotNull String sessionId) {
        this.sessionId = sessionId;
    }

    /**
     * I/O failures while sending or reading the reply are wrapped in SalesforceException, as are
     * JSON errors from the helpers; the whole reply is read into a String before parsing.
     */
    public List<PushEventResult> pushGenericEvents(List<GenericStreamingEvent> events, String channelName)
            throws SalesforceException {

        String payload = getEventsAsJson(events);
        String serviceUrl = getPushServiceUrl(channelName);
        Map<String, String> headers = getHeaders();

        logger.debug("Sending Push Generic Events request to " + serviceUrl);
        logger.debug("Request payload is: " + payload);

        final HttpClientService httpClientService
                = new HttpClientService(proxyHost, proxyPort, proxyUsername, proxyPassword, connectionTimeout, readTimeout);

        String result;
        try {
            InputStream resultAsStream = httpClientService.send(new HttpPost(serviceUrl), serviceUrl,
                    payload, headers, null);

            result = IOUtils.toString(resultAsStream, "UTF-8");
        } catch (IOException e) {
            throw new SalesforceException(e);
        }

        logger.debug("Received the following result:");
        logger.debug(result);

        return jsonToPushResult(result);
    }

    private String getEventsAsJson(List<GenericStreamingEvent> events) throws SalesforceException {
        Gson gson = new GsonBuilder().create();

        // Wraps the serialized list, so two events become { "pushEvents": [{...},{...}]} and an
        // empty list becomes { "pushEvents": []}.
        final StringBuilder fullJsonString = new StringBuilder("{ \"pushEvents\": ");

        try {
            fullJsonString.append(gson.toJson(events));
            fullJsonString.append("}");

        } catch (JsonSyntaxException e) {
            logger.debug("Unable to serialize objects as JSON.", e);
            throw new SalesforceException("Unable to serialize objects as JSON.", e);
        }

        return fullJsonString.toString();
    }

    private List<PushEventResult> jsonToPushResult(String resultJson) throws SalesforceException {
        Gson gson = new GsonBuilder().create();

        // The anonymous subclass keeps the generic element type, so Gson builds PushEventResult
        // objects rather than plain maps.
        TypeToken<List<PushEventResult>> typeReference = new TypeToken<List<PushEventResult>>() {
        };

        try {
            return gson.fromJson(resultJson, typeReference.getType());

        } catch (JsonSyntaxException e) {
            logger.debug("Unable to deserialize objects from JSON.", e);
            throw new SalesforceException("Unable to deserialize objects from JSON.", e);
        }
    }

    private String getPushServiceUrl(String channelName) {
        // The channel name is appended as given, without encoding; channel C gives
        // .../StreamingChannel/C/push.
        return getRestBasePath() + "/" + channelName + "/push";
    }

    private Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();

        headers.put("Content-Type", "application/json");
        headers.put("charset", "UTF-8");
        headers.put("Accept-Encoding", "application/json");
        headers.put("Authorization", "Bearer " + getSessionId());

        return headers;
    }
}
