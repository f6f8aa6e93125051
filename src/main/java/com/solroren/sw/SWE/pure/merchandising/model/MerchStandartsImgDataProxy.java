/*
 * Loads merchandising standard and facing place images from database tables and wraps them in
 * MerchStandartObject values for display. A standard's blob is first decoded as a bitmap; if that
 * fails it is treated as an MHT archive, unpacked through the proxy's MHTUtil into the app's cache
 * directory, and returned as a path. Facing place images are only decoded as bitmaps.
 * MerchStandartObject holds either a bitmap or an MHT path and serializes the bitmap as PNG bytes.
 */
package com.solroren.sw.SWE.pure.merchandising.model;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;

import com.solroren.sw.SWE.utils.MHTUtil;
import com.solroren.sw.db.DbEngineProvider;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import ra.dbengine.CursorOrder;
import ra.dbengine.SqlCommand;

/**
 * Merch standard image data access proxy.
 * It giving image of merch standard from DB or from other image sources.
 * It returns data prepared for showing as image and can not be used for export in db, for this another view engine required.
 */
public class MerchStandartsImgDataProxy
{
    /**
     * Position of MS_Image in the MERCH_STANDART_SC select list, where MS_ID is column 0.
     */
    private static final int MS_IMAGE_COL_INDEX = 1;
    /**
     * [ms_id] is replaced textually and sits unquoted, so the id is compared as a number.
     */
    public static final String MERCH_STANDART_SC =
            " SELECT MS_ID, MS_Image FROM tblMerchandisingStandardsImages WHERE MS_ID = [ms_id];";
    /**
     * [fp_id] sits inside single quotes; FPImage is read as column 1.
     */
    public static final String MERCH_STANDART_IMAGE_SC =
            "SELECT " +
                    "FP_Id, " +
                    "FPImage, " +
                    "typeof(FPImage) " +
                    "FROM tblFacingPlacesImages " +
                    "WHERE FP_Id = '[fp_id]';";

    private Context mContext;
    /**
     * One helper per proxy; cleanUp runs before each unpack, after a failed unpack and in
     * finalize.
     */
    private MHTUtil mhtUtil;

    public MerchStandartsImgDataProxy(Context context)
    {
        mContext = context;
        mhtUtil = new MHTUtil();
    }

    /**
     * Runs cleanUp on the MHT helper when the collector finalizes the proxy, at a time the garbage
     * collector chooses.
     */
    @Override
    protected void finalize() throws Throwable
    {
        if (mhtUtil != null)
        {
            mhtUtil.cleanUp();
        }

        super.finalize();
    }

    public MerchStandartObject getMerchStandartsImg (int ms_id)
    {
        MerchStandartObject img = null;
        //step 1: check if image bitmap
        //step 2: if it can't be decoded as bitmap, unpack it as MHT

        String exportDir;
        // getExternalCacheDir returns null when shared storage is unavailable, and the internal
        // cache directory is used then.
        File extOrIntCacheDir = mContext.getExternalCacheDir();
        if (extOrIntCacheDir == null)
        {
            extOrIntCacheDir = mContext.getCacheDir();
        }
        exportDir = extOrIntCacheDir.getAbsolutePath();
        // A null cursor means no row for this id or a null MS_Image, and the method then returns
        // null.
        Cursor data = getMerchStandartsImgC(String.valueOf(ms_id));
        // if cursor not empty
        if (data != null)
        {
            byte[] byteArray = data.getBlob(MS_IMAGE_COL_INDEX);
            // The blob is already copied into byteArray, so the cursor can be closed before
            // decoding; getMerchStandartsImgC leaves this closing to its caller.
            data.close();
            // BitmapFactory returns null for bytes it cannot decode, which is how a non-image blob
            // is detected.
            Bitmap image = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
            //то это не картинка
            if (image == null)
            {
                try
                {
                    mhtUtil.cleanUp();
                    ByteArrayInputStream in = new ByteArrayInputStream(byteArray);
                    // The returned path becomes the object's MHT URL; any exception is logged and
                    // the method returns null.
                    String path = mhtUtil.exportHtml(in, exportDir);
                    img = new MerchStandartObject(path);
                }
                catch (Exception e)
                {
                    Log.e("Info Image", "Error unpacking mht");
                    e.printStackTrace();
                    mhtUtil.cleanUp();
                }
            }
            else
            {
                final BitmapDrawable merch_drawable = new BitmapDrawable(image);
                img = new MerchStandartObject(merch_drawable);
            }
        }
        return img;
    }

