package com.solroren.sw.SWE.utils;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.SparseArray;

import java.io.File;

/**
 * Deletes the gallery copy of a camera photo. prepare snapshots the MediaStore ids before capture,
 * and clean compares against that snapshot afterwards.
 */
public class GalleryCleaner {

    private static final Uri URI = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    private static final String[] PROJECTION = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA};

    /**
     * The snapshot is static and shared by all callers. prepare must run before clean, and only
     * one capture can be tracked at a time.
     */
    private static SparseArray<String> sGalleryImages = new SparseArray<String>();

    public static void prepare(Activity aActivity) {
        //на момент запуска камеры, нет новых картинок в галерее
        sGalleryImages.clear();
        processGallery(aActivity, sGalleryImages);
    }

    public static void clean(Activity aActivity, File aImageFile) {
        SparseArray<String> currentGalleryImages = new SparseArray<String>();
        processGallery(aActivity, currentGalleryImages);
        //убираем еще раз все картинки, которые уже были в галерее на момент сохранения картинки
        for (int i = 0, l = sGalleryImages.size(); i < l; i++) {
            // Removing every id from the snapshot leaves only rows added since prepare.
            currentGalleryImages.remove(sGalleryImages.keyAt(i));
        }

        //на данный момент в галерее есть, только картинка, которая была сохранена в камере
        //которую нужно удалить
        if (currentGalleryImages.size() > 0) {
            //хеш сохраненного файла картинки
            String savedFileHash = HashUtil.getMD5Hash(aImageFile.getAbsolutePath());
            // an empty hash means the saved file could not be read, so no gallery image can match it
            if (savedFileHash.isEmpty()) {
                return;
            }
            // New rows are matched by the MD5 of their file contents, not by path, so only an
            // identical image is deleted.
            for (int i = 0, l = currentGalleryImages.size(); i < l; i++) {
                //получаем md5 хеш из текущей картинки из галереи
                String galleryImageHash = HashUtil.getMD5Hash(currentGalleryImages.valueAt(i));
                //сравниваем хеши - MD5 сумма файла суммы файла, который был сохранен
                if (savedFileHash.equals(galleryImageHash)) {
                    //удаляем из галереи сохраненную в ней картинку
                    aActivity.getContentResolver().delete(URI, MediaStore.Images.Media._ID + "=" + currentGalleryImages.keyAt(i), null);
                }
            }
        }
    }

    private static void processGallery(Activity aActivity, SparseArray<String> aGalleryImages) {
        Cursor galleryCursor = aActivity.getContentResolver().query(URI, PROJECTION, null, null, null);
        if (galleryCursor != null) {
            while (galleryCursor.moveToNext()) {
                // Column 0 is _ID and column 1 is DATA, following the order of PROJECTION.
                aGalleryImages.put(galleryCursor.getInt(0), galleryCursor.getString(1));
            }
            galleryCursor.close();
        }
    }
}
