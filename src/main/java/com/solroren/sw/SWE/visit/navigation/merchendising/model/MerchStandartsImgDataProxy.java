/*
 * Loads merchandising-standard and facing-place images from the main database. A standard's blob
 * is first decoded as a bitmap; if that fails, MHTUtil unpacks it as an MHT archive into the cache
 * directory and returns a URL. Both kinds of result are wrapped in MerchStandartObject, which
 * serialises its bitmap as PNG bytes. One MHTUtil per proxy is shared by all calls and cleaned
 * before each export, after a failed export and in finalize.
 */
package com.solroren.sw.SWE.visit.navigation.merchendising.model;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.utils.MHTUtil;
import com.solroren.sw.logback.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class MerchStandartsImgDataProxy {

    /**
     * The [ms_id] placeholder is replaced with the integer as text; MS_Image is the second
     * selected column.
     */
    public static final String MERCH_STANDART_SC = " SELECT MS_ID, MS_Image FROM tblMerchandisingStandardsImages WHERE MS_ID = [ms_id];";
    /**
     * The [fp_id] placeholder sits inside quotes, so getMerchFpImgC doubles any single quotes in
     * the id before substituting it.
     */
    public static final String MERCH_STANDART_IMAGE_SC = "SELECT FP_Id, FPImage, typeof(FPImage) FROM tblFacingPlacesImages WHERE FP_Id = '[fp_id]';";

    /**
     * Index 1 serves both queries because the image is the second selected column in each.
     */
    private static final int MS_IMAGE_COL_INDEX = 1;

    private Context mContext;
    private MHTUtil mhtUtil;

    /**
     * Holds either a bitmap (isMht false) or an unpacked MHT URL (isMht true); the constructor
     * used decides which.
     */
    public static class MerchStandartObject implements Serializable {

        private static final long serialVersionUID = 2396096602665015519L;
        private boolean isMht;
        private String mhtUrl;
        /**
         * Transient, so writeObject and readObject carry it separately as PNG bytes, written as
         * null when there is no bitmap.
         */
        private transient Bitmap image;

        private void writeObject(ObjectOutputStream out) throws IOException {
            out.defaultWriteObject();
            byte[] bytes = null;
            if (image != null) {
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                // PNG is lossless, so the quality value of 100 has no effect on the output.
                image.compress(Bitmap.CompressFormat.PNG, 100, buffer);
                bytes = buffer.toByteArray();
            }
            // The byte array is written after the default fields, and readObject must read it back
            // in that same order.
            out.writeObject(bytes);
        }

        private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
            in.defaultReadObject();
            byte[] bytes = (byte[]) in.readObject();
            if (bytes != null) {
                // MHT objects come back with a null image, and bytes that fail to decode also
                // leave it null.
                image = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            }
        }

        public MerchStandartObject(BitmapDrawable image) {
            this.isMht = false;
            this.image = image.getBitmap();
        }

        public MerchStandartObject(String url) {
            this.isMht = true;
            this.mhtUrl = url;
        }

        public boolean isMht() {
            return isMht;
        }

        public void setMht(boolean isMht) {
            this.isMht = isMht;
        }

        public String getMhtUrl() {
            return mhtUrl;
        }

        public void setMhtUrl(String mhtUrl) {
            this.mhtUrl = mhtUrl;
        }

        /**
         * Each call wraps the same bitmap in a new drawable.
         */
        public BitmapDrawable getImage() {
            return new BitmapDrawable(image);
        }

        public void setImage(BitmapDrawable image) {
            this.image = image.getBitmap();
        }

    }

    public MerchStandartsImgDataProxy(Context context) {
        mContext = context;
        mhtUtil = new MHTUtil();
    }

    /**
     * Deletes the unpacked MHT output once the proxy is garbage collected; the JVM gives no
     * guarantee of when that happens.
     */
    @Override
    protected void finalize() throws Throwable {
        if (mhtUtil != null) {
            mhtUtil.cleanUp();
        }
        super.finalize();
    }

    public MerchStandartObject getMerchStandartsImg(int ms_id) {
        // getExternalCacheDir returns null when external storage is unavailable, so the internal
        // cache directory is used instead.
        File cacheDir = mContext.getExternalCacheDir();
        if (cacheDir == null) {
            cacheDir = mContext.getCacheDir();
        }
        String cacheDirStr = cacheDir.getAbsolutePath();

        String sql = MERCH_STANDART_SC.replace("[ms_id]", String.valueOf(ms_id));
        // The finally block closes the cursor on every path, including the early returns inside
        // the try.
        Cursor c = MainDbProvider.query(sql);
        try {
            if (c.moveToFirst()) {
                // When there is no row or the image is NULL, the method returns null.
                if (!c.isNull(MS_IMAGE_COL_INDEX)) {
                    byte[] data = c.getBlob(MS_IMAGE_COL_INDEX);
                    Bitmap bm = BitmapFactory.decodeByteArray(data, 0, data.length);
                    // BitmapFactory returns null rather than throwing for bytes it cannot decode,
                    // and that null is what sends the blob down the MHT path.
                    if (bm != null) {
                        BitmapDrawable zz = new BitmapDrawable(bm);
                        return new MerchStandartsImgDataProxy.MerchStandartObject(zz);
                    }
                    // Not a plain bitmap: treat the blob as an MHT archive
                    InputStream is = new ByteArrayInputStream(data);
                    try {
                        // Clears the previous export before a new archive is written to the cache
                        // directory.
                        mhtUtil.cleanUp();
                        String imageUrl = mhtUtil.exportHtml(is, cacheDirStr);
                        return new MerchStandartsImgDataProxy.MerchStandartObject(imageUrl);
                    } catch (Exception e) {
                        Log.e("Info Image", "Error unpacking mht");
                        e.printStackTrace();
                        mhtUtil.cleanUp();
                    }
                }
            }
        } finally {
            c.close();
        }
        return null;
    }

    public MerchStandartObject getMerchFpImg(String fp_id) {
        BitmapDrawable image = getMerchFpImgC(fp_id);
        if (image != null)
            return new MerchStandartsImgDataProxy.MerchStandartObject(image);
        return null;
    }

    public BitmapDrawable getMerchFpImgC(String fp_id) {
        // Doubling single quotes keeps the id inside the SQL string literal; for example, O'K
        // becomes 'O''K'.
        String sql = MERCH_STANDART_IMAGE_SC.replace("[fp_id]", fp_id.replace("'", "''"));
        BitmapDrawable result = null;
        // Try-with-resources closes the cursor when the block exits.
        try (final Cursor c = MainDbProvider.query(sql)) {
            if (c.moveToFirst() && !c.isNull(MS_IMAGE_COL_INDEX)) {
                final byte[] data = c.getBlob(MS_IMAGE_COL_INDEX);
                Bitmap bm = BitmapFactory.decodeByteArray(data, 0, data.length);
                result = new BitmapDrawable(bm);
            }
        }
        return result;
    }
}
