/*
 * Registers one metadata key per operation of every given WSDL binding, tags each key with the
 * given category, and maps its id to the URL of the WSDL document.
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

import org.mule.devkit._3._9._8.api.metadata.ComposedMetaDataKey;
import org.mule.devkit._3._9._8.internal.metadata.DefaultComposedMetaDataKey;
import org.mule.modules.wsdl.salesforce.internal.datasense.WsdlDatasenseException;

/*
 * <p>This helper adds a {@link DefaultComposedMetaDataKey} entry for each operation of each binding,
 * mapped to the URL of the WSDL document.
 * */
public class DefaultBindingHelper extends BindingHelper {

    @Override
    public void addMetadataForBinding(List<ComposedMetaDataKey> metaDataKeys, Map<String, URL> metaDataKeysUrls, Definition wsdlDefinition, String wsdlName, String firstLevelLabel, Map<QName, Binding> bindings, String category)
            throws WsdlDatasenseException {
        URL wsdlURL;

        try {
            for (Map.Entry<QName, Binding> bindingEntry : bindings.entrySet()) {
                // Parsed again for each binding from the same base URI; with no bindings it is
                // never parsed and nothing is added.
                wsdlURL = new URL(wsdlDefinition.getDocumentBaseURI());
                for (Object bindingOperation : bindingEntry.getValue().getBindingOperations()) {
                    // The cast expects getComposedMetaDataKey to return a
                    // DefaultComposedMetaDataKey; any other type fails with ClassCastException.
                    ComposedMetaDataKey composedMetaDataKey = getComposedMetaDataKey(wsdlName, firstLevelLabel, (BindingOperation) bindingOperation);
                    ((DefaultComposedMetaDataKey) composedMetaDataKey).setCategory(category);
                    metaDataKeys.add(composedMetaDataKey);
                    metaDataKeysUrls.put(composedMetaDataKey.getId(), wsdlURL);
                }
            }
        } catch (MalformedURLException e) {
            // An invalid base URI aborts the loop; keys added for earlier bindings stay in the
            // caller's collections.
            throw new WsdlDatasenseException(e);
        }
    }

}
