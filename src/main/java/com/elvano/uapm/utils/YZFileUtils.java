package com.elvano.uapm.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

public class YZFileUtils {

    /**
     * Appends text to file in UTF-8.
     */
    public static void write(String text, File file) {
        // The true flag appends instead of truncating; try-with-resources closes the writer, and
        // failures are logged, not thrown.
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file, true), "UTF-8")) {
            writer.write(text);
        } catch (IOException e) {
            BCoreLog.e("write " + file + " failed: " + e.getMessage());
        }
    }
}
