/*
 * Removes a gallery copy of a newly taken photo. prepare must run first: it records the ID and
 * file path of every image in MediaStore in a static map. clean then lists the images again and
 * drops every ID seen before. It deletes each remaining new entry whose file has the same MD5 as
 * photoFile.
 */
package com.solroren.sw.corelib.utils;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.SparseArray;

import java.io.File;

public class GalleryCleaner {
    private static final Uri URI = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    private static final String[] PROJECTION = {MediaStore.Images.ImageColumns._ID, MediaStore.Images.ImageColumns.DATA};
    /**
     * Snapshot from the last prepare call; clean compares against it but leaves it unchanged.
     */
    private static SparseArray<String> sGalleryImages = new SparseArray<>();

    public static void prepare (Activity activity) {
        sGalleryImages.clear();
        processGallery(activity, sGalleryImages);
    }

    public static void clean(Activity activity, File photoFile) {
        SparseArray<String> nowGalleryImages = new SparseArray<>();
        processGallery(activity, nowGalleryImages);

        for (int i = 0; i < sGalleryImages.size(); i++) {
            nowGalleryImages.remove(sGalleryImages.keyAt(i));
        }

        if (nowGalleryImages.size() > 0) {
            String checksumNewPic = HashUtil.getMD5Hash(photoFile.getAbsolutePath());
            // an empty checksum means the photo could not be read, so nothing can be matched
            if (checksumNewPic.isEmpty()) {
                return;
            }
            for (int i = 0; i < nowGalleryImages.size(); i++) {
                if (checksumNewPic.equals(HashUtil.getMD5Hash(nowGalleryImages.valueAt(i)))) {
                    // Deletes by MediaStore ID, so only the matching row is removed.
                    activity.getContentResolver().delete(URI, MediaStore.Images.ImageColumns._ID + "=" + nowGalleryImages.keyAt(i), null);
                }
            }
        }
    }

    private static void processGallery(Activity activity, SparseArray<String> nowGalleryImages) {
        Cursor cursorCommon = activity.getContentResolver().query(URI, PROJECTION, null, null, null);
        if (cursorCommon != null) {
            while (cursorCommon.moveToNext()) {
                // Column 0 is _ID and column 1 is DATA, following the order in PROJECTION.
                nowGalleryImages.put(cursorCommon.getInt(0), cursorCommon.getString(1));
            }
            cursorCommon.close();
        }
    }
}
