/*
 * Non-cancelable dialog that shows the random-question summary from FinalRQList for the listener's
 * QRModel. Its only button is save, which calls save(false) on that listener. The listener lives
 * only in a field, so a dialog recreated by the FragmentManager has none until restore finds it by
 * TAG and sets it again.
 */
package com.solroren.sw.general.questionnaire.summary_rules;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;

import com.solroren.sw.SWE.R;
import com.solroren.sw.general.questionnaire.QuestionnairePagerActivity;

public class RQDialog extends DialogFragment
{
    public final static String TAG = "RQDialog.TAG";
    private QuestionnairePagerActivity.OnActionListener mSaveListener;

    public static RQDialog getInstance(QuestionnairePagerActivity.OnActionListener saveListener)
    {
        RQDialog dialog = new RQDialog();
        dialog.mSaveListener = saveListener;
        // With no cancel or negative button, save is the only way out.
        dialog.setCancelable(false);
        return dialog;
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // getQRModel is read here, so the listener must be set before the dialog is created.
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.label_questionnaires_random_questions)
                .setView(FinalRQList.getList(getActivity(), mSaveListener.getQRModel()))
                .setPositiveButton(R.string.activity_save, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        mSaveListener.save(false);
                    }
                })
                .create();
    }

    public static void restore(FragmentManager fm, QuestionnairePagerActivity.OnActionListener saveListener)
    {
        Fragment fragmentByTag = fm.findFragmentByTag(TAG);
        if (null != fragmentByTag)
            ((RQDialog) fragmentByTag).mSaveListener = saveListener;
    }

}
