/*
 * Declares an empty abstract subclass that inherits all extension-migration generator behavior
 * unchanged.
 */
package org.mule.devkit.generation.extension;

public abstract class AbstractComponentMigrationGenerator extends AbstractExtensionMigrationGenerator {

}
