/* Stand-in for the ESB host API (not available here): the session an event belongs to. */
package org.mule.api;

public interface MuleSession {
}
