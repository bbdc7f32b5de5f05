/*
 * Answers the code generator's questions about one processor method of a module: its exception
 * handler, reconnection exceptions, static and dynamic metadata keys, metadata category, payload
 * parameter and paging. Most answers come from annotations on the method, or from scans over its
 * parameters in declaration order that take the first match and return null when nothing matches.
 * The module passed to the constructor supplies the base component manager and the fallback
 * metadata category.
 */
package org.mule.devkit.apt.model;

import com.google.common.base.Optional;

import java.util.Arrays;
import java.util.List;

import javax.annotation.processing.ProcessingEnvironment;
import javax.lang.model.element.AnnotationValue;
import javax.lang.model.element.ExecutableElement;

import org.mule.api.annotations.MetaDataScope;
import org.mule.api.annotations.OnException;
import org.mule.api.annotations.Paged;
import org.mule.api.annotations.ReconnectOn;
import org.mule.api.annotations.param.MetaDataKeyParamAffectsType;
import org.mule.api.annotations.param.MetaDataStaticKey;
import org.mule.devkit.model.Method;
import org.mule.devkit.model.Parameter;
import org.mule.devkit.model.Type;
import org.mule.devkit.model.module.ModuleComponentManager;
import org.mule.devkit.model.module.ProcessorMethod;
import org.mule.devkit.model.module.components.exceptionhandler.OnExceptionHandlerComponent;
import org.mule.devkit.model.module.components.metadatacategory.MetaDataCategoryComponent;

public class ProcessorMethodImpl extends MethodImpl implements ProcessorMethod {

    /**
     * The owning module; its manager is the base of this method's manager, and its metadata
     * category is used when the method has none.
     */
    private final ModuleImpl module;

    public ProcessorMethodImpl(ExecutableElement element, ProcessingEnvironment env, ModuleImpl module) {
        super(element, env);
        this.module = module;
    }

    @Override
    public ModuleComponentManager manager() {
        // The @OnException handler goes to withHandler as an Optional, so an absent handler is
        // passed along too.
        return module.manager().withHandler(getExceptionHandler());
    }

    @Override
    public List<AnnotationValue> reconnectOn() {
        return classValues(element, ReconnectOn.class, "exceptions");
    }

    @Override
    public Optional<OnExceptionHandlerComponent> getExceptionHandler() {
        return component(element, OnException.class, "handler");
    }

    @Override
    public boolean hasStaticKeyInputMetaData() {
        // The input static key sits on a parameter, while the output static key is an annotation
        // on the method itself; the two getters below read each one.
        return getStaticKeyInputMetaData() != null;
    }

    @Override
    public boolean hasStaticKeyOutputMetaData() {
        return getStaticKeyOutputMetaData() != null;
    }

    @Override
    public boolean hasStaticKeyMetaData() {
        return hasStaticKeyInputMetaData() || hasStaticKeyOutputMetaData();
    }

    @Override
    public Parameter getStaticKeyInputMetaData() {
        // The first parameter with @MetaDataStaticKey in declaration order wins, and any later
        // annotated parameter is ignored.
        for (Parameter<Method<Type>> parameter : getParameters()) {
            if (parameter.metaDataStaticKey().isPresent()) {
                return parameter;
            }
        }
        return null;
    }

    @Override
    public MetaDataStaticKey getStaticKeyOutputMetaData() {
        return getAnnotation(MetaDataStaticKey.class);
    }

    @Override
    public Optional<MetaDataCategoryComponent> getMetaDataCategoryComponent() {
        Optional<MetaDataCategoryComponent> own = component(element, MetaDataScope.class, "value");
        // A method-level @MetaDataScope overrides the module's category; a method without it in a
        // module that has one reports the module's category, so hasMetaDataScope is true for it
        // too.
        return own.isPresent() ? own : module.manager().metaDataCategoryComponent();
    }

    @Override
    public boolean hasMetaDataScope() {
        return getMetaDataCategoryComponent().isPresent();
    }

    @Override
    public Parameter getInputMetaDataKeyParameter() {
        // BOTH counts for input and for output, so one key parameter marked BOTH is returned here
        // and by getOutputMetaDataKeyParameter.
        return getMetaDataKeyParameter(Arrays.asList(MetaDataKeyParamAffectsType.INPUT, MetaDataKeyParamAffectsType.BOTH));
    }

    @Override
    public Parameter getOutputMetaDataKeyParameter() {
        return getMetaDataKeyParameter(Arrays.asList(MetaDataKeyParamAffectsType.OUTPUT, MetaDataKeyParamAffectsType.BOTH));
    }

    @Override
    public Parameter getMetaDataKeyParameter(List<MetaDataKeyParamAffectsType> affects) {
        for (Parameter<Method<Type>> parameter : getParameters()) {
            // isPresent is checked before get(), so parameters without @MetaDataKeyParam are
            // skipped; the first whose affects value is in the list is returned, otherwise null.
            if (parameter.metaDataKey().isPresent() && affects.contains(parameter.metaDataKey().get().affects())) {
                return parameter;
            }
        }
        return null;
    }

    @Override
    public Parameter getPayloadParameter() {
        // The first parameter whose @Default value is exactly the payload marker is returned; see
        // VariableImpl.isPayload.
        for (Parameter<Method<Type>> parameter : getParameters()) {
            if (parameter.isPayload()) {
                return parameter;
            }
        }
        return null;
    }

    @Override
    public boolean isPaged() {
        // Only the presence of @Paged counts; its members are not read.
        return getAnnotation(Paged.class) != null;
    }
}
