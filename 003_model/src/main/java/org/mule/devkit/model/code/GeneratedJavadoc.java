/*
 * Gathers a main text, inherited from JavadocPart, plus @param, @return, @throws and custom block
 * tags, and prints them as a comment only when there is something to say. Parts for params and
 * throws are kept per key, so asking again for the same name extends the same part.
 */
package org.mule.devkit.model.code;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The javadoc of a class, method or field. Each block tag stands alone on its line and its text
 * follows on the next lines, indented by four blanks, the layout that JavadocFormatter joins.
 */
public class GeneratedJavadoc extends JavadocPart {

    private static final String TAG_TEXT = "    ";

    private final Map<String, JavadocPart> params = new LinkedHashMap<String, JavadocPart>();
    private JavadocPart returns;
    private final Map<String, JavadocPart> throwsParts = new LinkedHashMap<String, JavadocPart>();
    private final Map<String, String> xdoclets = new LinkedHashMap<String, String>();

    GeneratedJavadoc() {
    }

    public JavadocPart addParam(String name) {
        return params.computeIfAbsent(name, k -> new JavadocPart());
    }

    public JavadocPart addParam(GeneratedVariable param) {
        return addParam(param.name());
    }

    /**
     * The text given starts the return description.
     */
    public JavadocPart addReturn(String text) {
        if (returns == null) {
            returns = new JavadocPart();
        }
        return returns.add(text);
    }

    public JavadocPart addThrows(Class<?> exception) {
        // Keyed by full class name, so the tag prints java.io.IOException, for example, in full.
        return throwsParts.computeIfAbsent(TypeReference.of(exception).fullName(), k -> new JavadocPart());
    }

    /**
     * A block tag with one attribute, {@code @tag attribute="value"}.
     */
    public void addXdoclet(String tag, String attribute, String value) {
        String previous = xdoclets.get(tag);
        String pair = attribute + "=\"" + value + "\"";
        // Repeated tags merge into one line: ("x", "a", "1") then ("x", "b", "2") prints @x a="1"
        // b="2".
        xdoclets.put(tag, previous == null ? pair : previous + " " + pair);
    }

    void generate(Formatter f) {
        boolean tags = !params.isEmpty() || returns != null || !throwsParts.isEmpty() || !xdoclets.isEmpty();
        // No text and no tags print nothing at all, not even an empty comment.
        if (text().isEmpty() && !tags) {
            return;
        }
        f.p("/**").nl();
        lines(f, "");
        // A bare " *" line separates text from tags only when both exist.
        if (!text().isEmpty() && tags) {
            f.p(" *").nl();
        }
        // Tags print grouped in a fixed order: params, return, throws, then custom tags, each
        // group in insertion order.
        for (Map.Entry<String, JavadocPart> param : params.entrySet()) {
            f.p(" * @param " + param.getKey()).nl();
            param.getValue().lines(f, TAG_TEXT);
        }
        if (returns != null) {
            f.p(" * @return").nl();
            returns.lines(f, TAG_TEXT);
        }
        for (Map.Entry<String, JavadocPart> exception : throwsParts.entrySet()) {
            f.p(" * @throws " + exception.getKey()).nl();
            exception.getValue().lines(f, TAG_TEXT);
        }
        for (Map.Entry<String, String> xdoclet : xdoclets.entrySet()) {
            f.p(" * @" + xdoclet.getKey() + " " + xdoclet.getValue()).nl();
        }
        f.p(" */").nl();
    }
}
