/*
 * Adds connection management to the generated connector: connect, disconnect, isConnected and
 * connectionId methods. These go on the package's config.ConnectorConfig class when the code model
 * has one, and otherwise on the visited class. visit stores that class and its CodeModel in fields
 * that addConnectionManager and the add methods read, so visit must run first. For each API
 * interface in the ConnectorModel, the generated connect builds a CXF JAX-WS proxy, points it at
 * that interface's endpoint field, and then sets HTTP basic credentials or a WSS4J username-token
 * interceptor depending on the AuthenticationType. The disconnect and isConnected bodies are raw
 * text built from the WSDL port type names.
 */
package org.mule.devkit.generation.wsdl;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.xml.ws.BindingProvider;

import org.apache.cxf.ws.security.wss4j.WSS4JOutInterceptor;
import org.apache.ws.security.WSConstants;
import org.apache.ws.security.WSPasswordCallback;
import org.apache.ws.security.handler.WSHandlerConstants;
import org.mule.api.ConnectionException;
import org.mule.api.annotations.Connect;
import org.mule.api.annotations.ConnectionIdentifier;
import org.mule.api.annotations.Disconnect;
import org.mule.api.annotations.TestConnectivity;
import org.mule.api.annotations.ValidateConnection;
import org.mule.api.annotations.display.Password;
import org.mule.api.annotations.param.ConnectionKey;
import org.mule.devkit.generation.core.DefaultEnricherVisitor;
import org.mule.devkit.generation.core.domain.ApiInterface;
import org.mule.devkit.generation.core.domain.ConnectorModel;
import org.mule.devkit.generation.core.util.FieldUtils;
import org.mule.devkit.model.code.CodeModel;
import org.mule.devkit.model.code.ExpressionFactory;
import org.mule.devkit.model.code.GeneratedBlock;
import org.mule.devkit.model.code.GeneratedClass;
import org.mule.devkit.model.code.GeneratedConditional;
import org.mule.devkit.model.code.GeneratedField;
import org.mule.devkit.model.code.GeneratedMethod;
import org.mule.devkit.model.code.GeneratedVariable;
import org.mule.devkit.model.code.Op;
import org.mule.devkit.wsdl.Definition;
import org.mule.devkit.wsdl.PortType;

public class WsdlCMEnricherVisitor extends DefaultEnricherVisitor {

    private static final Logger logger = Logger.getLogger(WsdlCMEnricherVisitor.class.getName());
    private AuthenticationType authenticationType;
    /**
     * Target class for every generated method; visit sets it to the connector, and
     * addConnectionManager may swap in the config class.
     */
    private GeneratedClass generatedConnectorClass;
    private GeneratedClass configClass;
    private CodeModel codeModel;
    private String wsdlFile;
    private ConnectorModel connectorModel;
    /**
     * Read by addIsConnected and addDisconnect for the port type names.
     */
    private Definition definition;

    public WsdlCMEnricherVisitor(Definition def, String wsdl, ConnectorModel connectorModel, AuthenticationType authenticationType) {
        logger.info("AuthenticationType: " + authenticationType);
        logger.info("WSDLFile: " + wsdl);
        definition = def;
        wsdlFile = wsdl;
        this.connectorModel = connectorModel;
        this.authenticationType = authenticationType;

    }

    @Override
    public void visit(GeneratedClass connector) {
        generatedConnectorClass = connector;
        codeModel = connector.owner();
        addConnectionManager();
    }


    protected void addConnectionManager() {
        logger.info("Generating connection manager.");

        // For connector package a.b this looks up a.b.config.ConnectorConfig; a null result keeps
        // the connector class as the target.
        configClass = codeModel._getClass(generatedConnectorClass._package().name() + ".config.ConnectorConfig");

        if (configClass != null) {
            generatedConnectorClass = configClass;
        }

        // The four methods are added in this order to whichever class was chosen; connect may also
        // add a handler field and a handler class.
        addConnectMethod();
        addDisconnect();
        addIsConnected();
        addConnectionIdentifier();
    }

