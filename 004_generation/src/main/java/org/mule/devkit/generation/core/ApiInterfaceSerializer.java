package org.mule.devkit.generation.core;

import org.mule.devkit.generation.core.domain.ApiInterface;
import org.mule.devkit.generation.core.domain.Operation;
import org.mule.devkit.model.code.CodeModel;
import org.mule.devkit.model.code.GeneratedClass;
import org.mule.devkit.model.code.GeneratedMethod;

/**
 * Topmost-level serializer of all elements from an {@link Operation}
 */
public interface ApiInterfaceSerializer {

    /**
     * Called once, before the first addApiInterface call of a run. Per-run state can be reset
     * here.
     */
    void beginSerialization();

    /**
     * Performs the serialization of the initial structure of the given {@link ApiInterface}
     * into the given {@link GeneratedClass}.
     * <p/>
     * Mainly used for object instantiation purposes.
     *
     * @param connector GeneratedClass to enrich
     * @param apiInterface ApiInterface with the object creation information.
     */
    void addApiInterface(GeneratedClass connector, ApiInterface apiInterface);

    /**
     * Serializes the operation metadata as well as its respective call against
     * the API within the given {@link GeneratedClass}
     *
     * @param processor GeneratedMethod to enrich
     * @param operation Operation with the serialization information.
     * @param invoker interface which {@code operation} belongs to.
     */
    void enrichProcessor(GeneratedMethod processor, Operation operation, ApiInterface invoker, CodeModel codeModel);
    
    /**
     * Adds parameter for a processor method according to operation parameter list.
     *
     * @param processor GeneratedMethod to add parameters
     * @param operation Operation with the serialization information.
     */
    void addParams(GeneratedMethod processor, Operation operation, CodeModel codeModel);
    
    /**
     * Called once, after every interface and operation of the connector model has been serialized.
     */
    void endSerialization();

}
