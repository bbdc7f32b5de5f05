package org.mule.devkit.model.code;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A parameter, local variable or (as {@link GeneratedField}) a field. As an expression it prints
 * its bare name.
 */
public class GeneratedVariable implements AssignmentTarget, Annotatable {

    private final int mods;
    private Type type;
    private final String name;
    private GeneratedExpression init;
    private final List<GeneratedAnnotationUse> annotations = new ArrayList<GeneratedAnnotationUse>();

    GeneratedVariable(int mods, Type type, String name, GeneratedExpression init) {
        this.mods = mods;
        this.type = type;
        this.name = name;
        this.init = init;
    }

    public String name() {
        return name;
    }

    public Type type() {
        return type;
    }

    public void type(Type type) {
        this.type = type;
    }

    public Modifiers mods() {
        return new Modifiers(mods);
    }

    /**
     * Sets, or replaces, the initializer.
     */
    public GeneratedVariable init(GeneratedExpression init) {
        this.init = init;
        return this;
    }

    @Override
    public Collection<GeneratedAnnotationUse> annotations() {
        return annotations;
    }

    @Override
    public void generate(Formatter f) {
        f.p(name);
    }

    /**
     * Annotations one per line, then modifiers, type, name and initializer.
     */
    void declare(Formatter f) {
        f.annotations(annotations).mods(mods).t(type).p(' ').p(name);
        if (init != null) {
            f.p(" = ").g(init);
        }
    }
}
