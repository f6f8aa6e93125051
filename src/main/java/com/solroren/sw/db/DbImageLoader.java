/*
 * Copies module images stored as blobs in tblMobileModuleImages into PNG files on the device, and
 * serves them back by image type. extract reads every row not yet marked extracted into memory
 * while connected, then disconnects. It hands the rows to extractImagesFromDB, which writes one
 * file per row and records the outcome through setExtracted. Files live under the app data
 * directory in images/<active database name>/, named from the type constant, so every path builder
 * here yields the same file for a given type. deleteImagesFromPhone removes that folder for the
 * active database.
 */
package com.solroren.sw.db;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.SWE.db.units.Settings.DbDatabaseList;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

import org.apache.log4j.Logger;

import ra.dbengine.CursorOrder;
import ra.dbengine.SqlCommand;

public class DbImageLoader
{
    private static final String FOLDER = "images";

    private static final Logger LOG = Logger.getLogger(DbImageLoader.class);

    /**
     * One row of tblMobileModuleImages; the three fields mirror the selected columns in order.
     */
    static class ImageObject
    {
        int type;
        byte[] image;
        int extracted;

        @Override
        public String toString()
        {
            return "Type: " + type + " Extracted: " + extracted + " Image: " + image.toString();
        }
    }

    /**
     * Image type codes as stored in the Type column; getNameFromType maps each to a file name.
     */
    public static final int SHORTCUT_TYPE = 0;
    public static final int BG_PORT_TYPE = 1;
    public static final int BG_LAND_TYPE = 2;
    public static final int LOGO_TYPE = 3;
    public static final int TOOLBAR_ICON_TYPE = 4;

    /**
     * Only rows whose Extracted is false are read, so extract never rewrites rows already
     * extracted.
     */
    public static final String sSELECT_IMAGES = "SELECT Type, Image, Extracted FROM tblMobileModuleImages WHERE NOT Extracted";
    /**
     * setExtracted appends 1 or 0; with no WHERE clause the update applies to every row of the
     * table.
     */
    public static final String sSET_EXTRACTED ="UPDATE tblMobileModuleImages SET Extracted = ";

    public static void extract()
    {
        // Rows are buffered here so that file writing happens after the database connection is
        // released.
        ArrayList<ImageObject> _imagesQueue = new ArrayList<>();
        try
        {
            DbEngineProvider.connect();
            Cursor cursor = DbEngineProvider.getDbEngine().openCursor(new CursorOrder(new SqlCommand(sSELECT_IMAGES)));
            if (cursor != null)
            {
                while (cursor != null && cursor.moveToNext())
                {
                    ImageObject imageObject = new ImageObject();
                    // Column indexes 0, 1 and 2 follow the order Type, Image, Extracted in
                    // sSELECT_IMAGES.
                    imageObject.type = cursor.getInt(0);
                    imageObject.image = cursor.getBlob(1);
                    imageObject.extracted = cursor.getInt(2);

                    _imagesQueue.add(imageObject);
                }
                cursor.close();
            }
        }
        catch (Exception e)
        {
            // The failure is only logged, and any rows already read are still written afterwards.
            DbImageLoader.LOG.fatal(e.getMessage());
        }
        // Runs whether or not the query failed, and before any file is written.
        DbEngineProvider.disconnect();
        // With no pending rows nothing is written and setExtracted is not called.
        if (!_imagesQueue.isEmpty())
        {
            DbImageLoader.extractImagesFromDB(_imagesQueue);
        }
    }

    private static String getNameFromType(int type)
    {
        String name;
        // Type 3, for example, gives "logo", so the file becomes logo.png; any code outside 0 to 4
        // becomes "unknown", so such rows share one file and a later one overwrites an earlier
        // one.
        switch (type)
        {
        case SHORTCUT_TYPE:
            name = "shortcut";
            break;
        case BG_PORT_TYPE:
            name = "bg_port";
            break;
        case BG_LAND_TYPE:
            name = "bg_land";
            break;
        case LOGO_TYPE:
            name = "logo";
            break;
        case TOOLBAR_ICON_TYPE:
            name = "toolbar_icon";
            break;
        default:
            name = "unknown";
            break;
        }
        return name;
    }

