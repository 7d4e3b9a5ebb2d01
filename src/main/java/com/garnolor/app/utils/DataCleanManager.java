/*
 * Measures and empties the app's cache directories. getTotalCacheSize adds up the internal cache
 * and, when external storage is mounted, the external cache, then formats the byte count;
 * clearAllCache walks the same two directories. Both descend through subfolders recursively.
 */
package com.garnolor.app.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.math.BigDecimal;

/**
 * 缓存大小与清理: the app's internal and external cache directories. Clearing deletes the files
 * and keeps the directories, so the image and request caches can go on writing into them.
 */
public class DataCleanManager {

    public static String getTotalCacheSize(Context context) throws Exception {
        long cacheSize = getFolderSize(context.getCacheDir());
        // External storage being mounted does not guarantee a directory: getExternalCacheDir can
        // still return null, which getFolderSize counts as 0.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            cacheSize += getFolderSize(context.getExternalCacheDir());
        }
        return getFormatSize(cacheSize);
    }

    public static void clearAllCache(Context context) {
        deleteFiles(context.getCacheDir());
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            deleteFiles(context.getExternalCacheDir());
        }
    }

    private static void deleteFiles(File dir) {
        // Stops on null or a non-directory, and below on a null listFiles, which is what an
        // unreadable folder returns.
        if (dir == null || !dir.isDirectory()) {
            return;
        }
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                deleteFiles(child);
            } else {
                // The result of delete is ignored, so a file that cannot be removed stays and is
                // counted again by the next size check.
                child.delete();
            }
        }
    }

    /**
     * Sums file lengths recursively; a folder's own entry adds nothing, and a null or unreadable
     * folder counts as 0.
     */
    private static long getFolderSize(File file) {
        long size = 0;
        if (file == null) {
            return size;
        }
        File[] fileList = file.listFiles();
        if (fileList == null) {
            return size;
        }
        for (File child : fileList) {
            if (child.isDirectory()) {
                size = size + getFolderSize(child);
            } else {
                size = size + child.length();
            }
        }
        return size;
    }

    /**
     * A readable size such as "0K", "12.5KB" or "1.2MB".
     */
    private static String getFormatSize(double size) {
        double kiloByte = size / 1024;
        // Anything under 1024 bytes shows "0K" instead of a byte count.
        if (kiloByte < 1) {
            return "0K";
        }
        double megaByte = kiloByte / 1024;
        if (megaByte < 1) {
            // Example: 12800 bytes is 12.5 KB, giving "12.5KB"; 1572864 bytes is 1536 KB, so it
            // moves on to 1.5 MB and gives "1.5MB".
            return new BigDecimal(kiloByte).setScale(1, BigDecimal.ROUND_HALF_UP).toPlainString() + "KB";
        }
        double gigaByte = megaByte / 1024;
        if (gigaByte < 1) {
            return new BigDecimal(megaByte).setScale(1, BigDecimal.ROUND_HALF_UP).toPlainString() + "MB";
        }
        // Anything of 1024 MB or more is given in GB, the largest unit.
        return new BigDecimal(gigaByte).setScale(1, BigDecimal.ROUND_HALF_UP).toPlainString() + "GB";
    }
}
