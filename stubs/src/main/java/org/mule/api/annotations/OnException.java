/* Stand-in for the ESB host module API (not available here): the class whose @Handle method handles the exceptions of a module or processor. */
package org.mule.api.annotations;

public @interface OnException {

    Class<?> handler();
}