    protected void addConnectMethod() {


        // Any exception while building connect is logged and swallowed, so the part of the method
        // already added remains and the other three methods are still generated.
        try{

            logger.info("Adding connect method with authentication: " + authenticationType);

            // modifier 1 = public
            GeneratedMethod processor = generatedConnectorClass.method(1, codeModel.ref("void"), "connect");
            processor.annotate(codeModel.ref(Connect.class));
            processor.annotate(codeModel.ref(TestConnectivity.class));
            processor.javadoc().add("Connect");

            processor.javadoc().addParam("username").add("A username");
            // The generated username and password parameters feed the credential code below in
            // both authentication branches.
            GeneratedVariable username = processor.param(codeModel.ref(String.class), "username");
            username.annotate(ConnectionKey.class);
            processor.javadoc().addParam("password").add("A password");
            GeneratedVariable password = processor.param(codeModel.ref(String.class), "password");
            password.annotate(Password.class);


            processor.javadoc().addThrows(ConnectionException.class).add("When the call fails");
            processor._throws(ConnectionException.class);


            String code = null;


            if(code!=null && code.length()>0 ) {
                processor.body().directStatement(code);
            }
            else {
                // The generated body is this placeholder comment followed by one null-guarded
                // block per API interface.
                processor.body().directStatement("//TODO: Add connection logic");

                // Each interface reads two fields from the target class: one named getName() that
                // holds the proxy, and one named getName()+"Endpoint" that holds its address.
                for(ApiInterface apiInt: connectorModel.getApiInterfaces()) {
                    // The generated code builds a proxy only while the field is still null, so a
                    // repeated connect keeps the existing proxy and its credentials.
                    GeneratedConditional ifBlock = processor.body()._if(Op.eq(generatedConnectorClass.fields().get(apiInt.getName()), ExpressionFactory._null()));
                    GeneratedBlock block = ifBlock._then();
                    GeneratedVariable factory = block.decl(codeModel.ref(org.apache.cxf.jaxws.JaxWsProxyFactoryBean.class), "factory", ExpressionFactory._new(codeModel.ref(org.apache.cxf.jaxws.JaxWsProxyFactoryBean.class)));
                    // The service class is written as a literal class expression made from the
                    // interface's Class.getName().
                    block.add(factory.invoke("setServiceClass").arg(ExpressionFactory.direct(apiInt.getClazz().getName()+".class")));

                    block.assign(generatedConnectorClass.fields().get(apiInt.getName()), ExpressionFactory.cast(codeModel.ref(apiInt.getClazz()), factory.invoke("create")));
                    // The proxy is cast to BindingProvider, and ENDPOINT_ADDRESS_PROPERTY in its
                    // request context is set from the endpoint field, so calls go to that address.
                    block.add(ExpressionFactory.invoke(ExpressionFactory.cast(codeModel.ref(BindingProvider.class), generatedConnectorClass.fields().get(apiInt.getName())), "getRequestContext").invoke("put").arg(ExpressionFactory.direct("BindingProvider.ENDPOINT_ADDRESS_PROPERTY")).arg(generatedConnectorClass.fields().get(apiInt.getName()+"Endpoint")));

                    // NONE matches neither branch and leaves the proxy without credentials; a null
                    // authenticationType throws here and lands in the catch below.
                    if(authenticationType.equals(AuthenticationType.BASIC)) {
                        block.directStatement("//Basic authentication");

                        GeneratedVariable client = block.decl(codeModel.ref(org.apache.cxf.endpoint.Client.class), "client", codeModel.ref(org.apache.cxf.frontend.ClientProxy.class).staticInvoke("getClient").arg(generatedConnectorClass.fields().get(apiInt.getName())));
                        GeneratedVariable http = block.decl(codeModel.ref(org.apache.cxf.transport.http.HTTPConduit.class),"http",ExpressionFactory.cast(codeModel.ref(org.apache.cxf.transport.http.HTTPConduit.class),client.invoke("getConduit")));

                        // The generated code writes the connect parameters into the HTTP conduit's
                        // authorization policy, calling getAuthorization once for each setter.
                        block.add(http.invoke("getAuthorization").invoke("setUserName").arg(username));
                        block.add(http.invoke("getAuthorization").invoke("setPassword").arg(password));
                    }
                    else if(authenticationType.equals(AuthenticationType.USERNAME_TOKEN)) {

                        // Defines a CallbackHandler class in the target package that hands the
                        // stored password to WSS4J.
                        // Made once; further port types reuse the handler class and field.
                        GeneratedClass passwordHandler = codeModel._getClass(generatedConnectorClass.getPackage().name() + ".ClientPasswordHandler");
                        // The field is looked up before the class check. On the first interface it
                        // is null and gets created below; later interfaces find it and reuse it.
                        GeneratedField handler = generatedConnectorClass.fields().get("handler");
                        if (passwordHandler == null) {
                            passwordHandler = codeModel._class(generatedConnectorClass.getPackage().name() +".ClientPasswordHandler")._implements(javax.security.auth.callback.CallbackHandler.class);

                            // modifier 4 = private
                            GeneratedField field = passwordHandler.field(4, String.class, "password");

                            GeneratedMethod contructor =  passwordHandler.constructor(1);
                            GeneratedVariable passwordParam = contructor.param(String.class, "password");
                            contructor.body().assign(ExpressionFactory._this().ref(field), passwordParam);

                            GeneratedMethod callback = passwordHandler.method(1,void.class, "handle");
                            callback.param(codeModel.ref(Callback.class).array(),"callbacks");
                            callback._throws(IOException.class)._throws(UnsupportedCallbackException.class);

                            GeneratedVariable ps = callback.body().decl(codeModel.ref(WSPasswordCallback.class), "pc");
                            // Only callbacks[0] is handled, cast to WSPasswordCallback, and it
                            // receives the password held by the handler.
                            callback.body().block().assign(ps,ExpressionFactory.direct("(WSPasswordCallback) callbacks[0]"));
                            callback.body().block().add(ps.invoke("setPassword").arg(field));
                        }

                        block.directStatement("//Username token");
                        if (handler == null) {
                            handler = generatedConnectorClass.field(4, passwordHandler, "handler");
                        }
                        // Each generated block replaces the handler with a new instance holding
                        // the current password parameter, so the callback supplies the password
                        // from the latest connect.
                        block.assign(handler, ExpressionFactory._new(passwordHandler).arg(password));

                        GeneratedVariable client = block.decl(codeModel.ref(org.apache.cxf.endpoint.Client.class), "client", codeModel.ref(org.apache.cxf.frontend.ClientProxy.class).staticInvoke("getClient").arg(generatedConnectorClass.fields().get(apiInt.getName())));
                        GeneratedVariable http = block.decl(codeModel.ref(org.apache.cxf.transport.http.HTTPConduit.class),"http",ExpressionFactory.cast(codeModel.ref(org.apache.cxf.transport.http.HTTPConduit.class),client.invoke("getConduit")));
                        // A new HTTPClientPolicy with chunking turned off replaces the conduit's
                        // client policy.
                        GeneratedVariable policy = block.decl(codeModel.ref(org.apache.cxf.transports.http.configuration.HTTPClientPolicy.class),"policy",ExpressionFactory._new(codeModel.ref(org.apache.cxf.transports.http.configuration.HTTPClientPolicy.class)));
                        block.add(policy.invoke("setAllowChunking").arg(ExpressionFactory.FALSE));
                        block.add(http.invoke("setClient").arg(policy));
                        GeneratedVariable endpoint = block.decl(codeModel.ref(org.apache.cxf.endpoint.Endpoint.class),"cxfEndpoint",client.invoke("getEndpoint"));
                        block.directStatement("//Configure properties for WSS");
                        // WSS4J reads outProps: ACTION asks for a username token, USER is the
                        // username parameter, PASSWORD_TYPE PW_TEXT sends the password as plain
                        // text, and PW_CALLBACK_REF names the handler that supplies the password.
                        GeneratedVariable outProps = block.decl(codeModel.ref(Map.class).narrow(String.class).narrow(Object.class), "outProps", ExpressionFactory._new(codeModel.ref(HashMap.class).narrow(String.class).narrow(Object.class)));
                        block.add(outProps.invoke("put").arg(codeModel.ref(WSHandlerConstants.class).staticRef("ACTION")).arg(codeModel.ref(WSHandlerConstants.class).staticRef("USERNAME_TOKEN")));
                        block.add(outProps.invoke("put").arg(codeModel.ref(WSHandlerConstants.class).staticRef("USER")).arg(username));
                        block.add(outProps.invoke("put").arg(codeModel.ref(WSHandlerConstants.class).staticRef("PASSWORD_TYPE")).arg(codeModel.ref(WSConstants.class).staticRef("PW_TEXT")));
                        block.add(outProps.invoke("put").arg(codeModel.ref(WSHandlerConstants.class).staticRef("PW_CALLBACK_REF")).arg(handler));
                        block.directStatement("//Add the interceptor to the chains");
                        GeneratedVariable wssOut = block.decl(codeModel.ref(WSS4JOutInterceptor.class), "wssOut", ExpressionFactory._new(codeModel.ref(WSS4JOutInterceptor.class)).arg(outProps));
                        // The interceptor joins the client endpoint's outgoing chain, so it
                        // applies to every request that proxy sends.
                        block.add(endpoint.invoke("getOutInterceptors").invoke("add").arg(wssOut));
                    }
                }

            }
        }catch(Exception ex) {
            // Only the message and stack trace are reported; generation goes on.
            logger.warning("Unexpected error: " + ex.getMessage());
            ex.printStackTrace();
        }

    }


