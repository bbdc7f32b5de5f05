/*
 * Models a class, enum or anonymous class and prints its declaration. As a TypeReference it can
 * serve as a type elsewhere in the model; its CodeModel owner turns Class objects into references
 * and lets Formatter.resolve look up classes by name. Formatter.print calls declare for a
 * top-level class, while an anonymous class is printed by GeneratedInvocation as new Base(args)
 * followed by body alone.
 */
package org.mule.devkit.model.code;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A generated class, enum or anonymous class. Members print in the order they were made:
 * enum constants, fields, constructors, methods.
 */
public class GeneratedClass extends TypeReference implements Documentable, Annotatable {

    /**
     * ENUM switches the keyword and forces the constants line; ANONYMOUS marks classes printed
     * only through body.
     */
    enum Kind { CLASS, ENUM, ANONYMOUS }

    private final CodeModel owner;
    private final GeneratedPackage pkg;
    private final int mods;
    private final Kind kind;
    /**
     * For an anonymous class this holds the base class or interface printed after new.
     */
    private TypeReference superclass;
    private final List<TypeReference> interfaces = new ArrayList<TypeReference>();
    private final List<EnumConstant> constants = new ArrayList<EnumConstant>();
    /**
     * Keyed by field name so that field can reject a duplicate; LinkedHashMap keeps the print
     * order.
     */
    private final Map<String, GeneratedField> fields = new LinkedHashMap<String, GeneratedField>();
    private final List<GeneratedMethod> constructors = new ArrayList<GeneratedMethod>();
    private final List<GeneratedMethod> methods = new ArrayList<GeneratedMethod>();
    private final List<GeneratedAnnotationUse> annotations = new ArrayList<GeneratedAnnotationUse>();
    private final GeneratedJavadoc javadoc = new GeneratedJavadoc();

    GeneratedClass(CodeModel owner, GeneratedPackage pkg, int mods, String name, Kind kind) {
        // A class without a package gets the empty qualifier, so qualify and needsImport treat it
        // as in the default package.
        super(pkg == null ? "" : pkg.name(), name);
        this.owner = owner;
        this.pkg = pkg;
        this.mods = mods;
        this.kind = kind;
    }

    /**
     * An anonymous class of the given class or interface.
     */
    GeneratedClass(CodeModel owner, TypeReference base) {
        // Takes the base's simple name with no package or modifiers; base keeps the type printed
        // after new.
        this(owner, null, 0, base.name(), Kind.ANONYMOUS);
        this.superclass = base;
    }

    boolean isAnonymous() {
        return kind == Kind.ANONYMOUS;
    }

    TypeReference base() {
        return superclass;
    }

    public CodeModel owner() {
        return owner;
    }

    public GeneratedPackage getPackage() {
        return pkg;
    }

    public GeneratedPackage _package() {
        return pkg;
    }

    @Override
    public Collection<GeneratedAnnotationUse> annotations() {
        return annotations;
    }

    /**
     * A null superclass leaves the class without {@code extends}.
     */
    public GeneratedClass _extends(TypeReference superclass) {
        this.superclass = superclass;
        return this;
    }

    public GeneratedClass _extends(Class<?> superclass) {
        return _extends(TypeReference.of(superclass));
    }

    public GeneratedClass _implements(TypeReference iface) {
        interfaces.add(iface);
        return this;
    }

    public GeneratedClass _implements(Class<?> iface) {
        return _implements(TypeReference.of(iface));
    }

    public EnumConstant enumConstant(String name) {
        EnumConstant constant = new EnumConstant(name);
        constants.add(constant);
        return constant;
    }

    public GeneratedField field(int mods, Type type, String name) {
        // A second field of the same name throws IllegalArgumentException naming the field and
        // this class's full name.
        if (fields.containsKey(name)) {
            throw new IllegalArgumentException("Field " + name + " already exists in " + fullName());
        }
        GeneratedField field = new GeneratedField(mods, type, name);
        fields.put(name, field);
        return field;
    }

