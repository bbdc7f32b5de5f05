package org.mule.modules.salesforce.config.tracking;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.mule.modules.salesforce.config.AbstractConfig;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class in charge of tracking the connections while they are alive. It can be accessed through the Singleton.
 */

public class ConnectionTracker {

    /**
     * Created eagerly when the class loads, so every caller shares this one instance.
     */
    private static ConnectionTracker connectionTracker = new ConnectionTracker();

    /**
     * Maps a session id to every config using that session. Configs with no session id all share
     * the "" key.
     */
    private Map<String, List<AbstractConfig>> activeConfigs = Collections.synchronizedMap(new HashMap<String, List<AbstractConfig>>());

    private static final Logger logger = LoggerFactory.getLogger(ConnectionTracker.class);

    private ConnectionTracker() {
    }

    public static ConnectionTracker getConnectionTracker() {
        return connectionTracker;
    }

    /**
     * A config with no session id is filed under "". Adding the same config twice lists it twice,
     * because the list is an ArrayList.
     */
    public synchronized void addConnectionToValidSession(AbstractConfig abstractConfig) {
        if (sessionExists(abstractConfig)) {
            // If the session already exists, we update the list of connections.
            activeConfigs.get(getConnectionSessionId(abstractConfig)).add(abstractConfig);
            logger.debug(String.format("Added connection %s with session %s to active sessions", abstractConfig, getConnectionSessionId(abstractConfig)));
        } else {
            // If it doesn't exist, we create a new key->value item
            List<AbstractConfig> connectionList = new ArrayList<AbstractConfig>();
            connectionList.add(abstractConfig);
            activeConfigs.put(getConnectionSessionId(abstractConfig), connectionList);
            logger.debug(String.format("Added entry with key %s and value %s to active sessions", getConnectionSessionId(abstractConfig), abstractConfig));
        }
    }


    /**
     * Drops the whole session entry, including every other config that shares it. A null config is
     * ignored.
     */
    public synchronized void removeSession(AbstractConfig abstractConfig) {
        if (abstractConfig != null) {
            activeConfigs.remove(getConnectionSessionId(abstractConfig));
            logger.debug(String.format("Removed connection %s with sessionId %s", abstractConfig, getConnectionSessionId(abstractConfig)));
        }
    }


    /**
     * When the list holds one config or fewer, the whole entry is removed instead of shrinking the
     * list, so a session never stays mapped to an empty list.
     */
    public synchronized void removeConnection(AbstractConfig abstractConfig) {
        List<AbstractConfig> connectionList = activeConfigs.get(getConnectionSessionId(abstractConfig));
        if (connectionList != null && connectionList.size() > 1) {
            connectionList.remove(abstractConfig);
            logger.debug(String.format("Removed Connection: %s from the active ones ", abstractConfig));
        } else {
            activeConfigs.remove(getConnectionSessionId(abstractConfig));
            logger.debug(String.format("Removed Session: %s from the active ones ", getConnectionSessionId(abstractConfig)));
        }
    }

    /**
     * For a config without a session id, this reports whether any "" entry exists.
     */
    public synchronized boolean sessionExists(AbstractConfig abstractConfig) {
        return activeConfigs.keySet().contains(getConnectionSessionId(abstractConfig));
    }

    /**
     * Method to find the sessionId of the given config.
     *
     * @param abstractConfig the config where the session Id is stored
     * @return the session Id, or an empty string if there is none
     */

    private synchronized String getConnectionSessionId(AbstractConfig abstractConfig) {
        // Each link of the chain is checked, so a partly built config maps to "" instead of
        // throwing.
        if (abstractConfig != null && abstractConfig.getPartnerConnection() != null && abstractConfig.getPartnerConnection().getConfig() != null && abstractConfig.getPartnerConnection().getConfig().getSessionId() != null) {
            return abstractConfig.getPartnerConnection().getConfig().getSessionId();
        } else {
            return "";
        }
    }


}
