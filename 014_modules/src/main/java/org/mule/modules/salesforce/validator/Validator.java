/*
 * Contract for checks that record problems into Errors and report success.
 */
package org.mule.modules.salesforce.validator;

public interface Validator<T> {

    public boolean validate(T object, Errors errors);
}
