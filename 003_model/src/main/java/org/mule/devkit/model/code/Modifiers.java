package org.mule.devkit.model.code;

/**
 * The modifier bits of a declaration: 1 public, 2 protected, 4 private, 8 final, 16 static,
 * 32 abstract.
 */
public final class Modifiers {

    private final int value;

    Modifiers(int value) {
        this.value = value;
    }

    public boolean isAbstract() {
        return (value & 32) != 0;
    }
}
