/* Stand-in for the extension SDK API (not available here): the metadata resolvers of an extension, operation or source. */
package org.mule.runtime.extension.api.annotation.metadata;

public @interface MetadataScope {

    Class<?> keysResolver() default void.class;

    Class<?> contentResolver() default void.class;

    Class<?> outputResolver() default void.class;
}
