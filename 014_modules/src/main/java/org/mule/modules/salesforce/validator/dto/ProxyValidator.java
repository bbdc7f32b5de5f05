/*
 * Validates proxy settings only when a host is given: an empty host, a missing or negative port,
 * or an empty username each add an error, and all failures are collected before returning. With no
 * host, any port or username passes.
 */
package org.mule.modules.salesforce.validator.dto;

import org.jetbrains.annotations.NotNull;
import org.mule.modules.salesforce.dto.ProxyDTO;
import org.mule.modules.salesforce.validator.Errors;
import org.mule.modules.salesforce.validator.Validator;

public class ProxyValidator implements Validator<ProxyDTO> {

    @Override
    public boolean validate(@NotNull ProxyDTO object, @NotNull Errors errors) {

        errors.setDetails("Invalid proxy properties.");

        if (object.getHost() != null) {
            if (object.getHost().isEmpty()) {
                errors.addError("host", "This property cannot be empty");
            }

            // The null and negative checks exclude each other, so port yields at most one error;
            // zero is accepted.
            if (object.getPort() == null) {
                errors.addError("port", "This property cannot be null when host is set.");
            }

            if (object.getPort() != null && object.getPort() < 0) {
                errors.addError("port", "This property cannot be a negative number when host is set.");
            }

            if (object.getUsername() != null && object.getUsername().isEmpty()) {
                errors.addError("username", "This property cannot be empty when host is set.");
            }
        }

        return !errors.hasErrors();
    }
}
