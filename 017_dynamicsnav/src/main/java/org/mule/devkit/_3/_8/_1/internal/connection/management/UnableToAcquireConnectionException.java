package org.mule.devkit._3._8._1.internal.connection.management;

/**
 * A connection key could not be built, so no connection can be acquired.
 */
public class UnableToAcquireConnectionException extends Exception {

    public UnableToAcquireConnectionException(String message) {
        super(message);
    }
}
