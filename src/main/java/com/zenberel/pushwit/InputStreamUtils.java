/*
 * Reads an input stream to its end as UTF-8 text and returns it as one string, closing the stream
 * afterwards whether or not the read succeeds.
 */
package com.zenberel.pushwit;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;

class InputStreamUtils {
    static String toString(InputStream stream) {
        Writer writer = new StringWriter();

        char[] buffer = new char[8 * 1024];
        try {
            // Read and decode errors are rethrown as an unchecked RuntimeException, while errors
            // from closing the stream in the finally block are ignored.
            Reader reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
            int n;
            while ((n = reader.read(buffer)) != -1) {
                writer.write(buffer, 0, n);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            try {
                stream.close();
            } catch (Exception e) {
                // do nothing
            }
        }
        return writer.toString();
    }
}
