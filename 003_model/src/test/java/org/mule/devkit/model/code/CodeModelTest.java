/*
 * Tests the code model end to end. Each test builds classes through CodeModel, and build writes
 * them through a FileCodeWriter into the JUnit temporary directory. The test then checks the
 * printed source text and, where it must be valid Java, compiles it with the system compiler and
 * loads it. The compile and read helpers work on that directory, so they are called only after
 * build. typeNamesAreParsed needs no writer and checks how type names and javac type mirrors
 * become references.
 */
package org.mule.devkit.model.code;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import javax.lang.model.element.ExecutableElement;
import javax.lang.model.element.TypeElement;
import javax.lang.model.util.ElementFilter;
import javax.tools.JavaCompiler;
import javax.tools.JavaFileObject;
import javax.tools.SimpleJavaFileObject;
import javax.tools.ToolProvider;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.mule.devkit.model.code.writer.FileCodeWriter;

import com.sun.source.util.JavacTask;

class CodeModelTest {

    @TempDir
    Path dir;

    /**
     * Compiles every .java file under src into out on the test's own class path, so generated code
     * can use the types the test sees; returns true only when javac exits with 0.
     */
    private boolean compile(Path src, Path out) throws Exception {
        List<String> args = new ArrayList<String>(Arrays.asList("-d", out.toString(), "-classpath", System.getProperty("java.class.path")));
        try (var files = Files.walk(src)) {
            files.filter(p -> p.toString().endsWith(".java")).forEach(p -> args.add(p.toString()));
        }
        return ToolProvider.getSystemJavaCompiler().run(null, null, null, args.toArray(new String[0])) == 0;
    }

    private String read(String path) throws Exception {
        return Files.readString(dir.resolve("src").resolve(path));
    }

    /**
     * Builds an abstract base, an enum and a class that uses most statement kinds, then runs the
     * compiled Greeter and checks what get returns.
     */
    @Test
    void classBuiltThroughTheApiCompilesAndRuns() throws Exception {
        CodeModel cm = new CodeModel(new FileCodeWriter(dir.resolve("src").toFile()));
        GeneratedPackage pkg = cm._package("demo");

        // 33 prints as public abstract, as the Base.java check below confirms; Greeter implements
        // this name method.
        GeneratedClass base = pkg._class(33, "Base");
        base.method(33, String.class, "name");

        GeneratedClass color = pkg._enum("Color");
        // A Class<?> field that the constructor assigns; getter adds getType, which the last check
        // calls on BLUE.
        GeneratedField type = color.field(4, cm.ref(Class.class).narrow(cm.wildcard()), "type");
        GeneratedMethod ctor = color.constructor(0);
        ctor.body().assign(ExpressionFactory._this().ref(type), ctor.param(cm.ref(Class.class).narrow(cm.wildcard()), "type"));
        color.getter(type);
        color.enumConstant("RED").arg(cm.ref(String.class).dotclass());
        // _ref keeps int primitive, so BLUE holds int.class; ref(int.class) would box it to
        // Integer.
        color.enumConstant("BLUE").arg(cm._ref(int.class).dotclass());

        // Greeter is created by reflection below, so it needs the public no-argument constructor;
        // Supplier<String> lets the test call get without the generated type.
        GeneratedClass greeter = pkg._class(1, "Greeter")._extends(base)._implements(cm.ref(Supplier.class).narrow(String.class));
        greeter.javadoc().add("Greets.\nTwo lines.");
        GeneratedField names = greeter.field(4, cm.ref(List.class).narrow(String.class), "names");
        names.init(ExpressionFactory._new(cm.ref(ArrayList.class).narrow(String.class)));
        greeter.getter(names);
        greeter.setter(names);
        GeneratedField count = greeter.field(4, int.class, "count");
        GeneratedMethod name = greeter.method(1, cm.ref("java.lang.String"), "name");
        // The literal holds a quote and a backslash, which the printed source must escape.
        name.body()._return(ExpressionFactory.lit("g\"1\\"));

        GeneratedMethod get = greeter.method(1, String.class, "get");
        get.annotate(Override.class);
        GeneratedBlock body = get.body();
        body.add(ExpressionFactory.inlineComment("collects"));
        GeneratedVariable sb = body.decl(cm.ref(StringBuilder.class), "sb", ExpressionFactory._new(cm.ref(StringBuilder.class)));
        // The Runnable adds b to names, and running it through r leaves names as [b] before the
        // loop.
        GeneratedClass runnable = cm.anonymousClass(cm.ref(Runnable.class));
        runnable.method(1, cm.VOID, "run").body().invoke(names, "add").arg("b");
        body.decl(cm.ref(Runnable.class), "r", ExpressionFactory._new(runnable));
        body.invoke(ExpressionFactory.ref("r"), "run");
        GeneratedForEach each = body.forEach(cm.ref(String.class), "n", ExpressionFactory._this().ref(names));
        GeneratedConditional cond = each.body()._if(Op.eq(each.var(), ExpressionFactory._null()));
        cond._then()._throw(ExpressionFactory._new(cm.ref(IllegalStateException.class)));
        cond._else().invoke(sb, "append").arg(each.var());
        body._while(ExpressionFactory.direct("count < 2")).body().directStatement("count++;");
        GeneratedTry tryBlock = body._try();
        GeneratedVariable o = tryBlock.body().decl(cm.ref(Object.class), "o");
        // o is an Object, so the append needs a cast; name() returns a String, so the cast
        // succeeds and the catch is not reached.
        tryBlock.body().assign(o, ExpressionFactory.invoke(ExpressionFactory._this(), "name"));
        tryBlock.body().invoke(sb, "append").arg(ExpressionFactory.cast(cm.ref(String.class), o));
        tryBlock.body().add(sb.invoke("append").arg(count));
        GeneratedCatchBlock catchBlock = tryBlock._catch(cm.ref(ClassCastException.class));
        catchBlock.body()._throw(ExpressionFactory._new(cm.ref(IllegalStateException.class)).arg(catchBlock.param("e")));
        // Worked result: b from the loop, g"1\ from name(), then count 2 after the while loop, so
        // get returns bg"1\2.
        body._return(sb.invoke("toString"));
        cm.build();

        assertTrue(compile(dir.resolve("src"), dir.resolve("out")), "generated code compiles");
        assertTrue(read("demo/Base.java").contains("public abstract String name();"));
        // The loader's parent is the system class loader, so Supplier here is the same interface
        // the test casts to.
        try (URLClassLoader loader = new URLClassLoader(new URL[]{dir.resolve("out").toUri().toURL()})) {
            @SuppressWarnings("unchecked")
            Supplier<String> instance = (Supplier<String>) loader.loadClass("demo.Greeter").getConstructor().newInstance();
            assertEquals("bg\"1\\2", instance.get());
            Object[] colors = loader.loadClass("demo.Color").getEnumConstants();
            assertEquals(int.class, colors[1].getClass().getMethod("getType").invoke(colors[1]));
        }
        // Names stay taken after build, and Color clashes by full name even though it was made as
        // an enum.
        assertThrows(ClassAlreadyExistsException.class, () -> pkg._class(1, "Greeter"));
        assertThrows(ClassAlreadyExistsException.class, () -> cm._class("demo.Color"));
        assertEquals(greeter, cm._getClass("demo.Greeter"));
        assertEquals(null, cm._getClass("demo.Absent"));
    }

