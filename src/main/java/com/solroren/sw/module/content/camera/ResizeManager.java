/*
 * Rewrites queued camera images in place. Each image is shrunk to the configured output size,
 * turned upright from its EXIF orientation and re-encoded as JPEG at the configured quality, and
 * then its MD5 hash is stored for its content-file row. appendFile and getFile keep a first-in,
 * first-out list with two counters, and processFile takes one file at a time under a one-permit
 * semaphore. processSingleFile handles a given spec outside the list and the lock. handleFile
 * decodes pixels only when a resize, a rotation or a quality below 100 needs them.
 */
package com.solroren.sw.module.content.camera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.corelib.compat.enums.ECameraConfig;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.utils.HashUtil;
import com.solroren.sw.module.content.photo_puzzle_content.utils.FileCompressor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Stack;
import java.util.Vector;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicInteger;

public class ResizeManager
{
    public static class FileSpec
    {
        private String mId;
        private String mAbsPath;
        private int mWidth;
        private int mHeight;

        public FileSpec(String id, String path)
        {
            mId = id;
            mAbsPath = path;
        }

        public FileSpec(String id, String path, int width, int height)
        {
            mId = id;
            mAbsPath = path;
            mWidth = width;
            mHeight = height;
        }
    }

    private static final String SEPARATOR_ASPECT_RATIO = "*";
    private static final int ID_FOR_CLEVER_CAMERA_ASPECT_RATIO = 4;

    /**
     * Counts appended files, and hasFilesInBatch compares it with mCurrent, the count of files
     * taken by getFile. Neither counter is reset here, so both only grow.
     */
    private AtomicInteger mTotalFiles = new AtomicInteger();
    private AtomicInteger mCurrent = new AtomicInteger();

    /**
     * Used as a queue even though it is a Stack: files are appended at the end and taken from
     * index 0, so they are handled in arrival order.
     */
    private Vector<FileSpec> mFiles = new Stack<>();


    private Semaphore mSemaphore = new Semaphore(1, true);

    public void appendFile(FileSpec spec)
    {
        mFiles.add(spec);
        mTotalFiles.incrementAndGet();
    }

    /**
     * The list must not be empty, because firstElement throws NoSuchElementException on an empty
     * Vector.
     */
    public FileSpec getFile()
    {
        FileSpec fileSpec = mFiles.firstElement();
        mFiles.remove(0);
        mCurrent.incrementAndGet();
        return fileSpec;
    }

    public boolean isEmpty()
    {
        return mFiles.isEmpty();
    }

    public boolean hasFilesInBatch()
    {
        return mCurrent.get() != mTotalFiles.get();
    }

    public void processFile()
    {
        try {
            // Release is in the inner finally, so a permit is returned only after acquire
            // succeeded. An interrupted wait is logged and no file is handled.
            mSemaphore.acquire();
            try {
                if (this.hasFilesInBatch()) {
                    handleFile(getFile(), true);
                }
            } finally {
                mSemaphore.release();
            }
        } catch (InterruptedException e) {
            FileCompressor.Companion.logFileCompressorCrash(e);
            e.printStackTrace();
        }
    }

    public void processSingleFile(FileSpec fileSpec)
    {
        handleFile(fileSpec, true);
    }

