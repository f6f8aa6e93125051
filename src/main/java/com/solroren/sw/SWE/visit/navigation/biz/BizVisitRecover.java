/*
 * Detects an outlet visit or supervisor session left unfinished and decides, from database state,
 * whether to resume it, prompt the user, save it or cancel it. checkUnfinishedAndShowPrompt picks
 * the check by module mode, and each check acts only on the first row of its query. Depending on
 * that row it opens an activity, shows a non-cancelable dialog fragment, or hands the record to a
 * background task. The dialogs keep their ids in fragment arguments so they survive recreation,
 * and their buttons call back into the static cancel helpers. Cancel and save run on AsyncTask
 * workers through BizController or DbSession.
 */
package com.solroren.sw.SWE.visit.navigation.biz;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.SWE.visit.OutletMenuGpsDao;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.dialogs.visCoord.db.DataProxy;
import com.solroren.sw.SWE.rpc_visit_upload.DbVisitUpload;
import com.solroren.sw.SWE.services.gps.visit_cord.MobileCoordinatesLogic;
import com.solroren.sw.SWE.services.gps.visit_cord.db.OutletCardGPSDBUnit;
import com.solroren.sw.SWE.visit.SavingOutletCodeToFile;
import com.solroren.sw.SWE.visit.document_pref.db.DbNewPost;
import com.solroren.sw.SWE.visit.navigation.merchendising.model.db.MerchResultsData;
import com.solroren.sw.SWE.visit.navigation.target.TargetActivity;
import com.solroren.sw.SWE.visit.visit_pref.QuickOrderHelper;
import com.solroren.sw.SWE.visit.visit_pref.StartVisitHelper;
import com.solroren.sw.SWE.visit.visit_pref.VisitPrefs;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.SharedPrefsHlpr;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.ui.toolbar.ToolbarActivity;
import com.solroren.sw.corelib.utils.AsyncTask;
import com.solroren.sw.logback.Log;
import com.solroren.sw.module.content.db.DbContentFiles;
import com.solroren.sw.module.content.photo_report.DbPhotoReportContentHelper;
import com.solroren.sw.module.login.db.DbUnfinishedData;
import com.solroren.sw.pluginApi.prefs.MobileModuleMode;
import com.solroren.sw.supervisor.calendar.event.execute.EventExecuteActivity;
import com.solroren.sw.supervisor.calendar.event.execute.db.DbSession;
import com.solroren.sw.supervisor.visit.SupervisorVisitPrefActivity;

import java.util.Locale;

public class BizVisitRecover {

    private static final String TAG = BizVisitRecover.class.getSimpleName();

    private static final String DIALOG_TAG_UNFINISHED = "DIALOG_TAG_UNFINISHED";
    /**
     * Sentinel for no base order; it matches the ifnull(o.BaseOrderNo, -1) default in
     * SQL_UNFINISHED, so the two values must change together.
     */
    private static final long NO_BASE_ORDER = -1;

    private static final String DIALOG_TAG_UNFINISHED_SVM = "DIALOG_TAG_UNFINISHED_SVM";

/**
 * Returns true whenever an unfinished record was found, whatever action was then taken; SalesWorks
 * mode checks outlet visits and every other mode checks supervisor event sessions.
 */
public static boolean checkUnfinishedAndShowPrompt(AppCompatActivity activity)
    {
        // check mode
        if (Preferences.getObj().getMMMode() == MobileModuleMode.SalesWorks) {
            return BizVisitRecover.checkMMUnsavedData(activity);
        } else {
            return BizVisitRecover.checkSVMUnsavedData(activity);
        }
    }

