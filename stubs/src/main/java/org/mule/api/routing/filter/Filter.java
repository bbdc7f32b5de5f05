/* Stand-in for the ESB host API (not available here): a message filter; the modules only name the type. */
package org.mule.api.routing.filter;

public interface Filter {
}
