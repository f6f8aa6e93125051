/*
 * Rotates a Glide-loaded bitmap by a fixed angle in degrees, and keys Glide's caches on that angle
 * so that pictures turned by different angles are cached apart.
 */
package com.solroren.sw.module.content.camera

import android.graphics.Bitmap
import android.graphics.Matrix
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import java.nio.ByteBuffer
import java.security.MessageDigest

/** Glide transformation that turns the loaded picture by rotateRotationAngle degrees. */
class RotateTransformation(private val rotateRotationAngle: Float) : BitmapTransformation() {

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        // Any multiple of 360, including 0 and −360, returns the input bitmap as it is and skips a
        // copy.
        if (rotateRotationAngle % 360f == 0f) return toTransform
        val matrix = Matrix().apply { postRotate(rotateRotationAngle) }
        // The matrix gives a new bitmap sized to the rotated bounds: at 90 a 400×300 picture comes
        // back 300×400. Passing true filters the pixels.
        return Bitmap.createBitmap(toTransform, 0, 0, toTransform.width, toTransform.height, matrix, true)
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update(ID)
        // The angle's four float bytes follow the class id, so 90 and 180 give different disk
        // cache keys.
        messageDigest.update(ByteBuffer.allocate(4).putFloat(rotateRotationAngle).array())
    }

    /**
     * Both equality and hashCode rest on the angle alone, matching the disk key, so Glide treats
     * two instances with the same angle as one transformation.
     */
    override fun equals(other: Any?) = other is RotateTransformation && other.rotateRotationAngle == rotateRotationAngle

    override fun hashCode() = ID.contentHashCode() * 31 + rotateRotationAngle.hashCode()

    private companion object {
        val ID = "com.solroren.sw.module.content.camera.RotateTransformation".toByteArray()
    }
}
