/*
 * Picks the image dir, then sums or empties it along with the internal and external cache dirs.
 * provideImagePath also creates the dir, so each of these calls may touch storage.
 */
package com.obritor.base;

import android.content.Context;

import java.io.File;
import java.text.DecimalFormat;

/**
 * The app's image dir and its caches.
 */
public class ImagePathProvider {

    /**
     * A writable dir for the app's pictures.
     */
    public static File provideImagePath(Context context) {
        // Null when shared storage is not available, and then the internal files dir is used
        // instead.
        File dir = context.getExternalFilesDir("images");
        if (dir == null)
            dir = new File(context.getFilesDir(), "images");
        if (!dir.exists())
            dir.mkdirs();
        return dir;
    }

    /**
     * Size of the caches and pictures, e.g. "12.3M".
     */
    public static String getApplicationDataLength(Context context) {
        long size = 0;
        for (File dir : dirs(context))
            size += length(dir);
        // Converts bytes to megabytes with at most one decimal, e.g. 12,900,000 bytes gives
        // "12.3M" and nothing gives "0M".
        return new DecimalFormat("0.#").format(size / 1024f / 1024f) + "M";
    }

    public static void cleanApplicationData(Context context) {
        for (File dir : dirs(context))
            clean(dir);
    }

    private static File[] dirs(Context context) {
        // getExternalCacheDir may return null; length and clean both skip a null entry.
        return new File[]{context.getCacheDir(), context.getExternalCacheDir(), provideImagePath(context)};
    }

    private static long length(File f) {
        if (f == null || !f.exists())
            return 0;
        if (f.isFile())
            return f.length();
        long size = 0;
        File[] files = f.listFiles();
        if (files != null)
            for (File c : files)
                size += length(c);
        return size;
    }

    private static void clean(File dir) {
        // Only the contents are removed and each listed dir itself stays; a subdir is emptied
        // first so that its own delete can succeed.
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null)
            return;
        for (File f : files) {
            if (f.isDirectory())
                clean(f);
            f.delete();
        }
    }
}
