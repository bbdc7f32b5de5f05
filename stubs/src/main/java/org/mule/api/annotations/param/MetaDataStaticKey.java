/* Stand-in for the ESB host module API (not available here): a fixed metadata key: on a processor for its output, on a parameter for its input. */
package org.mule.api.annotations.param;

public @interface MetaDataStaticKey {

    String type();
}
