/*
 * Shows an attention dialog with a connectivity message and an OK button that dismisses it.
 */
package com.solroren.sw.module.questionnaire.image_recognition;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.solroren.sw.corelib.R;

public class ConnectivityDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // The title and OK label come from the corelib resources, and the message comes from the
        // questionnaire module's resources.
        return new AlertDialog.Builder(getActivity(), com.solroren.sw.corelib.R.style._AlertDialogThemeRounded)
                .setTitle(R.string.c_msg_attention)
                .setMessage(com.solroren.sw.module.questionnaire.R.string.questionnaire_connectivity_message)
                .setPositiveButton(com.solroren.sw.corelib.R.string.label_ok, (dialogInterface, i) -> dismiss())
                .create();
    }
}
