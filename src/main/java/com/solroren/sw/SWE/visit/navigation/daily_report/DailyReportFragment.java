/*
 * Shows the visit's daily report list and sends each tap either to a questionnaire screen or to a
 * Trax image-recognition launch, and lets the user mark unfinished Trax sessions as failed.
 * onActivityCreated settles Trax availability (from the database the first time, from saved state
 * after recreation), builds the adapter and may open, once, a questionnaire named in the host
 * activity's intent; onResume rechecks Play Services and reloads the list. Marking failure runs
 * showWarning, then writeFailedSessions, then the storage permission check, then
 * createErrorInfoFile, whose retained SaveInfoTaskFragment writes the info file and returns its
 * path to onPostExecute, which offers to send it through a share chooser. The Trax flag, file
 * name, pending warning and restore flag survive recreation through onSaveInstanceState.
 */
package com.solroren.sw.SWE.visit.navigation.daily_report;

import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.solroren.dbProviders.mainDb.SWE.visit.navigation.daily_report.DailyReportTypeModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.image_recognition.trax.DbTraxHelper;
import com.solroren.sw.SWE.image_recognition.trax.TraxHelper;
import com.solroren.sw.SWE.visit.navigation.biz.BizFragment;
import com.solroren.sw.SWE.visit.navigation.daily_report.db.DbDailyReport;
import com.solroren.sw.corelib.Permissions;
import com.solroren.sw.corelib.content.FileProviderUtils;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.tracking.TimingsActivities;
import com.solroren.sw.corelib.tracking.TimingsController;
import com.solroren.sw.corelib.ui.dialog.MessageDialog;
import com.solroren.sw.module.global.enums.EReportActivity;
import com.solroren.sw.module.questionnaire.QuestionnairePagerActivity;
import com.solroren.sw.module.reports.ReportActivity;
import com.solroren.sw.module.reports.db.DbReport;

import java.util.List;

/**
 * Serves as the adapter's click listener through IReportClick and as the target fragment that
 * receives the saved file path from SaveInfoTaskFragment.
 */
public class DailyReportFragment extends BizFragment implements IReportClick, SaveInfoTaskFragment.TaskCallbacks {
    private final static String TAG = "DailyReportFragment";

    private static final String BUNDLE_KEY_ERROR_INFO_FILENAME = "error_info_filename";
    private static final String BUNDLE_KEY_IS_TRAX_AVAILABLE = "is_trax_available";
    private static final String BUNDLE_KEY_HAS_TRAX_FAILED = "key_trax_failed";
    private static final String BUNDLE_WAS_RESTORED = "BUNDLE_WAS_RESTORED";

    /**
     * Sent with the questionnaire launch; onActivityResult treats it, like
     * REQUEST_SAVE_FILE_PERMISSION, as a cue to redraw the list on RESULT_OK.
     */
    private static final int REQUEST_CODE = 100;
    private static final int REQUEST_SAVE_FILE_PERMISSION = 150;
    /**
     * Passed both to the Play Services error dialog and to its resolution PendingIntent in
     * checkPlayServices.
     */
    public final static int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    /**
     * Tag of the dialog that offers to send the info file, so onActivityCreated can find that
     * dialog after recreation and wire up its OK button again.
     */
    private static final String MESSAGE_TAG_SEND_ERROR_INFO = "tag_error_info";

