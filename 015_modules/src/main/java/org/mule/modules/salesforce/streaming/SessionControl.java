/*
 * Lets callers rebuild a session and read its username and possibly null session id.
 */
package org.mule.modules.salesforce.streaming;

import org.jetbrains.annotations.Nullable;
import org.mule.api.ConnectionException;

public interface SessionControl {

    void recreateSession() throws ConnectionException;

    @Nullable String getSessionId();

    String getUsername();

}
