/* Stand-in for the ESB host module API (not available here): which side of a processor a metadata key parameter describes. */
package org.mule.api.annotations.param;

public enum MetaDataKeyParamAffectsType {
    INPUT, OUTPUT, BOTH
}
