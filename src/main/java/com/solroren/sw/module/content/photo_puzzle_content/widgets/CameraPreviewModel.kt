/*
 * Holds camera preview settings and parcels them by hand. writeToParcel and createFromParcel must
 * keep the same field order, because nothing in the parcel marks where one field ends. The
 * companion is named CREATOR so that Kotlin exposes it as the static field Android looks up.
 */
package com.solroren.sw.module.content.photo_puzzle_content.widgets

import android.os.Parcel
import android.os.Parcelable
import kotlinx.parcelize.parcelableCreator

data class CameraPreviewModel(
    val preview: MatrixPreview = MatrixPreview(),
    val alpha: Float = 0.8f, // 0f..1f
    val percentage: List<Float> = mutableListOf(0.1f, .1f, .1f, .1f), // 0f..1f
    val config: String,
    val imageQuality: Int,
    val showGrid: Boolean,
    val photoAnalysisEnable: Boolean
) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Written inline through MatrixPreview's own writeToParcel with no class name, so it is
        // read back with parcelableCreator rather than readParcelable.
        preview.writeToParcel(parcel, flags)
        parcel.writeFloat(alpha)
        // A size prefix lets a list of any length round-trip, and it comes back as an ArrayList.
        parcel.writeInt(percentage.size)
        percentage.forEach {
            parcel.writeFloat(it)
        }
        parcel.writeString(config)
        parcel.writeInt(imageQuality)
        parcel.writeInt(if (showGrid) 1 else 0)
        parcel.writeInt(if (photoAnalysisEnable) 1 else 0)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<CameraPreviewModel> {
        override fun createFromParcel(parcel: Parcel): CameraPreviewModel {
            val preview: MatrixPreview = parcelableCreator<MatrixPreview>().createFromParcel(parcel)
            val alpha = parcel.readFloat()
            val size = parcel.readInt()
            val percentage: ArrayList<Float> = ArrayList(size)
            for (i in 0 until size) {
                percentage.add(parcel.readFloat())
            }
            // The write side always writes a non-null config, so the !! below fails only if the
            // reads fall out of step with the writes.
            val config = parcel.readString()
            val imageQuality = parcel.readInt()
            val showGrid = parcel.readInt() != 0
            val photoAnalysisEnable = parcel.readInt() != 0
            return CameraPreviewModel(
                preview,
                alpha,
                percentage,
                config!!,
                imageQuality,
                showGrid,
                photoAnalysisEnable
            )
        }

        override fun newArray(size: Int): Array<CameraPreviewModel?> {
            return arrayOfNulls(size)
        }
    }
}
