package org.mule.devkit.model.module.components.exceptionhandler;

import org.mule.devkit.model.Method;
import org.mule.devkit.model.Type;

/**
 * The class named by an @OnException.
 */
public interface OnExceptionHandlerComponent extends Type {

    /**
     * The method annotated with @Handle, called with the exception.
     */
    Method getExceptionHandle();
}
