/*
 * Copies image blobs from a main database into PNG files under the app's data directory at
 * images/<dbName>/<typeName>.png. The Extracted column in tblMobileModuleImages tracks which rows
 * are already on disk. extract first checks whether the folder holds more files than the flagged
 * rows. If so, it clears the folder and resets the flags. It then writes every unextracted image
 * for the user's MMMode and sets the flags again. The lookup methods build the same path for the
 * currently active database.
 */
package com.solroren.sw.module.login.db;

import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.SettingsDbProvider;
import com.solroren.persistence.db.ISQLiteDatabase;
import com.solroren.sw.corelib.CoreApplication;
import com.solroren.sw.logback.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;

public class DbImageLoader {
    //region Data types
    public static final int SHORTCUT_TYPE = 0;
    public static final int BG_PORT_TYPE = 1;
    public static final int BG_LAND_TYPE = 2;
    public static final int LOGO_TYPE = 3;
    public static final int TOOLBAR_ICON_TYPE = 4;

    /**
     * Only rows not yet extracted and matching the MMMode of the first user row are selected.
     */
    public static final String sSELECT_IMAGES =
            "SELECT Type, Image, Extracted FROM tblMobileModuleImages " +
                    "WHERE NOT Extracted AND MMMode=(SELECT MMMode FROM tblMobileModuleUser LIMIT 1)";
    /**
     * Completed with 1 or 0. A 0 is applied to every row of the table and a 1 to every row of the
     * user's MMMode, not to a single image.
     */
    public static final String sSET_EXTRACTED = "UPDATE tblMobileModuleImages SET Extracted = ";
    /**
     * The sum counts flagged rows across every MMMode, not only the current one.
     */
    private static final String sCOUNT_OF_EXTRACTED = "SELECT sum(Extracted) FROM tblMobileModuleImages";
    //endregion

    //region Internal fields
    private static final String FOLDER = "images";
    //endregion


