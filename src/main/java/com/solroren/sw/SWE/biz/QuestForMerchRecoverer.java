/*
 * Checks for an unfinished merchandising questionnaire and then either resumes it or discards it.
 * actionIfUnfinishedExisting reads the unfinished flag and looks up the unsaved questionnaire id.
 * If closing that questionnaire is prohibited, it opens QuestionnairePagerActivity directly.
 * Otherwise it first shows a non-cancelable dialog, and that dialog's cancel button drops the
 * response and content-file working sets.
 */
package com.solroren.sw.SWE.biz;

import android.content.Intent;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.solroren.sw.SWE.R;
import com.solroren.sw.module.content.db.DbContentFiles;
import com.solroren.sw.module.login.db.DbUnfinishedData;
import com.solroren.sw.module.questionnaire.QuestionnairePagerActivity;
import com.solroren.sw.module.questionnaire.db.DbQRInfo;
import com.solroren.sw.module.questionnaire.db.DbQResponses;

public class QuestForMerchRecoverer {
    private QuestForMerchRecoverer() {
    }

    /**
     * Returns whether an unfinished questionnaire exists, whichever path is taken, so callers can
     * skip their own flow when it is true. On the dialog path the method returns before the user
     * answers.
     */
    public static boolean actionIfUnfinishedExisting(final FragmentActivity activity) {

        boolean hasUnfinishedMerchQuest = DbUnfinishedData.hasUnfinishedMerchQuest();
        if (hasUnfinishedMerchQuest) {
            if (DbQRInfo.isProhibitClose(DbQResponses.getUnsavedMerchQuestionnaireId())) {
                startUnfinishedMerchSurvey(activity);
            } else {
                showUnfinishedMerchSurveyDialog(activity);
            }
        }
        return hasUnfinishedMerchQuest;
    }

    private static void showUnfinishedMerchSurveyDialog(FragmentActivity activity) {
        AlertDialog.Builder unfinishedMerchSurveyDialog = new AlertDialog.Builder(activity, R.style._AlertDialogThemeRounded);
        unfinishedMerchSurveyDialog.setTitle(R.string.c_msg_attention)
                .setMessage(DbUnfinishedData.getRecoverMessage(activity))
                .setCancelable(false)
                .setPositiveButton(R.string.label_continue, (dialog, which) -> {
                    startUnfinishedMerchSurvey(activity);
                    dialog.dismiss();
                })
                .setNegativeButton(R.string.label_cancel, (dialog, which) -> {
                    // Discards both working sets instead of resuming the survey.
                    DbQResponses.deleteWorkingSet();
                    DbContentFiles.cancelWorkingSet();
                    dialog.dismiss();
                }).show();
    }

    private static void startUnfinishedMerchSurvey(FragmentActivity activity) {
        Intent intent = new Intent(activity, QuestionnairePagerActivity.class);
        // The id is looked up again here, so the direct path and the dialog path both open the
        // same unsaved questionnaire.
        intent.putExtra("BUNDLE_KEY_QUESTIONNAIRE_ID", DbQResponses.getUnsavedMerchQuestionnaireId());
        intent.putExtra("BUNDLE_KEY_QUESTIONNAIRE_MERCH", true);
        activity.startActivity(intent);
    }
}
