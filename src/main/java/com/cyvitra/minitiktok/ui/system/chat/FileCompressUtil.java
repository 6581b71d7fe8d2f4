/*
 * Encodes a bitmap as a JPEG at quality 80 into the cache directory and returns the file's
 * absolute path. getTimeNow gives the current time as digits down to the second.
 */
package com.cyvitra.minitiktok.ui.system.chat;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Saves a bitmap as a JPEG file in the app's cache folder.
 */
public class FileCompressUtil {

    public static String saveFile(Bitmap bmp, String name, Context context) throws IOException {
        // The name is given without an extension; a repeated name overwrites the earlier file.
        File file = new File(context.getCacheDir(), name + ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            // A failed encode throws; the try block closes the stream either way.
            if (!bmp.compress(Bitmap.CompressFormat.JPEG, 80, out)) throw new IOException("cannot encode " + name);
        }
        return file.getAbsolutePath();
    }

    public static String getTimeNow() {
        // Locale.US keeps the digits ASCII on any device locale; 14:05:09 on 3 March 2024 gives
        // 20240303140509.
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
    }
}
