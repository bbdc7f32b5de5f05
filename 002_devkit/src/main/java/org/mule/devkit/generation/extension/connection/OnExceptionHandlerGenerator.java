/*
 * Builds exception enricher classes from the exception handlers and reconnect-on exception types
 * declared on a module or its processors. A class is built for the module when it declares either
 * one, then one for each processor that does. Classes are cached in handlers under a name derived
 * from the handler class and the exception types, so a processor whose name matches an existing
 * entry reuses that class. Each enricher extends ExceptionHandler and overrides enrichException:
 * it may run a fresh handler instance, where a thrown exception replaces the current one, then
 * wraps the exception in a ConnectionException if it is an instance of any listed type. Each class
 * is registered for its module or method.
 */
package org.mule.devkit.generation.extension.connection;

import com.google.common.base.Optional;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.lang.model.element.AnnotationValue;

import org.mule.devkit.generation.api.GenerationException;
import org.mule.devkit.generation.api.Product;
import org.mule.devkit.generation.extension.AbstractExtensionMigrationGenerator;
import org.mule.devkit.generation.utils.SimpleReplacementStrategy;
import org.mule.devkit.model.Type;
import org.mule.devkit.model.code.ExpressionFactory;
import org.mule.devkit.model.code.GeneratedBlock;
import org.mule.devkit.model.code.GeneratedCatchBlock;
import org.mule.devkit.model.code.GeneratedClass;
import org.mule.devkit.model.code.GeneratedField;
import org.mule.devkit.model.code.GeneratedInvocation;
import org.mule.devkit.model.code.GeneratedMethod;
import org.mule.devkit.model.code.GeneratedTry;
import org.mule.devkit.model.code.GeneratedVariable;
import org.mule.devkit.model.code.GeneratedWhileLoop;
import org.mule.devkit.model.module.Module;
import org.mule.devkit.model.module.ProcessorMethod;
import org.mule.devkit.model.module.components.exceptionhandler.OnExceptionHandlerComponent;
import org.mule.runtime.api.connection.ConnectionException;
import org.mule.runtime.extension.api.runtime.exception.ExceptionHandler;

public class OnExceptionHandlerGenerator extends AbstractExtensionMigrationGenerator {

  /**
   * Suffix that replaces "Handler" in handler class names and ends the names of enrichers that
   * have no handler.
   */
  public static final String ENRICHER = "Enricher";
  public static final String ENRICH_EXCEPTION = "enrichException";
  /**
   * Enricher classes keyed by generated class name. The map lives as long as this generator, so
   * entries persist across calls to generate.
   */
  private Map<String, GeneratedClass> handlers = new HashMap<>();

  public List<Product> consumes() {
    return Collections.emptyList();
  }

  public List<Product> produces() {
    return Collections.singletonList(Product.EXTENSION_EXCEPTION_HANDLER_ADAPTER);
  }

  @Override
  public boolean shouldGenerate(Module module) {
    // Any one of the four conditions is enough: a module-level handler, module-level reconnect-on
    // types, or a processor with either.
    return module.manager().handlerComponent().isPresent() ||
        !module.reconnectOn().isEmpty() ||
        hasProcessorAnnotatedWithOnException(module) ||
        hasProcessorAnnotatedWithReconnectOn(module);
  }

  private boolean hasProcessorAnnotatedWithOnException(Module module) {
    return module.getProcessorMethods().stream().anyMatch(p -> p.manager().handlerComponent().isPresent());
  }

  private boolean hasProcessorAnnotatedWithReconnectOn(Module module) {
    return module.getProcessorMethods().stream().anyMatch(p -> !p.reconnectOn().isEmpty());
  }

  @Override
  public void generate(Module module) throws GenerationException {
    // The module enricher is made first so its handlers entry exists when processor enrichers are
    // looked up; a processor whose class name equals the module's reuses the module class rather
    // than building a duplicate.
    generateEnricherForModule(module);
    generateEnricherForProcessorMethods(module);
  }

  private void generateEnricherForProcessorMethods(Module module) {
    module.getProcessorMethods().stream()
        .filter(method -> method.getExceptionHandler().isPresent() || !method.reconnectOn().isEmpty())
        .forEach(method -> generateExceptionEnricher(module, method, method.reconnectOn()));
  }

