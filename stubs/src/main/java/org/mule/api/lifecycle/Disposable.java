/* Stand-in for the ESB host API (not available here): the dispose phase. */
package org.mule.api.lifecycle;

public interface Disposable {

    void dispose();
}
