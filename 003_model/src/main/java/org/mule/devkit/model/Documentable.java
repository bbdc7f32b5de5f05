package org.mule.devkit.model;

/**
 * The javadoc of an element of the processed module.
 */
public interface Documentable {

    /**
     * The doc comment up to its first block tag, trimmed; null without a doc comment.
     */
    String getJavaDocSummary();

    /**
     * The text of the {@code @param} tag of the given parameter, or null.
     */
    String getJavaDocParameterSummary(String paramName);
}
