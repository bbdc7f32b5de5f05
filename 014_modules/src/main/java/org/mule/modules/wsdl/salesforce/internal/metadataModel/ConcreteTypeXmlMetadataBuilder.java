/*
 * Builds an XML metadata model that can carry a concrete type name. Two builders are fed in step:
 * each overridden setter stores its value in the inherited builder state and also forwards it to a
 * plain default builder created in the constructor. When no concrete type has been set, build
 * returns the default builder's model; otherwise concreteBuild assembles a
 * ConcreteXmlMetaDataModel from the inherited schema, type, name, encoding and example state plus
 * the label, description and source URL kept in this class. withConcreteType must be called before
 * build for the concrete path to be taken.
 */
package org.mule.modules.wsdl.salesforce.internal.metadataModel;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;

import org.apache.commons.io.IOUtils;
import org.mule.common.metadata.MetaDataModel;
import org.mule.common.metadata.XmlMetaDataModel;
import org.mule.common.metadata.XmlMetaDataNamespaceManager;
import org.mule.common.metadata.builder.DefaultMetaDataBuilder;
import org.mule.common.metadata.builder.DefaultXmlMetaDataBuilder;
import org.mule.common.metadata.builder.MetaDataBuilder;
import org.mule.common.metadata.builder.XmlMetaDataBuilder;
import org.mule.common.metadata.property.DescriptionMetaDataProperty;
import org.mule.common.metadata.property.LabelMetaDataProperty;
import org.mule.common.metadata.property.TextBasedExampleMetaDataModelProperty;
import org.mule.common.metadata.property.xml.XsiTypeMetaDataProperty;

public class ConcreteTypeXmlMetadataBuilder<P extends MetaDataBuilder<MetaDataModel>> extends DefaultXmlMetaDataBuilder<P>
{
	/**
	 * Mirror builder that receives the forwarded setter calls; its build result is returned
	 * unchanged whenever no concrete type is set.
	 */
	private XmlMetaDataBuilder<P> defaultBehavior;

	/**
	 * Label, description and source URL are kept here as well because concreteBuild reads them
	 * directly when it picks a constructor and adds properties.
	 */
	private String label;
    private String description;
    
    private URL sourceUrl;
    
    /**
     * Null means build delegates to defaultBehavior; any non-null value, even an empty string,
     * selects concreteBuild.
     */
    private String concreteType;
    
    public ConcreteTypeXmlMetadataBuilder(QName elementType)
    {
    	super(elementType);
    	defaultBehavior = new DefaultMetaDataBuilder().createXmlObject(elementType);
    }
    
    /**
     * Separate namespace manager handed to every ConcreteXmlMetaDataModel this builder creates.
     */
    private XmlMetaDataNamespaceManager namespaceManager = new XmlMetaDataNamespaceManager();
    
    
    /**
     * Returns this so it can be chained; calling it with null switches build back to the default
     * path.
     */
    public ConcreteTypeXmlMetadataBuilder withConcreteType(String concreteType)
    {
    	this.concreteType = concreteType;
    	return this;
    }
    
    @Override
    public XmlMetaDataModel build()
    {
        return concreteType == null? defaultBehavior.build() : concreteBuild();
    }
    
