/*
 * Models a method or constructor and prints its declaration: javadoc, annotations, modifiers,
 * return type, name, parameters, throws clause and body. Parameters, annotations and body are
 * filled after creation through the returned objects, and nothing is printed until
 * GeneratedClass.body calls declare.
 */
package org.mule.devkit.model.code;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A method or constructor. A method with the abstract bit (32) has no body.
 */
public class GeneratedMethod implements Documentable, Annotatable {

    private final GeneratedClass owner;
    private final int mods;
    /**
     * Not final: type can replace it later, and a null type makes the method print as a
     * constructor.
     */
    private Type type;
    private final String name;
    private final List<GeneratedVariable> params = new ArrayList<GeneratedVariable>();
    private final List<TypeReference> throwsList = new ArrayList<TypeReference>();
    private final List<GeneratedAnnotationUse> annotations = new ArrayList<GeneratedAnnotationUse>();
    private final GeneratedBlock body = new GeneratedBlock();
    private final GeneratedJavadoc javadoc = new GeneratedJavadoc();

    /**
     * A null type makes a constructor.
     */
    GeneratedMethod(GeneratedClass owner, int mods, Type type, String name) {
        this.owner = owner;
        this.mods = mods;
        this.type = type;
        this.name = name;
    }

    public String name() {
        return name;
    }

    /**
     * Replaces the return type.
     */
    public void type(Type type) {
        this.type = type;
    }

    public GeneratedVariable param(Type type, String name) {
        return param(0, type, name);
    }

    public GeneratedVariable param(Class<?> type, String name) {
        // The Class is turned into a reference through the owning class's CodeModel.
        return param(0, owner.owner()._ref(type), name);
    }

    public GeneratedVariable param(int mods, Type type, String name) {
        GeneratedVariable param = new GeneratedVariable(mods, type, name, null);
        params.add(param);
        return param;
    }

    public List<GeneratedVariable> params() {
        return params;
    }

    public GeneratedBlock body() {
        return body;
    }

    @Override
    public Collection<GeneratedAnnotationUse> annotations() {
        return annotations;
    }

    public GeneratedMethod _throws(Class<?> exception) {
        return _throws(TypeReference.of(exception));
    }

    public GeneratedMethod _throws(TypeReference exception) {
        throwsList.add(exception);
        return this;
    }

    @Override
    public GeneratedJavadoc javadoc() {
        return javadoc;
    }

    /**
     * Parameters with annotations start a new line, one annotation per line.
     */
    void declare(Formatter f) {
        javadoc.generate(f);
        f.annotations(annotations).mods(mods);
        if (type != null) {
            f.t(type).p(' ');
        }
        // A constructor prints the owner's simple name; i here indents any parameter that starts a
        // new line.
        f.p(type == null ? owner.name() : name).p('(').i();
        for (int i = 0; i < params.size(); i++) {
            GeneratedVariable param = params.get(i);
            f.p(i > 0 ? "," : "");
            // An annotated parameter starts a new line, one level in, after '(' or the previous
            // comma; others follow ", " on the same line.
            if (!param.annotations().isEmpty()) {
                f.nl();
            } else if (i > 0) {
                f.p(' ');
            }
            param.declare(f);
        }
        // o comes before ')' so lines after the declaration keep the method's own indent.
        f.o().p(')');
        for (int i = 0; i < throwsList.size(); i++) {
            f.p(i == 0 ? " throws " : ", ").t(throwsList.get(i));
        }
        // The abstract bit 32 prints ';' and skips the body, even when statements were added to
        // it.
        if ((mods & 32) != 0) {
            f.p(';').nl();
        } else {
            f.p(' ');
            body.state(f);
        }
    }
}
