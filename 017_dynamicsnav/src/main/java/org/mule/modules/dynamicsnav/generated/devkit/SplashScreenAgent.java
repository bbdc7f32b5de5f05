package org.mule.modules.dynamicsnav.generated.devkit;

/**
 * Contract only: counting extensions and printing the splash are left to implementations.
 */
public interface SplashScreenAgent
{

    /**
     * Returns the amount of extensions present in the project
     * @return amount of extensions present in the project
     */
    int getExtensionsCount();

    /**
     * Displays the splash screen in Studio's console
     */
    void splash();

}