    public static void deleteImagesFromPhone()
    {
        Context context = SalesWorksApplication.getContext();
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        String dbName = DbDatabaseList.getActive().dbName;
        // Same folder layout as extractImagesFromDB, so only the active database's images are
        // removed.
        File imagesDir = new File(applicationInfo.dataDir + "/" + FOLDER +  "/" + dbName);
        if(imagesDir.exists())
        {
            deleteDirectory(imagesDir);
        }
    }

    /**
     * Deletes depth first, removing children before their directory because File.delete does not
     * remove a non-empty directory; a plain file passed in is deleted directly, and the results of
     * individual deletes are ignored.
     */
    public static void deleteDirectory(File dir)
    {
        if (dir.exists())
        {
            if (dir.isDirectory())
            {
                File[] children = dir.listFiles();
                for (int i = 0; i < children.length; i++)
                {
                    if (children[i].isDirectory())
                    {
                        deleteDirectory(children[i]);
                    }
                    else
                    {
                        children[i].delete();
                    }

                }
            }
            dir.delete();
        }
    }

    private static void extractImagesFromDB(ArrayList<ImageObject> _imagesQueue)
    {
        Context context = SalesWorksApplication.getContext();
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        String dbName = DbDatabaseList.getActive().dbName;

        File imagesDir = new File(applicationInfo.dataDir + "/" + FOLDER +  "/" + dbName);
        // mkdirs also creates the images parent folder on first use.
        if (!imagesDir.exists())
        {
            imagesDir.mkdirs();
        }
        // Stays true only if every write succeeds; a single IOException makes the whole batch be
        // recorded as 0.
        boolean result = true;
        for (ImageObject imObj :_imagesQueue)
        {
            // The query already filtered on this column, so this check is a second guard on the
            // same value.
            if (imObj.extracted == 0)
            {
                OutputStream output;
                try
                {
                    File file = new File(imagesDir.getPath() +"/" + getNameFromType(imObj.type)+".png");
                    // FileOutputStream truncates an existing file, so a new image of the same type
                    // replaces the old one.
                    output = new FileOutputStream(file);
                    output.write(imObj.image, 0, imObj.image.length);
                    output.flush();
                    output.close();
                }
                catch (IOException e)
                {
                    result = false;
                    DbImageLoader.LOG.info(e.getMessage());
                }
            }
        }
        // Marks the rows with the combined result; for example, two writes where one fails store
        // 0.
        DbImageLoader.setExtracted(result);
    }

    public static Drawable getDrawableByType(int type, Resources res)
    {
        Context context = SalesWorksApplication.getContext();
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        String dbName = DbDatabaseList.getActive().dbName;
        String imagePath = applicationInfo.dataDir + "/" + FOLDER +  "/" + dbName + "/" +  getNameFromType(type) + ".png";
        // The drawable decodes the file at this path; whether the file exists is not checked here.
        return new BitmapDrawable(res, imagePath);
    }

    /**
     * get full path of save image file by image type
     * @param type - is one of (SHORTCUT, BG_PORT, BG_LAND, LOGO, TOOLBAR_ICON) const
     * @return image path
     */
    public static String getPathByType(int type)
    {
        Context context = SalesWorksApplication.getContext();
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        /* No active database: the path is built with an empty database name */
        String dbName = "";
        if (DbDatabaseList.getActive() != null)
        {
            dbName = DbDatabaseList.getActive().dbName;
        }
        String imagePath = applicationInfo.dataDir + "/" + FOLDER +  "/" + dbName + "/" +  getNameFromType(type) + ".png";
        return imagePath;
    }

    /* Load from file and return Bitmap */
    public static Bitmap getBitmapByType(int type, Resources res)
    {
        // decodeFile returns null when the file is missing or cannot be decoded.
        return BitmapFactory.decodeFile(getPathByType(type));
    }

    public static boolean isFileExistsByType(int type)
    {
        File file = new File(getPathByType(type));
        // File.length is 0 for a missing file, so both a missing file and an empty file count as
        // absent.
        return (file.length() == 0)? false:true;
    }

    public static void setExtracted(boolean result)
    {
        StringBuilder query = new StringBuilder();
        query.append(sSET_EXTRACTED)
                .append((result ? 1 : 0));
        DbEngineProvider.getDbEngine().execute(new SqlCommand(query.toString()));
    }
}
