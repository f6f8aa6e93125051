/*
 * Prepares camera photos for storage and display. Bitmaps are resized so their longer side matches
 * the y value of the configured camera resolution, optionally rotated, and compressed to JPEG at
 * the preference compression rate. The decode helpers first read only the image bounds, then
 * decode with an inSampleSize from calculateInSampleSize to limit memory. isCameraAvailable checks
 * both the system feature and whether the camera can actually be opened.
 */
package com.solroren.sw.SWE.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.util.Log;

import com.solroren.sw.SWE.binders.Preferences;
import com.solroren.sw.SWE.enums.ECameraConfig;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.apache.log4j.Logger;

public class CameraImageUtils {
    public static final int PHOTO_WIDTH = 640;
    public static final int PHOTO_HEIGTH = 480;
    public static final int PHOTO_PREVIEW_WIDTH = 640;
    public static final int PHOTO_PREVIEW_HEIGTH = 480;
    public static final int PHOTO_QUALITY = 85;

    private static final Logger LOG = Logger.getLogger(CameraImageUtils.class);

    public static byte[] scaleImage(byte[] aImageRaw) {
        Bitmap image = BitmapFactory.decodeByteArray(aImageRaw, 0, aImageRaw.length);
        return scaleImage(image);
    }

    public static byte[] scaleImage(Bitmap aImage) {
        // Resizes to the configured resolution first, then encodes to JPEG bytes.
        return reduceQuality(reduceSize(aImage));
    }

    /**
     * Only shrinks: when either side exceeds aRequiredSize the longer side becomes aRequiredSize,
     * and the other side is scaled proportionally with integer division. For example, 800x600 with
     * 400 gives 400x300, and a square image takes the else branch. An image that already fits is
     * returned as the same instance.
     */
    public static Drawable scaleImageProportional(BitmapDrawable aImage, int aRequiredSize) {
        int oldX = aImage.getBitmap().getWidth();
        int oldY = aImage.getBitmap().getHeight();
        if( oldX > aRequiredSize || oldY > aRequiredSize) {
            int destX, destY;
            if (oldX > oldY) {
                destX = aRequiredSize;
                // Multiplying before dividing keeps integer precision; the result is truncated.
                destY = oldY * destX / oldX;
            } else {
                destY = aRequiredSize;
                destX = oldX * destY / oldY;
            }
            Bitmap image = Bitmap.createScaledBitmap(aImage.getBitmap(), destX, destY, false);
            return new BitmapDrawable(image);
        }
        return aImage;
    }

    public static byte[] scaleAndRotateImage(Bitmap aImage, int aRotatePiints) {
        // Resizing before rotating means the rotation copies the smaller bitmap; compression comes
        // last.
        return reduceQuality(rotateBitmap(reduceSize(aImage), aRotatePiints));
    }
    /*Возвращает битмап из файла*/
    public static Bitmap readBitmapFromFile(String filename) {

        BitmapFactory.Options optionsIn = new BitmapFactory.Options();
        // This pass only fills optionsIn.outWidth and outHeight without allocating pixels.
        optionsIn.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(filename, optionsIn);

        BitmapFactory.Options optionsOut = new BitmapFactory.Options();
        // The same configured value bounds both width and height.
        int useImageResolution = ECameraConfig.getEntryById(Preferences.getObj().
                I_CAMERA_IMAGE_RESOLUTION.get()).getyAxe();

        optionsOut.inSampleSize = calculateInSampleSize(optionsIn, useImageResolution, useImageResolution);
        optionsOut.inPurgeable = true; // Tell to gc that whether it needs free
        // memory, the Bitmap can be cleared

        return BitmapFactory.decodeFile(filename, optionsOut);
    }

    public static int getRotateOrientation(String image_path) {
        int rotate = 0;
        try {
            ExifInterface exif = new ExifInterface(image_path);
            // Cases fall through deliberately: ROTATE_270 adds 90 three times for 270, ROTATE_180
            // adds it twice for 180, and ROTATE_90 adds it once. Any other tag, or an IOException,
            // leaves 0.
            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL)) {
            case ExifInterface.ORIENTATION_ROTATE_270 :
                rotate += 90;
            case ExifInterface.ORIENTATION_ROTATE_180 :
                rotate += 90;
            case ExifInterface.ORIENTATION_ROTATE_90 :
                rotate += 90;
                break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return rotate;
    }

