/*
 * Turns the code model into the text of one Java file in two walks. print runs declare first on a
 * Formatter with no buffer, where output calls do nothing and name only records each referenced
 * type. resolve then decides, per simple name, which type prints unqualified and which imports are
 * needed. A second declare on a buffered Formatter writes the text, and indentation is written
 * lazily at the first text of each line.
 */
package org.mule.devkit.model.code;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/**
 * Prints one source file. The tree is walked twice: a first, silent pass collects the referenced
 * types, from which the imports and the names printed simple are chosen; the second pass prints.
 */
public final class Formatter {

    private static final String INDENT = "    ";

    /**
     * Null marks the collecting pass; every output method checks it.
     */
    private final StringBuilder out;
    /**
     * Referenced types by full name in first-seen order; that order picks the winner when simple
     * names clash.
     */
    private final Map<String, TypeReference> collected = new LinkedHashMap<String, TypeReference>();
    /**
     * Full name to whether it prints simple; a type absent here prints qualified.
     */
    private final Map<String, Boolean> simple = new HashMap<String, Boolean>();
    private int indent;
    /**
     * Set by nl; i and o called before the next text still affect that line's indentation.
     */
    private boolean lineStart = true;

    private Formatter(StringBuilder out) {
        this.out = out;
    }

    /**
     * Returns the whole text of the file that declares the given top-level class.
     */
    static String print(GeneratedClass clazz) {
        Formatter collector = new Formatter(null);
        clazz.declare(collector);

        Formatter printer = new Formatter(new StringBuilder());
        String packageName = clazz._package().name();
        // Must run before the printer's declare, because name reads simple, which resolve fills on
        // this same printer.
        Collection<String> imports = printer.resolve(collector.collected.values(), clazz, packageName);
        if (!packageName.isEmpty()) {
            printer.p("package " + packageName + ";").nl().nl();
        }
        for (String name : imports) {
            printer.p("import " + name + ";").nl();
        }
        // Imports come sorted from the TreeSet; the blank line after them only appears when there
        // is at least one.
        if (!imports.isEmpty()) {
            printer.nl();
        }
        clazz.declare(printer);
        return printer.out.toString();
    }

    /**
     * One simple name stands for one type in a file: the declared class keeps its own name, else
     * the first type that is not from java.lang wins, and every other type of that name prints
     * fully qualified. A java.lang type also prints qualified when the package holds a class of
     * that name.
     */
    private Collection<String> resolve(Collection<TypeReference> types, GeneratedClass clazz, String packageName) {
        Map<String, List<TypeReference>> byName = new LinkedHashMap<String, List<TypeReference>>();
        for (TypeReference type : types) {
            byName.computeIfAbsent(type.name(), k -> new ArrayList<TypeReference>()).add(type);
        }
        TreeSet<String> imports = new TreeSet<String>();
        for (Map.Entry<String, List<TypeReference>> entry : byName.entrySet()) {
            List<TypeReference> candidates = entry.getValue();
            TypeReference winner = null;
            // A type named like the printed class never prints simple unless it is that class,
            // which needs no import.
            if (entry.getKey().equals(clazz.name())) {
                winner = clazz;
            } else {
                // Example: com.x.Override and java.lang.Override together give com.x.Override the
                // simple name and an import, while java.lang.Override prints qualified.
                for (TypeReference candidate : candidates) {
                    if (!"java.lang".equals(candidate.qualifier())) {
                        winner = candidate;
                        break;
                    }
                }
                // Only java.lang candidates: the first wins unless the file's package holds a
                // model class of that name, as a class String there would make java.lang.String
                // print in full.
                if (winner == null && clazz.owner()._getClass(qualify(packageName, entry.getKey())) == null) {
                    winner = candidates.get(0);
                }
            }
            for (TypeReference candidate : candidates) {
                // With no winner, every type of this name prints qualified.
                simple.put(candidate.fullName(), winner != null && candidate.fullName().equals(winner.fullName()));
            }
            if (winner != null && winner != clazz && needsImport(winner, packageName)) {
                imports.add(winner.fullName());
            }
        }
        return imports;
    }

    /**
     * No import for the default package, java.lang or the file's own package.
     */
    private static boolean needsImport(TypeReference type, String packageName) {
        String qualifier = type.qualifier();
        return !qualifier.isEmpty() && !qualifier.equals("java.lang") && !qualifier.equals(packageName);
    }

    /**
     * ("a.b", "C") gives "a.b.C"; an empty qualifier gives "C".
     */
    static String qualify(String qualifier, String name) {
        return qualifier.isEmpty() ? name : qualifier + "." + name;
    }

    /**
     * Prints a named type, simple or qualified as resolved; in the first pass it only records it.
     */
    Formatter name(TypeReference type) {
        if (out == null) {
            collected.putIfAbsent(type.fullName(), type);
            return this;
        }
        return p(Boolean.TRUE.equals(simple.get(type.fullName())) ? type.name() : type.fullName());
    }

    Formatter p(String text) {
        if (out != null) {
            // Indentation is written only before a line's first text, so a line ended at once by
            // nl stays empty.
            if (lineStart) {
                for (int i = 0; i < indent; i++) {
                    out.append(INDENT);
                }
                lineStart = false;
            }
            out.append(text);
        }
        return this;
    }

    Formatter p(char c) {
        return p(String.valueOf(c));
    }

    Formatter nl() {
        if (out != null) {
            out.append('\n');
        }
        lineStart = true;
        return this;
    }

    Formatter i() {
        indent++;
        return this;
    }

    Formatter o() {
        indent--;
        return this;
    }

    Formatter t(Type type) {
        type.generate(this);
        return this;
    }

    Formatter g(GeneratedExpression expression) {
        expression.generate(this);
        return this;
    }

    Formatter s(Statement statement) {
        statement.state(this);
        return this;
    }

    /**
     * Comma-separated expressions.
     */
    Formatter g(List<? extends GeneratedExpression> expressions) {
        for (int i = 0; i < expressions.size(); i++) {
            if (i > 0) {
                p(", ");
            }
            g(expressions.get(i));
        }
        return this;
    }

    Formatter annotations(Collection<GeneratedAnnotationUse> annotations) {
        for (GeneratedAnnotationUse annotation : annotations) {
            annotation.generate(this);
            nl();
        }
        return this;
    }

    /**
     * Keywords print in the fixed order public, protected, private, abstract, static, final, each
     * with a trailing blank: 17 (bits 1 and 16) prints "public static ", and 0 prints nothing.
     */
    Formatter mods(int mods) {
        if ((mods & 1) != 0) {
            p("public ");
        }
        if ((mods & 2) != 0) {
            p("protected ");
        }
        if ((mods & 4) != 0) {
            p("private ");
        }
        if ((mods & 32) != 0) {
            p("abstract ");
        }
        if ((mods & 16) != 0) {
            p("static ");
        }
        if ((mods & 8) != 0) {
            p("final ");
        }
        return this;
    }

    static String literal(String value) {
        StringBuilder sb = new StringBuilder("\"");
        for (char c : value.toCharArray()) {
            switch (c) {
                case '"': sb.append("\\\""); break;
                case '\\': sb.append("\\\\"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                default:
                    if (c < 0x20 || c > 0x7e) {
                        sb.append(String.format("\\u%04x", (int) c));
                    } else {
                        sb.append(c);
                    }
            }
        }
        return sb.append('"').toString();
    }
}
