/* Stand-in for the extension SDK API (not available here): a short description of a parameter. */
package org.mule.runtime.extension.api.annotation.param.display;

public @interface Summary {

    String value();
}
