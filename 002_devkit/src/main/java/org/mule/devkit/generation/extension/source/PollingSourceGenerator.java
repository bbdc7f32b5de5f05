/*
 * Builds, in the code model, a class extending PollingSource<Object, Object> for one polling
 * source method of the module. generate first adds a field for each non-callback method parameter,
 * then the poll method, the rejected-item, start and stop stubs, the metadata annotation and the
 * class javadoc. The generated poll method creates a connector, optionally injects its config or
 * connection, wraps the PollContext in PollingAdapterSourceCallback and calls the connector's
 * source method with the fields and that wrapper. No scheduler fields are created, and doStart and
 * doStop only hold placeholder comments.
 */
package org.mule.devkit.generation.extension.source;

import org.mule.devkit.api.extension.source.PollingAdapterSourceCallback;
import org.mule.devkit.generation.api.Context;
import org.mule.devkit.generation.extension.DocumentationLinks;
import org.mule.devkit.generation.extension.ExtensionGeneratorUtils;
import org.mule.devkit.model.code.ExpressionFactory;
import org.mule.devkit.model.code.GeneratedCatchBlock;
import org.mule.devkit.model.code.GeneratedClass;
import org.mule.devkit.model.code.GeneratedInvocation;
import org.mule.devkit.model.code.GeneratedMethod;
import org.mule.devkit.model.code.GeneratedTry;
import org.mule.devkit.model.code.GeneratedVariable;
import org.mule.devkit.model.module.Module;
import org.mule.devkit.model.module.SourceMethod;
import org.mule.runtime.api.exception.MuleException;
import org.mule.runtime.extension.api.runtime.operation.Result;
import org.mule.runtime.extension.api.runtime.source.PollContext;
import org.mule.runtime.extension.api.runtime.source.PollingSource;
import org.mule.runtime.extension.api.runtime.source.SourceCallbackContext;

/**
 * Generates a PollingSource subclass for one polling source method. Unlike the triggered
 * generator, it creates no scheduler fields.
 */
public class PollingSourceGenerator extends SourceGenerator {

  public PollingSourceGenerator(Context ctx, Module module, SourceMethod method) {
    super(ctx, module, method);
  }

  @Override
  public GeneratedClass generate(String sourcePackage) {
    // The class is named after the source method, e.g. a capitalized name "Listen" gives
    // "ListenSource". Both generic arguments are Object, which is why generateMetadataAnnotation
    // adds a dummy output resolver.
    GeneratedClass sourceClass = ctx.getCodeModel()._package(sourcePackage)
        ._class(1, method.getCapitalizedName() + "Source")
        ._extends(ExtensionGeneratorUtils.ref(ctx, PollingSource.class).narrow(Object.class, Object.class));
    // Each non-callback parameter becomes a field of that name, which poll() passes on.
    method.getParameters().stream().filter(p -> !isSourceCallback(p))
        .forEach(p -> generateSourceParameter(sourceClass, method, p));
    generatePollMethod(sourceClass);
    generateRejectedItemMethod(sourceClass);
    // The start and stop stubs make no connector lifecycle calls; the module's startable method is
    // never invoked by this generator.
    generateStart(sourceClass);
    generateStop(sourceClass);
    generateMetadataAnnotation(sourceClass);
    addJavadoc(sourceClass, "To learn more about Polling Sources see: " + DocumentationLinks.POLLING_SOURCES);
    return sourceClass;
  }

  private void generateStop(GeneratedClass sourceClass) {
    GeneratedMethod stop = sourceClass.method(1, sourceClass.owner().VOID, "doStop");
    stop.annotate(Override.class);
    stop.body().add(ExpressionFactory.inlineComment("Implement this method to perform custom stopping logic."));
  }

  private void generateStart(GeneratedClass sourceClass) {
    GeneratedMethod start = sourceClass.method(1, sourceClass.owner().VOID, "doStart")
        ._throws(MuleException.class);
    start.annotate(Override.class);
    start.body().add(ExpressionFactory.inlineComment("Implement this method to perform custom start logic."));
  }

  private void generatePollMethod(GeneratedClass sourceClass) {
    GeneratedMethod poll = sourceClass.method(1, sourceClass.owner().VOID, "poll");
    poll.annotate(Override.class);
    GeneratedVariable pollContext = poll
        .param(ExtensionGeneratorUtils.ref(ctx, PollContext.class).narrow(Object.class, Object.class), "pollContext");
    // Every generated poll call builds a new connector instance, so no connector state carries
    // over from one poll to the next.
    GeneratedVariable connectorLib = poll.body().decl(ExtensionGeneratorUtils.ref(ctx, module.asTypeMirror()), "connector",
                                                      ExpressionFactory._new(ExtensionGeneratorUtils.ref(ctx, module)));
    // A config or connection field and a setter call on the connector are emitted only when the
    // module has a config strategy; otherwise no setter call is emitted.
    generateConnectorConfigSetter(poll, sourceClass, connectorLib);
    GeneratedTry _try = poll.body()._try();
    GeneratedInvocation newSourceCallbackInvocation =
        ExpressionFactory._new(ExtensionGeneratorUtils.ref(ctx, PollingAdapterSourceCallback.class)).arg(pollContext);
    // The PollContext is wrapped in PollingAdapterSourceCallback and declared with the DevKit
    // SourceCallback type, which is the callback type the connector's source method takes.
    GeneratedVariable wrapper = _try.body().decl(ExtensionGeneratorUtils.ref(ctx, DEVKIT_SOURCE_CALLBACK), "wrapperCallback",
            newSourceCallbackInvocation);
    GeneratedInvocation invocation = connectorLib.invoke(method.getName());
    // Arguments follow the source method's parameter order. Every parameter whose type name ends
    // in SourceCallback gets the same wrapper, and every other parameter is a reference by name to
    // the field generated for it. For example, listen(String topic, SourceCallback cb) becomes
    // connector.listen(topic, wrapperCallback).
    method.getParameters()
        .forEach(p -> invocation.arg(isSourceCallback(p) ? wrapper : ExpressionFactory.ref(p.getName())));
    _try.body().add(ExpressionFactory.inlineComment(ON_SUCCESS_COMMENT));
    _try.body().add(invocation);
    // Any Exception thrown while building the wrapper or calling the connector is rethrown as a
    // RuntimeException. The exception carries the message "Source Internal Error" and the original
    // as its cause, because the generated poll declares no checked exceptions.
    GeneratedCatchBlock _catch = _try._catch(ExtensionGeneratorUtils.ref(ctx, Exception.class));
    GeneratedVariable exception = _catch.param("e");
    _catch.body()._throw(ExpressionFactory._new(ExtensionGeneratorUtils.ref(ctx, RuntimeException.class))
        .arg("Source Internal Error").arg(exception));

  }

  private void generateRejectedItemMethod(GeneratedClass sourceClass) {
    GeneratedMethod onRejectedItem = sourceClass.method(1, sourceClass.owner().VOID, "onRejectedItem");
    onRejectedItem.annotate(Override.class);

    // Both parameters only match the overridden signature. The generated body holds nothing but a
    // guidance comment.
    onRejectedItem.param(ExtensionGeneratorUtils.ref(ctx, Result.class).narrow(Object.class, Object.class), "result");
    onRejectedItem
        .param(ExtensionGeneratorUtils.ref(ctx, SourceCallbackContext.class), "callbackContext");

    onRejectedItem.body().add(ExpressionFactory.inlineComment(
                                                              "If one of the items dispatched were rejected this method is to be used to release any resources associated to the given result"));
  }
}
