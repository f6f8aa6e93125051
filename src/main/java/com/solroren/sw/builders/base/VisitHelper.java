/*
 * Starts VisitActivity after settling, with DbVisit and with the user where needed, whether to
 * restore an unfinished visit, open today's existing one or create a new one. checkUnfinishedVisit
 * and startVisit decide through dialogs. Both end in startVisitActivity, which picks the visit ID
 * from its flags and passes everything as IntentArgs extras. The DbVisit calls run on the calling
 * thread before the activity starts.
 */
package com.solroren.sw.builders.base;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.solroren.sw.SWE.R;
import com.solroren.sw.builders.db.visit.DbVisit;
import com.solroren.sw.builders.ui.visit.VisitActivity;

public class VisitHelper {

    public static void checkUnfinishedVisit(final Context context) {
        // When DbVisit reports no unsaved data, cancelVisit runs before the unfinished visit is
        // looked up.
        if (!DbVisit.hasUnsavedData())
            DbVisit.cancelVisit();
        final DbVisit.UnfinishedVisit unfinishedVisit = DbVisit.getUnfinishedVisit();
		if (unfinishedVisit != null) {
            new AlertDialog.Builder(context, R.style._AlertDialogTheme)
				.setTitle(R.string.c_msg_attention)
				.setIcon(R.drawable.ic_dialog_alert)
				.setMessage(R.string.bld_unfinished_visit_existing)
				.setPositiveButton(R.string.label_continue,
						new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // The stored label must be one of the three EVisitType labels, or
                                // getEntryByLabel throws inside this click handler.
                                EVisitType visitType = EVisitType.getEntryByLabel(unfinishedVisit.mVisitTypeName);
                            // Project visits are keyed by project ID and all other types by
                            // organization ID, matching how startVisitActivity stores the
                            // destination.
                            String destinationID = visitType == EVisitType.VisitProject ?
                                    unfinishedVisit.mProjectID
                                    : unfinishedVisit.mOrganizationID;
								// isNewVisit false and isDataRestored true make startVisitActivity
								// take the visit ID from DbVisit.getVisitModel().
								startVisitActivity(context, visitType, destinationID, false, true, false);
								dialog.dismiss();
							}
						})
				.setNegativeButton(R.string.label_cancel,
						new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                DbVisit.cancelVisit();
								dialog.dismiss();
							}
						}).create().show();
		}
	}
    /**
     * Checks for today's visit and either continues the existing one or creates a new one
     *
     * @param context         context
     * @param visitType       visit type {@link com.solroren.sw.builders.base.EVisitType}
     * @param destinationID     destination id (organization id or project id appropriately to visit type)
     */
    public static void startVisit(final Context context, final EVisitType visitType, final String destinationID, final boolean isNew) {
        String visitID = DbVisit.getTodayVisitID(visitType, destinationID);
        // With no visit ID found for this type and destination, a new visit is created without
        // asking.
        if (TextUtils.isEmpty(visitID)) {
            startVisitActivity(context, visitType, destinationID, true, false, isNew);
        } else {
            new AlertDialog.Builder(context, R.style._AlertDialogTheme)
                    .setTitle(R.string.c_msg_attention)
                    .setIcon(R.drawable.ic_dialog_alert)
                    .setMessage(R.string.bld_msg_new_visit)
                    .setPositiveButton(R.string.label_yes,
                            new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog,
                                        int which) {
											startVisitActivity(context, visitType, destinationID, true, false, isNew);
                                    dialog.dismiss();
                                }
                            })
                    .setNegativeButton(R.string.label_no,
                            new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog,
                                        int which) {
											// Answering no passes isNewVisit false, so
											// startVisitActivity calls DbVisit.editVisit for the
											// destination instead of createVisit.
											startVisitActivity(context, visitType, destinationID, false, false, isNew);
                                    dialog.dismiss();
                                }
                            }).create().show();
        }
    }

    public static void startVisitActivity(Context context, EVisitType visitType, String destinationID,
			boolean isNewVisit, boolean isDataRestored, boolean isNew) {
        Intent intent = new Intent(context, VisitActivity.class);
        IntentArgs intentArgs = new IntentArgs();
        intentArgs.setVisitTypeName(visitType.getLabel());
		intentArgs.setDataRestored(isDataRestored);
		intentArgs.setCreateNewVisit(isNewVisit);
		intentArgs.setIsNew(isNew);
        if (visitType == EVisitType.VisitProject) {
            intentArgs.setProjectID(destinationID);
        } else {
            intentArgs.setOrganizationID(destinationID);
        }
        // isDataRestored takes precedence over isNewVisit. A restored visit reads the current
        // visit model's ID, a new one calls createVisit, and otherwise editVisit runs; the result
        // becomes the visit ID in the extras.
        intentArgs.setVisitID(isDataRestored ?
                DbVisit.getVisitModel().mVisitID
                : isNewVisit ? DbVisit.createVisit(visitType, destinationID) : DbVisit.editVisit(visitType, destinationID));
        intent.putExtras(intentArgs.toBundle());
		context.startActivity(intent);
	}
}
