/* Stand-in for the ESB host module API (not available here): marks a processor that returns its results page by page. */
package org.mule.api.annotations;

public @interface Paged {
}
