/* Stand-in for the ESB host API (not available here): a connector that turns a DSQL query into its own query language. */
package org.mule.common.metadata;

import org.mule.common.Result;
import org.mule.common.query.DsqlQuery;

public interface NativeQueryMetadataTranslator {

    Result<String> toNativeQuery(DsqlQuery query);
}
