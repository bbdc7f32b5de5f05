/* Stand-in for the ESB host module API (not available here): the metadata category of a module or processor. */
package org.mule.api.annotations;

public @interface MetaDataScope {

    Class<?> value();
}
