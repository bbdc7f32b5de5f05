/*
 * Runs a validator obtained from the factory against an object, giving it a fresh Errors collector
 * on each call and throwing SalesforceException with the collected errors' text when validation
 * fails.
 */
package org.mule.modules.salesforce.validator;

import org.mule.modules.salesforce.exception.SalesforceException;

public class ValidatorService {

    private ValidatorFactory validatorFactory;

    public ValidatorService(ValidatorFactory validatorFactory) {
        this.validatorFactory = validatorFactory;
    }

    public <T extends Validator, E> void validate(Class<T> validatorClass, E object) throws SalesforceException {
        Validator<E> validator = validatorFactory.newValidator(validatorClass);
        Errors errors = new Errors();
        if (!validator.validate(object, errors)) {
            throw new SalesforceException(errors.toString());
        }
    }
}
