/*
 * Contract for converting one element to a result, failing with TransformException.
 */
package org.mule.modules.salesforce.transport.transformer;

import org.mule.modules.salesforce.transport.transformer.exception.TransformException;

public interface Transformer<E,R> {

    R transform(E element) throws TransformException;
}
