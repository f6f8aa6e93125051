/*
 * Rewrites image files in place as JPEG. resize decodes a file path, redraws it at its original
 * size, turns it upright using its EXIF orientation, optionally scales and center-crops it, and
 * then overwrites the file. compress re-encodes a content Uri and writes the orientation tag back
 * afterwards. Failures inside resize are caught and saved to a preference through the companion's
 * logger, while compress lets its exceptions propagate.
 */
package com.solroren.sw.module.content.photo_puzzle_content.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Rect
import android.net.Uri
import android.provider.MediaStore
import android.util.Size
import androidx.exifinterface.media.ExifInterface
import com.solroren.sw.corelib.CoreApplication
import com.solroren.sw.corelib.db.binders.Preferences
import java.io.ByteArrayOutputStream
import java.io.FileOutputStream
import kotlin.math.roundToInt

class FileCompressor {

    companion object {
        /**
         * Stores the exception class, message and stack frames as one string; the frames come from
         * a list's toString, so they appear bracketed and comma-separated, each after a newline.
         */
        fun logFileCompressorCrash(exception: Exception) {
            Preferences.getObj().S_FILE_COMPRESSOR_CRASH.set(
                exception.javaClass.toString() + '\n' +
                        exception.message + '\n' +
                        exception.stackTrace.map { "\n$it" })
        }
    }

