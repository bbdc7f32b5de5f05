/*
 * Builds documentation links once at class load, each from a base plus a page title. The constants
 * are computed during class initialization, so the docsRoot property must be set before this class
 * is first used.
 */
package org.mule.devkit.generation.extension;

import org.apache.commons.lang.StringUtils;

public class DocumentationLinks {

    public static final String BASE_LINK = "https://docs.mulesoft.com/";
    public static final String BASE_DOC_PROPERTY = "docsRoot";

    public static final String METADATA = getSDKDocumentationLink("metadata");
    public static final String TYPES = getMuleDocumentationLink("dataweave-types");
    public static final String POLLING_SOURCES = getSDKDocumentationLink("polling-sources");
    public static final String SOURCES = getSDKDocumentationLink("sources");
    public static final String SOURCES_ON_SUCCESS = getSDKDocumentationLink("sources-response#listening-for-successful-outputs");
    public static final String MEDIA_TYPES = getSDKDocumentationLink("return-media-type");
    public static final String OPERATIONS = getSDKDocumentationLink("operations");
    public static final String ERRORS = getSDKDocumentationLink("errors");
    public static final String REST_CONNECT = getDocumentationLink("anypoint-exchange", "to-deploy-using-rest-connect");

    private DocumentationLinks() {
    }

    private static String getMuleDocumentationLink(String title) {
        return getDocumentationLink("mule-user-guide/v/4.1/", title);
    }

    private static String getSDKDocumentationLink(String title) {
        return getDocumentationLink("mule-sdk/v/1.1/", title);
    }

    private static String getDocumentationLink(String section, String title) {
        String property = System.getProperty(BASE_DOC_PROPERTY);
        // A non-blank docsRoot replaces both base and section, so every link sits directly under
        // that root: a root of /docs gives /docs/metadata.
        property = StringUtils.isBlank(property) ? BASE_LINK + section : property;
        // Adds the slash that a section such as anypoint-exchange lacks, so the title follows it
        // after a slash; a base that already ends in a slash is kept.
        property = property.endsWith("/") ? property : property.concat("/");
        return property + title;
    }
}
