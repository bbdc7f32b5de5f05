package org.mule.devkit._3._8._1.api.lifecycle;

import org.mule.api.MuleContext;
import org.mule.api.context.MuleContextAware;

/**
 * Hands the context to an object that wants it.
 */
public final class MuleContextAwareManager {

    private MuleContextAwareManager() {
    }

    public static void setMuleContext(Object object, MuleContext muleContext) {
        if (object instanceof MuleContextAware) {
            ((MuleContextAware) object).setMuleContext(muleContext);
        }
    }
}
