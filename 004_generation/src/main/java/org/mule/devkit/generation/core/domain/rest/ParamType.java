package org.mule.devkit.generation.core.domain.rest;

/**
 * Where a REST parameter goes: the path, the query, the body, a header or a form field.
 */
public enum ParamType {
    PATH, QUERY, BODY, HEADER, FORM
}
