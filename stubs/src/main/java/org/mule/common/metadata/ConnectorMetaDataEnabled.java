/* Stand-in for the ESB host API (not available here): a connector that describes its types (keys, then the metadata of one key). */
package org.mule.common.metadata;

import java.util.List;
import org.mule.common.Result;

public interface ConnectorMetaDataEnabled {

    Result<List<MetaDataKey>> getMetaDataKeys();

    Result<MetaData> getMetaData(MetaDataKey key);
}
