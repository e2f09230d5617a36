package com.tencent.qcloud.tuikit.timcommon.util;

import android.content.Context;

import com.tencent.qcloud.tuicore.ServiceInitializer;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

public class FileUtil {

    /**
     * Creates an empty file in the app's external files dir (the files dir when there is no
     * external storage); FileProvider serves both.
     */
    public static File createFile(String fileName) throws IOException {
        Context context = ServiceInitializer.getAppContext();
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        dir.mkdirs();
        File file = new File(dir, fileName);
        file.createNewFile();
        return file;
    }

    /** Total size in bytes of the files below dir (0 if it does not exist). */
    public static long getDirSize(File dir) {
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) {
            return dir != null && dir.isFile() ? dir.length() : 0;
        }
        long size = 0;
        for (File child : children) {
            size += child.isDirectory() ? getDirSize(child) : child.length();
        }
        return size;
    }

    /** e.g. "0B", "512B", "1.2KB", "3.4MB", "1.0GB". */
    public static String formatFileSize(long size) {
        if (size < 1024) {
            return size + "B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double value = size / 1024.0;
        int unit = 0;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.1f%s", value, units[unit]);
    }

    /** Deletes everything inside dir, keeping dir itself. */
    public static void deleteDirFile(File dir) {
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                deleteDirFile(child);
            }
            child.delete();
        }
    }
}