    private static boolean checkSVMUnsavedData(AppCompatActivity activity) {
        boolean hasRecords = false;
        // Only the first row (lowest SessionId) is acted on; the column indexes follow the SELECT
        // order of SQL_UNFINISHED_SVM.
        try (Cursor c = MainDbProvider.query(SQL_UNFINISHED_SVM)) {
            if (c.moveToFirst()) {
                hasRecords = true;

                String sessionId = c.getString(0);
                String eventId = c.getString(1);
                String outlet = c.getString(2);
                boolean isIncurrentDay = c.getInt(3) == 1;

                // A session begun on an earlier day is cancelled in the background without asking,
                // instead of being offered for resumption.
                if (isIncurrentDay) {
                    BizVisitRecover.showSvmDialog(activity, sessionId, eventId, outlet);
                } else {
                    BizVisitRecover.cancelSvm(sessionId, eventId, outlet);
                }
            }
        }
        return hasRecords;
    }

    /**
     * The inner SELECT uses max() without GROUP BY, so SQLite returns exactly one row even when no
     * session exists, with NULL columns; the outer WHERE SessionId NOT NULL drops that empty row.
     * The ItemTypeId filter sits in the JOIN rather than WHERE, so a session with no type-0 detail
     * still appears, with a NULL ItemId.
     */
    private static final String SQL_UNFINISHED_SVM = "SELECT * " +
            "FROM ( SELECT eesh.SessionId,eesh.EventId,eesd.ItemId,(date(max(eesh.BeginDate)) = date('NOW','localtime')) IsTodayVisit " +
            "FROM tblEventExecutionSessionH_E eesh " +
            "LEFT JOIN tblEventExecutionSessionD_E eesd ON eesd.SessionId = eesh.SessionId " +
            "AND eesd.ItemTypeId=0 ) " +
            "WHERE SessionId NOT NULL ORDER BY SessionId ASC ";

    /**
     * Finds outlet cards still being edited (Edit=1). A visit counts as today's when the later of
     * the card date and its latest edited order date falls on the local current date; a missing
     * order becomes 0 and never wins. Column 5 falls back to -1 to match NO_BASE_ORDER, and column
     * 6 is 1 when a questionnaire response for the card has a header status other than 2.
     */
    private static final String SQL_UNFINISHED = "SELECT v.OlCard_Id,v.Ol_Id,v.Route_Id," +
            "date(max(v.OLCardDate,ifnull(o.OLOrderDate,0))) = date('now','localtime') IsTodayVisit," +
            "v.QuickOrder,ifnull(o.BaseOrderNo, -1) BaseOrderNo," +
            "EXISTS(SELECT 1 FROM tmpQuestionnaireResponse q, tmpResponsesH h WHERE q.Visit_Id=v.OlCard_Id AND h.Response_Id=q.Response_Id AND h.Status!=2) hasOpenSurvey " +
            "FROM tblOutletCardH v " +
            "LEFT JOIN (SELECT OLCard_id,max(OLOrderDate) OLOrderDate,max(BaseOrderNo) BaseOrderNo FROM tblOutletOrderH WHERE Edit!=0 GROUP BY OLCard_id) o " +
            "ON v.OLCard_id=o.OLCard_Id " +
            "WHERE v.Edit=1";