    public MerchStandartObject getMerchFpImg(String fp_id)
    {
        final BitmapDrawable merch_drawable = getMerchFpImgC(fp_id);
        MerchStandartObject img = null;
        if (merch_drawable != null)
        {
            img = new MerchStandartObject(merch_drawable);
        }
        return img;
    }

    public BitmapDrawable getMerchFpImgC(String fp_id)
    {
        BitmapDrawable img = null;
        // escape quotes so the id stays inside the SQL string literal
        String query = MERCH_STANDART_IMAGE_SC.replace("[fp_id]", fp_id.replace("'", "''"));
        SqlCommand cmd = new SqlCommand(query);
        CursorOrder order = new CursorOrder(cmd);
        Cursor fpCursor = DbEngineProvider.getDbEngine().openCursor(order);
        // Only the first row is read; with no row or a null FPImage the result is null, and the
        // cursor is closed either way.
        if (fpCursor.moveToFirst() && !fpCursor.isNull(1))
        {
            byte[] restoredPhoto = fpCursor.getBlob(1);
            Bitmap bitmap = BitmapFactory.decodeByteArray(restoredPhoto, 0, restoredPhoto.length);
            img = new BitmapDrawable(bitmap);
        }
        fpCursor.close();
        return img;
    }

    /**
     * Get Mearch Standards image cursor
     * @param ms_id - Mearch Standards Id as String
     * @return Cursor with Merch Standards image
     */
    public Cursor getMerchStandartsImgC(String ms_id)
    {
        String query = MERCH_STANDART_SC.replace("[ms_id]", ms_id);

        SqlCommand command = new SqlCommand(query);
        CursorOrder cursorOrder = new CursorOrder(command);

        Cursor cursor = DbEngineProvider.getDbEngine().openCursor(cursorOrder);

        // On success the cursor is returned open and positioned on its first row, so the caller
        // must close it; otherwise it is closed here and null is returned.
        if (cursor.moveToFirst() && !cursor.isNull(MS_IMAGE_COL_INDEX))
        {
            return cursor;
        }

        cursor.close();
        return null;
    }

    /**
     * Merhc standart holder object
     */
    public static class MerchStandartObject implements Serializable
    {
        /**
         * Changing this value makes objects serialized earlier fail to deserialize.
         */
        private static final long serialVersionUID = 2396096602665015519L;
        private boolean isMht;
        private String mhtUrl;
        /**
         * Bitmap is not Serializable, so it is transient and written by writeObject as a separate
         * byte array.
         */
        private transient Bitmap image;

        private void writeObject(ObjectOutputStream out) throws IOException
        {
            // Default fields go first and the PNG bytes, or null, after them; readObject reads
            // them back in this same order.
            out.defaultWriteObject();
            byte[] bytes = null;
            if (image != null)
            {
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                // PNG is lossless, so the quality argument 100 has no effect.
                image.compress(Bitmap.CompressFormat.PNG, 100, buffer);
                bytes = buffer.toByteArray();
            }
            out.writeObject(bytes);
        }

        private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
        {
            in.defaultReadObject();
            byte[] bytes = (byte[]) in.readObject();
            if (bytes != null)
            {
                // A null entry, as written for MHT objects, leaves image null.
                image = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            }
        }

        public MerchStandartObject(BitmapDrawable drawable)
        {
            this.isMht = false;
            this.image = drawable.getBitmap();
        }

        public MerchStandartObject(String mhtUrl)
        {
            this.isMht = true;
            this.mhtUrl = mhtUrl;
        }

        public boolean isMht()
        {
            return isMht;
        }

        public void setMht(boolean isMht)
        {
            this.isMht = isMht;
        }

        public String getMhtUrl()
        {
            return mhtUrl;
        }

        public void setMhtUrl(String mhtUrl)
        {
            this.mhtUrl = mhtUrl;
        }

        public BitmapDrawable getImage()
        {
            // Each call wraps the stored bitmap in a new drawable; for MHT objects that bitmap is
            // null.
            return new BitmapDrawable(image);
        }

        public void setImage(BitmapDrawable image)
        {
            this.image = image.getBitmap();
        }
    }
}
