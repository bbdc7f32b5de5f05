/*
 * Parses a replay ID string and rejects non-numeric text or values below the value of
 * ReplayOption.ALL.
 */
package org.mule.modules.salesforce.validator.dto;

import org.mule.modules.salesforce.exception.SalesforceException;
import org.mule.modules.salesforce.streaming.generic.ReplayOption;

public class ReplayOptionsValidator {

    private ReplayOptionsValidator() {

    }

    public static Long validateReplayId(String value) throws SalesforceException {
        Long replayId;
        try {
            // Null, blank, space-padded or out-of-range text such as 99999999999999999999 all
            // throw NumberFormatException and surface as the numeric error.
            replayId = Long.valueOf(value);
        } catch (NumberFormatException e) {
            throw new SalesforceException("ReplayId must be numeric.");
        }

        if (replayId < ReplayOption.ALL.getValue()) {
            throw new SalesforceException("ReplayId is invalid");
        }
        return replayId;
    }
}