    private static boolean checkMMUnsavedData(AppCompatActivity activity) {
        boolean hasRecords = false;

        // Only the first unfinished card is handled; the column indexes below follow the SELECT
        // order of SQL_UNFINISHED.
        try (Cursor c = MainDbProvider.query(SQL_UNFINISHED)) {
            if (c.moveToFirst()) {
                hasRecords = true;

                long olCardId = c.getLong(0),
                        olId = c.getLong(1),
                        routeId = c.getLong(2);
                boolean isTodayVisit = c.getInt(3) != 0,
                        isQuickOrder = c.getInt(4) != 0;
                long baseOrderNo = c.getLong(5);
                boolean hasOpenSurvey = c.getInt(6) != 0;
                boolean isAnySurveyDbRemovedOnTablet = DbPhotoReportContentHelper.hasPhotoReportSessionsToRecover(olCardId);
                boolean isAnyNovaPoshtaDataNotFull = DbNewPost.hasNovaPoshtaNotFilledData();
                boolean isAnyOrderSent = DbVisitUpload.hasSentData(olCardId);
                // A visit is resumable when it is from today, when an open survey has photo report
                // sessions to recover, or when Nova Poshta data is incomplete; otherwise it is
                // stale and is either saved or discarded below.
                if (isTodayVisit || (hasOpenSurvey && isAnySurveyDbRemovedOnTablet) || isAnyNovaPoshtaDataNotFull) {
                    // These cases skip both the prompt and the distance check and reopen the visit
                    // directly; for example, a card with sent data resumes even if the user is now
                    // far from the outlet.
                    if (Preferences.getObj().B_MARS_MODE.get() || isAnySurveyDbRemovedOnTablet ||
                            isAnyOrderSent || isAnyNovaPoshtaDataNotFull) {
                        Intent targetIntent = new Intent(activity, TargetActivity.class);
                        targetIntent.putExtra("KEY_ROUTE_ID", routeId);
                        targetIntent.putExtra("KEY_OUTLET_ID", olId);
                        if (baseOrderNo != NO_BASE_ORDER)
                            targetIntent.putExtra("KEY_BASE_ORDER_NO", baseOrderNo);
                        // Visit mode 3 is the same value the dialog passes to VisitPrefs when the
                        // user continues.
                        targetIntent.putExtra("KEY_VISIT_MODE", 3);
                        activity.startActivityForResult(targetIntent, 0);
                    } else if (validateDistance(olCardId, olId)) {
                        showDialog(activity, olCardId, routeId, olId, isQuickOrder, baseOrderNo);
                    } else {
                        cancel(olCardId, olId, activity);
                    }
                } else {
                    // A stale visit with sent data or recoverable photo reports is saved rather
                    // than dropped; any other stale visit is cancelled.
                    if (isAnySurveyDbRemovedOnTablet || isAnyOrderSent) {
                        save(olCardId, olId);
                    } else {
                        cancel(olCardId, olId, activity);
                    }
                }
            }
        }

        return hasRecords;
    }

    /**
     * Enforces the distance rule only when GPS is on, the start-visit GPS timeout is positive,
     * enforcement is exactly 1 and the outlet has coordinates; in every other case the check
     * passes.
     */
    private static boolean validateDistance(long olCardId, long outletId) {
        boolean isGPSEnabled = UserPrefs.getObj().USE_GPS.get();
        int startVisitGpsTimeout = UserPrefs.getObj().ON_VISIT_START_GPS_TIMEOUT.get();
        int enforceStartVisit = UserPrefs.getObj().ENFORCE_START_VISIT_COORDINATES.get();
        if (isGPSEnabled && startVisitGpsTimeout > 0
                && enforceStartVisit == 1 && hasCoordinates(outletId)) {
            return isScanSuccessful(olCardId, outletId);
        } else {
            return true;
        }
    }

    /**
     * Both latitude and longitude must be non-zero; an outlet with either value at exactly 0 is
     * treated as having no coordinates.
     */
    private static boolean hasCoordinates(long outletId) {
        OutletMenuGpsDao.LastVisitInfo outletInfo = OutletMenuGpsDao.get().getOutletInfo(outletId, false);
        return outletInfo.mLatitude != 0d && outletInfo.mLongitude != 0d;
    }

    private static boolean isScanSuccessful(long olCardId, long outletId) {
        boolean isSuccess;
        int maxInaccuracy = getMaxInaccuracy(outletId);
        int visitDistance = DataProxy.getDistance(olCardId, outletId, false);
        // A distance above the limit fails only if start coordinates were recorded for the card.
        // For example, limit 100 and distance 250 fails with start coordinates and passes without
        // them. A limit of 0 or less disables the check.
        if (maxInaccuracy > 0 && visitDistance > maxInaccuracy) {
            isSuccess = !OutletCardGPSDBUnit.hasStartCoordinates(olCardId);
        } else {
            isSuccess = true;
        }
        return isSuccess;
    }

    /**
     * The global remoteness preference wins when it is positive; otherwise the outlet's own limit
     * is used, which may itself be 0 and so disable the check.
     */
    private static int getMaxInaccuracy(long outletId) {
        int maxInaccuracy = Preferences.getObj().I_OUTLET_REMOTENESS.get();
        if (maxInaccuracy <= 0) maxInaccuracy = DataProxy.getOutletMaxInaccuracy(outletId);
        return maxInaccuracy;
    }