    public static void extract(ISQLiteDatabase db) {
        // Cleanup must run first: it resets the flags to 0, so the SELECT below picks those rows
        // up again in the same call.
        cleanExtractedImagesIfNeed(db);
        ArrayList<ImageObject> images = new ArrayList<>();
        ImageObject imageObject;
        // Any read error is only printed, and rows gathered before it are still extracted.
        try (Cursor cursor = db.query(sSELECT_IMAGES)) {
            while (cursor.moveToNext()) {
                imageObject = new ImageObject();
                imageObject.type = cursor.getInt(0);
                imageObject.image = cursor.getBlob(1);
                imageObject.extracted = cursor.getInt(2);

                images.add(imageObject);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        // With nothing to write, the Extracted flags are left untouched.
        if (!images.isEmpty()) {
            extractImagesFromDB(images, db);
        }

    }


    private static int countOfExtractedImages(ISQLiteDatabase db) {
        // With 3 tries, the query can run up to four times: at tries 3, 2, 1 and 0.
        return countOfExtractedImagesWithTries(db, 3);
    }

    private static int countOfExtractedImagesWithTries(ISQLiteDatabase db, int tries) {
        int value;
        try {
            value = (int) db.queryForLong(sCOUNT_OF_EXTRACTED);
        } catch (CursorIndexOutOfBoundsException e) {
            // After the last failed attempt, the count is treated as 0.
            if (tries > 0) {
                value = countOfExtractedImagesWithTries(db, tries - 1);
            } else {
                value = 0;
                Log.e("DbImageLoader", "After calling moveToFirst(), getInt(0) throw CursorIndexOutOfBoundsException", e);
            }
        }
        return value;
    }


    private static int countImagesInDbFolder(String dbName) {
        ApplicationInfo ai = CoreApplication.getContext().getApplicationInfo();

        int count = 0;
        File file = new File(ai.dataDir + "/" + FOLDER + "/" + dbName);
        if (file.isDirectory()) {
            // Every entry in the folder is counted, including subdirectories.
            count = file.listFiles().length;
        }

        return count;
    }


    private static void cleanExtractedImagesIfNeed(ISQLiteDatabase db) {
        String dbName = SettingsDbProvider.getDbName(new File(db.getPath()));

        int countImagesInDbFolder = countImagesInDbFolder(dbName);
        int countImagesInDb = countOfExtractedImages(db);
        // For example, if the folder holds 5 files but only 3 rows are flagged, the folder is
        // deleted and every flag is reset to 0, so all images are written again.
        boolean needToClean = countImagesInDbFolder > countImagesInDb;

        if (needToClean) {
            deleteImagesFromPhone(dbName);
            setExtracted(db, false);
        }
    }

    /**
     * Each type maps to one fixed file name. Any unlisted type maps to "unknown", so such images
     * share the file unknown.png.
     */
    private static String getNameFromType(int type) {
        String result;
        switch (type) {
            case SHORTCUT_TYPE:
                result = "shortcut";
                break;
            case BG_PORT_TYPE:
                result = "bg_port";
                break;
            case BG_LAND_TYPE:
                result = "bg_land";
                break;
            case LOGO_TYPE:
                result = "logo";
                break;
            case TOOLBAR_ICON_TYPE:
                result = "toolbar_icon";
                break;
            default:
                result = "unknown";
                break;
        }
        return result;
    }


    public static void deleteImagesFromPhone(String dbName) {
        ApplicationInfo applicationInfo = CoreApplication.getContext().getApplicationInfo();
        File path = new File(applicationInfo.dataDir + "/" + FOLDER + "/" + dbName);
        // If the folder does not exist, nothing is deleted.
        if (path.exists())
            deleteDirectory(path);
    }


    /**
     * Deletion is depth-first: children are removed before their directory, because a directory
     * must be empty to be deleted.
     */
    public static void deleteDirectory(File directory) {
        if (directory.exists()) {
            if (directory.isDirectory()) {
                File[] files = directory.listFiles();
                for (int i = 0; i < files.length; i++) {
                    if (files[i].isDirectory()) {
                        deleteDirectory(files[i]);
                    } else {
                        files[i].delete();
                    }
                }
            }
            directory.delete();
        }
    }


    private static void extractImagesFromDB(ArrayList<ImageObject> list, ISQLiteDatabase db) {

        // Any IOException turns this false. The flags for the whole table are then reset to 0
        // instead of set to 1.
        boolean needUpdate = true;
        String dbName = SettingsDbProvider.getDbName(new File(db.getPath()));

        ApplicationInfo applicationInfo = CoreApplication.getContext().getApplicationInfo();
        File folder = new File(applicationInfo.dataDir + "/" + FOLDER + "/" + dbName);


        if (!folder.exists()) {
            folder.mkdirs();
        }
        for (ImageObject imageObject : list) {
            if (imageObject.image != null) {
                if (imageObject.extracted == 0) {
                    //not extracted
                    File file = new File(folder.getPath() + "/" + getNameFromType(imageObject.type) + ".png");
                    try (OutputStream stream = new FileOutputStream(file)) {
                        stream.write(imageObject.image, 0, imageObject.image.length);
                        stream.flush();
                    } catch (IOException e) {
                        needUpdate = false;
                    }
                }
            } else {
                // A null blob aborts before setExtracted runs, so the flags stay as they were.
                // Files already written remain on disk.
                throw new RuntimeException("No custom ico/photo");
            }
        }

        // A value of true marks only the current MMMode's rows; false resets every row.
        setExtracted(db, needUpdate);
    }

    public static Drawable getDrawableByType(int type, Resources resource) {
        ApplicationInfo applicationInfo = CoreApplication.getContext().getApplicationInfo();
        String activeDbName = MainDbProvider.getActiveDbName();

        // This builds the same path as getPathByType, and the drawable decodes the file at that
        // path.
        return new BitmapDrawable(resource,
                applicationInfo.dataDir + "/" + FOLDER + "/" + activeDbName + "/" + getNameFromType(type) + ".png");
    }

    public static String getPathByType(int type) {
        ApplicationInfo applicationInfo = CoreApplication.getContext().getApplicationInfo();
        String activeDbName = MainDbProvider.getActiveDbName();

        return applicationInfo.dataDir + "/" + FOLDER +
                "/" + activeDbName +
                "/" + getNameFromType(type) + ".png";

    }

    public static Bitmap getBitmapByType(int type, Resources resource) {
        // BitmapFactory.decodeFile returns null when the file is missing or cannot be decoded.
        return BitmapFactory.decodeFile(getPathByType(type));
    }


    public static boolean isFileExistsByType(int type) {
        File file = new File(getPathByType(type));
        // File.length returns 0 for a missing file, so a missing file and an empty file both give
        // false.
        return file.length() != 0;
    }


    public static void setExtracted(ISQLiteDatabase db, boolean isExtracted) {
        // For example, true yields "UPDATE tblMobileModuleImages SET Extracted = 1 WHERE
        // MMMode=(...)", and false yields "... SET Extracted = 0" with no WHERE clause.
        db.execBatch(sSET_EXTRACTED + (isExtracted ? 1 : 0)
                + (isExtracted ? " WHERE MMMode=(SELECT MMMode FROM tblMobileModuleUser LIMIT 1)" : ""));
    }


    /**
     * Holds one row of sSELECT_IMAGES: the type, the raw PNG bytes and the Extracted flag.
     */
    static class ImageObject {
        //region Internal fields
        int type;
        int extracted;
        byte[] image;
        //endregion


        @Override
        public String toString() {
            return "Type: " + type + " Extracted: " + extracted + " Image: " + Arrays.toString(image);
        }
    }

}
