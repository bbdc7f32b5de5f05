/* Stand-in for the ESB host API (not available here): the flow that message processors run in. */
package org.mule.api.construct;

public interface FlowConstruct {
}