    public static void cleanWorkingSet(){
        MerchResultsData.cleanHibernateMerchData();
    }

    private static void cancel(long olCardId, long outletId, Context context) {
        // The duration timer is stopped on the calling thread before the database cancel is
        // queued; the argument order must match CancelTask's unpacking, with the card id first.
        VisitDurationService.stopVisitDurationTimer(context);
        //noinspection unchecked
        new CancelTask().execute(olCardId, outletId);
    }

    /**
     * The argument order sessionId, eventId, outlet must match CancelSessionTask's unpacking.
     */
    private static void cancelSvm(String sessionId, String eventId, String outlet) {
        //noinspection unchecked
        new CancelSessionTask().execute(sessionId, eventId, outlet);
    }

    /**
     * Runs the save on a background task; the argument order matches SaveTask, with the card id
     * and then the outlet id.
     */
    private static void save(long olCardId, long outletId) {
        //noinspection unchecked
        new SaveTask().execute(olCardId, outletId);
    }

    /**
     * Reuses a dialog the fragment manager already holds under the tag, for example after the
     * activity was recreated, so only one prompt is shown. The setter is not kept in the arguments
     * bundle, so it is reattached on every call; show is called only for a new instance.
     */
    private static void showDialog(AppCompatActivity activity, long olCardId, long routeId, long olId, boolean isQuickOrder, long baseOrderNo) {
        Fragment prev = activity.getSupportFragmentManager().findFragmentByTag(DIALOG_TAG_UNFINISHED);
        UnfinishedDialog dialog;
        if (prev == null)
            dialog = UnfinishedDialog.newInstance(olCardId, routeId, olId, isQuickOrder,
                    UnfinishedDialog.RECOVER_MODE_MM_VISIT, baseOrderNo);
        else
            dialog = (UnfinishedDialog) prev;
        if (activity instanceof UnfinishedDialog.VisitPrefsSetter)
            dialog.setVisitPrefsSetter((UnfinishedDialog.VisitPrefsSetter) activity);
        if (prev == null)
            dialog.show(activity.getSupportFragmentManager(), DIALOG_TAG_UNFINISHED);
    }

    private static void showSvmDialog(AppCompatActivity activity, String sessionId, String eventId, String outlet) {
        UnfinishedSvmDialog dialog = UnfinishedSvmDialog.newInstance(eventId, sessionId, outlet);
        dialog.show(activity.getSupportFragmentManager(), DIALOG_TAG_UNFINISHED_SVM);
    }

    /**
     * Prompt for resuming a supervisor event session; its ids travel in the arguments bundle so
     * that a recreated fragment can restore them in onCreate.
     */
    public static class UnfinishedSvmDialog extends DialogFragment {

        public static UnfinishedSvmDialog newInstance(String eventId, String session, String outlet) {
            Bundle bundle = new Bundle();
            bundle.putString("event_id", eventId);
            bundle.putString("session_id", session);
            bundle.putString("outlet_id", outlet);
            UnfinishedSvmDialog i = new UnfinishedSvmDialog();
            // Not cancelable, so the user has to choose continue or cancel.
            i.setCancelable(false);
            i.setArguments(bundle);
            return i;
        }

        private String mEventId;
        private String mSession;
        private String mOutlet;

        public UnfinishedSvmDialog() {
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            Bundle args = getArguments();
            mEventId = args.getString("event_id");
            mSession = args.getString("session_id");
            mOutlet = args.getString("outlet_id");
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return new AlertDialog.Builder(getActivity(), R.style._AlertDialogThemeRounded)
                    .setTitle(R.string.c_msg_attention)
                    .setMessage(DbUnfinishedData.getRecoverMessage(getContext()))
                    .setPositiveButton(R.string.label_continue, (dialog, which) -> doContinue())
                    .setNegativeButton(R.string.label_cancel, (dialog, which) -> doCancel())
                    .create();
        }

