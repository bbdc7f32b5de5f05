/*
 * Wraps a parsed WSDL so the generator can look things up by local name. The constructor keeps the
 * defined port types sorted by local name. That order fixes what getPortTypes returns and which
 * port type is searched first by getOperationByName. Address lookup walks the services and ports
 * of the underlying definition instead.
 */
package org.mule.devkit.wsdl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

import javax.wsdl.Binding;
import javax.wsdl.Port;
import javax.wsdl.Service;
import javax.wsdl.extensions.ExtensibilityElement;
import javax.wsdl.extensions.soap.SOAPAddress;
import javax.wsdl.extensions.soap12.SOAP12Address;

/**
 * A parsed WSDL: its port types (sorted by name, so that indexes are stable), the SOAP address
 * of each and the documentation of the operations.
 */
public class Definition {

    private final javax.wsdl.Definition definition;
    private final List<javax.wsdl.PortType> portTypes = new ArrayList<javax.wsdl.PortType>();

    @SuppressWarnings("unchecked")
    public Definition(javax.wsdl.Definition definition) {
        this.definition = definition;
        // getAllPortTypes also holds port types that are only referenced and not defined;
        // isUndefined drops those.
        for (javax.wsdl.PortType portType : (Collection<javax.wsdl.PortType>) definition.getAllPortTypes().values()) {
            if (!portType.isUndefined()) {
                portTypes.add(portType);
            }
        }
        // Sorted by local name only, so two port types with the same local name in different
        // namespaces both stay in the list.
        portTypes.sort(Comparator.comparing(p -> p.getQName().getLocalPart()));
    }

    /**
     * Builds new wrappers on each call, holding only the local names in sorted order.
     */
    public List<PortType> getPortTypes() {
        List<PortType> result = new ArrayList<PortType>();
        for (javax.wsdl.PortType portType : portTypes) {
            result.add(new PortType(portType.getQName().getLocalPart()));
        }
        return result;
    }

    /**
     * The address of the first service port whose binding is of that port type, or null.
     */
    @SuppressWarnings("unchecked")
    public Address getAddressByPortType(String portTypeName) {
        // Services and ports are visited in the order of their maps, and the first matching port
        // with a SOAP address wins.
        for (Service service : (Collection<Service>) definition.getAllServices().values()) {
            for (Port port : (Collection<Port>) service.getPorts().values()) {
                Binding binding = port.getBinding();
                // A port is matched by the local name of its binding's port type, ignoring the
                // namespace; a port without a binding or port type is skipped.
                if (binding == null || binding.getPortType() == null
                        || !binding.getPortType().getQName().getLocalPart().equals(portTypeName)) {
                    continue;
                }
                // A matching port without a SOAP 1.1 or 1.2 address element falls through to the
                // next port instead of ending the search.
                for (ExtensibilityElement element : (List<ExtensibilityElement>) port.getExtensibilityElements()) {
                    if (element instanceof SOAPAddress) {
                        return new Address(((SOAPAddress) element).getLocationURI());
                    }
                    if (element instanceof SOAP12Address) {
                        return new Address(((SOAP12Address) element).getLocationURI());
                    }
                }
            }
        }
        return null;
    }

    /**
     * The operation of that local name in any port type, or null.
     */
    @SuppressWarnings("unchecked")
    public Operation getOperationByName(String name) {
        // Searches the sorted port types, so when two port types share an operation name, the one
        // whose port type name sorts first is returned.
        for (javax.wsdl.PortType portType : portTypes) {
            for (javax.wsdl.Operation operation : (List<javax.wsdl.Operation>) portType.getOperations()) {
                if (operation.getName().equals(name)) {
                    // The documentation text is trimmed; an operation without a documentation
                    // element gives an Operation whose documentation is null.
                    return new Operation(operation.getDocumentationElement() == null ? null
                            : operation.getDocumentationElement().getTextContent().trim());
                }
            }
        }
        return null;
    }
}
