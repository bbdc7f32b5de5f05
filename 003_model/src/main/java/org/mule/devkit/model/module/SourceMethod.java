package org.mule.devkit.model.module;

import org.mule.devkit.model.Method;
import org.mule.devkit.model.Type;

/**
 * A method annotated with @Source.
 */
public interface SourceMethod extends Method<Type> {

    boolean isPolling();
}