    /**
     * Checks which types are imported and which are printed in full when simple names collide.
     */
    @Test
    void importsAndNameClashes() throws Exception {
        CodeModel cm = new CodeModel(new FileCodeWriter(dir.resolve("src").toFile()));
        GeneratedClass other = cm._class("demo.Other");
        GeneratedClass date = cm._class("demo.Date");
        date.field(1, java.util.Date.class, "when");
        // java.util.List and java.awt.List share a simple name; the check expects java.util.List
        // imported and java.awt.List written in full.
        date.field(1, cm.ref(List.class).narrow(cm.ref(java.awt.List.class)), "lists");
        // A nested class is imported as java.util.Map.Entry and used as Entry.
        date.field(1, Map.Entry.class, "entry");
        date.field(1, other, "other");
        // demo.String is made after this reference, yet the field still prints as
        // java.lang.String, so the clash is settled when the source is written.
        date.field(1, cm.ref("String"), "text");
        date.method(1, cm.VOID, "fail")._throws(IllegalStateException.class);
        GeneratedClass string = cm._class("demo.String");
        string.field(1, cm.ref(String.class), "text");
        cm.build();

        String source = read("demo/Date.java");
        // Exact header: package, a blank line, the two imports in sorted order, then a blank line.
        assertTrue(source.startsWith("package demo;\n\nimport java.util.List;\nimport java.util.Map.Entry;\n\n"), source);
        assertTrue(source.contains("public java.util.Date when;"));
        assertTrue(source.contains("public List<java.awt.List> lists;"));
        assertTrue(source.contains("public Entry entry;"));
        assertTrue(source.contains("public Other other;"));
        assertTrue(source.contains("public java.lang.String text;"), "a class of the package shadows java.lang");
        assertTrue(source.contains("public void fail() throws IllegalStateException {"));
        // Inside demo.String, String names the class itself, so java.lang.String is written in
        // full.
        assertTrue(read("demo/String.java").contains("public java.lang.String text;"));
        assertTrue(compile(dir.resolve("src"), dir.resolve("out")));
    }

