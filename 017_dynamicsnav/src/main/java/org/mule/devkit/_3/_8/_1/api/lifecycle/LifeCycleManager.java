package org.mule.devkit._3._8._1.api.lifecycle;

import org.mule.api.MuleException;
import org.mule.api.lifecycle.Initialisable;
import org.mule.api.lifecycle.Startable;

/**
 * Runs the initialise and start phases of an object that has them.
 */
public final class LifeCycleManager {

    private LifeCycleManager() {
    }

    public static void executeInitialiseAndStart(Object object) throws MuleException {
        if (object instanceof Initialisable) {
            ((Initialisable) object).initialise();
        }
        if (object instanceof Startable) {
            ((Startable) object).start();
        }
    }
}
