/*
 * Writes a byte array to a file, replacing any earlier content. Failures are logged and not
 * thrown, and the void return gives the caller no signal of success.
 */
package com.k99k5.aurora.util;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class IoUtils {
    public static void writeBytes(File file, byte[] bytes) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(bytes);
        } catch (IOException e) {
            Log.e("IoUtils", "write " + file, e);
        } finally {
            // out stays null when the file could not be opened, so only a stream that was actually
            // opened gets closed.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    Log.e("IoUtils", "close " + file, e);
                }
            }
        }
    }
}
