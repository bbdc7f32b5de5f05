/*
 * Makes licence validators by module name.
 */
package org.mule.devkit._3._8._1.internal.lic;

import org.mule.devkit._3._8._1.internal.lic.validator.LicenseValidator;

/**
 * Gives the licence validator for a module.
 */
public final class LicenseValidatorFactory {

    private LicenseValidatorFactory() {
    }

    public static LicenseValidator getValidator(String moduleName) {
        // Each call builds a new validator; none is cached or shared.
        return new LicenseValidator(moduleName);
    }
}