    public GeneratedField field(int mods, Class<?> type, String name) {
        return field(mods, owner._ref(type), name);
    }

    /**
     * The fields by name, in the order they were made.
     */
    public Map<String, GeneratedField> fields() {
        return fields;
    }

    public GeneratedMethod method(int mods, Type type, String name) {
        GeneratedMethod method = new GeneratedMethod(this, mods, type, name);
        methods.add(method);
        return method;
    }

    public GeneratedMethod method(int mods, Class<?> type, String name) {
        return method(mods, owner._ref(type), name);
    }

    /**
     * A method returning {@code raw<argument>}.
     */
    public GeneratedMethod method(int mods, Class<?> raw, Class<?> argument, String name) {
        // For example, raw List and argument String give a return type of List<String> through
        // narrow.
        return method(mods, TypeReference.of(raw).narrow(argument), name);
    }

    public Collection<GeneratedMethod> methods() {
        return methods;
    }

    public GeneratedMethod constructor(int mods) {
        // A null type marks a constructor; its name is the class's simple name.
        GeneratedMethod constructor = new GeneratedMethod(this, mods, null, name());
        constructors.add(constructor);
        return constructor;
    }

    /**
     * {@code public T getX() { return x; }}, named "get" and the field name with its first
     * character upper-cased.
     */
    public GeneratedMethod getter(GeneratedField field) {
        // Modifier 1 prints public; a field count gives getCount returning count. An empty field
        // name makes capitalize throw StringIndexOutOfBoundsException.
        GeneratedMethod getter = method(1, field.type(), "get" + capitalize(field.name()));
        getter.body()._return(field);
        return getter;
    }

    /**
     * {@code public void setX(T x) { this.x = x; }}.
     */
    public GeneratedMethod setter(GeneratedField field) {
        GeneratedMethod setter = method(1, PrimitiveType.of("void"), "set" + capitalize(field.name()));
        // The parameter reuses the field's name, so the this. in the assignment is what tells the
        // field from the parameter.
        GeneratedVariable value = setter.param(field.type(), field.name());
        setter.body().assign(ExpressionFactory._this().ref(field), value);
        return setter;
    }

    private static String capitalize(String name) {
        return name.substring(0, 1).toUpperCase() + name.substring(1);
    }

    @Override
    public GeneratedJavadoc javadoc() {
        return javadoc;
    }

    /**
     * The whole declaration of a top-level class.
     */
    void declare(Formatter f) {
        javadoc.generate(f);
        // Every kind other than ENUM prints "class ".
        f.annotations(annotations).mods(mods).p(kind == Kind.ENUM ? "enum " : "class ").p(name());
        if (superclass != null) {
            f.p(" extends ").t(superclass);
        }
        for (int i = 0; i < interfaces.size(); i++) {
            f.p(i == 0 ? " implements " : ", ").t(interfaces.get(i));
        }
        f.p(' ');
        body(f);
        f.nl();
    }

    /**
     * {@code { members }} without a line end.
     */
    void body(Formatter f) {
        f.p('{').nl().i();
        // An enum gets the ';' line even with no constants, since Java requires it before any
        // fields or methods that follow; constants are joined by ',' and a line end.
        if (!constants.isEmpty() || kind == Kind.ENUM) {
            for (int i = 0; i < constants.size(); i++) {
                if (i > 0) {
                    f.p(',').nl();
                }
                constants.get(i).generate(f);
            }
            f.p(';').nl();
        }
        // Every field, constructor and method is preceded by an empty line.
        for (GeneratedField field : fields.values()) {
            f.nl();
            field.declare(f);
        }
        // Constructors print before all methods, whatever order they were made in.
        List<GeneratedMethod> members = new ArrayList<GeneratedMethod>(constructors);
        members.addAll(methods);
        for (GeneratedMethod method : members) {
            f.nl();
            method.declare(f);
        }
        // Ends on '}' without a line end, so declare or the enclosing creation expression adds
        // what follows.
        f.o().p('}');
    }
}
