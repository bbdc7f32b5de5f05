/*
 * Rewrites a Javadoc-bearing source file in place so that the text on the line after an @param,
 * @Optional, @return or @throws tag moves up onto the tag's line. Each pass reads the whole file,
 * replaces every match and writes the file back. The four passes therefore run in order, each on
 * the previous pass's output.
 */
package org.mule.devkit.generation.doc;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;

public class JavadocFormatter {

    public static void formatFile(File file) throws IOException {
        applyMatcherWithGroups("(@param .*[^ ])\\n.*\\*[^/@][ ]+(.*)", file);
        applyMatcherWithGroups("(@Optional)\\n[ ]+(.*)", file);

        // Replaces @return, its newline, one more character and any run of spaces and asterisks
        // with "@return ", so the next text stays on the tag's line.
        applySimpleMatcher("@return\\n.[ *]*", "@return ", file);
        applyMatcherWithGroups("(@throws .*[^ ])\\n.*\\*([^/@].*)", file);

    }

    public static void applyMatcherWithGroups(String expression, File file) throws IOException {
        StringBuffer buffer = new StringBuffer();
        Pattern pattern = Pattern.compile(expression);


        Matcher matcher = pattern.matcher(FileUtils.readFileToString(new File(file.getAbsolutePath())));
        while (matcher.find()) {
            // Group text is quoted, so a dollar sign or backslash in it stays as written.
            matcher.appendReplacement(buffer, Matcher.quoteReplacement(matcher.group(1) + " " + matcher.group(2)));
        }
        matcher.appendTail(buffer);

        writeToFile(buffer.toString(), file.getAbsolutePath());
    }

    public static void applySimpleMatcher(String expression, String replacement, File file) throws IOException {
        StringBuffer buffer = new StringBuffer();
        Pattern pattern = Pattern.compile(expression);


        Matcher matcher = pattern.matcher(FileUtils.readFileToString(new File(file.getAbsolutePath())));
        while (matcher.find()) {
            // The replacement is fixed text passed unquoted, so a dollar sign or backslash in it
            // would be read as a group reference or an escape.
            matcher.appendReplacement(buffer, replacement);
        }
        matcher.appendTail(buffer);

        writeToFile(buffer.toString(), file.getAbsolutePath());
    }

    /**
     * Replaces the file's whole content. FileWriter uses the platform default charset, the same
     * one readFileToString uses when no charset is given, so reading and writing use matching
     * encodings.
     */
    private static void writeToFile(String content, String fileName) throws IOException {
        File file = new File(fileName);

        if (!file.exists()) {
            file.createNewFile();
        }

        FileWriter fw = new FileWriter(file.getAbsoluteFile());
        BufferedWriter bw = new BufferedWriter(fw);
        bw.write(content);
        bw.close();
    }

}
