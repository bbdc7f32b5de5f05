package org.mule.devkit.model.code;

/**
 * A class of that name was already made in the code model. Unchecked: generators create classes
 * inside lambdas and methods that declare only their own exceptions.
 */
public class ClassAlreadyExistsException extends RuntimeException {

    public ClassAlreadyExistsException(String className) {
        super("Class already exists: " + className);
    }
}