    private ListView mListView;
    private TraxHelper mTraxHelper;
    private DailyReportAdapter mAdapter;
    /**
     * Fixed for the fragment's life: queried once, then carried through saved state; it gates the
     * fail menu item and the Play Services check.
     */
    private boolean isTraxEnabledForVisit;
    /**
     * Set by onPostExecute and cleared once the send chooser is started; while it is empty,
     * shareErrorInfo shows nothing.
     */
    private String mErrorFileName; //path of file with failed Trax session info
    /**
     * True from the fail menu tap until the warning dialog is dismissed, so a warning still open
     * when state is saved is shown again after recreation.
     */
    private boolean hasTraxFailed;
    /**
     * Becomes true once the questionnaire named in the activity intent has been opened, so it
     * opens at most once even across recreation.
     */
    private boolean mWasRestored;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mShowCommonMenuToolbar = false;
        Logger.log(Event.DailyReport, Activity.Create);
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.log(Event.DailyReport, Activity.Open);
    }

    @Override
    protected int getFormId() {
        return -1;
    }

    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout container, Bundle savedInstanceState) {
        mFragmentToolbar.setTitle(R.string.label_daily_report);
        // The list is built in code rather than inflated and fills the container supplied by the
        // base class.
        mListView = new ListView(getActivity());
        mListView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mListView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color._color_backgroud));
        mListView.setDivider(null);
        container.addView(mListView);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        long olCardId = getBizModel().getVisit().getOlCardId();
        long outletId = getBizModel().getVisit().getOutletId();
        int custId = getBizModel().getVisit().getCustId();

        // The database is queried only on first creation; after recreation the saved answer is
        // reused so it cannot change mid-visit.
        if (savedInstanceState == null) {
            isTraxEnabledForVisit = DbTraxHelper.isTraxAvailableForVisit(olCardId, outletId, custId, true);
        } else {
            isTraxEnabledForVisit = savedInstanceState.getBoolean(BUNDLE_KEY_IS_TRAX_AVAILABLE);
        }

        Log.d(TAG, "isTraxEnabledForVisit " + isTraxEnabledForVisit);

        // The report list itself is not saved; it is read from the database on every creation and
        // again on every resume.
        List<DailyReportTypeModel> list = DbDailyReport.getDailyReportTypeList(outletId, olCardId, custId);
        mAdapter = new DailyReportAdapter(getActivity(), this,
                list);

        mListView.setAdapter(mAdapter);

        // Shows the warning again if it was still open when state was saved.
        if (savedInstanceState != null && savedInstanceState.getBoolean(BUNDLE_KEY_HAS_TRAX_FAILED)) {
            showWarning();
        }
        if (savedInstanceState != null) {
            mWasRestored = savedInstanceState.getBoolean(BUNDLE_WAS_RESTORED);
        }

        // A send dialog restored by the fragment manager gets its OK listener set again here,
        // along with the saved file name that sendMail needs.
        MessageDialog messageDialog = (MessageDialog) getFragmentManager().findFragmentByTag(MESSAGE_TAG_SEND_ERROR_INFO);
        if (messageDialog != null) {
            // With no saved state, the file name stays null.
            mErrorFileName = savedInstanceState != null ? savedInstanceState.getString(BUNDLE_KEY_ERROR_INFO_FILENAME) : null;
            messageDialog.setOnOkListener((DialogInterface dialog, int which) -> {
                dialog.dismiss();
                sendMail();
            });
        }

        // The questionnaire id arrives under the same key that openQuestionnaire puts on its own
        // intent; setting mWasRestored right after opening stops a later recreation from reopening
        // it.
        String questionnaireName = getActivity().getIntent().getStringExtra("BUNDLE_KEY_QUESTIONNAIRE_ID");
        if (!mWasRestored && !TextUtils.isEmpty(questionnaireName)) {
            openQuestionnaire(questionnaireName);
            mWasRestored = true;
        }
    }

    @Override
    protected void onCreateToolbarMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateToolbarMenu(menu, menuInflater);

        getToolbarActivity().setDrawerLocked(true);

        menu.removeItem(R.id.ab_activity_save);
        menu.removeItem(R.id.ab_activity_save_as_draft);

        // The reports item is added only when a report exists for the daily reporting activity.
        if (DbReport.hasReportForActivity(EReportActivity.act_DailyReporting.getActValue())) {
            MenuItem item = menu.add(0, R.id.questionnaire_menu_action_bar_report, 0, R.string.label_reports)
                    .setIcon(R.drawable._ic_ab_html_report);
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        }

        // The fail item exists only on Trax visits; enableFailMenuItem then enables it only if at
        // least one unfinished session exists.
        if (isTraxEnabledForVisit) {
            MenuItem item = menu.add(0, R.id.daily_report_trax_failed, 0, R.string.label_daily_report_trax_failed);
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
            enableFailMenuItem();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (mIsTimingEnabled) {
            TimingsController.setLastActivityId(TimingsActivities.DAILY_REPORT.getActivityCode());
        }

        // Looks up the update-services dialog by the tag that checkPlayServices uses; while it is
        // showing, the check is skipped and the adapter keeps its last Trax flag.
        MessageDialog dialog = (MessageDialog) getFragmentManager().findFragmentByTag(MessageDialog.class.getSimpleName());

        if (isTraxEnabledForVisit && (dialog == null || dialog.getDialog() == null || !dialog.getDialog().isShowing())) {
            // Any non-success result, resolvable or not, makes the adapter treat Trax as off until
            // a later resume succeeds.
            boolean isTraxEnabled = checkPlayServices();
            mAdapter.setTraxEnabled(isTraxEnabled);
        }

        // Unfinished sessions may have changed while the screen was away, for example after a Trax
        // launch, so the item's enabled state is recomputed.
        if (isTraxEnabledForVisit) {
            enableFailMenuItem();
        }

        // Reloads the items from the database, which picks up questionnaire results saved while
        // another screen was in front.
        updateList();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        int itemId = item.getItemId();

        if (itemId == R.id.questionnaire_menu_action_bar_report) {

            Intent intent = new Intent(getActivity(), ReportActivity.class);
            intent.putExtra("ReportActivity.REPORT_ACTIVITY_VALUE", EReportActivity.act_DailyReporting.getValue());
            intent.putExtra("BUNDLE_ACTIVITY_ID", EReportActivity.act_DailyReporting.getActValue());
            startActivity(intent);
            return true;

        } else if (itemId == R.id.daily_report_trax_failed) {
            // The flag is cleared by the dialog's dismiss listener, not here.
            hasTraxFailed = true;
            showWarning();
            return true;
        }

        return super.onMenuItemClick(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For either request code, RESULT_OK only redraws the current items and stops; other
        // results and codes go to the base class.
        if (requestCode == REQUEST_CODE || requestCode == REQUEST_SAVE_FILE_PERMISSION) {

            if (resultCode == android.app.Activity.RESULT_OK && mAdapter != null) {
                mAdapter.notifyDataSetChanged();
                return;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onBackPress() {
        // Back is logged only when isCheckRuleFinish allows it; the base class still handles the
        // press either way.
        if (isCheckRuleFinish()) {
            Logger.log(Event.DailyReport, Activity.Back);
        }
        return super.onBackPress();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The info file is created only when the permission is granted; a denial does nothing
        // here, and the base class sees the result in both cases.
        if (requestCode == REQUEST_SAVE_FILE_PERMISSION && Permissions.validatePermission(grantResults)) {
            createErrorInfoFile();
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean(BUNDLE_KEY_IS_TRAX_AVAILABLE, isTraxEnabledForVisit);
        outState.putString(BUNDLE_KEY_ERROR_INFO_FILENAME, mErrorFileName);
        outState.putBoolean(BUNDLE_KEY_HAS_TRAX_FAILED, hasTraxFailed);
        outState.putBoolean(BUNDLE_WAS_RESTORED, mWasRestored);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onReportClick(String id, boolean isTrax, int traxType) {
        Logger.log(Event.DailyReport, Activity.Click);

        // Trax taps reuse one lazily created helper and then refresh the fail item; all other taps
        // open a questionnaire with the given id.
        if (isTrax) {
            if (mTraxHelper == null) {
                mTraxHelper = new TraxHelper();
            }
            mTraxHelper.launchTraxFromVisit(getActivity(), getBizModel().getVisit().getOutletId(), id, traxType);
            enableFailMenuItem();
        } else {
            openQuestionnaire(id);
        }
    }

    /**
     * Passes the visit, outlet and customer ids plus the name looked up from the database; the
     * result comes back to onActivityResult under REQUEST_CODE.
     */
    private void openQuestionnaire(String id) {
        Intent intent = new Intent(getActivity(), QuestionnairePagerActivity.class);
        intent.putExtra("BUNDLE_KEY_VISIT_ID", getBizModel().getVisit().getOlCardId());
        intent.putExtra("BUNDLE_KEY_QUESTIONNAIRE_ID", id);
        intent.putExtra("BUNDLE_KEY_QUESTIONNAIRE_NAME",
                DbDailyReport.getDailyReportName(id));
        intent.putExtra("BUNDLE_KEY_OUTLET_ID", getOutletId());
        intent.putExtra("BUNDLE_KEY_CUSTOMER_ID", getBizModel().getVisit().getCustId());
        startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    public void onPostExecute(String fileName) {
        mErrorFileName = fileName;
        shareErrorInfo();
    }

    @Override
    public Integer getFragmentNameId() {
        return R.string.label_daily_report;
    }

    /**
     * Returns true only for ConnectionResult.SUCCESS. A user-resolvable error shows the Play
     * Services error dialog, and if the user cancels it, a message offers the resolution intent;
     * an error that cannot be resolved returns false with no UI.
     */
    private boolean checkPlayServices() {
        final GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        final int resultCode = apiAvailability.isGooglePlayServicesAvailable(getBizActivity());
        if (resultCode != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(resultCode)) {
                apiAvailability.showErrorDialogFragment(getBizActivity(), resultCode, PLAY_SERVICES_RESOLUTION_REQUEST,
                        dialog -> {
                            final MessageDialog messageDialog = MessageDialog.newInstance(R.string.label_daily_report_update_services);
                            messageDialog.setOnOkListener((DialogInterface dialog1, int which) -> {
                                // The resolution intent may be null, in which case OK does
                                // nothing; a cancelled intent is only printed.
                                PendingIntent resultPendingIntent = apiAvailability.getErrorResolutionPendingIntent(getBizActivity(), resultCode, PLAY_SERVICES_RESOLUTION_REQUEST);
                                if (resultPendingIntent != null) {
                                    try {
                                        resultPendingIntent.send();
                                    } catch (PendingIntent.CanceledException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            // Tagged with the class name so onResume can tell it is showing and
                            // skip the check.
                            messageDialog.show(getFragmentManager(), MessageDialog.class.getSimpleName());
                        });
            }
            return false;
        }
        return true;
    }

    /**
     * OK writes the failed sessions; any dismissal, including OK, cancel or back, clears
     * hasTraxFailed.
     */
    private void showWarning() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.label_daily_report_trax_failed_message);
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.setPositiveButton(android.R.string.ok, (DialogInterface dialog, int which) -> {
            writeFailedSessions();
            dialog.dismiss();
        });
        builder.setOnDismissListener(dialog -> hasTraxFailed = false);
        builder.create().show();
    }

    /**
     * Does nothing when no sessions are unfinished. Otherwise it marks each session failed,
     * disables the menu item, reloads the list, then writes the info file now if storage
     * permission is already held, or from onRequestPermissionsResult once granted.
     */
    private void writeFailedSessions() {
        List<DbTraxHelper.TraxSessionModel> sessions = DbTraxHelper.getSessionsNotCompleted();
        if (sessions.size() > 0) {
            for (DbTraxHelper.TraxSessionModel session : sessions) {
                writeFailedSession(session);
            }
            enableFailMenuItem(false);
            updateList();
            Permissions permissions = Permissions.getPermissionsToSDCard();
            permissions.setToSnackBarView(R.id.fragment_frame_layout);
            if (Permissions.checkPermission(this, permissions, REQUEST_SAVE_FILE_PERMISSION)) {
                createErrorInfoFile();
            }
        }
    }

    /**
     * Marks the session failed in the database and stores its id in the preference that matches
     * its Trax type.
     */
    private void writeFailedSession(DbTraxHelper.TraxSessionModel sessionModel) {
        DbTraxHelper.writeFailedSession(sessionModel.mSessionId);
        Preferences preferences = Preferences.getObj();
        // type 0 is a regular Trax session, any other is Trax Live
        if (sessionModel.mTraxType == 0) {
            preferences.S_FINISHED_TRAX_SESSION_ID.set(sessionModel.mSessionId);
        } else {
            preferences.S_FINISHED_TRAX_LIVE_SESSION_ID.set(sessionModel.mSessionId);
        }
    }

    /**
     * Replaces the adapter's items with a fresh database read; it relies on mAdapter having been
     * created in onActivityCreated.
     */
    private void updateList() {
        long olCardId = getBizModel().getVisit().getOlCardId();
        List<DailyReportTypeModel> list = DbDailyReport.getDailyReportTypeList(getBizModel().getVisit().getOutletId(), olCardId,
                getBizModel().getVisit().getCustId());
        mAdapter.setItems(list);
    }

    private void createErrorInfoFile() {
        // The first call adds a retained SaveInfoTaskFragment, whose onCreate starts the write;
        // later calls find it by tag and start another write. The target fragment link is what
        // routes the path back to onPostExecute.
        Fragment saveInfoTaskFragment = getFragmentManager().findFragmentByTag(SaveInfoTaskFragment.class.getSimpleName());
        if (saveInfoTaskFragment == null) {
            saveInfoTaskFragment = new SaveInfoTaskFragment();
            saveInfoTaskFragment.setTargetFragment(this, 0);
            getFragmentManager().beginTransaction()
                    .add(saveInfoTaskFragment, SaveInfoTaskFragment.class.getSimpleName())
                    .commit();
        } else if (saveInfoTaskFragment instanceof SaveInfoTaskFragment) {
            ((SaveInfoTaskFragment) saveInfoTaskFragment).executeTask();
        }
    }

    private void shareErrorInfo() {
        // A null or empty path means the file was not produced, so no dialog is shown.
        if (!TextUtils.isEmpty(mErrorFileName)) {
            MessageDialog messageDialog = MessageDialog.newInstance(R.string.label_daily_report_trax_fail_info_ready);
            messageDialog.setOnOkListener((DialogInterface dialog, int which) -> {
                dialog.dismiss();
                sendMail();
            });
            // Uses the tag that onActivityCreated looks up after recreation.
            messageDialog.show(getFragmentManager(), MESSAGE_TAG_SEND_ERROR_INFO);

        }
    }

    /**
     * Shares the file as a FileProvider content URI with a read grant, through a chooser that has
     * an empty recipient list.
     */
    private void sendMail() {
        Intent sendMail = new Intent(Intent.ACTION_SEND);
        sendMail.setType("application/octet-stream");
        sendMail.putExtra(Intent.EXTRA_STREAM, FileProviderUtils.getFileProviderUri(getContext(), mErrorFileName));
        sendMail.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        sendMail.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{});
        startActivity(Intent.createChooser(sendMail, getString(R.string.label_daily_report_trax_fail_caption)));
        // Cleared so that state saved afterwards carries no stale path.
        mErrorFileName = null;
    }

    /**
     * Enables the item exactly when at least one unfinished session exists: zero sessions disable
     * it, one or more enable it.
     */
    private void enableFailMenuItem() {
        List<DbTraxHelper.TraxSessionModel> sessions = DbTraxHelper.getSessionsNotCompleted();
        int size = sessions.size();
        enableFailMenuItem(size > 0);
    }

    private void enableFailMenuItem(boolean enable) {
        // The item is missing on non-Trax visits or before the menu is built; then nothing
        // changes.
        MenuItem menuItem = mFragmentToolbar.getMenu().findItem(R.id.daily_report_trax_failed);
        if (menuItem != null) {
            menuItem.setEnabled(enable);
        }
    }
}
