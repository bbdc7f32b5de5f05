/* Stand-in for the ESB host API (not available here): objects the host hands its context to. */
package org.mule.api.context;

import org.mule.api.MuleContext;

public interface MuleContextAware {

    void setMuleContext(MuleContext context);
}
