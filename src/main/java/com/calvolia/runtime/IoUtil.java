package com.calvolia.runtime;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Closes streams and other resources, ignoring null and any error on closing.
 */
public class IoUtil {

    public static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                // nothing more can be done with a stream that fails to close
            }
        }
    }

    public static void close(Closeable c) {
        closeQuietly(c);
    }

    public static void closeInput(InputStream in) {
        closeQuietly(in);
    }

    public static void closeOutput(OutputStream out) {
        closeQuietly(out);
    }
}
