package org.mule.devkit.maven;

/**
 * A Maven configuration bean; it declares no members, and nothing reads any.
 */
public class Exclusion {

}
