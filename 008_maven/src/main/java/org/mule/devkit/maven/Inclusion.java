/*
 * Declares Inclusion as a subclass of Exclusion that adds no members of its own.
 */
package org.mule.devkit.maven;

public class Inclusion extends Exclusion {

}
