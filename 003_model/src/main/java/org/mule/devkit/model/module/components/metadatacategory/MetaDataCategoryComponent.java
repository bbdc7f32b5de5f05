package org.mule.devkit.model.module.components.metadatacategory;

import com.google.common.base.Optional;

import org.mule.devkit.model.Field;
import org.mule.devkit.model.Method;
import org.mule.devkit.model.Type;

/**
 * The class named by a @MetaDataScope. The methods returning a method give null when there is none.
 */
public interface MetaDataCategoryComponent extends Type {

    Method getMetaDataRetrieverMethod();

    Method getMetaDataKeyRetrieverMethod();

    Method getMetaDataOutputRetrieverMethod();

    /**
     * The field annotated with @Inject, which is given the configured connector.
     */
    Optional<Field> getInjectedConnector();
}
