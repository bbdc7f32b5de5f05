/* Stand-in for the ESB host API (not available here): the start phase. */
package org.mule.api.lifecycle;

import org.mule.api.MuleException;

public interface Startable {

    void start() throws MuleException;
}
