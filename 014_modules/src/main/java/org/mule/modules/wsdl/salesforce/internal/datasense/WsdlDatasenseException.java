package org.mule.modules.wsdl.salesforce.internal.datasense;

/**
 * This exception is thrown when the wsdl connector has a problem getting information for data sense
 */
public class WsdlDatasenseException extends Exception {

    /**
     * A fixed serial id keeps serialized instances readable while the class fields stay unchanged.
     */
    private static final long serialVersionUID = -7957692743137541842L;

    public WsdlDatasenseException() {
    }

    public WsdlDatasenseException(String message, Throwable cause) {
        super(message, cause);
    }

    public WsdlDatasenseException(String message) {
        super(message);
    }

    public WsdlDatasenseException(Throwable cause) {
        super(cause);
    }
}