        private void doCancel() {
            BizVisitRecover.cancelSvm(mSession, mEventId, mOutlet);
        }

        private void doContinue() {
            // The outlet is null when the session had no type-0 item, which comes from the LEFT
            // JOIN in SQL_UNFINISHED_SVM; TextUtils.isEmpty also covers null, and such sessions
            // resume in EventExecuteActivity.
            if (TextUtils.isEmpty(mOutlet)) {
                startActivity(new Intent(getContext(), EventExecuteActivity.class));
            } else {
                Intent intent = new Intent(getContext(), SupervisorVisitPrefActivity.class);
                intent.putExtra("EXTRAS_EVENT_ID", mEventId);
                intent.putExtra("EXTRAS_SESSION", mSession);
                intent.putExtra("EXTRAS_ITEM_ID", String.valueOf(mOutlet));
                // Item type 0 matches the ItemTypeId=0 filter used to find the outlet.
                intent.putExtra("ETRAS_ITEM_TYPE", 0);
                startActivityForResult(intent, 0);
            }
        }
    }

    /**
     * Prompt for resuming an outlet visit; ids and flags are kept in the arguments bundle, while
     * the VisitPrefsSetter is supplied from outside after creation.
     */
    public static class UnfinishedDialog extends DialogFragment {
        private static final String BUNDLE_RECOVER_MODE = "RECOVER_VISIT";
        /**
         * showDialog creates only this mode; any other value falls to the supervisor branches in
         * doContinue and doCancel.
         */
        private static final int RECOVER_MODE_MM_VISIT = 1;

        private int mRecoverMode;
        private long mOlCardId;
        private long mRouteId;
        private long mOutletId;
        private boolean mIsQuickOrder;
        private long mBaseOrderNo;
        /**
         * Not saved with the fragment state; it stays null until showDialog sets it, and
         * doContinue checks for null.
         */
        private VisitPrefsSetter mVisitPrefsSetter;

        public void setVisitPrefsSetter(VisitPrefsSetter visitPrefsSetter)
        {
            this.mVisitPrefsSetter = visitPrefsSetter;
        }

        public static UnfinishedDialog newInstance(long olCardId, long routeId, long outletId, boolean isQuickOrder, int recoverMode, long baseOrderNo) {
            Bundle bundle = new Bundle();
            bundle.putInt(BUNDLE_RECOVER_MODE, recoverMode);
            bundle.putLong("routeId", routeId);
            bundle.putLong("outletId", outletId);
            bundle.putLong("olCardId", olCardId);
            bundle.putBoolean("isQuickOrder", isQuickOrder);
            bundle.putLong("baseOrderNo", baseOrderNo);
            UnfinishedDialog i = new UnfinishedDialog();
            i.setCancelable(false);
            i.setArguments(bundle);
            return i;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            Bundle args = getArguments();
            mRecoverMode = args.getInt(BUNDLE_RECOVER_MODE);
            mOlCardId = args.getLong("olCardId");
            mRouteId = args.getLong("routeId");
            mOutletId = args.getLong("outletId");
            mIsQuickOrder = args.getBoolean("isQuickOrder");
            mBaseOrderNo = args.getLong("baseOrderNo");
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return new AlertDialog.Builder(getActivity(), R.style._AlertDialogThemeRounded)
                    .setTitle(R.string.c_msg_attention)
                    .setMessage(DbUnfinishedData.getRecoverMessage(getContext()))
                    .setPositiveButton(R.string.label_continue, (DialogInterface dialog, int which) -> doContinue(dialog))
                    .setNegativeButton(R.string.label_cancel, (DialogInterface dialog, int which) -> {
                        dialog.cancel();
                        doCancel();
                        })
                    .create();
        }

