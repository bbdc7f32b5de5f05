/*
 * Builds one method with javadoc tags and an annotated parameter, writes it, runs
 * JavadocFormatter.formatFile on the file, then checks the exact lines the formatter leaves.
 */
package org.mule.devkit.generation.doc;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.mule.api.annotations.param.Default;
import org.mule.api.annotations.param.Optional;
import org.mule.devkit.model.code.CodeModel;
import org.mule.devkit.model.code.GeneratedClass;
import org.mule.devkit.model.code.GeneratedMethod;
import org.mule.devkit.model.code.GeneratedVariable;
import org.mule.devkit.model.code.writer.FileCodeWriter;

/**
 * The javadoc and parameter layout the code model prints is the one the formatter joins.
 */
class JavadocFormatterTest {

    @Test
    void joinsTheLayoutTheCodeModelPrints(@TempDir Path dir) throws IOException {
        CodeModel cm = new CodeModel(new FileCodeWriter(dir.toFile()));
        GeneratedClass clazz = cm._class("p.AConnector");
        GeneratedMethod op = clazz.method(1, String.class, "op");
        op.javadoc().addParam("a").add("Text A");
        // The dollar sign and the backslash must come through the formatter unchanged.
        op.javadoc().addParam("b").add("Price in $1 or \\ units");
        // The return text carries leading and trailing spaces; the check below expects them gone
        // and the two parts joined by one space.
        op.javadoc().addReturn(" No return information available ").add("Return value");
        // The throws tag names the class in full, and the formatted line pads it with spaces
        // before its text.
        op.javadoc().addThrows(IOException.class).add("When the call fails");
        GeneratedVariable a = op.param(String.class, "a");
        a.annotate(Optional.class);
        // The lone value member is expected in short form, @Default("#[payload]").
        a.annotate(Default.class).param("value", "#[payload]");
        op.param(int.class, "b");
        op._throws(IOException.class).body()._return(a);
        cm.build();

        File file = dir.resolve("p/AConnector.java").toFile();
        JavadocFormatter.formatFile(file);
        String source = Files.readString(file.toPath());
        assertTrue(source.contains("     * @param a Text A\n"), source);
        assertTrue(source.contains("     * @param b Price in $1 or \\ units\n"), source);
        assertTrue(source.contains("     * @return No return information available Return value\n"));
        assertTrue(source.contains("     * @throws java.io.IOException      When the call fails\n"));
        // Both annotations of a end up on one line, and b, which has none, follows a on the same
        // line as a's type.
        assertTrue(source.contains("    public String op(\n        @Optional @Default(\"#[payload]\")\n        String a, int b) throws IOException {\n"));
    }
}