    protected void addConnectionIdentifier() {
        // The generated method returns the fixed text "001", so every connection reports the same
        // identifier.
        GeneratedMethod processor = generatedConnectorClass.method(1, codeModel.ref("String"), "connectionId");
        processor.annotate(codeModel.ref(ConnectionIdentifier.class));
        processor.javadoc().add("Connection Id");
        addStatement(processor, "//TODO: put real code to generate it.\n\t\treturn \"001\";");
    }

    protected void addIsConnected() {
        GeneratedMethod processor = generatedConnectorClass.method(1, codeModel.ref("boolean"), "isConnected");
        processor.annotate(codeModel.ref(ValidateConnection.class));
        processor.javadoc().add("Are we connected");
        String disconnectStatement ="";
        // Each port name has underscores removed, goes through FieldUtils.toLowerCamel, and
        // becomes "x!=null &&". For two ports this gives " a!=null && b!=null &&", and the trim
        // below leaves " a!=null && b!=null ".
        for(PortType port: definition.getPortTypes()) {
            disconnectStatement = disconnectStatement + " " +FieldUtils.toLowerCamel(port.getName().replace("_","")) + "!=null &&";
        }
        // drop the trailing "&&"
        disconnectStatement =disconnectStatement.substring(0, disconnectStatement.length()-2);
        addStatement(processor, "//TODO: Add some logic\n\t\treturn " + disconnectStatement + ";");
    }

    protected void addDisconnect() {
        GeneratedMethod processor = generatedConnectorClass.method(1, codeModel.ref("void"), "disconnect");
        processor.annotate(codeModel.ref(Disconnect.class));
        processor.javadoc().add("Disconnect");
        String disconnectStatement ="";
        // Each port type adds a line setting its converted field to null, using the same name
        // conversion as isConnected; with no port types only the placeholder comment is emitted.
        for(PortType port: definition.getPortTypes()) {
            disconnectStatement = disconnectStatement + "\n\t\t"+FieldUtils.toLowerCamel(port.getName().replace("_","")) + "=null;";
        }
        addStatement(processor, "//TODO: Add disconnection logic"+disconnectStatement);
    }

    /**
     * Inserts the text verbatim as a statement, so it must already be valid Java, newlines and
     * tabs included.
     */
    protected void addStatement(GeneratedMethod processor, String defaultCodeBlock) {
        processor.body().directStatement(defaultCodeBlock);
    }

}
