/*
 * Builds, in the code model, a class extending Source<Object, Object> that runs the connector's
 * source method on a runtime scheduler. The class gets a scheduler field, an injected
 * SchedulerService and one field per non-callback parameter. The generated onStart creates and
 * configures a connector, calls its startable method if the module has one, and obtains a
 * CPU-light scheduler. It then schedules a Runnable made by the generated createRunnable, which
 * wraps the SDK callback and calls the source method. onStop shuts that scheduler down, so it
 * relies on onStart having assigned it.
 */
package org.mule.devkit.generation.extension.source;

import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import org.mule.devkit.api.extension.source.ExtensionAdapterSourceCallback;
import org.mule.devkit.generation.api.Context;
import org.mule.devkit.generation.extension.DocumentationLinks;
import org.mule.devkit.generation.extension.ExtensionGeneratorUtils;
import org.mule.devkit.model.code.ExpressionFactory;
import org.mule.devkit.model.code.GeneratedCatchBlock;
import org.mule.devkit.model.code.GeneratedClass;
import org.mule.devkit.model.code.GeneratedField;
import org.mule.devkit.model.code.GeneratedInvocation;
import org.mule.devkit.model.code.GeneratedMethod;
import org.mule.devkit.model.code.GeneratedTry;
import org.mule.devkit.model.code.GeneratedVariable;
import org.mule.devkit.model.module.Module;
import org.mule.devkit.model.module.SourceMethod;
import org.mule.runtime.api.scheduler.Scheduler;
import org.mule.runtime.api.scheduler.SchedulerService;
import org.mule.runtime.extension.api.runtime.source.Source;

/**
 * Generates sources that run the connector's source method on a scheduler.
 */
public class TriggeredSourceGenerator extends SourceGenerator {

  private static final String ON_STOP = "onStop";
  private static final String ON_START = "onStart";

  public TriggeredSourceGenerator(Context context, Module module, SourceMethod method) {
    super(context, module, method);
  }

  @Override
  public GeneratedClass generate(String basepackage) {
    GeneratedClass sourceClass =
        ctx.getCodeModel()._package(basepackage)._class(1, method.getCapitalizedName() + "Source");

    // Both generic arguments are Object, as for polling sources, which the dummy metadata resolver
    // accounts for.
    sourceClass._extends(ExtensionGeneratorUtils.ref(ctx, Source.class).narrow(Object.class, Object.class));
    ExtensionGeneratorUtils.addJavaDoc(method, sourceClass);

    // scheduler is assigned only in the generated onStart. schedulerService is filled by the
    // runtime through @Inject.
    GeneratedField scheduler = sourceClass.field(4, Scheduler.class, "scheduler");
    GeneratedField schedulerService =
        sourceClass.field(4, ExtensionGeneratorUtils.ref(ctx, SchedulerService.class), "schedulerService");
    schedulerService.annotate(Inject.class);

    // The generated runnable refers to these fields by the parameters' names.
    method.getParameters().stream().filter(p -> !isSourceCallback(p))
        .forEach(p -> generateSourceParameter(sourceClass, method, p));
    generateStartMethod(sourceClass, scheduler, schedulerService);
    generateStopMethod(sourceClass, scheduler);
    generateMetadataAnnotation(sourceClass);
    addJavadoc(sourceClass, "To learn more about sources see: " + DocumentationLinks.SOURCES);

    return sourceClass;
  }

  private void generateStartMethod(GeneratedClass sourceClass, GeneratedField scheduler, GeneratedField schedulerService) {
    GeneratedMethod start = sourceClass.method(1, sourceClass.owner().VOID, ON_START);
    start.annotate(Override.class);
    GeneratedVariable sourceCallback = start.param(SDK_SOURCE_CALLBACK, "sourceCallback");

    // createRunnable is added to the class here and later invoked from onStart with the callback
    // and the connector.
    GeneratedMethod createRunnableMethod = generateCreateRunnableMethod(sourceClass, method);

    // A new connector is created on every onStart.
    GeneratedVariable connector = start.body().decl(ExtensionGeneratorUtils.ref(ctx, module.asTypeMirror()), "connector",
                                                    ExpressionFactory._new(ExtensionGeneratorUtils.ref(ctx, module)));
    generateConnectorConfigSetter(start, sourceClass, connector);

    // The startable call is emitted before the runnable is scheduled, so the source method runs on
    // a connector whose start method has already been called.
    generateLifeCycleStart(start, connector);

    start.body().assign(scheduler, schedulerService.invoke("cpuLightScheduler"));

    GeneratedInvocation invokeRunnableCreation = ExpressionFactory._this().invoke(createRunnableMethod).arg(sourceCallback)
        .arg(connector);
    GeneratedVariable runnableInstance = start.body().decl(ExtensionGeneratorUtils.ref(ctx, Runnable.class), "runnable",
                                                           invokeRunnableCreation);

    // ScheduledExecutorService.schedule with a delay of 0 milliseconds runs the runnable once, as
    // soon as the scheduler picks it up.
    start.body().invoke(scheduler, "schedule").arg(runnableInstance).arg(ExpressionFactory.lit(0))
        .arg(ExtensionGeneratorUtils.ref(ctx, TimeUnit.class).staticRef("MILLISECONDS"));
  }

