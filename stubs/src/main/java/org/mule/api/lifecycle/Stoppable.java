/* Stand-in for the ESB host API (not available here): the stop phase. */
package org.mule.api.lifecycle;

import org.mule.api.MuleException;

public interface Stoppable {

    void stop() throws MuleException;
}
