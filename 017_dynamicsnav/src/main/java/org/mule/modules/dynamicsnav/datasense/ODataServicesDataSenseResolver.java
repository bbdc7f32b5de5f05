/*
 * Builds DataSense for the OData service from its $metadata document, fetched anew on each call
 * and searched by local name in any namespace. Keys are the EntitySet names. The metadata for a
 * key finds that set's entity type, removes the type's namespace and maps the Edm type of each
 * Property to a field type, using string for any type it does not know. setConnector must be
 * called first, and the connector's config must be connected, because the HTTP client and the
 * OData address come from it.
 */
package org.mule.modules.dynamicsnav.datasense;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.apache.http.client.methods.HttpGet;
import org.mule.common.metadata.DefaultMetaData;
import org.mule.common.metadata.DefaultMetaDataKey;
import org.mule.common.metadata.MetaData;
import org.mule.common.metadata.MetaDataKey;
import org.mule.common.metadata.builder.DefaultMetaDataBuilder;
import org.mule.common.metadata.builder.DynamicObjectBuilder;
import org.mule.common.metadata.datatype.DataType;
import org.mule.modules.dynamicsnav.DynamicsNavConnector;
import org.mule.modules.dynamicsnav.exception.DynamicsNavException;
import org.mule.modules.dynamicsnav.utils.DynamicsNavUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * DataSense of the OData service, read from its $metadata: one key per entity set (its name, the
 * name a DSQL query selects FROM), whose metadata is an object with the entity type's properties.
 */
public class ODataServicesDataSenseResolver {

    /**
     * Eight pairs, within Map.of's limit of ten; a type outside the map, such as Edm.Guid, falls
     * back to STRING.
     */
    private static final Map<String, DataType> EDM_TYPES = Map.of("Edm.String", DataType.STRING, "Edm.Decimal", DataType.DECIMAL,
        "Edm.Int32", DataType.INTEGER, "Edm.Int64", DataType.LONG, "Edm.Double", DataType.DOUBLE, "Edm.Boolean", DataType.BOOLEAN,
        "Edm.Date", DataType.DATE, "Edm.DateTimeOffset", DataType.DATE_TIME);

    private DynamicsNavConnector connector;

    public void setConnector(DynamicsNavConnector connector) {
        this.connector = connector;
    }

    public List<MetaDataKey> getMetaDataKeys() throws Exception {
        List<MetaDataKey> keys = new ArrayList<MetaDataKey>();
        // The wildcard namespace matches the sets whatever CSDL namespace the service declares.
        NodeList sets = metadata().getElementsByTagNameNS("*", "EntitySet");
        for (int i = 0; i < sets.getLength(); i++) {
            String name = ((Element) sets.item(i)).getAttribute("Name");
            // The set name is both the key's id and its display name.
            keys.add(new DefaultMetaDataKey(name, name));
        }
        return keys;
    }

    public MetaData getMetaData(MetaDataKey key) throws Exception {
        Document metadata = metadata();
        String entityType = null;
        NodeList sets = metadata.getElementsByTagNameNS("*", "EntitySet");
        for (int i = 0; i < sets.getLength(); i++) {
            // If the same name appears twice, the last match wins.
            if (((Element) sets.item(i)).getAttribute("Name").equals(key.getId())) {
                entityType = ((Element) sets.item(i)).getAttribute("EntityType");
                // NAV.Customer becomes Customer; with no dot, lastIndexOf is -1 and the whole name
                // stays.
                entityType = entityType.substring(entityType.lastIndexOf('.') + 1);
            }
        }
        NodeList types = metadata.getElementsByTagNameNS("*", "EntityType");
        for (int i = 0; i < types.getLength(); i++) {
            Element type = (Element) types.item(i);
            // If no set matched, entityType is still null, equals never matches and control falls
            // through to the throw.
            if (type.getAttribute("Name").equals(entityType)) {
                DefaultMetaDataBuilder builder = new DefaultMetaDataBuilder();
                DynamicObjectBuilder<?> object = builder.createDynamicObject(key.getId());
                NodeList properties = type.getElementsByTagNameNS("*", "Property");
                for (int j = 0; j < properties.getLength(); j++) {
                    Element property = (Element) properties.item(j);
                    object.addSimpleField(property.getAttribute("Name"), EDM_TYPES.getOrDefault(property.getAttribute("Type"), DataType.STRING));
                }
                return new DefaultMetaData(builder.build());
            }
        }
        // Reached both for an unknown set and for a set whose entity type is not declared.
        throw new DynamicsNavException("The OData service has no entity set " + key.getId());
    }

    private Document metadata() throws Exception {
        // One GET per call, so getMetaData does not reuse the document read for the keys.
        return DynamicsNavUtils.parseXml(DynamicsNavUtils.execute(connector.getConfig().getHttpClient(), new HttpGet(connector.getConfig().getOdataUrl() + "/$metadata")));
    }
}
