/* Stand-in for the ESB host API (not available here): a module object that runs operations through a template (older generation). */
package org.mule.api.process;

public interface ProcessAdapter<O> {

    <P> ProcessTemplate<P, O> getProcessTemplate();
}
