/*
 * Produces a MetaData tree for one object type by driving a DynamicObjectBuilderManager. The
 * subclass sets the key, prepares the manager, which wraps a fresh root builder named by the key's
 * id, then picks an input or an output enricher factory, then calls computeMetadata.
 * computeMetadata describes the type once through the connector and lets the factory's enrichers
 * add each field. For output metadata it also adds each named child relationship as a list, and
 * then builds the root into the result. The manager, builder, factory and flag live in fields, so
 * the calls must run in that order, one sequence at a time per instance.
 */
package org.mule.modules.salesforce.category;

import com.sforce.soap.partner.ChildRelationship;
import com.sforce.soap.partner.DescribeSObjectResult;
import com.sforce.soap.partner.Field;

import javax.inject.Inject;

import org.mule.common.metadata.DefaultMetaData;
import org.mule.common.metadata.MetaData;
import org.mule.common.metadata.MetaDataKey;
import org.mule.common.metadata.builder.DefaultMetaDataBuilder;
import org.mule.modules.salesforce.SalesforceConnector;
import org.mule.modules.salesforce.category.enricher.InputMetadataEnricherFactoryCreator;
import org.mule.modules.salesforce.category.enricher.ListMetadataEnricher;
import org.mule.modules.salesforce.category.enricher.MetadataEnricherFactory;
import org.mule.modules.salesforce.category.enricher.MetadataEnricherFactoryCreator;
import org.mule.modules.salesforce.category.enricher.OutputMetadataEnricherFactoryCreator;
import org.mule.modules.salesforce.category.util.DynamicObjectBuilderManager;
import org.mule.modules.salesforce.exception.SalesforceException;

/**
 * Builds the metadata of an object type step by step: the key, the builder manager, the
 * enricher factory, then one enricher per field. Output metadata also lists the child
 * relationships. The steps keep their state on this category, so one sequence must finish before
 * the next starts.
 */
public abstract class AbstractMetadataCategory {

    /**
     * How many levels of related records are described under a type.
     */
    private static final int REFERENCE_LEVEL = 1;

    /**
     * Filled by injection or by setConnector; it is handed to the manager, which makes every
     * describe call through it.
     */
    @Inject
    protected SalesforceConnector connector;

    /**
     * Must be set before prepareDynamicMetadataBuilderManager, which reads its id to name the root
     * dynamic object.
     */
    private MetaDataKey currentMetadataKey;
    private DefaultMetaDataBuilder metaDataBuilder;
    private DynamicObjectBuilderManager dynamicObjectBuilderManager;
    private MetadataEnricherFactory metadataEnricherFactory;
    private String sObjectType;
    private boolean withChildRelationships;

    public SalesforceConnector getConnector() {
        return connector;
    }

    public void setConnector(SalesforceConnector connector) {
        this.connector = connector;
    }

    protected void setCurrentMetadataKey(MetaDataKey key) {
        this.currentMetadataKey = key;
    }

    /**
     * Starts a new root builder on every call, so anything added in an earlier sequence is
     * dropped. Run this before either prepare...EnricherFactory method, which needs the manager it
     * creates.
     */
    protected void prepareDynamicMetadataBuilderManager() throws SalesforceException {
        metaDataBuilder = new DefaultMetaDataBuilder();
        dynamicObjectBuilderManager = new DynamicObjectBuilderManager(connector,
                metaDataBuilder.createDynamicObject(currentMetadataKey.getId()), REFERENCE_LEVEL);
    }

    protected void prepareInputMetadataEnricherFactory(String sObjectType) throws SalesforceException {
        prepareMetadataEnricherFactory(new InputMetadataEnricherFactoryCreator(), sObjectType);
        // Input metadata leaves out child relationships. The flag is read only by computeMetadata.
        withChildRelationships = false;
    }

    protected void prepareOutputMetadataEnricherFactory(String sObjectType) throws SalesforceException {
        prepareMetadataEnricherFactory(new OutputMetadataEnricherFactoryCreator(), sObjectType);
        withChildRelationships = true;
    }

    /**
     * The creator is registered on the manager as well as used here. Nested references and child
     * lists then get factories of the same input or output kind as the top-level fields.
     */
    private void prepareMetadataEnricherFactory(MetadataEnricherFactoryCreator creator, String sObjectType) {
        this.sObjectType = sObjectType;
        dynamicObjectBuilderManager.setMetadataEnricherFactoryCreator(creator);
        metadataEnricherFactory = creator.createMetadataEnricherFactory(dynamicObjectBuilderManager, sObjectType, REFERENCE_LEVEL);
    }

    protected MetaData computeMetadata() throws SalesforceException {
        // One describe call per computation; a ConnectionException from the connector comes out as
        // SalesforceConnectionException.
        DescribeSObjectResult describedSObject = dynamicObjectBuilderManager.describe(sObjectType);
        dynamicObjectBuilderManager.addFields(describedSObject, metadataEnricherFactory);
        if (withChildRelationships) {
            for (ChildRelationship childRelationship : describedSObject.getChildRelationships()) {
                // Relationships without a name are skipped, because that name becomes the name of
                // the list field.
                if (childRelationship.getRelationshipName() != null) {
                    new ListMetadataEnricher(childRelationshipField(childRelationship), dynamicObjectBuilderManager).enrich();
                }
            }
        }
        return new DefaultMetaData(metaDataBuilder.build());
    }

    /**
     * A child relationship as the list enricher takes it: named after the relationship, pointing
     * to the child type.
     */
    private static Field childRelationshipField(ChildRelationship childRelationship) {
        // Only the name and the reference target are set; every other Field property stays at its
        // default.
        Field field = new Field();
        field.setName(childRelationship.getRelationshipName());
        field.setReferenceTo(new String[] {childRelationship.getChildSObject()});
        return field;
    }
}
