package org.mule.devkit.model.code;

/**
 * What may stand left of {@code =}: a variable, a field or a field reference.
 */
public interface AssignmentTarget extends GeneratedExpression {
}
