/*
 * Holds one untyped value for a complex object, set and read through plain accessors.
 */
package org.mule.devkit.it.holders;

public class MyComplexObjectExpressionHolder {

    protected Object value;
    protected String _valueType;

    public void setValue(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }

}
