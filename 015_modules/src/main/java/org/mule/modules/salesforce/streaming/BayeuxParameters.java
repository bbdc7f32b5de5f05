/*
 * Builds the fixed settings a Bayeux streaming client needs from a base URL, an API version, a
 * username and an optional maximum message size. The constructor computes everything once: a
 * long-polling options map with message size and network delay, and an endpoint URL whose path
 * depends on the version. The getters then expose these values.
 */
package org.mule.modules.salesforce.streaming;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class BayeuxParameters {

    /**
     * 25 MiB, i.e. 26,214,400 bytes, used when no usable size is given.
     */
    private static final long DEFAULT_MAX_MESSAGE_SIZE = 1024 * 1024 * 25;
    /**
     * 120,000 milliseconds, i.e. two minutes, stored as the maxNetworkDelay option.
     */
    private static final int DEFAULT_LONG_POLLING_TIMEOUT = 1000 * 60 * 2;
    private static final String COMETD_REPLAY = "/cometd/";
    private static final String COMETD_REPLAY_OLD = "/cometd/replay/";

    private final URL endpoint;
    private final Map<String, Object> longPollingOptions = new HashMap<>();
    private final String username;

    public BayeuxParameters(String url, Double version, String username, Long maxMessageSize) {
        try {
            // Both null and zero fall back to the default, so zero never becomes a real limit.
            if (maxMessageSize == null || maxMessageSize == 0) {
                maxMessageSize = DEFAULT_MAX_MESSAGE_SIZE;
            }

            longPollingOptions.put("maxMessageSize", maxMessageSize);
            longPollingOptions.put("maxNetworkDelay", DEFAULT_LONG_POLLING_TIMEOUT);

            // versions below 37 use the old replay endpoint
            String cometdEndpoint = version < 37 ? COMETD_REPLAY_OLD : COMETD_REPLAY;
            endpoint = new URL(url + cometdEndpoint + version.toString());
            this.username = username;
        } catch (MalformedURLException e) {
            // Only a malformed URL is converted here, and it is rethrown unchecked with the url
            // and version in the message.
            throw new IllegalArgumentException(String.format("Unable to create url: %s:%s", url, version), e);
        }
    }

    public Map<String, Object> getLongPollingOptions() {
        return longPollingOptions;
    }

    public URL getEndpoint() {
        return endpoint;
    }

    public String getUsername() {
        return username;
    }
}
