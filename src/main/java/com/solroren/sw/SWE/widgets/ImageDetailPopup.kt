/*
 * Builds, shows and returns a rounded alert dialog with a title, an entity image loaded through
 * Glide, and an OK button that dismisses it. The same placeholder drawable shows while the image
 * loads and if loading fails.
 */
package com.solroren.sw.SWE.widgets

import android.content.Context
import android.view.LayoutInflater
import android.view.WindowManager
import androidx.appcompat.app.AlertDialog
import com.solroren.sw.SWE.R
import com.solroren.sw.SWE.databinding.DialogRowImageDetailBinding
import com.solroren.sw.module.content.photo_slider.GlideApp
import com.solroren.sw.module.content.photo_slider.glide.EntityId

class ImageDetailPopup {

    fun getPopup(context: Context, title: String, entityId: String, entityTypeId: Int): AlertDialog {
        val inflater =
            context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val binding: DialogRowImageDetailBinding = DialogRowImageDetailBinding.inflate(inflater)

        binding.tvName.text = title

        GlideApp.with(context)
            .load(EntityId(entityId, entityTypeId))
            .placeholder(R.drawable.ic_image_placeholder)
            .error(R.drawable.ic_image_placeholder)
            .into(binding.ivImage)

        val dialog = AlertDialog.Builder(context, R.style._AlertDialogThemeRounded)
            .setView(binding.root)
            .create()
        // The listener refers to the created dialog, so it can only be attached after create().
        binding.btnOk.setOnClickListener { dialog.dismiss() }

        dialog.show()
        // The layout is set after show() so the dialog's own window setup does not replace it. The
        // width comes from a dimension resource and the height wraps the content.
        dialog.window?.setLayout(
            context.resources.getDimension(R.dimen._image_popup_container).toInt(),
            WindowManager.LayoutParams.WRAP_CONTENT
        )

        return dialog
    }
}