  private GeneratedMethod generateCreateRunnableMethod(GeneratedClass sourceClass, SourceMethod sourceMethod) {
    GeneratedMethod createRunnableMethod = sourceClass.method(4, Runnable.class, "createRunnable");

    GeneratedVariable sourceCallback =
        createRunnableMethod.param(8, ExtensionGeneratorUtils.ref(ctx, SDK_SOURCE_CALLBACK), "sourceCallback");
    GeneratedVariable connectorLib =
        createRunnableMethod.param(8, ExtensionGeneratorUtils.ref(ctx, module), "connectorLib");

    GeneratedClass runnable = ctx.getCodeModel().anonymousClass(ExtensionGeneratorUtils.ref(ctx, Runnable.class));
    GeneratedMethod run = runnable.method(1, ctx.getCodeModel().VOID, "run");
    GeneratedTry _try = run.body()._try();

    // The SDK callback is wrapped in ExtensionAdapterSourceCallback and declared with the DevKit
    // callback type that the connector method takes.
    GeneratedInvocation newSourceCallbackInvocation =
        ExpressionFactory._new(ExtensionGeneratorUtils.ref(ctx, ExtensionAdapterSourceCallback.class)).arg(sourceCallback);
    GeneratedVariable wrapper = _try.body().decl(ExtensionGeneratorUtils.ref(ctx, DEVKIT_SOURCE_CALLBACK), "wrapperCallback",
                                                 newSourceCallbackInvocation);
    GeneratedInvocation invocation = connectorLib.invoke(method.getName());
    // Same argument mapping as in polling sources. Callback-typed parameters get the wrapper, and
    // the other names resolve to the source class's parameter fields.
    method.getParameters()
        .forEach(p -> invocation.arg(isSourceCallback(p) ? wrapper : ExpressionFactory.ref(p.getName())));
    _try.body().add(ExpressionFactory.inlineComment(ON_SUCCESS_COMMENT));
    _try.body().add(invocation);
    // Exceptions inside run are rethrown as a RuntimeException with "Source Internal Error" and
    // the cause. This happens on the scheduler's thread, not in onStart.
    GeneratedCatchBlock _catch = _try._catch(ExtensionGeneratorUtils.ref(ctx, Exception.class));
    GeneratedVariable exception = _catch.param("e");
    _catch.body()._throw(ExpressionFactory._new(ExtensionGeneratorUtils.ref(ctx, RuntimeException.class))
        .arg("Source Internal Error").arg(exception));
    // Returns a new instance of the anonymous Runnable; the source method is not called until the
    // scheduler executes it.
    createRunnableMethod.body()._return(ExpressionFactory._new(runnable));
    return createRunnableMethod;
  }

  private void generateStopMethod(GeneratedClass clazz, GeneratedField executor) {
    GeneratedMethod stop = clazz.method(1, clazz.owner().VOID, ON_STOP);
    stop.annotate(Override.class);
    // shutdownNow attempts to stop the running task first. The generated code then waits up to 3
    // seconds for termination, and an InterruptedException during that wait is rethrown as a
    // RuntimeException.
    stop.body().invoke(executor, "shutdownNow");
    GeneratedTry _try = stop.body()._try();
    _try.body().invoke(executor, "awaitTermination").arg(ExpressionFactory.lit(3))
        .arg(ExtensionGeneratorUtils.ref(ctx, TimeUnit.class).staticRef("SECONDS"));
    GeneratedCatchBlock _catch = _try._catch(ExtensionGeneratorUtils.ref(ctx, InterruptedException.class));
    GeneratedVariable exception = _catch.param("e");
    _catch.body()._throw(ExpressionFactory._new(ExtensionGeneratorUtils.ref(ctx, RuntimeException.class)).arg(exception));
  }

  private void generateLifeCycleStart(GeneratedMethod method, GeneratedVariable connectorLib) {
    // The startable method is called with no arguments, and only when the module declares one.
    if (module.startable().isPresent()) {
      method.body().add(connectorLib.invoke(module.startable().get().getName()));
    }

  }

}
