package com.solroren.sw.module.questionnaire.widgets;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;

import com.solroren.sw.module.content.photo_slider.GlideApp;
import com.solroren.sw.module.content.photo_slider.glide.EntityId;
import com.solroren.sw.module.questionnaire.R;
import com.solroren.sw.module.questionnaire.databinding.DialogRowImageDetailBinding;

/** Dialog with the picture and name of one entity (a product), closed by its OK button. */
public class ImageDetailPopup {

    /** Shows the dialog and returns it. */
    public AlertDialog getPopup(Context context, String title, String entityId, int entityTypeId) {
        DialogRowImageDetailBinding binding = DialogRowImageDetailBinding.inflate(LayoutInflater.from(context));
        binding.tvName.setText(title);
        GlideApp.with(context)
                .load(new EntityId(entityId, entityTypeId))
                .placeholder(R.drawable.ic_image_placeholder)
                .error(R.drawable.ic_image_placeholder)
                .into(binding.ivImage);
        AlertDialog dialog = new AlertDialog.Builder(context, R.style._AlertDialogThemeRounded)
                .setView(binding.getRoot())
                .create();
        binding.btnOk.setOnClickListener(v -> dialog.dismiss());
        dialog.show();
        // Sized after show, which would otherwise apply the window's default layout.
        if (dialog.getWindow() != null)
            dialog.getWindow().setLayout((int) context.getResources().getDimension(R.dimen._image_popup_container),
                    WindowManager.LayoutParams.WRAP_CONTENT);
        return dialog;
    }
}