    /**
     * Rewrites the file at filePath at the given JPEG quality; a config with width 0 skips
     * cropping, and any other config is passed to crop.
     */
    fun resize(filePath: String, quality: Int, config: Size) {
        //first decode with inJustDecodeBounds=true to check dimensions
        val options = BitmapFactory.Options()
        // Bounds-only pass: fills outWidth and outHeight without allocating pixels, which is
        // needed before a sample size can be picked.
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(filePath, options)
        val actualHeight = options.outHeight
        val actualWidth = options.outWidth
        // The file's own dimensions are passed as the requested size.
        options.inSampleSize = calculateInSampleSize(options, actualWidth, actualHeight)
        options.inJustDecodeBounds = false
        options.inTempStorage = ByteArray(16 * 1024)
        try {
            val bmp = BitmapFactory.decodeFile(filePath, options)
            val scaledBitmap = Bitmap.createBitmap(actualWidth, actualHeight, Bitmap.Config.ARGB_8888)
            // outWidth and outHeight now hold the decoded, sampled size, so the ratios scale it
            // back up; for example, 4000 px decoded at sample size 2 gives 2000 px and a ratio of
            // 2.0.
            val ratioX: Float = actualWidth / options.outWidth.toFloat()
            val ratioY: Float = actualHeight / options.outHeight.toFloat()
            val middleX: Float = actualWidth / 2.0f
            val middleY: Float = actualHeight / 2.0f
            val scaleMatrix = Matrix()
            scaleMatrix.setScale(ratioX, ratioY, middleX, middleY)
            val canvas = Canvas(scaledBitmap).also { it.setMatrix(scaleMatrix) }
            // Draws the bitmap centered; because the scale pivots on the center, the bitmap fills
            // the full-size canvas.
            canvas.drawBitmap(
                bmp,
                middleX - bmp.width / 2,
                middleY - bmp.height / 2,
                Paint(Paint.FILTER_BITMAP_FLAG)
            )

            //check the rotation of the image and display it properly
            val exif: ExifInterface = ExifInterface(filePath)
            // Read from the file before it is overwritten below; a missing tag gives 0, which
            // leaves the matrix unrotated.
            val orientation: Int = exif.getAttributeInt(
                ExifInterface.TAG_ORIENTATION, 0
            )
            val matrix = Matrix()
            // 6, 3 and 8 are the standard EXIF codes for rotations of 90, 180 and 270 degrees;
            // every other code, mirrored ones included, leaves the identity matrix.
            when (orientation) {
                6 -> {
                    matrix.postRotate(90f)
                }
                3 -> {
                    matrix.postRotate(180f)
                }
                8 -> {
                    matrix.postRotate(270f)
                }
            }
            // Applies the rotation with filtering; for 90 and 270 degrees, width and height swap.
            var rotatedBitmap = Bitmap.createBitmap(scaledBitmap,
                0, 0, scaledBitmap.width, scaledBitmap.height, matrix, true
            )

            if (config.width != 0) {
                rotatedBitmap = crop(rotatedBitmap, config)
            }

            // Overwrites the source file, so the EXIF data read above is not carried over.
            FileOutputStream(filePath).use { osForFinalBitmap -> rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, quality, osForFinalBitmap) }
        } catch (e: Exception) {
            // Exceptions are recorded and printed but not rethrown, so the caller is not told of a
            // failure.
            logFileCompressorCrash(e)
            e.printStackTrace()
        }
    }

    // Re-encodes the image as JPEG with the given quality (0..100), keeping its EXIF orientation
    fun compress(filePath: Uri, quality: Int) {

        val contentResolver = CoreApplication.getContext().contentResolver
        // Stays ORIENTATION_NORMAL when the Uri cannot be opened for reading.
        var orientation = ExifInterface.ORIENTATION_NORMAL

        // The orientation is read before the Uri is overwritten below.
        contentResolver.openInputStream(filePath)?.use { inputStream ->
            orientation = ExifInterface(inputStream)
                .getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL)
        }

        val byteArrayOutputStream = ByteArrayOutputStream()
        // Decodes the whole image at full size through MediaStore and encodes it into memory
        // first, so the output stream is opened only after encoding has finished.
        MediaStore.Images.Media.getBitmap(contentResolver, filePath).compress(Bitmap.CompressFormat.JPEG, quality, byteArrayOutputStream)
        val outputStream = contentResolver.openOutputStream(filePath)
        outputStream?.write(byteArrayOutputStream.toByteArray())
        outputStream?.close()

        byteArrayOutputStream.close()

        // Opened read-write so ExifInterface can edit the tag in the freshly written file.
        contentResolver.openFileDescriptor(filePath, "rw", null)?.use {
            //Writing back the original orientation, since re-encoding drops the EXIF data
            with(ExifInterface(it.fileDescriptor)) {
                setAttribute(ExifInterface.TAG_ORIENTATION, orientation.toString())
                saveAttributes()
            }
        }
    }

    /**
     * Scales the bitmap to width config.height, keeping its aspect ratio, then keeps the middle
     * config.width rows; for example, a 4000x3000 bitmap with Size(500, 1000) scales to 1000x750,
     * the shift is 125, and source rows 125 to 625 fill a 1000x500 result.
     */
    private fun crop(
        scaledBitmap: Bitmap,
        config: Size
    ): Bitmap {
        // config height is the target width, config width is the target height
        val width = config.height
        val height =
            (scaledBitmap.height.toFloat() / scaledBitmap.width.toFloat() * width).toInt()

        // getResizedBitmap recycles scaledBitmap, so it must not be used after this call.
        val resizedBitmap = getResizedBitmap(scaledBitmap, width, height)
        val shift = (height - config.width) / 2

        val cropped = Bitmap.createBitmap(width, config.width, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(cropped)

        val destinationRect = Rect(0, 0, width, config.width)
        canvas.drawBitmap(resizedBitmap, Rect(0, shift, width, height - shift), destinationRect, null)

        return cropped
    }

    /**
     * Stretches bm to exactly newWidth by newHeight without filtering and recycles bm, leaving
     * only the returned bitmap usable.
     */
    private fun getResizedBitmap(bm: Bitmap, newWidth: Int, newHeight: Int): Bitmap {
        val width = bm.width
        val height = bm.height
        val scaleWidth = newWidth.toFloat() / width
        val scaleHeight = newHeight.toFloat() / height
        // CREATE A MATRIX FOR THE MANIPULATION
        val matrix = Matrix()
        // RESIZE THE BIT MAP
        matrix.postScale(scaleWidth, scaleHeight)

        // "RECREATE" THE NEW BITMAP
        val resizedBitmap = Bitmap.createBitmap(
            bm, 0, 0, width, height, matrix, false
        )
        bm.recycle()
        return resizedBitmap
    }

    //pick degraded image size
    private fun calculateInSampleSize(
        options: BitmapFactory.Options,
        reqWidth: Int,
        reqHeight: Int
    ): Int {
        // Raw height, width, scaling of our pictures
        val height = options.outHeight
        val width = options.outWidth
        // Starts at 1, meaning no downsampling, and grows only when the raw size exceeds the
        // request.
        var inSampleSize = 1
        if (height > reqHeight || width > reqWidth) {
            // Rounded ratio per axis; for example, a raw height of 4000 and width of 3000 against
            // a 1000x1000 request gives 4 and 3, and the smaller, 3, is taken.
            val heightRatio = (height.toFloat() / reqHeight.toFloat()).roundToInt()
            val widthRatio = (width.toFloat() / reqWidth.toFloat()).roundToInt()

            //take the smaller of the two ratios
            inSampleSize =
                if (heightRatio < widthRatio) heightRatio
                else widthRatio
        }

        // Increase the sample size until the pixel count is at most twice the requested one
        val totalPixels = width.toFloat() * height.toFloat()
        val totalReqPixelsCap = reqWidth * reqHeight * 2.toFloat()
        // Continuing the example, 12,000,000 / 9 ≈ 1,333,333 is under the 2,000,000 cap, so 3 is
        // returned; above the cap, the loop keeps raising the value by one.
        while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
            inSampleSize++
        }
        return inSampleSize
    }
}
