package org.mule.devkit.generation.utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import javax.annotation.processing.ProcessingEnvironment;
import javax.lang.model.element.Element;
import javax.lang.model.element.ElementKind;
import javax.lang.model.element.TypeElement;

import com.google.gson.Gson;
import com.sun.source.util.TreePath;
import com.sun.source.util.Trees;

import org.mule.devkit.generation.api.Context;
import org.mule.devkit.generation.api.GenerationException;
import org.mule.devkit.model.Type;

/**
 * Rewrites the sources of a module's own classes by find/replace rules read from JSON resources on
 * the classpath: {@code {"rules": [{"find": "<regex>", "replace": "<replacement>"}, ...]}}, applied
 * in order, each to the whole file with {@code ^}/{@code $} matching at line ends. The rules must
 * leave a rewritten source unchanged, since one source can be rewritten several times.
 * <p>
 * The source of a class is the file javac read it from; the result goes to the same path under the
 * output folder, and a file already there is what is rewritten next. Classes that javac read from
 * the classpath (the JDK, libraries) are left alone.
 */
public class SimpleReplacementStrategy {

    private final Context ctx;
    private final List<Rule> rules = new ArrayList<Rule>();

    public SimpleReplacementStrategy(Context ctx, List<String> ruleResourceNames) {
        this.ctx = ctx;
        for (String name : ruleResourceNames) {
            InputStream resource = SimpleReplacementStrategy.class.getClassLoader().getResourceAsStream(name);
            if (resource == null) {
                throw new IllegalArgumentException("No rule file " + name);
            }
            try (Reader reader = new InputStreamReader(resource, StandardCharsets.UTF_8)) {
                rules.addAll(new Gson().fromJson(reader, RuleFile.class).rules);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    public void updatedOldSource(Type type) {
        try {
            rewrite(type);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void updatedOldSources(List<? extends Type> types) throws GenerationException {
        for (Type type : types) {
            try {
                rewrite(type);
            } catch (IOException e) {
                throw new GenerationException("Could not rewrite the source of " + type.getQualifiedName(), e);
            }
        }
    }

    /**
     * For the type of a field or parameter: rewritten only when it is a class of the module.
     */
    public void updateComplexFieldSource(Type type) {
        updatedOldSource(type);
    }

    public String apply(String source) {
        String result = source;
        for (Rule rule : rules) {
            result = Pattern.compile(rule.find, Pattern.MULTILINE).matcher(result).replaceAll(rule.replace);
        }
        return result;
    }

    private void rewrite(Type type) throws IOException {
        ProcessingEnvironment env = ctx.getProcessingEnvironment();
        Element element = env.getTypeUtils().asElement(type.asTypeMirror());
        while (element != null && element.getEnclosingElement() != null && element.getEnclosingElement().getKind() != ElementKind.PACKAGE) {
            element = element.getEnclosingElement();
        }
        TreePath path = element instanceof TypeElement ? Trees.instance(env).getPath(element) : null;
        if (path == null) {
            return;
        }
        File target = new File(ctx.getOutputDirectory(),
                ((TypeElement) element).getQualifiedName().toString().replace('.', File.separatorChar) + ".java");
        String source = target.isFile() ? new String(Files.readAllBytes(target.toPath()), StandardCharsets.UTF_8)
                : path.getCompilationUnit().getSourceFile().getCharContent(true).toString();
        String rewritten = apply(source);
        if (!target.isFile() || !rewritten.equals(source)) {
            target.getParentFile().mkdirs();
            Files.write(target.toPath(), rewritten.getBytes(StandardCharsets.UTF_8));
        }
    }

    private static class RuleFile {
        List<Rule> rules = new ArrayList<Rule>();
    }

    private static class Rule {
        String find;
        String replace;
    }
}
