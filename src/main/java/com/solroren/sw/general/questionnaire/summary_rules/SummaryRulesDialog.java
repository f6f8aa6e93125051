/*
 * Dialog that shows the summary-rules info view, with a cancel button that only dismisses and a
 * save button added only when the wrapper reports the rules as valid. Saving either calls
 * save(false) directly or, when the questionnaire has random questions, opens RQDialog with the
 * same listener so that RQDialog's own button does the saving. The wrapper, flag and listener live
 * only in fields, so after recreation restore must assign them again before onCreateDialog uses
 * them.
 */
package com.solroren.sw.general.questionnaire.summary_rules;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.solroren.sw.SWE.R;
import com.solroren.sw.general.questionnaire.QuestionnairePagerActivity;

public class SummaryRulesDialog extends DialogFragment
{
    public final static String TAG = "SummaryRulesDialog.TAG";
    private SummaryRulesInfoWrapper mInfoWrapper;
    private QuestionnairePagerActivity.OnActionListener mSaveListener;
    private boolean mHasRandom;

    public static SummaryRulesDialog getInstance(SummaryRulesInfoWrapper infoWrapper,
                                                 boolean hasRandom,
                                                 QuestionnairePagerActivity.OnActionListener saveListener)
    {
        SummaryRulesDialog dialog = new SummaryRulesDialog();
        dialog.mInfoWrapper = infoWrapper;
        dialog.mSaveListener = saveListener;
        dialog.mHasRandom = hasRandom;
        return dialog;
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.label_questionnaires_failed_rules)
                .setView(mInfoWrapper.getInfoView(getActivity()))
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                    }
                });


        // Without a valid wrapper no positive button is added, so the user can only cancel.
        if (mInfoWrapper.isValid())
            builder.setPositiveButton(R.string.activity_save, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    if (!mHasRandom)
                    {
                        mSaveListener.save(false);
                    } else
                    {
                        // Hands the save over to RQDialog and dismisses this dialog; the saving
                        // happens later, from RQDialog.
                        RQDialog rDialog = RQDialog.getInstance(mSaveListener);
                        rDialog.show(getActivity().getSupportFragmentManager(), RQDialog.TAG);
                        dialog.dismiss();
                    }
                }
            });

        return builder.create();
    }


    /**
     * Unlike RQDialog.restore, this is an instance method called on an existing dialog.
     */
    public void restore(SummaryRulesInfoWrapper infoWrapper,
                        boolean hasRandom,
                        QuestionnairePagerActivity.OnActionListener saveListener)
    {
        this.mInfoWrapper = infoWrapper;
        this.mSaveListener = saveListener;
        this.mHasRandom = hasRandom;
    }
}
