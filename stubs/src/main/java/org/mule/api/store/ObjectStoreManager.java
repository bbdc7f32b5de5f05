/* Stand-in for the ESB host API (not available here): hands out named object stores. */
package org.mule.api.store;

import java.io.Serializable;

public interface ObjectStoreManager {

    <T extends ObjectStore<? extends Serializable>> T getObjectStore(String name, boolean persistent);
}
