/*
 * Describes the connect method of a connection management class and adds the connection strategy
 * it declares.
 */
package org.mule.devkit.model.module;

import org.mule.api.annotations.ConnectStrategy;
import org.mule.devkit.model.Method;
import org.mule.devkit.model.Type;

/**
 * The method annotated with @Connect.
 */
public interface ConnectMethod extends Method<Type> {

    ConnectStrategy getStrategy();
}