    private XmlMetaDataModel concreteBuild()
    {
    	XmlMetaDataModel model = null;
        // Each supplied stream is read fully into a string, and the resulting list replaces any
        // string schemas, so in the concrete path stream input wins over addSchemaStringList
        // input.
        if (schemasStream != null)
        {
            List<String> result = new ArrayList<String>();
            for (InputStream stream : schemasStream)
            {
                result.add(getStringFromInputStream(stream, encoding));
            }
            schemas = result;
        }

        // String schemas take precedence over schema URLs; if neither is present, model stays null
        // and build returns null. For example, with only addSchemaUrlList called and a type set,
        // the URL constructor is used and the type is attached afterwards as an
        // XsiTypeMetaDataProperty.
        if (type == null)
        {
            if (schemas == null)
            {
                if (schemasUrls != null)
                {
                    model = new ConcreteXmlMetaDataModel(schemasUrls, name, namespaceManager, concreteType, new TextBasedExampleMetaDataModelProperty(example));
                }
            }
            else
            {
                model = new ConcreteXmlMetaDataModel(schemas, sourceUrl, name, encoding, namespaceManager, concreteType, new TextBasedExampleMetaDataModelProperty(example));
            }
        }
        else
        {
            if (schemas == null)
            {
                if (schemasUrls != null)
                {
                    model = new ConcreteXmlMetaDataModel(schemasUrls, name, namespaceManager, concreteType, new TextBasedExampleMetaDataModelProperty(example));
                }
            }
            else
            {
                model = new ConcreteXmlMetaDataModel(schemas, sourceUrl, name, type, encoding, namespaceManager, concreteType, new TextBasedExampleMetaDataModelProperty(example), new XsiTypeMetaDataProperty(type));
            }
        }
        
        // Label and description come from this class's fields; the xsi type property is added
        // whenever a type is set, which is the only way the URL-based models receive it.
        if(model != null)
        {
            if (label != null)
            {
                model.addProperty(new LabelMetaDataProperty(label));
            }
            if (description != null)
            {
                model.addProperty(new DescriptionMetaDataProperty(description));
            }
            if (type != null)
            {
                model.addProperty(new XsiTypeMetaDataProperty(type));
            }
        }
return model;
        
    }
    
    /**
     * With no encoding, IOUtils falls back to the platform default charset; otherwise the
     * charset's name is passed. An IOException becomes an unchecked RuntimeException, so build
     * itself declares no checked exception.
     */
    private static String getStringFromInputStream(InputStream is, Charset encoding)
    {
        try
        {
            if (encoding == null)
            {
                return IOUtils.toString(is);
            }
            else
            {
                return IOUtils.toString(is, encoding.toString());
            }
        }
        catch (IOException ex)
        {
            throw new RuntimeException("Failed to turn input stream into string with encoding [" + encoding + "]", ex);
        }
    }
    
    
    
    /**
     * {@inheritDoc}
     */
    @Override
    public DefaultXmlMetaDataBuilder<P> setSourceUri(URL sourceUrl)
    {
    	// Recorded locally because concreteBuild passes it to the string-schema constructors;
    	// super still receives it for its own state.
    	this.sourceUrl = sourceUrl;
        return super.setSourceUri(sourceUrl);
    }
    
    @Override
    public DefaultXmlMetaDataBuilder<P> addSchemaStringList(String... schemas)
    {
        // Each of these setters follows the same order: the delegate receives the value first,
        // then super stores it and its return value is handed back, keeping both builders in step
        // for whichever build path runs.
        defaultBehavior.addSchemaStringList(schemas);
        return super.addSchemaStringList(schemas);
    }
    
    @Override
    public DefaultXmlMetaDataBuilder<P> addSchemaStreamList(InputStream... schemaStreams)
    {
    	defaultBehavior.addSchemaStreamList(schemaStreams);
        return super.addSchemaStreamList(schemaStreams);
    }
    
    @Override
    public DefaultXmlMetaDataBuilder<P> addSchemaUrlList(URL... schemaUrls)
    {
    	defaultBehavior.addSchemaUrlList(schemaUrls);
        return super.addSchemaUrlList(schemaUrls);
    }
    
    @Override
    public DefaultXmlMetaDataBuilder<P> setEncoding(Charset encoding)
    {
    	defaultBehavior.setEncoding(encoding);
        return super.setEncoding(encoding);
    }
    
    @Override
    public DefaultXmlMetaDataBuilder<P> setExample(String xmlExample)
    {
    	defaultBehavior.setExample(xmlExample);
        return super.setExample(xmlExample);
    }
    
    @Override
    public DefaultXmlMetaDataBuilder<P> setLabel(String label)
    {
    	this.label = label;
    	defaultBehavior.setLabel(label);
        return super.setLabel(label);
    }
    
    @Override
    public DefaultXmlMetaDataBuilder<P> setDescription(String description)
    {
    	this.description = description;
    	defaultBehavior.setDescription(description);
        return super.setDescription(description);
    }
    
    @Override
    public DefaultXmlMetaDataBuilder<P> setType(QName qName)
    {
    	// The type is not kept locally; concreteBuild reads the inherited type that super sets
    	// here.
    	defaultBehavior.setType(qName);
    	return super.setType(qName);
    }
}
