/* Stand-in for the extension SDK API (not available here): the handler that enriches the exceptions of an extension or operation. */
package org.mule.runtime.extension.api.annotation;

import org.mule.runtime.extension.api.runtime.exception.ExceptionHandler;

public @interface OnException {

    Class<? extends ExceptionHandler> value();
}