    @Test
    void typeNamesAreParsed() throws Exception {
        CodeModel cm = new CodeModel(null);
        // String and Object resolve to java.lang, and full names print type arguments with no
        // space after the comma.
        assertEquals("java.util.List<java.util.Map<java.lang.String,java.lang.Object>>",
                cm.ref("java.util.List<java.util.Map<String,Object>>").fullName());
        assertEquals("List", cm.ref("java.util.List<Object>").name());
        assertEquals("java.util.Optional<java.lang.Integer>", cm.ref("java.util.Optional<Integer>").fullName());
        // JVM descriptors are accepted, and $ marks a nested class, which prints with a dot.
        assertEquals("byte[]", cm.ref("[B").fullName());
        assertEquals("java.lang.String[][]", cm.ref("[[Ljava.lang.String;").fullName());
        assertEquals("a.Outer.Inner", cm.ref("a.Outer$Inner").fullName());
        assertEquals("Inner", cm.ref("a.Outer$Inner").name());
        assertTrue(cm.ref("boolean").isPrimitive());
        assertEquals("java.lang.Integer", cm.ref("int").boxify().fullName());
        assertTrue(cm.ref("void").isPrimitive());
        assertFalse(cm.ref("java.lang.String").isPrimitive());
        // ref boxes a primitive class, while _ref keeps it primitive.
        assertEquals("java.lang.Integer", cm.ref(int.class).fullName());
        assertTrue(cm._ref(int.class).isPrimitive());
        assertTrue(cm.ref(byte[].class).isArray());
        GeneratedClass generated = cm._class("x.Gen");
        assertEquals(generated, cm.ref("x.Gen"));
        TypeReference list = cm.ref(List.class);
        assertEquals("java.util.List<java.lang.String>", list.narrow(String.class).fullName());
        assertEquals("java.util.List", list.fullName(), "narrow leaves the receiver unchanged");
        assertEquals("? extends java.lang.Number", cm.ref(Number.class).wildcard().fullName());

        String source = "class X { java.util.Map<String, java.util.List<? extends Number>> m(int[] a, java.util.Map.Entry<?, ? super Integer> e) { return null; } }";
        JavaCompiler compiler = ToolProvider.getSystemJavaCompiler();
        // In-memory source: getCharContent hands javac the string, and the URI only names it
        // X.java.
        JavaFileObject file = new SimpleJavaFileObject(new File("X.java").toURI(), JavaFileObject.Kind.SOURCE) {
            @Override
            public CharSequence getCharContent(boolean ignoreEncodingErrors) {
                return source;
            }
        };
        // Null arguments take javac's defaults; analyze attributes the source to get type mirrors
        // without writing class files.
        JavacTask task = (JavacTask) compiler.getTask(null, null, null, null, null, Arrays.asList(file));
        task.analyze();
        TypeElement x = task.getElements().getTypeElement("X");
        ExecutableElement m = ElementFilter.methodsIn(x.getEnclosedElements()).get(0);
        assertEquals("java.util.Map<java.lang.String,java.util.List<? extends java.lang.Number>>", cm.ref(m.getReturnType()).fullName());
        assertEquals("int[]", cm.ref(m.getParameters().get(0).asType()).fullName());
        // Mirrors print the nested Entry with a dot, an unbounded wildcard as ? and a lower bound
        // as ? super.
        assertEquals("java.util.Map.Entry<?,? super java.lang.Integer>", cm.ref(m.getParameters().get(1).asType()).fullName());
        assertTrue(cm.ref(m.getParameters().get(0).asType()).isArray());
    }

    /**
     * Checks how each kind of annotation member prints; the source is never compiled, so the
     * members need not exist on the annotation types.
     */
    @Test
    void annotationParameters() throws Exception {
        CodeModel cm = new CodeModel(new FileCodeWriter(dir.resolve("src").toFile()));
        GeneratedClass clazz = cm._class("demo.Annotated");
        clazz.annotate(Deprecated.class);
        // The quote, backslash and newline must print as Java escapes.
        GeneratedAnnotationUse use = clazz.annotate(cm.ref(SuppressWarnings.class)).param("value", "a\"b\\c\nd");
        GeneratedMethod method = clazz.method(1, cm.VOID, "m");
        // Null String and Type values are left out, so absent and none never print; paramArray
        // returns an array whose param calls add class-literal elements.
        method.annotate(Retention.class).param("text", "x").param("absent", (String) null).param("n", 3)
                .param("kind", ElementType.TYPE).param("type", String.class).param("none", (Type) null)
                .paramArray("classes").param(cm.ref(List.class)).param(clazz);
        use.paramArray("more");
        GeneratedVariable p = method.param(String.class, "p");
        p.annotate(Deprecated.class);
        cm.build();

        String source = read("demo/Annotated.java");
        // Enum constants, annotation types and class literals are imported in sorted order;
        // java.lang types are not.
        assertTrue(source.contains("import java.lang.annotation.ElementType;\nimport java.lang.annotation.Retention;\nimport java.util.List;\n"), source);
        assertTrue(source.contains("@Deprecated\n@SuppressWarnings(value = \"a\\\"b\\\\c\\nd\", more = {})\npublic class Annotated {"), source);
        // An annotated parameter starts on a new line, with its annotation and its type each on
        // their own line at eight spaces.
        assertTrue(source.contains("    @Retention(text = \"x\", n = 3, kind = ElementType.TYPE, type = String.class, classes = {List.class, Annotated.class})\n"
                + "    public void m(\n        @Deprecated\n        String p) {"), source);
        assertEquals(cm.ref(Retention.class).fullName(), method.annotations().iterator().next().getAnnotationClass().fullName());
    }
}
