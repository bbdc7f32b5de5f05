package com.ixrito.mule.modules.car2go.generated.devkit;

/**
 * Contract for printing the splash screen and reporting an extension count.
 */
public interface SplashScreenAgent {


    /**
     * prints the splash screen
     */
    public void splash();

    public int getExtensionsCount();

}