    public static Bitmap decodeBitmapFromByteArray(byte[] aImage, int aWidth,
            int aHeight) {
        // Bounds-only pass that supplies outWidth and outHeight for the sample size.
        BitmapFactory.Options optionsIn = decodeImageSize(aImage);

        BitmapFactory.Options optionsOut = new BitmapFactory.Options();

        optionsOut.inSampleSize = calculateInSampleSize(optionsIn, aWidth,
                aHeight);
        optionsOut.inPurgeable = true; // Tell to gc that whether it needs free

        return BitmapFactory.decodeByteArray(aImage, 0, aImage.length,
                optionsOut);
    }

    public static Bitmap decodeBitmapFromByteArray(byte[] imgData) {
        BitmapFactory.Options optionsOut = new BitmapFactory.Options();

        // A sample size of 1 decodes at full resolution.
        optionsOut.inSampleSize = 1;
        optionsOut.inPurgeable = true; // Tell to gc that whether it needs free

        return BitmapFactory.decodeByteArray(imgData, 0, imgData.length,
                optionsOut);
    }

    private static BitmapFactory.Options decodeImageSize(byte[] aImage) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        BitmapFactory.decodeByteArray(aImage, 0, aImage.length, options);

        return options;
    }

    private static byte[] reduceQuality(Bitmap aImage) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Log.i("camera", String.valueOf(aImage.getWidth())
                + String.valueOf(aImage.getHeight()));
        // Quality comes from preferences, not from PHOTO_QUALITY.
        aImage.compress(Bitmap.CompressFormat.JPEG,
                Preferences.getObj().I_CAMERA_IMAGE_COMPRESSION_RATE.get(), out);
        byte[] compressedData = out.toByteArray();

        try {
            out.close();
        } catch (Exception e) {
        }

        return compressedData;
    }

    private static Bitmap reduceSize(Bitmap aImage) {
        // The ratio of the longest side to the target: 2560x1920 with a target of 640 gives 4.0,
        // so the result is 640x480. A smaller image gets a ratio below 1 and is enlarged, so
        // 320x240 becomes 640x480.
        float reduceCoeficient = (float) Math.max(aImage.getHeight(), aImage.getWidth())
                / ECameraConfig.getEntryById(Preferences.getObj().I_CAMERA_IMAGE_RESOLUTION.get()).getyAxe();

        return Bitmap.createScaledBitmap(aImage, Math.round(aImage.getWidth()
                / reduceCoeficient), Math.round(aImage.getHeight()
                / reduceCoeficient), false);
    }

    private static Bitmap rotateBitmap(Bitmap aImage, int aDegrees) {
        Bitmap rotatedBmp;
        // A zero angle returns the input bitmap itself without copying.
        if (aDegrees != 0) {
            Matrix m = new Matrix();
            m.postRotate(aDegrees);
            rotatedBmp = Bitmap.createBitmap(aImage, 0, 0, aImage.getWidth(),
                    aImage.getHeight(), m, true);
        } else {
            rotatedBmp = aImage;
        }
        return rotatedBmp;

    }

    public static boolean isCameraAvailable(Context aCntx) {
		// The feature flag is checked first; opening the camera then confirms it can really be
		// acquired.
		boolean isCameraAvailable = aCntx.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
		LOG.debug("cameraAvailable: "+isCameraAvailable);
		if(isCameraAvailable) {
			Camera cam = null;
			try {
				// Camera.open can return null when there is no back-facing camera, which also
				// counts as unavailable; the finally block releases any camera it did open.
				cam = Camera.open();
				if (cam == null) {
					isCameraAvailable = false;
				}
			} catch (Exception e) {
				LOG.error(e.getMessage());
				isCameraAvailable = false;
			} finally {
				if (cam != null) {
					cam.release();
				}
			}
		}
		return isCameraAvailable;
	}

    public static int calculateInSampleSize(BitmapFactory.Options options,
            int reqWidth, int reqHeight) {
        // Raw height and width of image 
        final int height = options.outHeight; 
        final int width = options.outWidth; 
        int inSampleSize = 1; 
        
        // Starts from the smaller of the rounded height and width ratios. For 2592x1944 with a
        // 640x640 request, the ratios round to 3 and 4, so it starts at 3. Then 5,038,848 pixels
        // divided by 9 is 559,872, which is within the cap of 819,200, so the result is 3.
        if (height > reqHeight || width > reqWidth) { 
            final int heightRatio = Math.round((float) height / (float) reqHeight); 
            final int widthRatio = Math.round((float) width / (float) reqWidth); 
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio; 

            final float totalPixels = width * height; 
            final float totalReqPixelsCap = reqWidth * reqHeight * 2; 

            // Raises the sample size until the decoded pixel count is at most twice the requested
            // area.
            while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) { 
                inSampleSize++; 
            } 
        } 
        return inSampleSize; 
    } 
}
