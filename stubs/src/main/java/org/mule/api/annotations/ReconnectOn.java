/* Stand-in for the ESB host module API (not available here): the exceptions of a module or processor after which the host reconnects. */
package org.mule.api.annotations;

public @interface ReconnectOn {

    Class<? extends Exception>[] exceptions();
}
