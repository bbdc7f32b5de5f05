/*
 * Registers a metadata key for each operation of each WSDL binding passed in. For every operation
 * it asks the inherited getComposedMetaDataKey for a key, tags it with the given category, appends
 * it to metaDataKeys and maps its id to the URL of the WSDL document.
 */
package org.mule.modules.wsdl.salesforce.internal.datasense.binding;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.Map;

import javax.wsdl.Binding;
import javax.wsdl.BindingOperation;
import javax.wsdl.Definition;
import javax.xml.namespace.QName;

import org.mule.devkit._3._9._3.api.metadata.ComposedMetaDataKey;
import org.mule.devkit._3._9._3.internal.metadata.DefaultComposedMetaDataKey;
import org.mule.modules.wsdl.salesforce.internal.datasense.WsdlDatasenseException;

@SuppressWarnings({"rawtypes", "unchecked"})
public class DefaultBindingHelper extends BindingHelper {


    @Override
    public void addMetadataForBinding(List<ComposedMetaDataKey> metaDataKeys, Map<String, URL> metaDataKeysUrls, Definition wsdlDefinition, String wsdlName, String firstLevelLabel, Map<QName, Binding> bindings, String category) throws WsdlDatasenseException {
        try {
            for (Map.Entry<QName, Binding> bindingEntry : bindings.entrySet()) {
                // The document base URI is parsed once per binding; if it is malformed, the first
                // binding fails before any key is added, and an empty bindings map parses nothing
                // and adds nothing.
                URL wsdlURL = new URL(wsdlDefinition.getDocumentBaseURI());
                for (Object bindingOperation : bindingEntry.getValue().getBindingOperations()) {
                    ComposedMetaDataKey composedMetaDataKey = getComposedMetaDataKey(wsdlName, firstLevelLabel, (BindingOperation) bindingOperation);
                    ((DefaultComposedMetaDataKey) composedMetaDataKey).setCategory(category);
                    metaDataKeys.add(composedMetaDataKey);
                    metaDataKeysUrls.put(composedMetaDataKey.getId(), wsdlURL);
                }
            }
        } catch (MalformedURLException e) {
            throw new WsdlDatasenseException(e);
        }
    }
}
