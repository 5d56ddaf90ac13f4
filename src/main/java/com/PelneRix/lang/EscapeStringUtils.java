/*
 * Turns HTML character entities in a string back into characters by delegating to Entitys.HTML40;
 * the String form wraps the Writer form around a StringWriter.
 */
package com.PelneRix.lang;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;

public class EscapeStringUtils {


    public static String unescapeHtml(String input) {
        if (input == null) { return null;}
        
        String output = null;
        try {
            // Sized to half again the input length, for example 60 characters for a 40-character
            // input; the writer grows if it needs more.
            StringWriter writer = new StringWriter((int) (input.length() * 1.5));
            unescapeHtml(writer, input);
            output = writer.toString();
        } catch (IOException e) {
            // The IOException is only printed, so the method then returns null, just as it does
            // for null input.
            e.printStackTrace();
        }
        return output;
    }

    public static void unescapeHtml(Writer writer, String input) throws IOException {
        if (writer == null) {
            throw new IllegalArgumentException("The Writer must not be null.");
        }
        // A null input writes nothing and is not an error, unlike a null writer.
        if (input == null) {
            return;
        }
        Entitys.HTML40.unescape(writer, input);
    }
}
