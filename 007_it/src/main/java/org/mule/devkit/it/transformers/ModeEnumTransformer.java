/*
 * Converts a String into the BasicModule.Mode constant with that exact name. The constructor
 * registers String as the source type and Mode as the return class. Because it is discoverable,
 * Mule can choose it when a String must become a Mode, ranked by its priority weighting.
 */
package org.mule.devkit.it.transformers;

import org.mule.api.MuleContext;
import org.mule.api.context.MuleContextAware;
import org.mule.api.transformer.DiscoverableTransformer;
import org.mule.api.transformer.TransformerException;
import org.mule.transformer.AbstractTransformer;
import org.mule.transformer.types.DataTypeFactory;

public class ModeEnumTransformer extends AbstractTransformer implements MuleContextAware, DiscoverableTransformer {

    protected MuleContext muleContext;
    /**
     * Rank used when several discoverable transformers match; starts at 1 and can be changed
     * through setPriorityWeighting.
     */
    private int weighting = 1;

    public ModeEnumTransformer() {
        super();
        this.registerSourceType(DataTypeFactory.create(String.class));
        this.setReturnClass(org.mule.devkit.it.BasicModule.Mode.class);
        this.setName("ModeEnumTransformer");
    }

    public void setMuleContext(MuleContext context) {
        this.muleContext = context;
    }

    public MuleContext getMuleContext() {
        return muleContext;
    }

    @Override
    protected Object doTransform(Object src, String enc) throws TransformerException {
        // Enum.valueOf matches the constant name exactly, including case. An unknown name throws
        // IllegalArgumentException, and a null source throws NullPointerException.
        return Enum.valueOf(org.mule.devkit.it.BasicModule.Mode.class, (String) src);
    }

    @Override
    public int getPriorityWeighting() {
        return weighting;
    }

    @Override
    public void setPriorityWeighting(int weighting) {
        this.weighting = weighting;
    }

}
