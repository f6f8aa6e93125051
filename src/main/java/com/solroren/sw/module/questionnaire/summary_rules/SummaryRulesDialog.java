/*
 * Dialog listing failed final rules, built from a SummaryRulesInfoWrapper. Cancel is always shown;
 * Save appears only when no hard rule failed. Without random questions, Save goes straight to the
 * listener; otherwise it opens RQDialog, which does the save. getInstance sets the fields directly
 * rather than through arguments, so setRetainInstance keeps them across configuration changes, and
 * restore replaces them with current objects.
 */
package com.solroren.sw.module.questionnaire.summary_rules;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.solroren.sw.module.questionnaire.QuestionnairePagerFragment;
import com.solroren.sw.module.questionnaire.R;

public class SummaryRulesDialog extends DialogFragment {
    private SummaryRulesInfoWrapper mInfoWrapper;
    private QuestionnairePagerFragment.OnActionListener mSaveListener;

    private boolean mHasRandom = false;
    private ISummaryRulesPageNavigator mRulePageNavigator;

    public static SummaryRulesDialog getInstance(SummaryRulesInfoWrapper infoWrapper,
                                                 boolean hasRandom,
                                                 QuestionnairePagerFragment.OnActionListener saveListener,
                                                 ISummaryRulesPageNavigator rulePageNavigator) {
        SummaryRulesDialog dialog = new SummaryRulesDialog();
        dialog.mInfoWrapper = infoWrapper;
        dialog.mSaveListener = saveListener;
        dialog.mHasRandom = hasRandom;
        dialog.mRulePageNavigator = rulePageNavigator;

        // Retaining the instance lets the wrapper and listeners survive activity recreation along
        // with the fragment.
        dialog.setRetainInstance(true);
        return dialog;
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), com.solroren.sw.corelib.R.style._AlertDialogThemeRounded);
        builder.setTitle(R.string.label_questionnaires_failed_rules)
                .setView(mInfoWrapper.getInfoView(getActivity(), mRulePageNavigator))
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> dialog.dismiss());

        // isValid is false only when a failed rule is hard, so soft failures still allow saving.
        if (mInfoWrapper.isValid()) {
            builder.setPositiveButton(R.string.activity_save, (dialog, which) -> {
                if (!mHasRandom) {
                    mSaveListener.save(false);
                } else {
                    // The second dialog is shown under RQDialog.TAG so RQDialog.restore can find
                    // it later.
                    RQDialog.getInstance(mSaveListener).show(getActivity().getSupportFragmentManager(), RQDialog.TAG);
                    dialog.dismiss();
                }
            });
        }
        return builder.create();
    }

    /**
     * Replaces all four fields, so callbacks point at the live objects after recreation.
     */
    public void restore(SummaryRulesInfoWrapper infoWrapper,
                        boolean hasRandom,
                        QuestionnairePagerFragment.OnActionListener saveListener,
                        ISummaryRulesPageNavigator rulePageNavigator) {
        mInfoWrapper = infoWrapper;
        mSaveListener = saveListener;
        mHasRandom = hasRandom;
        mRulePageNavigator = rulePageNavigator;
    }


    public static final String TAG = "SummaryRulesDialog.TAG";
}
