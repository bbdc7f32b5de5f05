/*
 * Declares one operation that converts a value for a field of a given sObject type, where the
 * field name and the value may be null.
 */
package org.mule.modules.salesforce.metadata;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface FieldValueConverterService {
    @Nullable
    Object convertValueForField(@NotNull String sobjectType, @Nullable String fieldName, @Nullable Object valueAsObject);
}
