/*
 * Loads, downsamples, rotates and JPEG-compresses camera images. Decoding first reads only the
 * bounds, then picks a sample size with calculateInSampleSize. scaleAndRotateImage chains
 * reduceSize, rotateBitmap and reduceQuality, taking the target size from CameraConfig and the
 * JPEG quality from Preferences.
 */
package com.solroren.sw.corelib.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.util.Size;

import com.solroren.sw.corelib.compat.enums.CameraConfig;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.logback.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class CameraImageUtils {

    /**
     * @param bitmap Original image
     * @param angle Current orientation
     * @return Rotated image with changed size and reduced quality
     */
    public static byte[] scaleAndRotateImage(Bitmap bitmap, int angle){
        // Scaling runs first, so the rotation works on the already smaller bitmap.
        return reduceQuality(rotateBitmap(reduceSize(bitmap), angle));
    }

    public static Bitmap readBitmapFromFile(String pathToFile) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // This bounds-only pass fills outWidth and outHeight without allocating pixels, so the
        // sample size can be chosen before the real decode.
        BitmapFactory.decodeFile(pathToFile, options);
        BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
        // The output photo height serves as the limit for both sides.
        int smallestSide = CameraConfig.getOutputPhotoSize().getHeight();
        decodeOptions.inSampleSize = calculateInSampleSize(options, smallestSide, smallestSide);
        decodeOptions.inPurgeable = true;
        return BitmapFactory.decodeFile(pathToFile, decodeOptions);
    }

    public static int getRotateOrientation(String pathToFile) {
        int rotate = 0;
        try {
            ExifInterface exif = new ExifInterface(pathToFile);
            int orientation = exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);

            // Cases fall through and add up: ROTATE_270 gives 270, ROTATE_180 gives 180 and
            // ROTATE_90 gives 90, while any other tag or a read failure gives 0.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate += 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate += 90;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate += 90;
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return rotate;
    }

    public static Bitmap decodeBitmapFromByteArray(byte[] source, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = decodeImageSize(source);
        BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
        decodeOptions.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        decodeOptions.inPurgeable = true;
        // Decodes the whole array at the sample size chosen from the bounds-only pass.
        return BitmapFactory.decodeByteArray(source, 0, source.length, decodeOptions);
    }

    public static Bitmap decodeBitmapFromByteArray(byte[] source) {
        BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
        // A sample size of 1 decodes at full resolution.
        decodeOptions.inSampleSize = 1;
        decodeOptions.inPurgeable = true;
        return BitmapFactory.decodeByteArray(source, 0, source.length, decodeOptions);
    }

    private static BitmapFactory.Options decodeImageSize(byte[] image) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(image, 0, image.length, options);
        return options;
    }

    private static byte[] reduceQuality(Bitmap bitmap) {
        ByteArrayOutputStream compressionStream = new ByteArrayOutputStream();
        Log.i("camera", bitmap.getWidth() + "" + bitmap.getHeight());
        // The quality comes from the preference and goes to compress, which takes a value from 0
        // to 100.
        bitmap.compress(Bitmap.CompressFormat.JPEG, Preferences.getObj().I_CAMERA_IMAGE_COMPRESSION_RATE.get(), compressionStream);
        byte[] compressedData = compressionStream.toByteArray();
        try {
            compressionStream.close();
        } catch (Exception ex) {
        }
        return compressedData;
    }

    private static Bitmap reduceSize(Bitmap source) {
        // largest side
        int iLargestSide = source.getHeight() > source.getWidth() ? source.getHeight() : source.getWidth();
        Size size = CameraConfig.getOutputPhotoSize();
        if (size.getWidth() != 0) {  // zero width keeps the original size
            // Scales so the longest side equals the configured height: a 4000x3000 source with
            // height 1200 gives a ratio of 3.33 and a 1200x900 result.
            float ratio = (float) iLargestSide / size.getHeight();
            int rateWidth = Math.round(source.getWidth() / ratio);
            int rateHeight = Math.round(source.getHeight() / ratio);
            source = Bitmap.createScaledBitmap(source, rateWidth, rateHeight, false);
        }
        return source;
    }

    private static Bitmap rotateBitmap(Bitmap source, int angle) {
        if (angle != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(angle);
            // Filtering smooths the rotated pixels; for 90 and 270 the result's width and height
            // are swapped.
            source = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
        }
        return source;
    }

    /**
     * Decide the sample size needed for the image not to exceed given sizes
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int inSampleSize;
        int height = options.outHeight;
        int width = options.outWidth;
        // Images already within both limits keep a sample size of 1.
        if (height > reqHeight || width > reqWidth) {
            // Calculate ratios of height and width to requested height and width
            int halfHeight = Math.round((float) height / reqHeight);
            int halfWidth = Math.round((float) width / reqWidth);
            // The smaller of the two rounded ratios is the starting point: 4000x3000 against
            // 1200x1200 gives round(2.5)=3 and round(3.33)=3, so 3.
            inSampleSize = halfHeight < halfWidth ? halfHeight : halfWidth;

            // This offers some additional logic in case the image has a strange aspect ratio.
            // For example, a panorama may have a much larger width than height.
            final float totalPixels = width * height;

            // Anything more than 2x the requested pixels we'll sample down further
            final float totalReqPixelsCap = reqWidth * reqHeight * 2;

            // Raises the factor until the sampled pixel count is at most twice the requested area;
            // an 8000x1000 panorama against 1000x1000 starts at 1 and stops at 2, because
            // 8,000,000/4 is not above 2,000,000.
            while ((totalPixels / (inSampleSize * inSampleSize)) > totalReqPixelsCap) {
                inSampleSize++;
            }
        }
        else
            inSampleSize = 1;
        return inSampleSize;
    }
}
