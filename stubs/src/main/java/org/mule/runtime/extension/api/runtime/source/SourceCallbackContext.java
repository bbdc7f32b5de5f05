/* Stand-in for the extension SDK API (not available here): the context of one result a source handed on. */
package org.mule.runtime.extension.api.runtime.source;

public interface SourceCallbackContext {
}
