package org.mule.devkit._3._8._1.internal.lic.validator;

/**
 * Checks the enterprise licence of a module. No enterprise licence is installed here, so the check
 * always refuses.
 */
public class LicenseValidator {

    private final String moduleName;

    public LicenseValidator(String moduleName) {
        this.moduleName = moduleName;
    }

    public void checkEnterpriseLicense(boolean enterprise) {
        throw new IllegalStateException("No enterprise license is installed: " + moduleName + " cannot run without one");
    }
}
