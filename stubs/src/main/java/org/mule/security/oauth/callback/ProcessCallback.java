/* Stand-in for the ESB host API (not available here): one operation call, run by a process template. */
package org.mule.security.oauth.callback;

import java.util.List;

public interface ProcessCallback<P, O> {

    P process(O object) throws Exception;

    List<Class<? extends Exception>> getManagedExceptions();

    boolean isProtected();
}
