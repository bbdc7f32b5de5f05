/* Stand-in for the ESB host API (not available here): an operation that describes its input and output. */
package org.mule.common.metadata;

import org.mule.common.Result;

public interface OperationMetaDataEnabled {

    Result<MetaData> getInputMetaData();

    Result<MetaData> getOutputMetaData(MetaData inputMetadata);
}
