/* Stand-in for the ESB host API (not available here): base of transformers: source types, return class, name; failures of doTransform become TransformerExceptions. */
package org.mule.transformer;

import java.util.ArrayList;
import java.util.List;
import org.mule.api.transformer.DataType;
import org.mule.api.transformer.Transformer;
import org.mule.api.transformer.TransformerException;

public abstract class AbstractTransformer implements Transformer {

    private final List<DataType<?>> sourceTypes = new ArrayList<DataType<?>>();
    private Class<?> returnClass = Object.class;
    private String name;

    protected void registerSourceType(DataType<?> type) {
        sourceTypes.add(type);
    }

    @Override
    public boolean isSourceTypeSupported(Class<?> type) {
        for (DataType<?> sourceType : sourceTypes) {
            if (sourceType.getType().isAssignableFrom(type)) {
                return true;
            }
        }
        return false;
    }

    public void setReturnClass(Class<?> returnClass) {
        this.returnClass = returnClass;
    }

    @Override
    public Class<?> getReturnClass() {
        return returnClass;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    /**
     * Unlike the library's AbstractTransformer, this stub never checks the source type before
     * calling doTransform, so unsupported input is neither rejected nor handed back unchanged.
     */
    @Override
    public Object transform(Object src) throws TransformerException {
        try {
            return doTransform(src, null);
        } catch (RuntimeException e) {
            throw new TransformerException(name + " could not transform '" + src + "' to " + returnClass.getName(), e);
        }
    }

    protected abstract Object doTransform(Object src, String enc) throws TransformerException;
}
