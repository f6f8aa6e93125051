/*
 * Non-cancelable dialog showing the FinalRQList summary. Its only button saves through the
 * listener with save(false). The listener is a plain field, not part of the arguments bundle.
 * After the fragment is recreated, restore must find it by TAG and set the listener again before
 * the dialog is built.
 */
package com.solroren.sw.module.questionnaire.summary_rules;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.solroren.sw.module.questionnaire.QuestionnairePagerFragment;
import com.solroren.sw.module.questionnaire.R;

public class RQDialog extends DialogFragment {


    private QuestionnairePagerFragment.OnActionListener mSaveListener;

    public static RQDialog getInstance(QuestionnairePagerFragment.OnActionListener saveListener) {
        RQDialog rqDialog = new RQDialog();
        rqDialog.mSaveListener = saveListener;

        // The dialog cannot be dismissed by back or outside taps, so the save button is its only
        // action.
        rqDialog.setCancelable(false);

        return rqDialog;
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), com.solroren.sw.corelib.R.style._AlertDialogThemeRounded);
        builder.setTitle(R.string.label_questionnaires_random_questions)
                .setView(FinalRQList.getList(getActivity(), mSaveListener.getQRModel()))
                .setPositiveButton(R.string.activity_save, (dialog, which) -> mSaveListener.save(false));
        return builder.create();
    }

    public static void restore(FragmentManager fragmentManager, QuestionnairePagerFragment.OnActionListener saveListener) {
        // Does nothing when no fragment with TAG is in the manager.
        Fragment fragment = fragmentManager.findFragmentByTag(TAG);
        if (fragment != null)
            ((RQDialog) fragment).mSaveListener = saveListener;
    }

    public static final String TAG = "RQDialog.TAG";
}
