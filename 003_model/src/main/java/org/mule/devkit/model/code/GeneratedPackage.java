package org.mule.devkit.model.code;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A package and the top-level classes made in it.
 */
public class GeneratedPackage {

    private final CodeModel owner;
    private final String name;
    private final Map<String, GeneratedClass> classes = new LinkedHashMap<String, GeneratedClass>();

    GeneratedPackage(CodeModel owner, String name) {
        this.owner = owner;
        this.name = name;
    }

    /**
     * The dotted name.
     */
    public String name() {
        return name;
    }

    /**
     * @throws ClassAlreadyExistsException when this package already has a class of that name
     */
    public GeneratedClass _class(int mods, String name) {
        return add(new GeneratedClass(owner, this, mods, name, GeneratedClass.Kind.CLASS));
    }

    /**
     * A public enum.
     *
     * @throws ClassAlreadyExistsException when this package already has a class of that name
     */
    public GeneratedClass _enum(String name) {
        return add(new GeneratedClass(owner, this, 1, name, GeneratedClass.Kind.ENUM));
    }

    private GeneratedClass add(GeneratedClass clazz) {
        if (classes.containsKey(clazz.name())) {
            throw new ClassAlreadyExistsException(clazz.fullName());
        }
        classes.put(clazz.name(), clazz);
        return clazz;
    }

    GeneratedClass get(String className) {
        return classes.get(className);
    }

    Collection<GeneratedClass> classes() {
        return classes.values();
    }
}
