/* Stand-in for the ESB host module API (not available here): marks the parameter that holds the metadata key of a processor. */
package org.mule.api.annotations.param;

public @interface MetaDataKeyParam {

    MetaDataKeyParamAffectsType affects() default MetaDataKeyParamAffectsType.OUTPUT;
}
