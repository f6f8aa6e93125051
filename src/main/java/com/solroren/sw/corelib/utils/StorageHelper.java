package com.solroren.sw.corelib.utils;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import java.io.File;

public class StorageHelper {
    /**
     * Static, so all instances share these flags, and every query refreshes them from the current
     * storage state.
     */
    private static boolean isExternalStorageReadable = false;
    private static boolean isExternalStorageWritable = false;

    public boolean isExternalStorageReadable() {
        checkStorage();
        return isExternalStorageReadable;
    }

    public boolean isExternalStorageWritable() {
        checkStorage();
        return isExternalStorageWritable;
    }

    /**
     * Both flags come from the same checkStorage call, so they describe one storage state.
     */
    public boolean isExternalStoageReadableAndWritable() {
        checkStorage();
        return isExternalStorageReadable && isExternalStorageWritable;
    }

    private static void checkStorage() {
        String state = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(state)) {
            // We can read and write the media
            isExternalStorageReadable = true;
            isExternalStorageWritable = true;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            // We can only read the media
            isExternalStorageReadable = true;
            isExternalStorageWritable = false;
        } else {
            // Something else is wrong. It may be one of many other states, but all we need
            //  to know is we can neither read nor write
            isExternalStorageReadable = false;
            isExternalStorageWritable = false;
        }
    }

    /**
     * From Android 11 this returns the app-specific external directory, which can be null when
     * shared storage is unavailable; older versions return the shared storage root.
     */
    public static File getParentFile(Context c) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return c.getExternalFilesDir(null);
        }
        return Environment.getExternalStorageDirectory();
    }
}
