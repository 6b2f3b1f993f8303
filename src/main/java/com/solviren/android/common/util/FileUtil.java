/*
 * Reads a whole stream as UTF-8 text into a String and closes it; a null stream yields an empty
 * string.
 */
package com.solviren.android.common.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;

public class FileUtil {

    public static String convertStreamToString(InputStream is) throws IOException {
        String body = "";
        if (is != null) {
            Writer writer = new StringWriter();

            char[] buffer = new char[1024];
            try {
                Reader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                int n;
                while ((n = reader.read(buffer)) != -1) {
                    writer.write(buffer, 0, n);
                }
            } finally {
                // The stream is closed even if a read throws, so callers must not reuse it.
                is.close();
            }
            body = writer.toString();
        }
        return body;
    }
}
