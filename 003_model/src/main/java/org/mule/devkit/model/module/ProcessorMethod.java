package org.mule.devkit.model.module;

import com.google.common.base.Optional;

import java.util.List;

import javax.lang.model.element.AnnotationValue;

import org.mule.api.annotations.param.MetaDataKeyParamAffectsType;
import org.mule.api.annotations.param.MetaDataStaticKey;
import org.mule.devkit.model.Method;
import org.mule.devkit.model.Parameter;
import org.mule.devkit.model.Type;
import org.mule.devkit.model.module.components.exceptionhandler.OnExceptionHandlerComponent;
import org.mule.devkit.model.module.components.metadatacategory.MetaDataCategoryComponent;

/**
 * A method annotated with @Processor.
 */
public interface ProcessorMethod extends Method<Type> {

    /**
     * The module's components, with the handler of this processor's own @OnException.
     */
    ModuleComponentManager manager();

    List<AnnotationValue> reconnectOn();

    Optional<OnExceptionHandlerComponent> getExceptionHandler();

    /**
     * A parameter carries @MetaDataStaticKey.
     */
    boolean hasStaticKeyInputMetaData();

    /**
     * The method carries @MetaDataStaticKey.
     */
    boolean hasStaticKeyOutputMetaData();

    boolean hasStaticKeyMetaData();

    Parameter getStaticKeyInputMetaData();

    MetaDataStaticKey getStaticKeyOutputMetaData();

    /**
     * The category of the processor's @MetaDataScope, else the module's.
     */
    Optional<MetaDataCategoryComponent> getMetaDataCategoryComponent();

    boolean hasMetaDataScope();

    /**
     * The metadata key parameter affecting the input (INPUT or BOTH), or null.
     */
    Parameter getInputMetaDataKeyParameter();

    /**
     * The metadata key parameter affecting the output (OUTPUT or BOTH), or null.
     */
    Parameter getOutputMetaDataKeyParameter();

    Parameter getMetaDataKeyParameter(List<MetaDataKeyParamAffectsType> affects);

    /**
     * The parameter whose default is the payload, or null.
     */
    Parameter getPayloadParameter();

    boolean isPaged();
}
