/*
 * Packs an EntityArg plus four flags and values into a hand-written Parcelable. Fields are read
 * back in exactly the order they were written.
 */
package com.solroren.sw.module.content.photo_puzzle_content.widgets

import android.os.Parcel
import android.os.Parcelable
import com.solroren.sw.module.content.EntityArg

data class HelperModel(
    val startConfig: EntityArg,
    val addAbility: Boolean,
    val readOnly: Boolean,
    val outlet: Long,
    val useCameraV2: Boolean
) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // writeParcelable also records the class name, which readParcelable uses with this class's
        // loader to rebuild the entity.
        parcel.writeParcelable(startConfig, flags)
        parcel.writeInt(if (addAbility) 1 else 0)
        parcel.writeInt(if (readOnly) 1 else 0)
        parcel.writeLong(outlet)
        parcel.writeInt(if (useCameraV2) 1 else 0)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<HelperModel> {
        override fun createFromParcel(parcel: Parcel): HelperModel {

            val entity: EntityArg? =
                parcel.readParcelable(HelperModel::class.java.classLoader)

            // Booleans travel as ints: true is written as 1, and any non-zero value reads back as
            // true.
            val addAbility = parcel.readInt() != 0
            val readOnly = parcel.readInt() != 0
            val outlet = parcel.readLong()
            val useCameraV2 = parcel.readInt() != 0

            // Throws when the parcel yielded no entity.
            return HelperModel(entity!!, addAbility, readOnly, outlet, useCameraV2)
        }

        override fun newArray(size: Int): Array<HelperModel?> {
            return arrayOfNulls(size)
        }
    }
}
