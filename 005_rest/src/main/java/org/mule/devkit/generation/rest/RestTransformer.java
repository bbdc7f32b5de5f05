/*
 * Reads the Swagger file on each getApiInterfaces call and builds one RestApiInterface per api
 * entry and one RestOperation per operation, each with its RestParameters. The results come back
 * in spec order. A spec that cannot be read or parsed yields an empty list after a warning, not an
 * exception. Types come from SwaggerUtils.javaClass, and names come from the path or the operation
 * nickname.
 */
package org.mule.devkit.generation.rest;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Logger;

import org.mule.api.annotations.rest.HttpMethod;
import org.mule.devkit.generation.core.ModelTransformer;
import org.mule.devkit.generation.core.domain.ApiInterface;
import org.mule.devkit.generation.core.domain.rest.ParamType;
import org.mule.devkit.generation.core.domain.rest.ResponseContentType;
import org.mule.devkit.generation.core.domain.rest.RestApiInterface;
import org.mule.devkit.generation.core.domain.rest.RestOperation;
import org.mule.devkit.generation.core.domain.rest.RestParameter;
import org.mule.devkit.generation.core.util.FieldUtils;
import org.mule.devkit.generation.rest.swagger.SwaggerSpec;
import org.mule.devkit.generation.rest.swagger.SwaggerUtils;

import com.google.gson.JsonSyntaxException;

/**
 * Turns each api of a Swagger 1.2 declaration into a REST interface. Its operations become
 * abstract (33) processors named by their nickname that declare IOException; POST and PUT send
 * the first content type they consume, JSON when they name none.
 */
public class RestTransformer implements ModelTransformer {

    private static final Logger logger = Logger.getLogger(RestTransformer.class.getName());

    private final File jsonSpec;

    public RestTransformer(File jsonSpec) {
        this.jsonSpec = jsonSpec;
    }

    @Override
    public List<ApiInterface> getApiInterfaces() {
        List<ApiInterface> interfaces = new ArrayList<ApiInterface>();
        SwaggerSpec spec;
        try {
            spec = SwaggerUtils.buildFromPath(jsonSpec);
        } catch (IOException | JsonSyntaxException e) {
            // Only I/O and JSON syntax errors are caught; the caller still gets a list, just an
            // empty one.
            logger.warning("Unable to read " + jsonSpec + ": " + e.getMessage());
            return interfaces;
        }
        for (SwaggerSpec.Api api : spec.getApis()) {
            RestApiInterface restInterface = new RestApiInterface();
            restInterface.setPath(api.path);
            restInterface.setName(interfaceName(api.path));
            // A null description leaves the default empty string.
            if (api.description != null) {
                restInterface.setDescription(api.description);
            }
            for (SwaggerSpec.Operation op : api.operations) {
                restInterface.addOperation(operation(op));
            }
            interfaces.add(restInterface);
        }
        return interfaces;
    }

    private RestOperation operation(SwaggerSpec.Operation op) {
        RestOperation operation = new RestOperation();
        // The nickname serves as both the operation name and its nickname.
        operation.setName(op.nickname);
        operation.setNickName(op.nickname);
        // Lower-case methods such as get map to GET; a method with no HttpMethod constant makes
        // valueOf throw IllegalArgumentException.
        operation.setHttpMethod(HttpMethod.valueOf(op.method.toUpperCase()));
        operation.setModifier(33);
        operation.setReturnType(SwaggerUtils.javaClass(op.type, op.format));
        // Every operation declares only IOException, through an immutable one-element list.
        operation.setExceptions(Collections.<Class<?>>singletonList(IOException.class));
        if (op.summary != null) {
            operation.setSummary(op.summary);
        }
        // The operation is marked protected when it lists at least one authorization.
        operation.setOauthProtected(op.authorizations != null && !op.authorizations.isEmpty());
        // Only POST and PUT get a content type here. It starts as JSON, and the loop overwrites it
        // when the first consumes entry equals a constant's value: [application/xml,
        // application/json] gives XML, while [text/plain] keeps JSON.
        if (operation.getHttpMethod() == HttpMethod.POST || operation.getHttpMethod() == HttpMethod.PUT) {
            operation.setContentType(ResponseContentType.JSON);
            for (ResponseContentType type : ResponseContentType.values()) {
                if (op.consumes != null && !op.consumes.isEmpty() && type.getValue().equals(op.consumes.get(0))) {
                    operation.setContentType(type);
                }
            }
        }
        for (SwaggerSpec.Parameter p : op.parameters) {
            RestParameter parameter = new RestParameter();
            parameter.setName(p.name);
            // A paramType of path maps to PATH; a value not in ParamType makes valueOf throw
            // IllegalArgumentException.
            parameter.setParamType(ParamType.valueOf(p.paramType.toUpperCase()));
            parameter.setClazz(SwaggerUtils.javaClass(p.type, p.format));
            parameter.setRequired(p.required);
            if (p.description != null) {
                parameter.setDescription(p.description);
            }
            operation.addParam(parameter);
        }
        return operation;
    }

    /**
     * "api" and the path in camel case, e.g. /pet/{petId} gives apiPetPetId; it names the interface's
     * element in doc/custom-code.xml.
     */
    private static String interfaceName(String path) {
        // Splits on runs of non-alphanumeric characters and skips the empty pieces, such as the
        // one a leading slash produces; /store/order gives apiStoreOrder, and an empty path gives
        // just api.
        StringBuilder name = new StringBuilder("api");
        for (String part : path.split("[^A-Za-z0-9]+")) {
            if (!part.isEmpty()) {
                name.append(FieldUtils.upperFirstChar(part));
            }
        }
        return name.toString();
    }
}
