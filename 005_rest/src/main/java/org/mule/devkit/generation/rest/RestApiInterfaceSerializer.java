/*
 * Turns REST operation models into annotated connector processor methods. addParams declares one
 * method parameter per operation parameter, with a javadoc @param tag, a REST binding annotation
 * picked by parameter type, and @Optional when the parameter is not required. enrichProcessor
 * annotates the method with @RestCall, giving the full URI, the HTTP method and, for POST or PUT,
 * the content type, and adds @OAuthProtected when the operation is flagged. Inputs are cast to
 * their REST subtypes, so other types fail with ClassCastException. addApiInterface and the begin
 * and end serialization hooks do nothing here.
 */
package org.mule.devkit.generation.rest;

import org.mule.api.annotations.oauth.OAuthProtected;
import org.mule.api.annotations.param.Optional;
import org.mule.api.annotations.rest.HttpMethod;
import org.mule.api.annotations.rest.RestCall;
import org.mule.api.annotations.rest.RestHeaderParam;
import org.mule.api.annotations.rest.RestPostParam;
import org.mule.api.annotations.rest.RestQueryParam;
import org.mule.api.annotations.rest.RestUriParam;
import org.mule.devkit.generation.core.ApiInterfaceSerializer;
import org.mule.devkit.generation.core.domain.ApiInterface;
import org.mule.devkit.generation.core.domain.Operation;
import org.mule.devkit.generation.core.domain.Parameter;
import org.mule.devkit.generation.core.domain.rest.ParamType;
import org.mule.devkit.generation.core.domain.rest.RestApiInterface;
import org.mule.devkit.generation.core.domain.rest.RestOperation;
import org.mule.devkit.generation.core.domain.rest.RestParameter;
import org.mule.devkit.model.code.CodeModel;
import org.mule.devkit.model.code.GeneratedAnnotationUse;
import org.mule.devkit.model.code.GeneratedClass;
import org.mule.devkit.model.code.GeneratedMethod;
import org.mule.devkit.model.code.GeneratedVariable;

public class RestApiInterfaceSerializer implements ApiInterfaceSerializer {

    private CodeModel cm;
    private String basePath;
    private String connectorName;
    private CodeModel model;

    public RestApiInterfaceSerializer(String basePath, String connectorName) {
        this.basePath = basePath;
        this.connectorName = connectorName;
    }

    @Override
    public void addParams(GeneratedMethod processor, Operation op, CodeModel cm) {

        // Each parameter below is cast to RestParameter in the same way.
        RestOperation operation = (RestOperation) op;

        for (Parameter parameter : op.getParams()) {

            RestParameter opp = (RestParameter) parameter;
            processor.javadoc().addParam(opp.getName()).add(opp.getDescription());

            // The parameter's Java type comes from the class the model records for it.
            GeneratedVariable param = processor.param(cm.ref(opp.getClazz()), opp.getName());

            GeneratedAnnotationUse restAnnotation = addRestAnnotation(operation, opp, param, cm);

            // no annotation is added e.g. for body parameters of non-POST operations
            if (restAnnotation != null) {
                // The binding uses the parameter's own name, so a query parameter "limit" becomes
                // @RestQueryParam("limit").
                restAnnotation.param("value", opp.getName());
            }

            if (!opp.isRequired()) {
                param.annotate(cm.ref(Optional.class));
            }
        }
    }

    /**
     * A parameter has a single type, so at most one branch fires. A null type, or a BODY parameter
     * on any method but POST, leaves the result null. It is protected so subclasses can change the
     * mapping.
     */
    protected GeneratedAnnotationUse addRestAnnotation(RestOperation operation, RestParameter opp, GeneratedVariable param, CodeModel cm) {

        GeneratedAnnotationUse restAnnotation = null;

        if (ParamType.PATH.equals(opp.getParamType())) {
            restAnnotation = param.annotate(cm.ref(RestUriParam.class));
        }
        if (ParamType.QUERY.equals(opp.getParamType())) {
            restAnnotation = param.annotate(cm.ref(RestQueryParam.class));
        }
        // The BODY check comes first and the && short-circuits, so the HTTP method is read only
        // for body parameters.
        if (ParamType.BODY.equals(opp.getParamType()) && operation.getHttpMethod().equals(HttpMethod.POST)) {
            restAnnotation = param.annotate(cm.ref(RestPostParam.class));
        }
        if (ParamType.HEADER.equals(opp.getParamType())) {
            restAnnotation = param.annotate(cm.ref(RestHeaderParam.class));
        }
        return restAnnotation;
    }

    @Override
    public void addApiInterface(GeneratedClass generatedConnectorClass, ApiInterface apiInterface) {
    }

    @Override
    public void enrichProcessor(GeneratedMethod processor, Operation operation, ApiInterface invoker, CodeModel codeModel) {

        this.model = codeModel;

        RestApiInterface oi = (RestApiInterface) invoker;
        RestOperation restOperation = (RestOperation) operation;

        GeneratedAnnotationUse tempRestCall = processor.annotate(codeModel.ref(RestCall.class));
        // Plain concatenation with no separator added: a base path "/api" and interface path
        // "/users" give "/api/users", so one of the two parts must supply the slash.
        tempRestCall.param("uri", basePath + oi.getPath());

        if (restOperation.getOauthProtected()) {
            processor.annotate(codeModel.ref(OAuthProtected.class));
        }

        tempRestCall.param("method", restOperation.getHttpMethod());
        // Only POST and PUT get a contentType, and for those the operation must have a content
        // type, since its value is read directly.
        if (restOperation.getHttpMethod().equals(HttpMethod.POST) || restOperation.getHttpMethod().equals(HttpMethod.PUT)) {
            tempRestCall.param("contentType", restOperation.getContentType().getValue());
        }

    }

    @Override
    public void beginSerialization() {
    }

    @Override
    public void endSerialization() {
    }
}
