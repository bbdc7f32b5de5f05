package org.mule.devkit.model.code.writer;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Writes each class to {@code <root>/<package dirs>/<Name>.java}, making the folders and
 * replacing an existing file.
 */
public class FileCodeWriter {

    private final File root;

    public FileCodeWriter(File root) {
        this.root = root;
    }

    public void write(String packageName, String className, String source) throws IOException {
        File dir = packageName.isEmpty() ? root : new File(root, packageName.replace('.', File.separatorChar));
        Files.createDirectories(dir.toPath());
        Files.write(new File(dir, className + ".java").toPath(), source.getBytes(StandardCharsets.UTF_8));
    }
}