    private void handleFile(FileSpec spec, boolean background)
    {
        // Wait up to 5 seconds for the file to be written
        File file = new File(spec.mAbsPath);
        long len = 0;
        // If the length is still zero after the last try, processing goes on with the file as it
        // is.
        for (int i = 0; i < 50 && len == 0; i++) {
            len = file.length();
            if (len == 0) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(spec.mAbsPath, options);

        int qualityRatio = UserPrefs.getObj().IMAGE_QUALITY.get();
        ECameraConfig eCameraConfig = ECameraConfig.getEntryById(UserPrefs.getObj().OUTPUT_PHOTO_SIZE.get());
        int rotationAngle = getAngleFromExif(spec);

        options.inJustDecodeBounds = false;
        Bitmap bitmap = null;

        // Decodes the full image and then scales it, so a 4000x3000 photo with a 1920x1080 limit
        // becomes 1440x1080. With filter false the scaling is done without smoothing.
        if (isNeedResize(options.outWidth, options.outHeight, eCameraConfig.getxAxe(), eCameraConfig.getyAxe())) {
            int w = options.outWidth;
            int h = options.outHeight;
            int dw = eCameraConfig.getxAxe();
            int dh = eCameraConfig.getyAxe();
            int[] newDimensions = getScaledDimension(w, h, dw, dh);
            bitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeFile(spec.mAbsPath, options),
                    newDimensions[0], newDimensions[1], false);
        }

        // Rotates the scaled bitmap when there is one, so resize and rotation combine into a
        // single output.
        if (rotationAngle > 0) {
            if (bitmap == null) {
                bitmap = BitmapFactory.decodeFile(spec.mAbsPath, options);
            }

            bitmap = rotateImage(bitmap, rotationAngle);
        }

        // A quality below 100 on its own still forces a decode so the file is recompressed. At 100
        // with no resize or rotation, nothing is written and the hash is kept.
        if (qualityRatio < 100 && bitmap == null) {
            bitmap = BitmapFactory.decodeFile(spec.mAbsPath, options);
        }

        if (bitmap != null) {
            saveImage(spec, bitmap, qualityRatio);
        }
    }

    /**
     * The image is written to a temporary file next to the original, which it replaces only when
     * the write succeeds. It is always rewritten as JPEG, whatever its source format.
     */
    private void saveImage(FileSpec spec, Bitmap bitmap, int quality)
    {
        File file = new File(spec.mAbsPath);
        File tmpFile = new File(spec.mAbsPath + ".tmp");

        OutputStream out = null;
        boolean saved = false;
        try {
            tmpFile.createNewFile();
            out = new FileOutputStream(tmpFile);
            saved = bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            out.close();
            out = null;
        } catch (FileNotFoundException e) {
            saved = false;
            e.printStackTrace();
        } catch (IOException e) {
            saved = false;
            e.printStackTrace();
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // A failed compress or rename leaves the original untouched and removes the temporary
        // file, and the hash changes only after the replacement.
        if (saved && tmpFile.renameTo(file)) {
            updateHash(spec);
        } else {
            tmpFile.delete();
        }
    }

    /**
     * Only the three plain rotation tags give an angle. Normal, mirrored or transposed
     * orientations, a missing tag or a read error all give 0.
     */
    private int getAngleFromExif(FileSpec spec)
    {
        int angle = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(spec.mAbsPath);
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    angle = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    angle = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    angle = 270;
                    break;
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        return angle;
    }

    /**
     * At 90 or 270 degrees the width and height swap, so 1440x1080 becomes 1080x1440.
     */
    private Bitmap rotateImage(Bitmap bitmap, int angleToRotate)
    {
        Matrix matrix = new Matrix();
        matrix.postRotate(angleToRotate);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Hashes the rewritten file and stores the hash on the row whose ContentFileID is the spec id.
     * Any failure is printed and swallowed.
     */
    private void updateHash(FileSpec spec)
    {
        String sql = "UPDATE tblContentFiles_E SET Hash = ? WHERE ContentFileID = ?";

        try {
            MainDbProvider.execSQL(sql, HashUtil.getHash(spec.mAbsPath, "MD5"), spec.mId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fits w by h inside dw by dh while keeping the aspect ratio, using integer division. Width is
     * clamped first. If the height still exceeds dh, it is clamped and the width is recomputed
     * from the original size, so 3000x4000 into 1920x1080 gives 1920x2560 and then 810x1080.
     */
    private int[] getScaledDimension(int w, int h, int dw, int dh)
    {
        int new_height = h;
        int new_width = w;

        if (new_width > dw) {
            new_height = dw * new_height / new_width;
            new_width = dw;
        }
        if (new_height > dh) {
            new_width = w * dh / h;
            return new int[]{new_width, dh};
        }

        return new int[]{new_width, new_height};
    }

    /**
     * A zero limit on either axis means there is no target size. Otherwise any side above its
     * limit triggers a resize.
     */
    private boolean isNeedResize(int w, int h, int dw, int dh)
    {
        boolean result = false;

        if (dw == 0 || dh == 0) {
            return result;
        }

        if (w > dw || h > dh) {
            result = true;
        }
        return result;
    }
}
