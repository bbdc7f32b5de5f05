/*
 * Builds a validator from its class. ApexClassesValidator gets the PartnerConnection given to the
 * constructor, ProxyValidator needs none, and any other class is rejected with
 * IllegalArgumentException.
 */
package org.mule.modules.salesforce.validator;

import com.sforce.soap.partner.PartnerConnection;

import org.mule.modules.salesforce.validator.dto.ApexClassesValidator;
import org.mule.modules.salesforce.validator.dto.ProxyValidator;

/**
 * Builds the validators; the Apex class validator queries through the connection given here.
 */
public class ValidatorFactory {

    private final PartnerConnection partnerConnection;

    public ValidatorFactory(PartnerConnection partnerConnection) {
        this.partnerConnection = partnerConnection;
    }

    /**
     * Classes are compared by identity, so a subclass of a known validator is rejected too. The
     * unchecked cast holds because each branch returns exactly the requested class.
     */
    @SuppressWarnings("unchecked")
    public <T extends Validator> T newValidator(Class<T> validatorClass) {
        if (validatorClass == ApexClassesValidator.class) {
            return (T) new ApexClassesValidator(partnerConnection);
        }
        if (validatorClass == ProxyValidator.class) {
            return (T) new ProxyValidator();
        }
        throw new IllegalArgumentException("Unknown validator " + validatorClass.getName());
    }
}
