package org.mule.devkit.model.code;

import java.util.ArrayList;
import java.util.List;

/**
 * Text of a javadoc comment or of one of its tags; the parts added are concatenated, a type by
 * its full name, and null adds nothing.
 */
public class JavadocPart {

    private final List<Object> parts = new ArrayList<Object>();

    JavadocPart() {
    }

    public JavadocPart add(Object part) {
        if (part != null) {
            parts.add(part);
        }
        return this;
    }

    public JavadocPart append(Object part) {
        return add(part);
    }

    String text() {
        StringBuilder sb = new StringBuilder();
        for (Object part : parts) {
            sb.append(part instanceof Type ? ((Type) part).fullName() : String.valueOf(part));
        }
        return sb.toString().replace("*/", "*&#47;");
    }

    /**
     * Prints each line of the text after {@code " * "} and the given indent.
     */
    void lines(Formatter f, String indent) {
        String text = text();
        if (text.isEmpty()) {
            return;
        }
        for (String line : text.split("\n", -1)) {
            f.p((" * " + indent + line).replaceAll("\\s+$", "")).nl();
        }
    }
}