  private void generateEnricherForModule(Module module) {
    if (module.getExceptionHandler().isPresent() || !module.reconnectOn().isEmpty()) {
      GeneratedClass enricherClass = generateEnricherClass(module, module.manager().handlerComponent(), module.reconnectOn());
      // The module's class is stored without the containsKey check used for processors.
      handlers.put(generateClassNameForEnricher(module.manager().handlerComponent(), module.reconnectOn()), enricherClass);
      ctx().registerProduct(Product.EXTENSION_EXCEPTION_HANDLER_ADAPTER, module, enricherClass);
    }

  }

  public void generateExceptionEnricher(Module module, ProcessorMethod method, List<AnnotationValue> reconnectionExceptions) {
    // Equal inputs give equal names; for example, handler FooHandler with reconnect-on
    // java.io.IOException gives IOExceptionFooEnricher, so the lookup below finds a class built
    // earlier.
    String className = generateClassNameForEnricher(method.manager().handlerComponent(), reconnectionExceptions);

    GeneratedClass enricherClass;
    if (!handlers.containsKey(className)) {
      enricherClass = generateEnricherClass(module, method.manager().handlerComponent(), reconnectionExceptions);
      handlers.put(className, enricherClass);
    } else {
      enricherClass = handlers.get(className);
    }
    // Registration happens for every processor that reaches here, whether its class is new or
    // reused.
    ctx().registerProduct(Product.EXTENSION_EXCEPTION_HANDLER_ADAPTER, method, enricherClass);
  }

  private GeneratedClass generateEnricherClass(Module module, Optional<OnExceptionHandlerComponent> handler, List<AnnotationValue> reconnectionExceptions) {
    String className = generateClassNameForEnricher(handler, reconnectionExceptions);

    // Without a handler, the class only performs the reconnection check.
    if (!handler.isPresent()) {
      return generateClassForReconnectOn(module, reconnectionExceptions, className);
    }


    // The handler's source is rewritten by the exception-handler-replacements.json rules before
    // its enricher is built.
    new SimpleReplacementStrategy(ctx(), Arrays.asList("exception-handler-replacements.json")).updatedOldSource(handler.get().asType());

    return generateClassForExceptionEnricher(module, handler.get(), reconnectionExceptions, className);
  }

  private String generateClassNameForEnricher(Optional<OnExceptionHandlerComponent> handler, List<AnnotationValue> reconnectionExceptions) {
    if (!handler.isPresent()) {
      return getReconnectOnExceptionEnricherName(reconnectionExceptions) + ENRICHER;
    }

    String name = handler.get().asType().getClassName().replace("Handler", ENRICHER);
    // Example: FooHandler alone gives FooEnricher; with reconnect-on types IOException and
    // TimeoutException the name becomes IOExceptionTimeoutExceptionFooEnricher.
    return reconnectionExceptions.isEmpty() ? name : getReconnectOnExceptionEnricherName(reconnectionExceptions) + name;
  }

  private String getReconnectOnExceptionEnricherName(List<AnnotationValue> reconnectionExceptions) {
    StringBuilder builder = new StringBuilder();
    for (AnnotationValue value : reconnectionExceptions) {
      // Example: the value text java.io.IOException.class becomes java.io.IOException, and the
      // part after the last dot, IOException, is appended; a value with no dot after .class is
      // removed contributes nothing.
      String name = value.toString().replace(".class", "");
      int lastDotIndex = name.lastIndexOf(".");
      if (lastDotIndex != -1) {
        builder.append(name.substring(lastDotIndex + 1));
      }
    }
    // Names are joined in list order with no separator, so the same types listed in another order
    // produce a different class name.
    return builder.toString();
  }

  private GeneratedClass generateClassForReconnectOn(Module module, List<AnnotationValue> reconnectionExceptions, String className) {
    // Both kinds of enricher go into the module package plus .extension.enricher.
    GeneratedClass enricherClass =
        ctx().getCodeModel()
            ._package(module.getPackageName() + ".extension.enricher")
            ._class(1, className)
            ._extends(ExceptionHandler.class);

    GeneratedMethod enrichMethod = enricherClass.method(1, ref(Exception.class), ENRICH_EXCEPTION);
    enrichMethod.annotate(Override.class);
    GeneratedVariable exception = enrichMethod.param(Exception.class, "exception");

    // The check is emitted before the final return, so a matching exception returns a
    // ConnectionException and any other falls through unchanged.
    checkReconnection(reconnectionExceptions, enrichMethod.body(), exception, enricherClass);

    enrichMethod.body()._return(exception);
    return enricherClass;
  }

