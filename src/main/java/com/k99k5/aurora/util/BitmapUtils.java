/*
 * Encodes a bitmap as PNG bytes in memory. PNG is lossless, so the quality argument of 100 does
 * not change the result.
 */
package com.k99k5.aurora.util;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class BitmapUtils {
    public static byte[] toBytes(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}
