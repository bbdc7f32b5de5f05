/* Stand-in for the extension SDK API (not available here): the media type of what an operation returns. */
package org.mule.runtime.extension.api.annotation.param;

public @interface MediaType {

    String value();
}
