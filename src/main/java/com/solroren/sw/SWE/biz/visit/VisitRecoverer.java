/*
 * Checks for an unfinished visit and either offers to resume it or cancels it. The public entry
 * point reads the first unfinished-visit row from the content provider. A visit marked as today's
 * gets a dialog that cannot be dismissed: Continue relaunches VisitFlipperActivity in recovering
 * mode, and Cancel runs the same cancellation that an older visit gets without asking.
 * Cancellation runs in an AsyncTask that clears order, pricing, questionnaire and other working
 * sets in the background while a progress dialog is shown. That dialog is held in static fields
 * shared by all calls.
 */
package com.solroren.sw.SWE.biz.visit;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.activity_model.activities.VisitFlipperActivity;
import com.solroren.sw.SWE.binders.Preferences;
import com.solroren.sw.corelib.db.binders.SharedPrefsHlpr;
import com.solroren.sw.SWE.biz.order.OrderRemover;
import com.solroren.sw.SWE.biz.ordering.OutletRecommendWorksetOperations;
import com.solroren.sw.SWE.db.units.Order.DbOrders;
import com.solroren.sw.SWE.db.units.Pricing.DbContractParticipationDecline;
import com.solroren.sw.SWE.db.units.Pricing.DbOutletContract;
import com.solroren.sw.SWE.db.units.Questionnaire.DbQResponses;
import com.solroren.sw.SWE.db.units.Visit.DbVisitChecker;
import com.solroren.sw.SWE.dialogs.progress.TimeCounterProgressDialogFragmentExt;
import com.solroren.sw.SWE.pos.inventorization.DbInventorization;
import com.solroren.sw.SWE.pure.merchandising.model.db.MerchResultsData;
import com.solroren.sw.SWE.time_keeper.DbTimeSneak;
import com.solroren.sw.corelib.utils.SWEConfigUtil;
import com.solroren.sw.SWE.visit.base.db.DbOrderBase;
import com.solroren.sw.SWE.visit.journal.db.DbDocumentTemplates;
import com.solroren.sw.SWE.visit.order.db.DbEstimateOrder;
import com.solroren.sw.SWE.visit.order_total.db.DBProductsOrdered;
import com.solroren.sw.SWE.visit.price_cut.db.DbPriceCut;
import com.solroren.sw.SWE.visit.pricing.db.DbOutletBonuses;
import com.solroren.sw.SWE.visit.visit_pref.redesign.VisitPrefActivity;

public class VisitRecoverer {

    /**
     * At most one of these two fields is non-null. showProgressDialog sets the one that matches
     * the host type, and hideProgressDialog clears both when a cancel task ends.
     */
    private static TimeCounterProgressDialogFragmentExt mProgressDialog;
    private static com.solroren.sw.module.global.dialog.progress.TimeCounterProgressDialogFragmentExt mProgressDialogX;

    /**
     * Returns true when an unfinished visit row existed, whichever branch handled it. The dialog
     * and the cancellation both continue after this returns.
     */
    public static boolean actionIfUnfinishedExisting(final FragmentActivity context) {
        return actionIfUnfinished(context);
    }

    /** The same for an AndroidX host; its progress dialog is the AndroidX one. */
    public static boolean actionIfUnfinishedExisting(final androidx.fragment.app.FragmentActivity context) {
        return actionIfUnfinished(context);
    }

    /**
     * Only the first row of the cursor is acted on, so at most one visit is resumed or cancelled
     * per call.
     */
    private static boolean actionIfUnfinished(final Activity context) {
        boolean unfinishedVisitExisted = false;
        Cursor c = context.getContentResolver().query(DbVisitChecker.getUriUnfinishedVisits(),
                new String[]{"OlCard_Id", "Ol_Id", "Route_Id", "IsTodayVisit"},
                null, null, null);
        if (c != null && c.moveToFirst()) {
            unfinishedVisitExisted = true;
            final long visitId = c.getLong(c.getColumnIndex("OlCard_Id"));
            final long outletId = c.getLong(c.getColumnIndex("Ol_Id"));
            final long routeId = c.getLong(c.getColumnIndex("Route_Id"));
            // Any nonzero IsTodayVisit value counts as today.
            final boolean isTodayVisit = c.getInt(c.getColumnIndex("IsTodayVisit")) != 0;
            if (isTodayVisit) {
                DbOrderBase.deleteEmptyOrdrerD();
                showUnfinishedVisitDialog(context, visitId, outletId, routeId);
            } else {
                cancelVisit(context, visitId);
            }
        }
        // The cursor is closed whether or not a row was found.
        if (c != null) {
            c.close();
        }
        // This runs on every call, even when no unfinished visit exists.
        MerchResultsData.cleanWorkingSet();
        return unfinishedVisitExisted;
    }

    /**
     * Maps a missing order to the sentinel -2, which the Continue handler tests for. For example,
     * if getOrderNoForVisit returns null, this returns -2 and no orderNo extra is sent.
     */
    private static long getUnfinishedOrder(Activity context, long CardId) {
        Long orderNo = DbOrders.getOrderNoForVisit(CardId, true);

        if (orderNo == null)
            orderNo = -2L;
        return orderNo;
    }

