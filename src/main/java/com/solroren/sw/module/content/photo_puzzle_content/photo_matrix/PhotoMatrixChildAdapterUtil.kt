/*
 * Turns a photo's numeric status and its reason text, or a stitch state, into what a matrix cell
 * shows: an alert dialog, a status icon or a border drawable. showStatusMessage gets its dialog
 * title from chooseTitleByStatus, and for some statuses the reason text also changes which title
 * or icon is picked. The class keeps no state, so its methods can be called in any order.
 */
package com.solroren.sw.module.content.photo_puzzle_content.photo_matrix

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.content.res.Resources

import androidx.appcompat.app.AlertDialog

import com.solroren.sw.corelib.R
import com.solroren.sw.module.content.image_stitcher.StitchStatus

// Photo status codes: 0 - new, 1 - sent, 2 - being recognized, 3 - recognized, 4 - not recognized
class PhotoMatrixChildAdapterUtil {
    /**
     * The dialog is shown before it is returned, so the caller only keeps the instance to dismiss
     * it later; a status outside 0..4 gives an empty title.
     */
    fun showStatusMessage(context: Context, photoStatus: Int, photoStatusReason: String): AlertDialog {
        val alertDialog = AlertDialog.Builder(context, android.R.style.Theme_Material_Light_Dialog_NoActionBar_MinWidth)
                .setTitle(chooseTitleByStatus(context.resources, photoStatus, photoStatusReason))
        // Status 4 always gets a message line, even when the reason is empty; any other status
        // gets one only when a reason is present, e.g. status 3 with reason "blurry" shows the
        // remarks title and "blurry" below it.
        if (photoStatus == 4 ||
                !TextUtils.isEmpty(photoStatusReason))
            alertDialog.setMessage(photoStatusReason)
        val create = alertDialog
                .setPositiveButton(R.string.button_ok) { dialog, _ -> dialog.dismiss() }
                .create()
        create.show()
        return create
    }

    /**
     * Only status 3 reads the reason: an empty reason gives the plain recognized title, a
     * non-empty one gives the title that mentions remarks.
     */
    private fun chooseTitleByStatus(resources: Resources, photoStatus: Int, photoStatusReason: String): String {
        return when (photoStatus) {
            0 -> resources.getString(com.solroren.sw.module.content.R.string.photo_status_new)
            1 -> resources.getString(com.solroren.sw.module.content.R.string.photo_status_sent)
            2 -> resources.getString(com.solroren.sw.module.content.R.string.photo_status_is_recognized)
            3 -> when (TextUtils.isEmpty(photoStatusReason)) {
                true -> resources.getString(com.solroren.sw.module.content.R.string.photo_status_was_recognized)
                else -> resources.getString(com.solroren.sw.module.content.R.string.photo_was_recognized_there_are_some_remarks_to_the_photo)
            }
            4 -> resources.getString(com.solroren.sw.module.content.R.string.photo_status_was_not_recognized)
            else -> ""
        }
    }

    /**
     * The when lists each StitchStatus value and has no else branch, so a value added to
     * StitchStatus will not compile until it gets a branch here.
     */
    fun drawableForStitchStatus(context: Context, stitchStatus: StitchStatus): Drawable {
        val resId = when (stitchStatus) {
            StitchStatus.Done -> R.drawable.border_image_stitching_state_done
            StitchStatus.Queued -> R.drawable.border_image_stitching_state_queued
            StitchStatus.Doing -> R.drawable.border_image_stitching_state_doing
            StitchStatus.Error -> R.drawable.border_image_stitching_state_error
            StitchStatus.None -> R.drawable.border_image_stitching_state_none
        }
        // Passing the context theme lets theme attributes inside the drawable resolve.
        return context.resources.getDrawable(resId, context.theme)
    }

    /**
     * A null or unknown status falls back to the same icon as status 0.
     */
    fun drawableForPhotoStatus(context: Context, photoStatus: Int?, photoStatusReason: String): Drawable {
        val resId =
                when (photoStatus) {
                    0 -> com.solroren.sw.module.content.R.drawable._ic_photo_status_01_new
                    1 -> com.solroren.sw.module.content.R.drawable._ic_photo_status_02_sent
                    // For statuses 2 and 3 a non-empty reason replaces the normal icon with a
                    // caution icon, a different one for each status.
                    2 ->
                        if (TextUtils.isEmpty(photoStatusReason))
                            com.solroren.sw.module.content.R.drawable._ic_photo_status_03_identifying
                        else
                            com.solroren.sw.module.content.R.drawable._ic_status_caution_yellow
                    3 ->
                        if (TextUtils.isEmpty(photoStatusReason))
                            com.solroren.sw.module.content.R.drawable._ic_photo_status_04_done
                        else
                            com.solroren.sw.module.content.R.drawable._ic_status_caution_green
                    4 -> com.solroren.sw.module.content.R.drawable._ic_photo_status_05_error
                    else -> com.solroren.sw.module.content.R.drawable._ic_photo_status_01_new
                }

        return context.resources.getDrawable(resId, context.theme)
    }
}
