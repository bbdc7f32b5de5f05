/* Stand-in for the ESB host API (not available here): the metadata of one type. */
package org.mule.common.metadata;

public interface MetaData {

    MetaDataModel getPayload();
}
