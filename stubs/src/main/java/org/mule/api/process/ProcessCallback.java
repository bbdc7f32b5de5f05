/* Stand-in for the ESB host API (not available here): one operation, run on the module object a template hands in (older generation). */
package org.mule.api.process;

public interface ProcessCallback<P, O> {

    P process(O object) throws Exception;
}