    private static void showUnfinishedVisitDialog(final Activity context, final long visitId, final long outletId, final long routeId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(R.string.c_msg_attention)
                .setMessage(R.string.msg_unfinished_visit_existing)
                .setPositiveButton(R.string.label_continue, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        long orderNo = getUnfinishedOrder(context, visitId);
                        Intent intent = new Intent(context, VisitFlipperActivity.class);
                        // Whether the visit was new and its type are read from preferences at
                        // click time, not from the cursor.
                        intent.putExtra("createNewVisit", Preferences.getObj().B_LAST_VISIT_WAS_NEW.get());
                        intent.putExtra("visitType", Preferences.getObj().I_LAST_VISIT_TYPE_ID.get());
                        intent.putExtra("visitRouteId", routeId);
                        intent.putExtra("visitOutletId", outletId);
                        intent.putExtra("isVisitRecovering", true);
                        if (orderNo != -2)
                            intent.putExtra("orderNo", orderNo);

                        context.startActivityForResult(intent, 0);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.label_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Clears the per-visit preference key before cancelling. For visit 17 the
                        // key is "last_shown_dialog_id17".
                        SharedPrefsHlpr.remove("last_shown_dialog_id" + visitId);
                        VisitRecoverer.cancelVisit(context, visitId);
                        dialog.dismiss();
                    }
                })
                .setCancelable(false);

        // The neutral "+" button is added only when the "release" config flag is false. It opens
        // VisitPrefActivity for the same route and outlet.
        if (!SWEConfigUtil.instance().getBoolean("release")) {
            builder.setNeutralButton("+", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(context, VisitPrefActivity.class);
                    intent.putExtra("KEY_ROUTE_ID", routeId);
                    intent.putExtra("KEY_OUTLET_ID", outletId);
                    intent.putExtra("KEY_VISIT_MODE", 3);
                    context.startActivityForResult(intent, 0);
                }
            });
        }

        builder.create().show();

    }

    /**
     * Runs in three steps. onPreExecute loads the visit on the UI thread, doInBackground does the
     * database cleanup, and onPostExecute hides the dialog.
     */
    private static class CancelVisitTask extends AsyncTask<Void, Void, Void> {

        private Activity mContext;

        private Visit mVisit;

        private long mVisitId;

        public CancelVisitTask(Activity context, long visitId) {
            super();

            mContext = context;
            mVisitId = visitId;
        }

        @Override
        protected void onPreExecute() {
            mVisit = Visit.getVisit(mVisitId);
            // When the visit is not correct, mVisit becomes null. No dialog is shown, and
            // doInBackground skips all cleanup.
            if (mVisit.isCorrect()) {
                showProgressDialog(mContext);
            } else {
                mVisit = null;
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            if (mVisit != null) {
                // Cancel orders
                OrderRemover.cancelOrders();

                // Save changes
                MerchResultsData.saveHiberData();

                // Cancel visit in DB
                mVisit.cancel();

                // Cancel all temp tables
                DbQResponses.deleteWorkingSet();
                DbPriceCut.deleteWorkingSet();
                DbOutletBonuses.deleteWorkingSet();
                DbContractParticipationDecline.deleteWorkingSet();
                DbOutletContract.deleteWorkingSet();
                DbEstimateOrder.deleteWorkingSet();

                OutletRecommendWorksetOperations.cancel();

                //clean time sneak table

                DbTimeSneak.cancelVisitSneak(mVisitId);
                DbInventorization.cancel();
                DBProductsOrdered.clearTempManufactureDates();
                DbDocumentTemplates.cleanTemplate();

                // Each static is read once into a local, so the null check and the call use the
                // same reference. Only the dialog that showProgressDialog created is non-null.
                TimeCounterProgressDialogFragmentExt dialog = mProgressDialog;
                com.solroren.sw.module.global.dialog.progress.TimeCounterProgressDialogFragmentExt dialogX = mProgressDialogX;
                if (dialog != null)
                    dialog.waitTimeEnd();
                else if (dialogX != null)
                    dialogX.waitTimeEnd();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // This runs even when the background step did nothing.
            hideProgressDialog();
        }

    }


    /**
     * Returns immediately, and the cleanup finishes later on the task's background thread.
     */
    private static void cancelVisit(Activity context, long visitId) {
        CancelVisitTask task = new CancelVisitTask(context, visitId);
        task.execute((Void) null);
    }

    private static void showProgressDialog(Activity context) {
        // The dialog is created only when none exists, so overlapping cancellations share one
        // dialog. Any host that is not a support FragmentActivity is cast to the AndroidX
        // FragmentActivity. The two public entry points accept only these two types.
        if (mProgressDialog == null && mProgressDialogX == null) {
            if (context instanceof FragmentActivity)
                mProgressDialog = (TimeCounterProgressDialogFragmentExt) TimeCounterProgressDialogFragmentExt.execute((FragmentActivity) context,
                        R.string.msg_cancel_visit_progress, 1000);
            else
                mProgressDialogX = (com.solroren.sw.module.global.dialog.progress.TimeCounterProgressDialogFragmentExt)
                        com.solroren.sw.module.global.dialog.progress.TimeCounterProgressDialogFragmentExt.execute(
                                (androidx.fragment.app.FragmentActivity) context, R.string.msg_cancel_visit_progress, 1000);
        }
    }

    private static void hideProgressDialog() {
        // Both fields are nulled so that the next cancellation can create a fresh dialog.
        if (mProgressDialog != null) {
            mProgressDialog.cancel();
            mProgressDialog = null;
        }
        if (mProgressDialogX != null) {
            mProgressDialogX.cancel();
            mProgressDialogX = null;
        }
    }

}
