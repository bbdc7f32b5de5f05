/*
 * A class field: its javadoc, then the declaration as printed by GeneratedVariable with no
 * initializer, ended by ';' and a line end.
 */
package org.mule.devkit.model.code;

/**
 * A field of a generated class.
 */
public class GeneratedField extends GeneratedVariable implements Documentable {

    private final GeneratedJavadoc javadoc = new GeneratedJavadoc();

    GeneratedField(int mods, Type type, String name) {
        super(mods, type, name, null);
    }

    @Override
    public GeneratedJavadoc javadoc() {
        return javadoc;
    }

    @Override
    void declare(Formatter f) {
        javadoc.generate(f);
        super.declare(f);
        f.p(';').nl();
    }
}
