/*
 * javac calls process once per round. It gathers the annotated classes, checks the output option,
 * and hands each class, wrapped as a module model, to generate. There each module gets its own
 * context and code model and a fresh plugin list, and each enabled plugin runs its verifiers, then
 * its generators, then its post-processors; the code model is built once at the end. Errors go
 * through the messager against the module's class instead of being thrown, so one failing module
 * does not stop the next.
 */
package org.mule.devkit.apt;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.processing.AbstractProcessor;
import javax.annotation.processing.RoundEnvironment;
import javax.annotation.processing.SupportedAnnotationTypes;
import javax.annotation.processing.SupportedOptions;
import javax.lang.model.SourceVersion;
import javax.lang.model.element.TypeElement;
import javax.lang.model.util.ElementFilter;
import javax.tools.Diagnostic;

import org.mule.devkit.CorePlugin;
import org.mule.devkit.apt.model.ModuleImpl;
import org.mule.devkit.generation.DefaultContext;
import org.mule.devkit.generation.api.Context;
import org.mule.devkit.generation.api.GenerationException;
import org.mule.devkit.generation.api.Generator;
import org.mule.devkit.generation.api.ModuleGenerator;
import org.mule.devkit.generation.api.Plugin;
import org.mule.devkit.generation.api.PostProcessor;
import org.mule.devkit.generation.api.Verifier;
import org.mule.devkit.model.code.CodeModel;
import org.mule.devkit.model.code.writer.FileCodeWriter;
import org.mule.devkit.model.module.Module;

/**
 * Turns each class annotated with @Connector or @Module into the sources of an extension: per
 * module a new context and code model, the plugins' verifiers, generators and post-processors,
 * then the classes written into the folder given as {@code -AoutputDirectory=<folder>}. The
 * module's own sources are rewritten by rule files into the same folder, so a folder that holds
 * them is migrated in place.
 */
@SupportedAnnotationTypes({"org.mule.api.annotations.Connector", "org.mule.api.annotations.Module"})
@SupportedOptions(ModuleAnnotationProcessor.OUTPUT_DIRECTORY)
public class ModuleAnnotationProcessor extends AbstractProcessor {

    // Key of the -A option read in process; listing it in @SupportedOptions lets javac accept it
    // without warning that no processor recognises it.
    public static final String OUTPUT_DIRECTORY = "outputDirectory";

    @Override
    public SourceVersion getSupportedSourceVersion() {
        // The newest version the running javac knows, so compiling newer sources raises no warning
        // about an unsupported source version.
        return SourceVersion.latestSupported();
    }

    @Override
    public boolean process(Set<? extends TypeElement> annotations, RoundEnvironment round) {
        // A linked set, so a class carrying both annotations is migrated once and classes keep the
        // order javac reports them in; typesIn drops annotated elements that are not types.
        Set<TypeElement> modules = new LinkedHashSet<TypeElement>();
        for (TypeElement annotation : annotations) {
            modules.addAll(ElementFilter.typesIn(round.getElementsAnnotatedWith(annotation)));
        }
        for (TypeElement module : modules) {
            // Checked per module, so a round with no annotated class reports nothing; when the
            // option is missing, the first module gets the error and the rest of the round is
            // skipped.
            String output = processingEnv.getOptions().get(OUTPUT_DIRECTORY);
            if (output == null) {
                processingEnv.getMessager().printMessage(Diagnostic.Kind.ERROR,
                        "Give the folder to write the extension to with -A" + OUTPUT_DIRECTORY + "=<folder>", module);
                return false;
            }
            try {
                generate(new ModuleImpl(module, processingEnv), new File(output));
            } catch (GenerationException | IOException | RuntimeException e) {
                // Runtime failures also print a stack trace, because their message alone does not
                // show where generation broke.
                if (e instanceof RuntimeException) {
                    e.printStackTrace();
                }
                processingEnv.getMessager().printMessage(Diagnostic.Kind.ERROR, "Could not migrate " + module + ": " + e, module);
            }
        }
        // False leaves the annotations unclaimed, so other processors still see them.
        return false;
    }

    private void generate(Module module, File outputDirectory) throws GenerationException, IOException {
        Context context = new DefaultContext(new CodeModel(new FileCodeWriter(outputDirectory)), processingEnv, outputDirectory);
        for (Plugin plugin : plugins()) {
            // A plugin with an option name runs only when that -A option is given, whatever its
            // value.
            if (plugin.getOptionName() != null && !processingEnv.getOptions().containsKey(plugin.getOptionName())) {
                continue;
            }
            for (Verifier verifier : plugin.getVerifiers()) {
                verifier.verify(module);
            }
            for (Generator generator : plugin.getGenerators()) {
                generator.setCtx(context);
                if (generator instanceof ModuleGenerator && ((ModuleGenerator) generator).shouldGenerate(module)) {
                    ((ModuleGenerator) generator).generate(module);
                }
            }
            for (PostProcessor postProcessor : plugin.getPostProcessors()) {
                postProcessor.postProcess(context);
            }
        }
        // Reached only when no verifier, generator or post-processor threw, so a failed module's
        // code model is not built.
        context.getCodeModel().build();
    }

    /**
     * New instances per module: generators keep what they made for the module they ran on.
     */
    private List<Plugin> plugins() {
        return Arrays.<Plugin>asList(new CorePlugin());
    }
}