        private void doContinue(DialogInterface dialog) {
            // Order of precedence: a base order reopens a quick return order, a quick order
            // reopens quick ordering, and anything else does a full visit start through
            // VisitPrefs. For example, baseOrderNo 57 with isQuickOrder true still takes the
            // return-order path.
            if (mRecoverMode == RECOVER_MODE_MM_VISIT) {
                if (mBaseOrderNo != NO_BASE_ORDER) {
                    QuickOrderHelper.performQuickReturnOrder(getActivity(), mBaseOrderNo, true);
                } else if (mIsQuickOrder) {
                    QuickOrderHelper.performQuickOrder(getActivity(), mOutletId, mRouteId, true);
                } else {
                    // The host activity must be a ToolbarActivity here, or the cast throws.
                    VisitPrefs visitPrefs = new VisitPrefs(mOutletId, mRouteId, false, 3, (ToolbarActivity) getActivity());
                    if (getActivity() instanceof StartVisitHelper)
                        visitPrefs.setStartVisitHelper((StartVisitHelper) getActivity());
                    // Gives the host the VisitPrefs instance before checkPrefsAndStart runs.
                    if(mVisitPrefsSetter != null) {
                        mVisitPrefsSetter.setVisitPrefs(visitPrefs);
                    }
                    visitPrefs.checkPrefsAndStart();
                    // The outlet code is written to the file only when the start shows its
                    // progress dialog.
                    if(visitPrefs.isShowVisitProgressDialog()) {
                        dialog.dismiss();
                        SavingOutletCodeToFile.saveToFile(Long.toString(mOutletId));
                    }
                }
            } else {
                startActivity(new Intent(getContext(), EventExecuteActivity.class));
            }
        }

        private void doCancel() {
            // Cancels the visit, drops the stored last-shown-dialog key for this card, re-requests
            // GPS if it is enabled, and deletes the outlet code file written on continue.
            if (mRecoverMode == RECOVER_MODE_MM_VISIT) {
                BizVisitRecover.cancel(mOlCardId, mOutletId, getContext());
                SharedPrefsHlpr.remove("last_shown_dialog_id" + mOlCardId);
                if (UserPrefs.getObj().USE_GPS.get())
                    MobileCoordinatesLogic.restoreGpsRequest(getActivity(), null);
                SavingOutletCodeToFile.deleteFile();
            } else {
                DbSession.cancelAll();
            }
        }

        /**
         * Implemented by host activities that take the VisitPrefs built when the user continues;
         * showDialog attaches the activity when it implements this interface.
         */
        public interface VisitPrefsSetter{
            void setVisitPrefs(VisitPrefs visitPrefs);
        }
    }

    /**
     * Cancels the visit through BizController on a worker thread; the args are olCardId followed
     * by outletId.
     */
    private static class CancelTask extends AsyncTask<Long, Void, Void> {
        protected Void doInBackground(Long... args) {
            long olCardId = args[0], outletId = args[1];

            // Locale.UK fixes number formatting in the log line, whatever the device locale is.
            Log.d(TAG, String.format(Locale.UK, "Cancel visit. olCardId: %d; outletId: %d", olCardId, outletId));
            new BizController(outletId).cancel(olCardId, false);

            return null;
        }
    }

    private static class CancelSessionTask extends AsyncTask<String, Void, Void> {
        protected Void doInBackground(String... args) {
            String sessionId = args[0], eventId = args[1], outlet = args[2];

            Log.d(TAG, String.format("Cancel session. SessionId: %s; EventId: %s; Outlet: %s",
                    sessionId, eventId, outlet));
            // Cancels every session through DbSession.cancelAll, not only the given one; the ids
            // are only logged, and then the working content cache tables are cancelled.
            DbSession.cancelAll();
            DbContentFiles.cancelWorkingCacheTables();

            return null;
        }
    }

    private static class SaveTask extends AsyncTask<Long, Void, Void> {
        protected Void doInBackground(Long... args) {
            long olCardId = args[0], outletId = args[1];

            BizController bizController = new BizController(outletId);
            // init must run before save so that the controller is bound to this card and outlet.
            bizController.init(false, olCardId, outletId);
            bizController.save(olCardId, false, false);

            return null;
        }
    }
}
