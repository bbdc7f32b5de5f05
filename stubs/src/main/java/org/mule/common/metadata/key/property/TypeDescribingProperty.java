/* Stand-in for the ESB host API (not available here): says which operation and side a key describes. */
package org.mule.common.metadata.key.property;

public class TypeDescribingProperty implements MetaDataKeyProperty {

    public enum TypeScope {
        INPUT, OUTPUT
    }

    private final TypeScope typeScope;
    private final String methodName;

    public TypeDescribingProperty(TypeScope typeScope, String methodName) {
        this.typeScope = typeScope;
        this.methodName = methodName;
    }

    public TypeScope getTypeScope() {
        return typeScope;
    }

    public String getMethodName() {
        return methodName;
    }
}
