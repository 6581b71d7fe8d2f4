package com.cyvitra.minitiktok.base;

import java.io.File;

/**
 * The size of a file, or of a folder's files, in B (1), KB (2), MB (3) or GB (4).
 */
public class FileSizeUtil {

    public static double getFileOrFilesSize(String path, int sizeType) {
        long size = sizeOf(new File(path));
        return size / Math.pow(1024, Math.max(0, sizeType - 1));
    }

    private static long sizeOf(File file) {
        if (!file.isDirectory()) {
            return file.length();
        }
        long size = 0;
        File[] files = file.listFiles();
        if (files != null) {
            for (File f : files) {
                size += sizeOf(f);
            }
        }
        return size;
    }
}
