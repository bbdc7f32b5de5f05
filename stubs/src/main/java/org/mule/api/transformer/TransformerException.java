/* Stand-in for the ESB host API (not available here): a failed transformation. */
package org.mule.api.transformer;

import org.mule.api.MuleException;

public class TransformerException extends MuleException {

    public TransformerException(String message, Throwable cause) {
        super(message, cause);
    }
}