  private void checkReconnection(List<AnnotationValue> reconnectionExceptions,
                                 GeneratedBlock block,
                                 GeneratedVariable exception,
                                 GeneratedClass enrichedClass) {
    // This adds a connectionExceptions field to the class, so it must run only once per generated
    // class, as each enricher path does.
    GeneratedField exceptionList = addConnectionListToGeneratedClass(enrichedClass, reconnectionExceptions);
    // Generated code: an Iterator over connectionExceptions, looping while hasNext and returning
    // new ConnectionException(exception) as soon as next().isInstance(exception) is true, so the
    // first match ends the method.
    GeneratedVariable iterator = block.decl(ref(Iterator.class).narrow(ref(Class.class).wildcard()), "iterator", exceptionList.invoke("iterator"));
    GeneratedWhileLoop exceptionLoop = block._while(iterator.invoke("hasNext"));
    exceptionLoop.body()
        ._if(iterator.invoke("next").invoke("isInstance").arg(exception))
        ._then().block()._return(ExpressionFactory._new(ref(ConnectionException.class)).arg(exception));
  }

  private GeneratedField addConnectionListToGeneratedClass(GeneratedClass enrichedClass, List<AnnotationValue> reconnectionExceptions) {
    GeneratedField field = enrichedClass.field(4, ref(List.class).narrow(ref(Class.class).wildcard()), "connectionExceptions");
    GeneratedInvocation invocation = ref(Arrays.class).staticInvoke("asList");
    // Each annotation value's getValue text is taken as a class name and emitted as a class
    // literal in the Arrays.asList initializer, in list order.
    reconnectionExceptions.stream().map(AnnotationValue::getValue)
        .forEach(e -> {
          // A value whose text appears within org.mule.api.ConnectionException, such as that exact
          // name, is emitted as the runtime ConnectionException class instead.
          if ("org.mule.api.ConnectionException".contains(e.toString())) {
            invocation.arg(ref(ConnectionException.class.getName()).boxify().dotclass());
          } else {
            invocation.arg(ref(e.toString()).boxify().dotclass());
          }
        });
    field.init(invocation);
    return field;
  }

  private GeneratedClass generateClassForExceptionEnricher(Module module, OnExceptionHandlerComponent handler, List<AnnotationValue> reconnectionExceptions, String className) {
    Type type = handler.asType();

    GeneratedClass enricherClass =
        ctx().getCodeModel()
            ._package(module.getPackageName() + ".extension.enricher")
            ._class(1, className)
            ._extends(ExceptionHandler.class);

    GeneratedMethod enrichMethod = enricherClass.method(1, ref(Exception.class), ENRICH_EXCEPTION);
    enrichMethod.annotate(Override.class);
    GeneratedVariable exception = enrichMethod.param(Exception.class, "exception");
    GeneratedTry tryBlock = enrichMethod.body()._try();
    // A new handler instance is created on every enrichException call, so no handler state carries
    // over from one exception to the next.
    final GeneratedVariable handlerVar = tryBlock.body().decl(ref(type), "handler", _new(type));

    // The handler method is called with the exception, and whatever it returns is discarded.
    tryBlock.body().add(handlerVar.invoke(handler.getExceptionHandle().getName()).arg(exception));

    GeneratedCatchBlock catchBlock = tryBlock._catch(ref(Exception.class));
    // If the handler throws, that thrown exception takes the place of the original one.
    catchBlock.body().assign(exception, catchBlock.param("e"));

    // The reconnection check follows the try, so it also sees the exception the handler threw.
    if (!reconnectionExceptions.isEmpty()) {
      checkReconnection(reconnectionExceptions, enrichMethod.body(), exception, enricherClass);
    }
    // The exception is returned when no reconnection type matched.
    enrichMethod.body()._return(exception);

    return enricherClass;
  }
}
