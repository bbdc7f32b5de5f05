package org.mule.devkit.model.code;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.lang.model.element.TypeElement;
import javax.lang.model.type.DeclaredType;
import javax.lang.model.type.TypeMirror;

import org.mule.devkit.model.code.writer.FileCodeWriter;

/**
 * Root of a generated source tree: packages, their classes and the types they name. Nothing is
 * printed until {@link #build()}, which writes one file per top-level class.
 */
public class CodeModel {

    public final Type VOID = PrimitiveType.of("void");

    private final FileCodeWriter writer;
    private final Map<String, GeneratedPackage> packages = new LinkedHashMap<String, GeneratedPackage>();

    public CodeModel(FileCodeWriter writer) {
        this.writer = writer;
    }

    /**
     * One package object per name.
     */
    public GeneratedPackage _package(String name) {
        return packages.computeIfAbsent(name, n -> new GeneratedPackage(this, n));
    }

    /**
     * A public class named by its fully qualified name.
     *
     * @throws ClassAlreadyExistsException when the class was already made
     */
    public GeneratedClass _class(String fullName) {
        int dot = fullName.lastIndexOf('.');
        return _package(dot < 0 ? "" : fullName.substring(0, dot))._class(1, fullName.substring(dot + 1));
    }

    /**
     * The class made under that fully qualified name, or null.
     */
    public GeneratedClass _getClass(String fullName) {
        int dot = fullName.lastIndexOf('.');
        GeneratedPackage pkg = packages.get(dot < 0 ? "" : fullName.substring(0, dot));
        return pkg == null ? null : pkg.get(fullName.substring(dot + 1));
    }

    public GeneratedClass anonymousClass(TypeReference base) {
        return new GeneratedClass(this, base);
    }

    /**
     * A class or interface; a primitive is boxed.
     */
    public TypeReference ref(Class<?> clazz) {
        return TypeReference.of(clazz);
    }

    /**
     * Like {@link #ref(Class)}, but a primitive or void stays one.
     */
    public Type _ref(Class<?> clazz) {
        return clazz.isPrimitive() ? PrimitiveType.of(clazz.getName()) : ref(clazz);
    }

    /**
     * A class by its canonical name, without generics and without loading it.
     */
    public TypeReference refClass(String fullName) {
        return TypeReference.named(fullName);
    }

    /**
     * Parses a type name: primitives and void, qualified names (also binary ones, {@code a.Outer$Inner}
     * and {@code [B}), arrays, generic arguments and wildcards. A simple name is a java.lang class
     * when there is one, and a name of a class made here gives that class.
     */
    public Type ref(String name) {
        String s = name.trim();
        if (s.startsWith("[")) {
            return descriptor(s);
        }
        if (s.endsWith("[]")) {
            return ref(s.substring(0, s.length() - 2)).array();
        }
        if (s.equals("?")) {
            return wildcard();
        }
        if (s.startsWith("? extends ")) {
            return ref(s.substring(10)).boxify().wildcard();
        }
        if (s.startsWith("? super ")) {
            return new WildcardType(ref(s.substring(8)), false);
        }
        int lt = s.indexOf('<');
        if (lt >= 0) {
            TypeReference type = ref(s.substring(0, lt)).boxify();
            for (String argument : arguments(s.substring(lt + 1, s.lastIndexOf('>')))) {
                type = type.narrow(ref(argument));
            }
            return type;
        }
        PrimitiveType primitive = PrimitiveType.of(s);
        if (primitive != null) {
            return primitive;
        }
        String canonical = s.replace('$', '.');
        GeneratedClass generated = _getClass(canonical);
        if (generated != null) {
            return generated;
        }
        if (canonical.indexOf('.') < 0 && isJavaLang(canonical)) {
            return new TypeReference("java.lang", canonical);
        }
        return refClass(canonical);
    }

    private static boolean isJavaLang(String name) {
        try {
            Class.forName("java.lang." + name, false, CodeModel.class.getClassLoader());
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /**
     * The comma-separated arguments of the outermost brackets.
     */
    private static List<String> arguments(String list) {
        List<String> result = new ArrayList<String>();
        int depth = 0;
        int start = 0;
        for (int i = 0; i < list.length(); i++) {
            char c = list.charAt(i);
            if (c == '<') {
                depth++;
            } else if (c == '>') {
                depth--;
            } else if (c == ',' && depth == 0) {
                result.add(list.substring(start, i));
                start = i + 1;
            }
        }
        result.add(list.substring(start));
        return result;
    }

    /**
     * An array in the form of {@code Class.getName()}: {@code [B}, {@code [[I},
     * {@code [Ljava.lang.String;}.
     */
    private Type descriptor(String s) {
        String element = s.substring(1);
        Type component;
        if (element.startsWith("[")) {
            component = descriptor(element);
        } else if (element.startsWith("L")) {
            component = ref(element.substring(1, element.length() - 1));
        } else {
            component = PrimitiveType.of(PRIMITIVE_NAMES[PRIMITIVE_CODES.indexOf(element.charAt(0))]);
        }
        return component.array();
    }

    private static final String PRIMITIVE_CODES = "ZBCSIJFD";
    private static final String[] PRIMITIVE_NAMES = {"boolean", "byte", "char", "short", "int", "long", "float", "double"};

    /**
     * A type of the source being processed: primitives, void, arrays, declared types with their
     * type arguments, wildcards and type variables, all by name.
     */
    public Type ref(TypeMirror type) {
        switch (type.getKind()) {
            case BOOLEAN: case BYTE: case CHAR: case SHORT: case INT: case LONG: case FLOAT: case DOUBLE: case VOID:
                return PrimitiveType.of(type.getKind().name().toLowerCase());
            case ARRAY:
                return ref(((javax.lang.model.type.ArrayType) type).getComponentType()).array();
            case DECLARED:
                DeclaredType declared = (DeclaredType) type;
                TypeReference reference = ref(((TypeElement) declared.asElement()).getQualifiedName().toString()).boxify();
                for (TypeMirror argument : declared.getTypeArguments()) {
                    reference = reference.narrow(ref(argument));
                }
                return reference;
            case WILDCARD:
                javax.lang.model.type.WildcardType wildcard = (javax.lang.model.type.WildcardType) type;
                if (wildcard.getExtendsBound() != null) {
                    return ref(wildcard.getExtendsBound()).boxify().wildcard();
                }
                return wildcard.getSuperBound() != null ? new WildcardType(ref(wildcard.getSuperBound()), false) : wildcard();
            case TYPEVAR:
                return new TypeReference("", type.toString());
            default:
                return ref(type.toString());
        }
    }

    /**
     * The unbounded wildcard {@code ?}.
     */
    public TypeReference wildcard() {
        return new WildcardType(null);
    }

    /**
     * Writes every top-level class of every package, each file closed before this returns.
     */
    public void build() throws IOException {
        for (GeneratedPackage pkg : packages.values()) {
            for (GeneratedClass clazz : pkg.classes()) {
                writer.write(pkg.name(), clazz.name(), Formatter.print(clazz));
            }
        }
    }
}
