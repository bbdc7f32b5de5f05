/* Stand-in for the ESB host API (not available here): a list of values of one model. */
package org.mule.common.metadata;

import org.mule.common.metadata.datatype.DataType;

public class DefaultListMetaDataModel extends AbstractMetaDataModel {

    private final MetaDataModel elementModel;
    private String implementationClass;

    public DefaultListMetaDataModel(MetaDataModel elementModel) {
        super(DataType.LIST);
        this.elementModel = elementModel;
    }

    public MetaDataModel getElementModel() {
        return elementModel;
    }

    public String getImplementationClass() {
        return implementationClass;
    }

    public void setImplementationClass(String implementationClass) {
        this.implementationClass = implementationClass;
    }

    @Override
    public String toString() {
        return "LIST<" + elementModel + ">";
    }
}
