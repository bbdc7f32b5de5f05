/* Stand-in for the extension SDK API (not available here): the result of an operation on many items. */
package org.mule.runtime.api.bulk;

public class BulkOperationResult {
}
