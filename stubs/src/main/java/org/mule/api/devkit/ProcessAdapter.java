/* Stand-in for the ESB host API (not available here): a module object whose operations run through a template. */
package org.mule.api.devkit;

public interface ProcessAdapter<O> {

    <P> ProcessTemplate<P, O> getProcessTemplate();
}
