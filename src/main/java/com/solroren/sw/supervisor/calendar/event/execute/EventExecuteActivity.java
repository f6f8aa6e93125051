/*
 * Runs one supervisor event session as a ViewPager of activity pages, with a side drawer that
 * lists those pages plus extra actions. The session is either a visit to an outlet or, when
 * mOutletId is 0 or less, an event with no outlet. onCreateActivity finds or creates the session
 * in DbSession, starts its timer and duration counter, and may capture start coordinates. The
 * pager, the drawer adapter and the check-rule list are all built from one EventPagerNavigator.
 * Finishing runs a fixed chain: inventory checks, required or recommended tasks, draft
 * questionnaires, an optional confirmation, then checkGPSonFinish, which checks the rules and
 * saves either at once or after capturing end coordinates. Dialog and page flags go through
 * onSaveInstanceState, while the running save and the visit counter live in
 * EventExecuteActivityViewModel.
 */
package com.solroren.sw.supervisor.calendar.event.execute;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;
import androidx.viewpager.widget.ViewPager;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.Notifier;
import com.solroren.dbProviders.mainDb.converters.JulianDay;
import com.solroren.dbProviders.mainDb.supervisor.calendar.event.InaccessibleReasonModel;
import com.solroren.dbProviders.settings.eventCoordStack.OutletCoordinates;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.bluetooth_le.scan_service.BluetoothLEService;
import com.solroren.sw.SWE.bluetooth_le.utils.BluetoothLEUtils;
import com.solroren.sw.SWE.main_board.EMainBoard;
import com.solroren.sw.SWE.main_board.db.DbUserProfilesScreenDetails;
import com.solroren.sw.SWE.services.gps.visit_cord.GPSDisabledAlert;
import com.solroren.sw.SWE.telegram.TelegramHelper;
import com.solroren.sw.SWE.time_keeper.DbTimeSneakSession;
import com.solroren.sw.SWE.time_keeper.TimeKeeperConfig;
import com.solroren.sw.SWE.time_keeper.TimeSneakSession;
import com.solroren.sw.SWE.visit.navigation.biz.ui.VisitProgressDialog;
import com.solroren.sw.SWE.visit.navigation.comment.CommentActivity;
import com.solroren.sw.core.numpad.NumPad;
import com.solroren.sw.corelib.compat.dialog.MockLocationDialog;
import com.solroren.sw.corelib.db.DbActivityCheckRule;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.db.binders.UserProfilesScreenDetails;
import com.solroren.sw.corelib.geofences.GeofenceHelper;
import com.solroren.sw.corelib.gps.CoordinatesService;
import com.solroren.sw.corelib.gps.CoordinatesUtils;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.toolbar.ToolbarActivity;
import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment;
import com.solroren.sw.corelib.utils.AsyncTask;
import com.solroren.sw.corelib.utils.FormatterUtility;
import com.solroren.sw.corelib.utils.ThreadUtils;
import com.solroren.sw.corelib.utils.Utils;
import com.solroren.sw.SWE.visit.alt_classification.AltClassificationActivity;
import com.solroren.sw.general.alt_classification.AltClassificationBizFragment;
import com.solroren.sw.general.outlet_inventorization.db.DbInventorization;
import com.solroren.sw.general.outlets_task.journal.TasksJournalActivity;
import com.solroren.sw.general.outlets_task.tasks_list.EventTasksListFragment;
import com.solroren.sw.general.outlets_task.tasks_list.db.DbOutletTasks;
import com.solroren.sw.general.pos.db.DbPosEquipment;
import com.solroren.sw.module.content.db.DbContentFiles;
import com.solroren.sw.module.global.visit.mars_mode.ps_calc_data.PsCalcHelper;
import com.solroren.sw.module.questionnaire.db.DbQResponses;
import com.solroren.sw.module.questionnaire.quest_for_merch.QuestionnairesForMerchActivity;
import com.solroren.sw.supervisor.calendar.db.DbEvent;
import com.solroren.sw.supervisor.calendar.event.execute.db.DbSession;
import com.solroren.sw.supervisor.calendar.event.info.DbEventInfoItems;
import com.solroren.sw.supervisor.calendar.event.info.EventAvailabilityOutletDialogFragment;
import com.solroren.sw.supervisor.gps.dialogs.VisCoordDialog;
import com.solroren.sw.supervisor.gps.dialogs.db.DataProxy;
import com.solroren.sw.supervisor.inventorization.InventorizationFragment;
import com.solroren.sw.supervisor.inventorization.widget.InventoryPosEquipmentStatusDialog;
import com.solroren.sw.supervisor.outlet_inventorization.OutletInventorizationFragment;
import com.solroren.sw.supervisor.questionnaire.QuestionnaireList;
import com.solroren.sw.supervisor.services.gps.event.SupervisorCoordinatesLogic;
import com.solroren.sw.supervisor.services.gps.event.db.OutletCardGPSDBUnit;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The listener interfaces serve the unsaved-data dialog (onDismiss and onClick), the drawer list
 * (onItemClick), the pager (the page callbacks), the pager adapter's first-page hook and the
 * availability dialog fragment.
 */
public class EventExecuteActivity extends ToolbarActivity implements DialogInterface.OnDismissListener,
        DialogInterface.OnClickListener,
        AdapterView.OnItemClickListener,
        ViewPager.OnPageChangeListener,
        EventPagerAdapter.IOnFirstPageCreated,
        EventAvailabilityOutletDialogFragment.OnDoneAvailabilityOutletListener {

    /**
     * Intent extra keys read in onCreateActivity. After setup, onCreateActivity writes the
     * session, outlet, mode and event ids back under these same keys.
     */
    public static final String EXTRA_OUTLET_ID = "EXTRA_OUTLET_ID";
    public static final String EXTRA_EVENT_ID = "EXTRA_EVENT_ID";
    public static final String EXTRA_EVENT_TITLE = "EXTRA_EVENT_TITLE";
    /**
     * The key's text is EXTRAS_SESSION_ID, not its constant name; startQuestionnaireForMerch
     * passes the same literal to the merch questionnaire screen.
     */
    public static final String EXTRA_SESSION_ID = "EXTRAS_SESSION_ID";
    public static final String EXTRA_SESSION_STARTED = "EXTRA_SESSION_STARTED";
    public static final String EXTRA_ATTENDEES_ID = "EXTRA_ATTENDEES_ID";
    public static final String EXTRA_OUTLETS_ID = "EXTRA_OUTLETS_ID";
    public static final String EXTRA_WAREHOUSES_ID = "EXTRA_WAREHOUSES_ID";
    public static final String EXTRA_KEY_EDIT_AVAILABILITY = "EXTRA_KEY_EDIT_AVAILABILITY";
    public static final String EXTRA_KEY_REVIEW_MODE = "EXTRA_KEY_REVIEW_MODE";
    public static final String EXTRA_KEY_MODE = "EXTRA_KEY_MODE";
    public static final String EXTRA_KEY_ACTIVITY_ID = "KEY_ACTIVITY_ID";
    public static final String EXTRA_KEY_EQUIPMENT_CATEGORY = "EXTRA_KEY_EQUIPMENT_CATEGORY";

    /**
     * Keys for onSaveInstanceState. The savedInstanceState branch of onCreateActivity reads each
     * one back, and it also reads the mode and review flag under EXTRA_KEY_MODE and
     * EXTRA_KEY_REVIEW_MODE.
     */
    private static final String BUNDLE_NOT_BY_USER = "BUNDLE_NOT_BY_USER";
    private static final String BUNDLE_INVENTORY_DIALOG_VISIBILITY = "BUNDLE_INVENTORY_DIALOG_VISIBILITY";
    private static final String BUNDLE_INVENTORY_DIALOG_ID = "BUNDLE_INVENTORY_DIALOG_ID";
    private static final String BUNDLE_LAST_PAGE = "BUNDLE_LAST_PAGE";
    private static final String BUNDLE_TARGET_POSISION = "BUNDLE_TARGET_POSISION";
    private static final String BUNDLE_IS_SAVING = "BUNDLE_IS_SAVING";
    private static final String BUNDLE_BLE_DIALOG_VISIBILITY = "BUNDLE_BLE_DIALOG_VISIBILITY";
    private static final String BUNDLE_KEY_EVENT_SESSION = "BUNDLE_KEY_EVENT_SESSION";
    private static final String BUNDLE_KEY_EVENT_ID = "BUNDLE_KEY_EVENT_ID";
    private static final String BUNDLE_KEY_OUTLET_ID = "BUNDLE_KEY_OUTLET_ID";
    private static final String BUNDLE_KEY_IS_NEW_SESSION = "BUNDLE_KEY_IS_NEW_SESSION";
    private static final String BUNDLE_KEY_DIALOG_VISIBLE = "BUNDLE_KEY_DIALOG_VISIBLE";
    private static final String BUNDLE_KEY_EVENT_TITLE = "BUNDLE_KEY_EVENT_TITLE";
    private static final String BUNDLE_IS_SAVING_SESSION = "BUNDLE_IS_SAVING_SESSION";
    private static final String BUNDLE_KEY_AVAILABILITY_LABEL_ENABLED = "BUNDLE_KEY_AVAILABILITY_LABEL_ENABLED";
    private static final String BUNDLE_KEY_HAS_OUTLET_FOR_ACTIVITY = "BUNDLE_KEY_HAS_OUTLET_FOR_ACTIVITY";
    private static final String BUNDLE_KEY_LAST_VISIT_INFO = "BUNDLE_KEY_LAST_VISIT_INFO";
    private static final String BUNDLE_REQUIRED_TASKS_DIALOG_VISIBILITY = "BUNDLE_REQUIRED_TASKS_DIALOG_VISIBILITY";
    /**
     * Tag for the availability dialog, so a re-created screen can find the dialog and reattach its
     * done listener.
     */
    private static final String DIALOG_OUTLET_AVAILABILITY = "DIALOG_TAG_OUTLET_AVAILABILITY";

    /**
     * Tags for the start and finish coordinate dialogs. The enforce methods and the restore path
     * look a dialog up by its tag to reuse one that is already shown instead of adding a second.
     */
    private static final String DIALOG_TAG_GPS_PROGRESS_ON_FINISH = "DIALOG_TAG_GPS_PROGRESS_ON_FINISH";
    private static final String DIALOG_TAG_GPS_PROGRESS = "DIALOG_TAG_GPS_PROGRESS";

    /**
     * Request code for the tasks journal; when the journal returns, onActivityResult refreshes the
     * tasks list page.
     */
    public static final int ADDITIONAL_FRG_TASK = 34;

    /**
     * Request code for the system prompt that turns Bluetooth on. A RESULT_OK answer starts the
     * scan.
     */
    private static final int ENABLE_BT_REQUEST_CODE = 33;
    /**
     * Divisor that setGpsMarker uses to switch the distance label from meters to kilometers.
     */
    private static final int METERS_PER_ONE_KILOMETER = 1000;

    /**
     * The unsupported-BLE notice, and whether the scan service is bound. The flag guards every
     * unbindService call.
     */
    private Dialog mBLEDialog;
    private boolean mBLEServiceIsBinded;

    private String mEventTitle;
    private String mEventId;
    private long mOutletId;
    /**
     * Event mode from DbEvent. Values 1 and 2 choose how mLastVisitInfo is fetched and how the
     * drawer header shows it.
     */
    private int mMode;
    private String mLastVisitInfo = "";
    /**
     * True when mOutletId > 0. It gates the distance label, coordinate capture on start and the
     * availability drawer entry.
     */
    private boolean mHasOutletForActivity;
    private ViewPager mViewPager;
    /**
     * Whether the unsaved-data dialog is up. It is saved and restored, and onResume shows the
     * dialog again when it is set.
     */
    private boolean mIsDialogVisible = false;
    private String mSessionId;
    /**
     * True only when onCreateActivity created the session itself. An edited session captures
     * finish coordinates only when CAPTURE_COORDINATES_WHEN_EDITING_MR is on.
     */
    private boolean mIsNewSession = false;
    private boolean mIsBLEDialogVisible;

    private NavigationAdapter mNavigationAdapter;
    private EventPagerNavigator mNavigator;

    private TextView mSessionDistance;
    private ImageView mGpsMarkerNoCoordinates;
    private VisCoordDialog mGpsDialog;
    private VisCoordDialog mGpsDialogOnFinish;
    /**
     * Shared with InventoryPosEquipmentStatusDialog through a view model. Its done action resumes
     * the finish flow.
     */
    private InventoryPosEquipmentStatusDialog.InventoryStatusDialogCallBackViewModel mActionCallback;

    /**
     * State of the outlet inventory dialog: whether it is up and which filling result (1 or
     * higher) it shows. Both survive re-creation.
     */
    private boolean mIsInventoryDialogShown;
    /**
     * Set by moveToPage so the next onPageSelected knows the switch came from code and skips the
     * checks meant for user swipes. onPageSelected clears it at its end.
     */
    private boolean mNotByUser;
    private short mInventoryDialogId;
    /**
     * Page to open after the inventory dialog's negative button is pressed; -1 means none.
     */
    private int mTargetPosition = -1;
    /**
     * True when the finish action raised the inventory dialog, so its negative button carries on
     * with finishing.
     */
    private boolean mIsSaving;
    /**
     * Set while SaveSessionTask runs. It is restored so that a re-created screen shows the saving
     * dialog again.
     */
    private boolean mIsSavingSession;
    /**
     * True when the I_SUPERVISOR_MODE preference is 1. It changes the drawer and finish titles and
     * hides the availability entry.
     */
    private boolean mIsMainboardMode;
    /**
     * Session timer obtained from TimeKeeperConfig; SaveSessionTask saves it.
     */
    private TimeSneakSession mTimeSneak;
    private boolean mCanEditAvailability;
    private boolean mIsReviewMode;
    private boolean mIsRequiredTaskDialogVisible;

    /**
     * Check rules for every page of the navigator, loaded once in onCreateActivity. CheckRuleTask
     * writes checkStatus into these rule objects, and getCheckRules can return this very list, so
     * results stay on the rules between checks.
     */
    private List<DbActivityCheckRule.CheckRuleModelSvm> mCheckRuleList;

    /**
     * Last selected page, updated at the end of onPageSelected. mCurrentPosition is the page
     * onPageScrolled last reported.
     */
    private int mLastPage = 0;
    private int mCurrentPosition;

    private Dialog mAlertDialog;
    private VisitProgressDialog mProgressDialog;

    /**
     * Outlets, attendees and warehouses for a new session, taken from the intent. When the screen
     * is restored they are read again from the extras.
     */
    private ArrayList<Long> mOutlets;
    private ArrayList<String> mAttendees;
    private ArrayList<String> mWarehouses;
    /**
     * Equipment category, stored for the session only when warehouses are passed.
     */
    private int mPOSCategoryMode;

    /**
     * Extra drawer entries that follow the pager pages. Their keys run 0, 1, 2 and on, so position
     * minus page count finds an entry. The array is static, so all instances share it, and each
     * NavigationAdapter clears and refills it.
     */
    private static SparseArray<NavigationAdapter.ActivityItemModel> mAdditionalActivities = new SparseArray<>();

    /**
     * Called on each VISIT_COORD notification between onResume and onPause; it refreshes the
     * distance label.
     */
    private final Runnable mVisitCoordinatesUpdate = EventExecuteActivity.this::onChanged;

    /**
     * One-shot: the callback unregisters itself on the first report. A mock location shows a
     * dialog that can't be cancelled and closes only through its positive button, which also
     * removes it.
     */
    private final GeofenceHelper.MockLocationCallback mStartVisitMockLocationUpdate = (helper, isMockLocation)  -> {
        CoordinatesService.apply(service -> service.unregisterMockLocationCallback(this.mStartVisitMockLocationUpdate));
        if (isMockLocation) {
            AlertDialog dialog = (AlertDialog) MockLocationDialog.showMockLocationDialog(EventExecuteActivity.this, true).getDialog();

            dialog.setCancelable(false);
            dialog.getButton(Dialog.BUTTON_POSITIVE).setOnClickListener(view -> {
                dialog.dismiss();
                MockLocationDialog.removeDialog(EventExecuteActivity.this);
            });
        }
    };

    /**
     * Finish-time counterpart of the start callback. It also unregisters itself on the first
     * report and only shows the dialog; runGPSonFinish decides whether to save.
     */
    private final GeofenceHelper.MockLocationCallback mEndVisitMockLocationUpdate = (helper, isMockLocation)  -> {
        CoordinatesService.apply(service -> service.unregisterMockLocationCallback(this.mEndVisitMockLocationUpdate));
        if (isMockLocation) {
            MockLocationDialog.showMockLocationDialog(EventExecuteActivity.this, false);
        }
    };

    /**
     * On connect it sends the service one message with what = 3 through a Messenger. If the send
     * fails, it unbinds at once so the flag matches the real binding.
     */
    private ServiceConnection mBLEServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mBLEServiceIsBinded = true;
            Messenger messenger = new Messenger(service);
            Message msg = Message.obtain(null, 3);
            if (msg != null)
                try {
                    messenger.send(msg);
                } catch (RemoteException e) {
                    mBLEServiceIsBinded = false;
                    unbindService(mBLEServiceConnection);
                }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mBLEServiceIsBinded = false;
        }
    };

    /**
     * Exit callback for the start coordinate dialog. A failed capture cancels every pending
     * session change and closes the screen, so the visit never starts without coordinates.
     */
    private VisCoordDialog.OnExitCallback mOnExitGPSCallback = isSuccess -> {
        if (!isSuccess) {
            DbSession.cancelAll();
            Logger.log(Event.EventExecute, Activity.Back);
            EventExecuteActivity.this.finish();
        }
    };

    /**
     * Builds the drawer: a header with the title, event name, last-visit line, distance and GPS
     * marker, followed by a list of pages and extra entries. The footer with the running visit
     * time is added only while the view model's counter runs, and its text follows
     * getVisitDuration.
     */
    @Override
    protected void initNavigationPanel(FrameLayout parent) {
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        View header = LayoutInflater.from(this).inflate(R.layout.svm_navigation_drawer_header, null);

        String headerTitle = mIsMainboardMode
                ? getResources().getString(R.string.target_activity_title_visit)
                : getResources().getString(R.string.svm_event_execute_label);
        ((TextView) header.findViewById(R.id.svm_navigation_drawer_header_title)).setText(headerTitle);
        ((TextView) header.findViewById(R.id.svm_navigation_drawer_header_subtitle)).setText(mEventTitle);

        TextView lastVisitInfo = (TextView) header.findViewById(R.id.svm_navigation_drawer_header_last_visit_info);
        // Mode 1 shows the last merch visit only when one exists. Mode 2 shows the audit info, or
        // a not-visited note when the info is empty. Any other mode leaves the line empty, and the
        // line is hidden.
        String visitInfo = "";
        switch (mMode) {
            case 1:
                if (!mLastVisitInfo.equals(""))
                    visitInfo = getString(R.string.svm_event_execute_last_merch_visit) + " " + mLastVisitInfo;
                break;
            case 2:
                if (mLastVisitInfo.equals(""))
                    visitInfo = getString(R.string.svm_event_execute_not_visited_by_an_agent);
                else
                    visitInfo = getString(R.string.svm_event_execute_merch_audit) + " " + mLastVisitInfo;
                break;
        }
        lastVisitInfo.setText(visitInfo);
        lastVisitInfo.setVisibility(TextUtils.isEmpty(visitInfo) ? View.GONE : View.VISIBLE);

        // Kept as fields so setGpsMarker can update them later.
        mSessionDistance = header.findViewById(R.id.svm_navigation_drawer_header_distance);
        mSessionDistance.setVisibility(mHasOutletForActivity ? View.VISIBLE : View.GONE); //hide it if the activity is not connected to outlet
        mGpsMarkerNoCoordinates = header.findViewById(R.id.svm_navigation_gps_marker_no_coordinates);

        linearLayout.addView(header);

        ListView list = new ListView(this);
        list.setId(R.id.navigation_list);
        // The adapter uses the navigator built in onCreateActivity, and its constructor refills
        // mAdditionalActivities.
        list.setAdapter(mNavigationAdapter = new NavigationAdapter(this, mNavigator));
        list.setOnItemClickListener(this);
        list.setDividerHeight(0);

        //init footer
        EventExecuteActivityViewModel viewModel = new ViewModelProvider(this).get(EventExecuteActivityViewModel.class);
        LayoutInflater inflater = (LayoutInflater) (getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        View footer = inflater.inflate(R.layout.main_board_drawer_visit_row, null, false);
        TextView titleFooter = footer.findViewById(R.id.title);

        // Added as a non-selectable footer, so taps on it don't count as list items.
        if (viewModel.getIsRunning().getValue())
            list.addFooterView(footer, null, false);

        // The observer is bound to this activity's lifecycle, so it stops with the screen.
        viewModel.getVisitDuration().observe(this, visitDuration -> {
            if (titleFooter != null)
                titleFooter.setText(getVisitDurationText(visitDuration, EventExecuteActivity.this));
        });

        linearLayout.addView(list, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        parent.addView(linearLayout);
    }

    /**
     * Returns the counter label, a space, and visitDuration seconds as formatted by
     * FormatterUtility.formatSeconds.
     */
    private static String getVisitDurationText(Long visitDuration, Context context) {
        return context.getResources().getString(R.string.navigation_menu_visit_counter) + " "
                + FormatterUtility.formatSeconds(visitDuration);
    }

    /**
     * Positions below the page count switch the pager, except the AltClassificationFragment page,
     * which opens its own activity instead. Higher positions index mAdditionalActivities by
     * position minus page count. With 5 pages, position 6 is extra entry 1, the merch
     * questionnaires. Tapping the page already shown only closes the drawer.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        int pagerCount = mNavigator.getCount();
        int currentItem = mViewPager.getCurrentItem();
        if (currentItem != position && position < pagerCount) {
            if (mNavigator.getPageTag(position).equals("AltClassificationFragment")) {
                Intent intent = new Intent(this, AltClassificationActivity.class);
                intent.putExtra("BVisitActivity.FRAGMENT_STARTED_FROM_VISIT", false);
                intent.putExtra("visitOutletId", mOutletId);
                intent.putExtra("BVisitActivity.FRAGMENT_ACTIVITY_NAME",
                        AltClassificationBizFragment.class.getName());
                startActivity(intent);
                return;
            }
            mNavigationAdapter.setSelectedPos(position);
            mNavigationAdapter.notifyDataSetChanged();
            mViewPager.setCurrentItem(position, true);
        } else if (position >= pagerCount) {
            String id_activity = mAdditionalActivities.get(position - pagerCount)
                    .activityKey;
            switch (id_activity) {
                case NavigationAdapter.ADDITIONAL_ACTIVITY_COMMENT:
                    startActivity(new Intent(this, CommentActivity.class)
                            .putExtra("SESSION_ID", mSessionId)
                            .putExtra("EXTRA_KEY_REVIEW_MODE", mIsReviewMode));
                    break;
                case NavigationAdapter.ADDITIONAL_ACTIVITY_TELEGRAM:
                    new TelegramHelper().launchTelegram(this);
                    break;
                case NavigationAdapter.ADDITIONAL_ACTIVITY_AVAILABILITY:
                    // The row is drawn disabled when editing isn't allowed; a tap on it then only
                    // closes the drawer.
                    if (mCanEditAvailability) {
                        EventAvailabilityOutletDialogFragment eventAvailabilityOutletDialogFragment
                                = EventAvailabilityOutletDialogFragment.newInstance();
                        eventAvailabilityOutletDialogFragment.setOnDoneAvailabilityOutlet(this);
                        eventAvailabilityOutletDialogFragment.show(getSupportFragmentManager()
                                , DIALOG_OUTLET_AVAILABILITY);

                        closeNavigationPanel();
                    }
                    break;
                case NavigationAdapter.ADDITIONAL_ACTIVITY_QUESTIONNAIRES_FOR_MERCH:
                    startQuestionnaireForMerch();
                    break;
                case NavigationAdapter.ADDITIONAL_ACTIVITY_TASK_JOURNAL:
                    Intent intent = new Intent(this, TasksJournalActivity.class);
                    intent.putExtra("TasksJournalActivity.EXTRAS_FRAGMENT_LIST_TAG", "FRG_TASKS_JOURNAL_TAG");
                    // Started for a result, so onActivityResult can refresh the tasks list when
                    // the journal closes.
                    startActivityForResult(intent, ADDITIONAL_FRG_TASK);
                    break;
            }
        }
        closeNavigationPanel();
    }

    /**
     * Opens the merch questionnaires for this outlet and event. The session id is passed only in
     * review mode.
     */
    private void startQuestionnaireForMerch() {
        Intent intentQuestForMerch = new Intent(this, QuestionnairesForMerchActivity.class);
        intentQuestForMerch.putExtra("EXTRA_OUTLET_ID", mOutletId);
        intentQuestForMerch.putExtra("EXTRA_EVENT_ID", mEventId);
        intentQuestForMerch.putExtra("EXTRA_KEY_REVIEW_MODE", mIsReviewMode);
        intentQuestForMerch.putExtra("EXTRAS_SESSION_ID", mIsReviewMode ? mSessionId : null);
        intentQuestForMerch.putExtra("EXTRA_KEY_MODE", mMode);
        startActivity(intentQuestForMerch);
    }

    /**
     * Sets the session up in one of four ways. From saved state. From extras with no session id,
     * in which case a new session is created in DbSession. From extras with an existing id, which
     * is edited or, if already started, resumed. With no extras, in which case DbSession's current
     * session is used. Only a fresh start, not a restore, starts the duration counter, may capture
     * start coordinates, and clears the ignored-rule list. Both paths then build the pager and the
     * rule list.
     */
    @Override
    protected void onCreateActivity(@Nullable Bundle savedInstanceState) {

        EventExecuteActivityViewModel model;
        model = new ViewModelProvider(this).get(EventExecuteActivityViewModel.class);
        // A save still running from the screen this one replaces finishes this one.
        if (model.getSaveSessionTask().getValue() != null)
            model.getSaveSessionTask().getValue().mActivity = this;
        // The saving dialog follows the view model: a task set there shows the dialog and null
        // hides it. This also holds after a re-created screen adopts the task.
        model.getSaveSessionTask().observe(this, saveSession -> {
            if (saveSession != null)
                showSavingProgressDialog();
            else
                dismissSavingProgressDialog();
        });

        if (savedInstanceState != null) {
            mEventTitle = savedInstanceState.getString(BUNDLE_KEY_EVENT_TITLE);
            mEventId = savedInstanceState.getString(BUNDLE_KEY_EVENT_ID);
            mOutletId = savedInstanceState.getLong(BUNDLE_KEY_OUTLET_ID);
            mMode = savedInstanceState.getInt(EXTRA_KEY_MODE);
            mLastVisitInfo = savedInstanceState.getString(BUNDLE_KEY_LAST_VISIT_INFO);
            mIsDialogVisible = savedInstanceState.getBoolean(BUNDLE_KEY_DIALOG_VISIBLE, false);
            mSessionId = savedInstanceState.getString(BUNDLE_KEY_EVENT_SESSION);
            mIsNewSession = savedInstanceState.getBoolean(BUNDLE_KEY_IS_NEW_SESSION);
            mIsBLEDialogVisible = savedInstanceState.getBoolean(BUNDLE_BLE_DIALOG_VISIBILITY);
            mIsInventoryDialogShown = savedInstanceState.getBoolean(BUNDLE_INVENTORY_DIALOG_VISIBILITY);
            mLastPage = savedInstanceState.getInt(BUNDLE_LAST_PAGE);
            mNotByUser = savedInstanceState.getBoolean(BUNDLE_NOT_BY_USER);
            mInventoryDialogId = savedInstanceState.getShort(BUNDLE_INVENTORY_DIALOG_ID);
            mCanEditAvailability = savedInstanceState.getBoolean(BUNDLE_KEY_AVAILABILITY_LABEL_ENABLED);
            mIsReviewMode = savedInstanceState.getBoolean(EXTRA_KEY_REVIEW_MODE);
            mTargetPosition = savedInstanceState.getInt(BUNDLE_TARGET_POSISION, -1);
            mIsSaving = savedInstanceState.getBoolean(BUNDLE_IS_SAVING);
            mIsSavingSession = savedInstanceState.getBoolean(BUNDLE_IS_SAVING_SESSION);
            mHasOutletForActivity = savedInstanceState.getBoolean(BUNDLE_KEY_HAS_OUTLET_FOR_ACTIVITY);
            mIsRequiredTaskDialogVisible = savedInstanceState.getBoolean(BUNDLE_REQUIRED_TASKS_DIALOG_VISIBILITY);
            // The timer is rebuilt from the restored ids. Unlike initSessionTimeSneak, this path
            // doesn't call createSessionSneak.
            TimeKeeperConfig.getInstance().setSneakType(TimeKeeperConfig.TIME_KEEPER_SESSION,
                    new Object[]{mSessionId, mEventId});

            mTimeSneak = (TimeSneakSession) TimeKeeperConfig.getInstance().getSneak();
            if (mIsSavingSession) {
                showSavingProgressDialog();
            }
            // Dialog fragments return with the fragment manager after re-creation, but their
            // callbacks were fields of the old activity. Each dialog is therefore looked up by tag
            // and its callback reattached.
            mGpsDialog = (VisCoordDialog) getSupportFragmentManager().findFragmentByTag(DIALOG_TAG_GPS_PROGRESS);
            if (mGpsDialog != null && mGpsDialog.isAdded())
                mGpsDialog.setOnExitCallback(mOnExitGPSCallback);

            mGpsDialogOnFinish = (VisCoordDialog) getSupportFragmentManager().findFragmentByTag(DIALOG_TAG_GPS_PROGRESS_ON_FINISH);
            if (mGpsDialogOnFinish != null && mGpsDialogOnFinish.isAdded()) {
                mGpsDialogOnFinish.setOnExitCallback(mOnExitGPSCallbackOnFinish);
            }
            EventAvailabilityOutletDialogFragment eventAvailabilityOutletDialogFragment
                    = (EventAvailabilityOutletDialogFragment) getSupportFragmentManager()
                    .findFragmentByTag(DIALOG_OUTLET_AVAILABILITY);
            if (eventAvailabilityOutletDialogFragment != null && eventAvailabilityOutletDialogFragment.isAdded()) {
                eventAvailabilityOutletDialogFragment.setOnDoneAvailabilityOutlet(this);
            }
            // The lists aren't in the saved state, so they are read again from the launching
            // intent when a session id is known.
            Bundle extras = getIntent().getExtras();
            if (!TextUtils.isEmpty(mSessionId) && extras != null) {
                mOutlets = (ArrayList<Long>) extras.getSerializable(EXTRA_OUTLETS_ID);
                mAttendees = (ArrayList<String>) extras.getSerializable(EXTRA_ATTENDEES_ID);
                mWarehouses = (ArrayList<String>) extras.getSerializable(EXTRA_WAREHOUSES_ID);
            }
        } else {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                mCanEditAvailability = extras.getBoolean(EXTRA_KEY_EDIT_AVAILABILITY);
                mEventTitle = extras.getString(EXTRA_EVENT_TITLE);
                mEventId = extras.getString(EXTRA_EVENT_ID);
                mOutletId = extras.getLong(EXTRA_OUTLET_ID);
                mIsDialogVisible = false;
                mIsReviewMode = extras.getBoolean(EventExecuteActivity.EXTRA_KEY_REVIEW_MODE);
                mSessionId = extras.getString(EXTRA_SESSION_ID);
                boolean sessionStarted = extras.getBoolean(EXTRA_SESSION_STARTED);

                // An empty session id means a new session. It is created from the given outlets,
                // attendees and warehouses, using empty lists for missing ones, and its timer is
                // started.
                if (TextUtils.isEmpty(mSessionId)) {
                    mIsNewSession = true;
                    mEventId = extras.getString(EventExecuteActivity.EXTRA_EVENT_ID);
                    mPOSCategoryMode = extras.getInt(EventExecuteActivity.EXTRA_KEY_EQUIPMENT_CATEGORY);
                    mOutlets = (ArrayList<Long>) extras.getSerializable(EXTRA_OUTLETS_ID);
                    mAttendees = (ArrayList<String>) extras.getSerializable(EXTRA_ATTENDEES_ID);
                    mWarehouses = (ArrayList<String>) extras.getSerializable(EXTRA_WAREHOUSES_ID);
                    mSessionId = DbSession.createNewSession(mEventId,
                            mOutlets == null ? new ArrayList<>() : mOutlets,
                            mAttendees == null ? new ArrayList<>() : mAttendees,
                            mWarehouses == null ? new ArrayList<>() : mWarehouses, 0, 0);
                    initSessionTimeSneak();
                    // The equipment category is stored only when warehouses were passed.
                    if (mWarehouses != null) {
                        DbEventInfoItems.setWarehouseEquipmentCategory(mPOSCategoryMode, mSessionId);
                    }
                } else if (!mIsReviewMode && !sessionStarted) {
                    // An existing session that isn't being reviewed and wasn't started is opened
                    // for editing. Its timer is attached without createSessionSneak.
                    TimeKeeperConfig.getInstance().setSneakType(TimeKeeperConfig.TIME_KEEPER_SESSION,
                            new Object[]{mSessionId, mEventId});

                    mTimeSneak = (TimeSneakSession) TimeKeeperConfig.getInstance().getSneak();
                    DbSession.startEditSession(mSessionId);
                } else if (sessionStarted) {
                    // For a session already marked as started, only the timer is created through
                    // initSessionTimeSneak.
                    initSessionTimeSneak();
                }
            } else {
                // With no extras at all, the screen resumes whatever session DbSession reports as
                // current.
                mEventTitle = DbSession.getRestoreExecutionEventName();
                mEventId = DbSession.getRestoreExecutionEventId();
                mSessionId = DbSession.getCurrentSessionId();
                mOutletId = DbSession.getOutletIdForCurrentSession();
                initSessionTimeSneak();
            }

            // getSessionBeginDateIfNotEdit returns a Julian day. Converted to milliseconds and
            // subtracted from now, it gives the seconds already spent: a visit begun 90 s ago
            // gives 90. A begin date after the device clock is clamped to 0. A value of 0 or less
            // starts no counter.
            if (!mIsReviewMode) {
                double beginDate = DbSession.getSessionBeginDateIfNotEdit(mSessionId);
                if (beginDate > 0) {
                    long beginDateMS = JulianDay.julianDayToDate(beginDate).getTime();
                    long currentDateMS = System.currentTimeMillis();
                    long visitTimeTotaly = Math.max((currentDateMS - beginDateMS) / 1000, 0);
                    model.startVisitDurationCounter(visitTimeTotaly);
                }
            }
            mHasOutletForActivity = mOutletId > 0;

            // The mode decides which last-visit text is loaded; modes other than 1 and 2 leave the
            // text empty.
            mMode = DbEvent.getEventMode(mEventId);
            switch (mMode) {
                case 1:
                    mLastVisitInfo = DbSession.getLastVisitInfo(mOutletId);
                    break;
                case 2:
                    mLastVisitInfo = DbSession.getAuditMerchInfo(mEventId, mOutletId);
            }
            // Start coordinates are never captured in review mode or for events with no outlet.
            if (mHasOutletForActivity && !mIsReviewMode) {
                // Checks that permission for editing MR is granted, calls check GPS
                if (mIsNewSession || (UserPrefs.getObj().CAPTURE_COORDINATES_WHEN_EDITING_MR.get()
                        && DataProxy.isCoordinatesAvailable(mOutletId))) {
                    checkGPSonStart();
                }
            }
            // Each fresh start clears the list of ignored rule ids that the rule dialog appends
            // to.
            Preferences.getObj().L_IGNORED_RULES.set(new ArrayList<>());
        }

        // The resolved ids are written back into the intent. SaveSessionTask returns this intent
        // as the result, so the caller sees the real session id even for a session created here.
        getIntent().putExtra(EXTRA_SESSION_ID, mSessionId);
        getIntent().putExtra(EXTRA_OUTLET_ID, mOutletId);
        getIntent().putExtra(EXTRA_KEY_MODE, mMode);
        getIntent().putExtra(EXTRA_EVENT_ID, mEventId);
        getSupportActionBar().setTitle(mEventTitle);

        // Only the value 1 turns mainboard mode on. It changes the drawer title, the finish label
        // and whether the availability entry appears.
        mIsMainboardMode = ((Number) Preferences.getObj().I_SUPERVISOR_MODE.get()).intValue() == 1;

        mViewPager = new ViewPager(this);
        mViewPager.setId(R.id.view_pager);
        mViewPager.addOnPageChangeListener(this);

        // In review mode the page list is built from the saved session; otherwise the default list
        // is used. Check rules are loaded for exactly the activity ids of these pages.
        mNavigator = mIsReviewMode ? new EventPagerNavigator(mSessionId) : new EventPagerNavigator();
        mCheckRuleList = DbActivityCheckRule.getCheckRulesSvm(mNavigator.getPageActivityIdList());
        EventPagerAdapter adapter = new EventPagerAdapter(getSupportFragmentManager(), mNavigator, this);
        mViewPager.setAdapter(adapter);

        FrameLayout createdContent = findViewById(R.id.activity_frame_layout);
        // With no pages, the pager isn't added at all and an empty-state layout takes its place.
        if (adapter.getCount() != 0)
            createdContent.addView(mViewPager);
        else {
            LayoutInflater inflater = getLayoutInflater();
            createdContent.addView(inflater.inflate(R.layout.event_activity_pager_empty, null));
        }
        // The drawer opens only on a first start, not after a re-creation.
        if (savedInstanceState == null)
            mDrawerLayout.openDrawer(Gravity.LEFT, true);

        // The BLE scan starts only on first creation, outside review mode, when the user
        // preference allows it and the session's inventory type is 3.
        if (savedInstanceState == null && !mIsReviewMode && UserPrefs.getObj().USE_SCAN_BLUETOOTH_LABELS.get()) {
            if (DbInventorization.hasDataForActivity() && DbInventorization.getInventoryTypeForCurrentSession() == 3) {
                initBLE();
            }
        }

        // When an equipment inventory page exists, the status dialog's done action re-checks
        // incomplete records. If any remain, the page shows its alert; otherwise finishing goes on
        // to the task checks.
        int invPos = mNavigator.getPagePosition(InventorizationFragment.class);
        if (invPos != -1) {
            mActionCallback = ViewModelProviders.of(this)
                    .get(InventoryPosEquipmentStatusDialog.InventoryStatusDialogCallBackViewModel.class);
            mActionCallback.onDoneAction(this, aBoolean -> {
                String tag = mNavigator.getPageTag(invPos);
                InventorizationFragment fragment =
                        (InventorizationFragment) getSupportFragmentManager().findFragmentByTag(tag);

                boolean hasIncompleteRecords =
                        com.solroren.sw.supervisor.inventorization.db.DbInventorization.hasIncompleteRecords(mSessionId);
                if (hasIncompleteRecords) {
                    fragment.showIncompleteAlertDialog();
                } else {
                    checkRequiredRecommendedTasks();
                }
            });
        }

        // Shows again the dialogs whose flags came back from saved state.
        if (mIsInventoryDialogShown)
            showInventoryDialog(mInventoryDialogId);

        if (mIsRequiredTaskDialogVisible) {
            showRequiredTasksDialog();
        }
        Logger.log(Event.EventExecute, Activity.Create);
    }

    /**
     * The photo action is always added, and sits in the bar only when
     * SHOW_VISIT_PHOTO_INSEPARATELY is on. The rule action is added only when the current page has
     * check rules. The finish action is added only outside review mode. checkRulesOnActivitySwitch
     * invalidates the menu so the rule action follows the page.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        int showAsAction = UserProfilesScreenDetails.getObj().SHOW_VISIT_PHOTO_INSEPARATELY.get() ? MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW : 0;
        MenuItem addPhotoButton = menu.add(Menu.NONE, R.id.event_execution_menu_action_bar_add_photo, Menu.NONE, R.string.label_visit_photo);
        addPhotoButton.setIcon(mIsReviewMode ? R.drawable._ic_ab_review_photo : R.drawable._ic_ab_took_photo);
        MenuItemCompat.setShowAsAction(addPhotoButton, showAsAction);

        if (!getCheckRules(getCheckRuleActivityId(), false).isEmpty()) {
            MenuItem checkRulesButton = menu.add(Menu.NONE, R.id.ab_activity_rule, Menu.NONE, R.string.activity_check_rule_menu);
            checkRulesButton.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        }

        if(!mIsReviewMode){
            MenuItem finishVisit = menu.add(Menu.NONE,
                    R.id.event_execution_menu_action_bar_finish, Menu.NONE, mIsMainboardMode ?
                            R.string.svm_event_execution_button_finish_visit :
                            R.string.svm_event_execution_button_finish_event);
            finishVisit.setIcon(R.drawable._ic_ab_done);
            MenuItemCompat.setShowAsAction(finishVisit, MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Does nothing when there is no equipment inventory page or its fragment isn't found.
     */
    private void stopWarehouseBtService() {
        InventorizationFragment fragment = getInvFragment();
        if (fragment == null)
            return;
        fragment.stopBTService();
    }

    /**
     * The photo action opens the photo screen for the current page and passes the start and end
     * photo limits as a two-element array. The finish action runs the inventory gates below and,
     * if none of them stops it, calls checkRequiredRecommendedTasks.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent = null;
        switch (item.getItemId()) {
            case R.id.event_execution_menu_action_bar_add_photo:
                intent = new Intent(this, EventVisitPhotoActivity.class);
                intent.putExtra(EXTRA_SESSION_ID, mSessionId);
                intent.putExtra(EXTRA_KEY_REVIEW_MODE, mIsReviewMode);
                intent.putExtra(EXTRA_KEY_ACTIVITY_ID,
                        mNavigationAdapter.getActivityKey(mViewPager.getCurrentItem()));
                intent.putExtra("PhotoOfTheVisitLimits", new int[]{((Number) UserPrefs.getObj().MAX_COUNT_OF_PHOTOS_ON_VISIT_START.get()).intValue(), ((Number) UserPrefs.getObj().MAX_COUNT_OF_PHOTOS_ON_VISIT_END.get()).intValue()});
                break;
            case R.id.event_execution_menu_action_bar_finish:
                // Equipment inventory gate. Equipment without a status moves the pager to that
                // page and waits for the status dialog's done action, which re-checks incomplete
                // records. Incomplete records alone show the page's alert and stop the finish.
                int invPos = mNavigator.getPagePosition(InventorizationFragment.class);
                if (invPos != -1) {
                    String tag = mNavigator.getPageTag(invPos);
                    InventorizationFragment fragment = (InventorizationFragment)
                            getSupportFragmentManager().findFragmentByTag(tag);

                    boolean hasEquipmentWithNoStatus =
                            fragment.showEquipmentWithNoStatusAvailableDialog();
                    if (hasEquipmentWithNoStatus) {
                        mViewPager.setCurrentItem(invPos);
                        mActionCallback.onDoneAction(this, aBoolean -> {
                            boolean hasIncompleteRecords =
                                    com.solroren.sw.supervisor.inventorization
                                            .db.DbInventorization.hasIncompleteRecords(mSessionId);
                            if (hasIncompleteRecords) {
                                fragment.showIncompleteAlertDialog();
                            } else {
                                checkRequiredRecommendedTasks();
                            }
                        });
                        return true;
                    } else {
                        boolean hasIncompleteRecords =
                                com.solroren.sw.supervisor.inventorization
                                        .db.DbInventorization.hasIncompleteRecords(mSessionId);
                        if (hasIncompleteRecords) {
                            fragment.showIncompleteAlertDialog();
                            mViewPager.setCurrentItem(invPos);
                            return true;
                        }
                    }
                } else {
                    stopWarehouseBtService();
                }

                // Outlet inventory gate, applied only when the user is on that page. Result 2 asks
                // for a photo and stops. Any other result of 1 or more shows the inventory dialog
                // with mIsSaving set, so its negative button resumes finishing.
                int outletInvPos = mNavigator.getPagePosition(OutletInventorizationFragment.class);
                if (mCurrentPosition == outletInvPos) {
                    OutletInventorizationFragment fragment = getOutletInventoryFragment(outletInvPos);
                    short inventoryFillingResult = fragment.checkInventoryFilling();
                    if (inventoryFillingResult == 2) {
                        fragment.showNoPhotoDialog();
                        return true;
                    }
                    if (inventoryFillingResult >= 1) {
                        mIsSaving = true;
                        showInventoryDialog(inventoryFillingResult);
                        return true;
                    }
                }
                checkRequiredRecommendedTasks();
                break;
            case R.id.ab_activity_rule:
                checkRulesOnUserRequest();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        if (intent != null) {
            startActivity(intent);
        }
        return true;
    }

    /**
     * Does nothing when no page holds that fragment class.
     */
    private void moveToActivity(Class<? extends Fragment> cls) {
        int position = mNavigator.getPagePosition(cls);
        if (position != -1)
            mViewPager.setCurrentItem(position);
    }

    /**
     * Starts the session timer; skipped when the session id is empty.
     */
    private void initSessionTimeSneak() {
        if (!mSessionId.isEmpty()) {
            TimeKeeperConfig.getInstance().setSneakType(TimeKeeperConfig.TIME_KEEPER_SESSION,
                    new Object[]{mSessionId, mEventId});

            mTimeSneak = (TimeSneakSession) TimeKeeperConfig.getInstance().getSneak();
            mTimeSneak.createSessionSneak();
        }
    }

    /**
     * First step of finishing after the inventory gates. Required tasks, checked only outside
     * review mode and with an outlet, stop the flow with a notice. Otherwise recommended tasks ask
     * for confirmation, and a yes, or having no open tasks, leads to checkDraftAndSave.
     */
    public void checkRequiredRecommendedTasks() {
        boolean required = !mIsReviewMode && mOutletId > 0
                && DbOutletTasks.hasRequiredTasks(mOutletId, mSessionId);
        // Recommended tasks are looked up only when no required ones were found.
        boolean recommended = !required ? hasRecommendedTasks() : false;

        if (required || recommended) {
            if (required)
                showRequiredTasksDialog();
            else {
                new AlertDialog.Builder(this, R.style._AlertDialogThemeRounded)
                        .setTitle(R.string.svm_event_execute_warning_label)
                        .setMessage(R.string.svm_event_execute_warning_description_rec_label)
                        .setPositiveButton(R.string.label_yes, (dialog, which) -> {
                            checkDraftAndSave();
                        })
                        .setNegativeButton(R.string.label_no, null)
                        .create().show();
            }
        } else {
            checkDraftAndSave();
        }
    }

    /**
     * The visibility flag goes into saved state so the notice is shown again after re-creation.
     * The dialog has only an acknowledging button, so finishing stops here.
     */
    private void showRequiredTasksDialog() {
        mIsRequiredTaskDialogVisible = true;
        new AlertDialog.Builder(this, R.style._AlertDialogThemeRounded)
                .setTitle(R.string.svm_event_execute_warning_label)
                .setMessage(R.string.svm_event_execute_warning_description_req_label)
                .setPositiveButton(R.string.label_yes, null)
                .setOnDismissListener(v -> mIsRequiredTaskDialogVisible = false)
                .create().show();
    }

    /**
     * A draft questionnaire type above 0 shows the draft warning. Otherwise
     * CONFIRMATION_OF_VISIT_COMPLETING decides between a confirmation dialog and going straight to
     * checkGPSonFinish.
     */
    private void checkDraftAndSave() {
        int type = DbQResponses.hasDraftQuestionnaireSupervisor(mSessionId);
        if (type > 0) {
            DialogFragment draftQRWarningDialog = DraftQRWarningDialog.newInstance(type);
            draftQRWarningDialog.show(getSupportFragmentManager(), null);
        } else {
            boolean isConfirmExist = (boolean) UserPrefs.getObj().CONFIRMATION_OF_VISIT_COMPLETING.get();
            if (isConfirmExist) {
                FinalSaveWarningDialog.getInstance().show(getSupportFragmentManager(), null);
            } else {
                checkGPSonFinish();
            }
        }
    }

    /**
     * Final confirmation. Yes continues with checkGPSonFinish on the host, so the dialog must be
     * shown from EventExecuteActivity.
     */
    public static class FinalSaveWarningDialog extends DialogFragment {

        public static FinalSaveWarningDialog getInstance() {
            return new FinalSaveWarningDialog();
        }

        @Override
        public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
            return new AlertDialog.Builder(requireActivity(), R.style._AlertDialogThemeRounded)
                    .setMessage(R.string.target_activity_finalize_visit_title2)
                    .setNegativeButton(android.R.string.no, (dialog, which) -> {
                        this.dismiss();
                    })
                    .setPositiveButton(android.R.string.yes, (dialog, which) -> {
                        EventExecuteActivity activity = (EventExecuteActivity) requireActivity();
                        activity.checkGPSonFinish();
                    })
                    .create();
        }
    }

    /**
     * Warns about draft questionnaires. Save goes on to checkGPSonFinish anyway. The other button
     * opens the merch questionnaires for type 2 and jumps to the QuestionnaireList page for any
     * other type. The type is kept in the arguments so it survives re-creation.
     */
    public static class DraftQRWarningDialog extends DialogFragment {
        private static final String DRAFT_TYPES = "DRAFT_TYPES";

        private int mDraftTypes;

        public static DraftQRWarningDialog newInstance(int draftTypes) {
            DraftQRWarningDialog fragment = new DraftQRWarningDialog();
            Bundle args = new Bundle();
            args.putInt(DRAFT_TYPES, draftTypes);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            mDraftTypes = getArguments().getInt(DRAFT_TYPES);
        }

        @Override
        public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
            return new AlertDialog.Builder(requireActivity(), R.style._AlertDialogThemeRounded)
                    .setTitle(R.string.c_msg_attention)
                    .setMessage(R.string.activity_dialog_questionnaire_draft)
                    .setPositiveButton(R.string.target_activity_menu_save_visit, (dialog, which) -> {
                        EventExecuteActivity activity = (EventExecuteActivity) getActivity();
                        activity.checkGPSonFinish();
                    })
                    .setNegativeButton(R.string.activity_dialog_goto_survey, (dialog, which) -> {
                        EventExecuteActivity activity = (EventExecuteActivity) getActivity();
                        if (activity != null) {
                            if (mDraftTypes == 2) {
                                activity.startQuestionnaireForMerch();
                            } else {
                                activity.moveToActivity(QuestionnaireList.class);
                            }
                        }
                    })
                    .create();
        }
    }

    /**
     * Makes the orientation follow the sensor again, undoing the lock CheckRuleTask sets while it
     * runs.
     */
    public void unlockScreenOrientation() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    }

    /**
     * Uses the outlet of DbSession's current session, not mOutletId.
     */
    private boolean hasRecommendedTasks() {
        long outletId = DbSession.getOutletIdForCurrentSession();
        return DbOutletTasks.hasRecomendedTasks(outletId);
    }

    /**
     * When auto-rotation isn't 1, or the setting is missing, the orientation is set to follow the
     * sensor. Dialogs whose flags are set are shown again, the distance label is refreshed, and
     * VISIT_COORD is observed until onPause.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            int autoRotationState = Settings.System.getInt(this.getContentResolver(),
                    Settings.System.ACCELEROMETER_ROTATION);
            if (autoRotationState != 1) { // Setting OFF
                unlockScreenOrientation();
            }
        } catch (Settings.SettingNotFoundException e) {
            unlockScreenOrientation();
        }
        if (mIsDialogVisible) {
            showAlertDialog();
        }
        if (mIsBLEDialogVisible) {
            showUnsupportedDialog();
        }
        // checkPreviousGPS tells setGpsMarker whether the stored visit coordinates are usable; if
        // they aren't, the label shows dashes.
        if (mSessionId != null && mHasOutletForActivity) {
            setGpsMarker(checkPreviousGPS());
        }
        Notifier.VISIT_COORD.observe(mVisitCoordinatesUpdate);
    }

    /**
     * Keeps the leftmost visible page. The finish action uses it to tell whether the user is on
     * the outlet inventory page.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        mCurrentPosition = position;
    }

    /**
     * On a real page change, it first checks the rules of the page being left. Leaving the outlet
     * inventory page by hand, outside review mode, runs its filling check and may bounce back to
     * it. Otherwise the drawer selection, filter drawer, offscreen limit and numpad of the page
     * left are updated, and mLastPage takes the new position.
     */
    @Override
    public void onPageSelected(int position) {
        if (position != mLastPage)
            checkRulesOnActivitySwitch();

        int invPos = mNavigator.getPagePosition(OutletInventorizationFragment.class);
        // moveToPage marks the bounce as programmatic, so the nested onPageSelected it causes
        // skips this check. For a result of 1 or more, the requested position is kept in
        // mTargetPosition so the dialog's negative button can go there afterwards.
        if (mLastPage == invPos && mViewPager.getCurrentItem() != invPos && !mIsReviewMode && !mNotByUser) {
            OutletInventorizationFragment fragment = getOutletInventoryFragment(invPos);
            short inventoryFillingResult = fragment.checkInventoryFilling();
            if (inventoryFillingResult == 2) {
                moveToPage(invPos);
                fragment.showNoPhotoDialog();
                return;
            }
            if (inventoryFillingResult >= 1) {
                moveToPage(invPos);
                mTargetPosition = position;
                showInventoryDialog(inventoryFillingResult);
                return;
            }
        }

        // Raises the offscreen limit by one per selection until it reaches page count minus one,
        // so visited pages stay alive. With 5 pages, three selections take it from the ViewPager
        // default of 1 to 4.
        int limit = mViewPager.getOffscreenPageLimit();
        if (limit < mNavigator.getCount() - 1) {
            mViewPager.setOffscreenPageLimit(limit + 1);
        }

        mNavigationAdapter.setSelectedPos(position);
        mNavigationAdapter.notifyDataSetChanged();

        refreshFilterPanel(position);

        // Closes the numpad of the page being left, if that page has one.
        Fragment fragment =
                getSupportFragmentManager().findFragmentByTag(mNavigator.getPageTag(mLastPage));

        if (fragment instanceof NumPad.Calculatable) {
            ((NumPad.Calculatable) fragment).onCalcClose();
        }
        // Tells the equipment inventory page when it becomes selected.
        if (position == mNavigator
                .getPagePosition(InventorizationFragment.class)) {
            String tag = mNavigator.getPageTag(position);
            InventorizationFragment fr = (InventorizationFragment)
                    getSupportFragmentManager().findFragmentByTag(tag);
            fr.notifyInventorizationSelected();
        }
        mLastPage = position;
        mNotByUser = false;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Dismisses the unsaved-data and BLE dialogs so they don't outlive the window; onResume shows
     * them again from their flags. VISIT_COORD is unobserved here to pair with onResume.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mIsDialogVisible && mAlertDialog != null) {
            mAlertDialog.dismiss();
            mAlertDialog = null;
        }
        if (mIsBLEDialogVisible && mBLEDialog != null) {
            mBLEDialog.dismiss();
            mBLEDialog = null;
        }
        Notifier.VISIT_COORD.unobserve(mVisitCoordinatesUpdate);
    }

    /**
     * Stores everything that onCreateActivity reads in its savedInstanceState branch, under the
     * same keys.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString(BUNDLE_KEY_EVENT_TITLE, mEventTitle);
        outState.putString(BUNDLE_KEY_EVENT_ID, mEventId);
        outState.putLong(BUNDLE_KEY_OUTLET_ID, mOutletId);
        outState.putString(BUNDLE_KEY_EVENT_SESSION, mSessionId);
        outState.putBoolean(BUNDLE_KEY_IS_NEW_SESSION, mIsNewSession);
        outState.putBoolean(BUNDLE_KEY_DIALOG_VISIBLE, mIsDialogVisible);
        outState.putBoolean(BUNDLE_BLE_DIALOG_VISIBILITY, mIsBLEDialogVisible);
        outState.putBoolean(BUNDLE_INVENTORY_DIALOG_VISIBILITY, mIsInventoryDialogShown);
        outState.putInt(BUNDLE_LAST_PAGE, mLastPage);
        outState.putBoolean(BUNDLE_NOT_BY_USER, mNotByUser);
        outState.putShort(BUNDLE_INVENTORY_DIALOG_ID, mInventoryDialogId);
        outState.putBoolean(BUNDLE_KEY_AVAILABILITY_LABEL_ENABLED, mCanEditAvailability);
        outState.putBoolean(EXTRA_KEY_REVIEW_MODE, mIsReviewMode);
        outState.putInt(BUNDLE_TARGET_POSISION, mTargetPosition);
        outState.putBoolean(BUNDLE_IS_SAVING, mIsSaving);
        outState.putBoolean(BUNDLE_IS_SAVING_SESSION, mIsSavingSession);
        outState.putBoolean(BUNDLE_KEY_HAS_OUTLET_FOR_ACTIVITY, mHasOutletForActivity);
        outState.putInt(EXTRA_KEY_MODE, mMode);
        outState.putString(BUNDLE_KEY_LAST_VISIT_INFO, mLastVisitInfo);
        outState.putBoolean(BUNDLE_REQUIRED_TASKS_DIALOG_VISIBILITY, mIsRequiredTaskDialogVisible);
        super.onSaveInstanceState(outState);
    }

    /**
     * An open numpad on the current page is closed first, and the method stops there with false.
     * Review mode drops pending changes, stops GPS, finishes and returns true. Otherwise, unsaved
     * data raises the confirmation dialog and returns false. With no unsaved data it stops BLE and
     * the warehouse scan, cancels the session and cached content, stops GPS and returns true.
     */
    @Override
    public boolean onBackPress() {
        if (mNavigator.getCount() > 0) {
            String tag = mNavigator.getPageTag(mLastPage);
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
            if (fragment instanceof NumPad.Calculatable) {
                boolean calcOpened = ((NumPad.Calculatable) fragment).onCalcClose();
                if (calcOpened)
                    return false;
            }
        }
        if (mIsReviewMode) {
            DbSession.cancelAll();
            CoordinatesService.stopGPS();
            finish();
            Logger.log(Event.EventExecute, Activity.Back);
            return true;
        } else {
            if (DbSession.hasUnsavedData()) {
                showAlertDialog();
            } else {
                stopBLEService();
                stopWarehouseBtService();
                DbSession.cancelAll();
                DbContentFiles.cancelWorkingCacheTables();
                CoordinatesService.stopGPS();
                Logger.log(Event.EventExecute, Activity.Back);
                return true;
            }
        }
        return false;
    }

    /**
     * Clears the flag when the unsaved-data dialog closes, whichever button closed it.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        mIsDialogVisible = false;
    }

    /**
     * Positive button of the unsaved-data dialog. It cancels the session timer, stops both
     * Bluetooth scans, then cancels the visit behind a progress dialog.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        DbTimeSneakSession.cancelSessionSneak(mSessionId);
        stopBLEService();
        stopWarehouseBtService();
        cancelVisit();
        Logger.log(Event.EventExecute, Activity.Back);
    }

    /**
     * CancelEventTask receives the progress dialog so it can close it when done.
     */
    private void cancelVisit() {
        ProgressDialog progress = Utils.getProgressDialog(EventExecuteActivity.this);
        progress.show();
        new CancelEventTask(EventExecuteActivity.this, progress).execute();
    }

    /**
     * The positive button goes to onClick and the dismissal to onDismiss, both through this
     * activity's listeners. A touch outside can't close the dialog.
     */
    private void showAlertDialog() {
        mAlertDialog = new AlertDialog.Builder(this, R.style._AlertDialogThemeRounded)
                .setTitle(R.string.c_msg_attention)
                .setMessage(R.string.svm_msg_has_unsaved_data)
                .setIconAttribute(android.R.attr.alertDialogIcon)
                .setNegativeButton(android.R.string.no, null)
                .setPositiveButton(R.string.button_ok, this)
                .create();
        mAlertDialog.setOnDismissListener(this);
        mAlertDialog.setCanceledOnTouchOutside(false);
        mAlertDialog.show();
        mIsDialogVisible = true;
    }


    /**
     * Progress dialog that can't be cancelled, shown while CheckRuleTask runs. It is found and
     * dismissed later by its class-name tag.
     */
    public static final class CheckRuleProgressDialog extends DialogFragment {

        public static CheckRuleProgressDialog getInstance() {
            CheckRuleProgressDialog dialog = new CheckRuleProgressDialog();
            dialog.setCancelable(false);
            return dialog;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            ProgressDialog dialog = new ProgressDialog(getActivity(), R.style._AlertDialogThemeRounded);
            dialog.setIndeterminate(true);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setMessage(getContext().getResources().getString(R.string.label_tasks_checking));
            return dialog;
        }
    }

    /**
     * Lists rules in a CheckRuleAdapter. Tapping a rule that has a filter expression finds the
     * page of that rule's activity and, if it is an EventExecuteFragment, hands it the rule. Rules
     * without a filter only close the dialog.
     */
    public static class CheckRuleDialog extends DialogFragment {
        private static final String KEY_RULE_LIST = "KEY_RULE_LIST";

        public static CheckRuleDialog getInstance(ArrayList<DbActivityCheckRule.CheckRuleModelSvm> list) {
            CheckRuleDialog dialog = new CheckRuleDialog();
            Bundle args = new Bundle();
            args.putSerializable(KEY_RULE_LIST, list);
            dialog.setArguments(args);
            return dialog;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            List<DbActivityCheckRule.CheckRuleModelSvm> list
                    = (ArrayList<DbActivityCheckRule.CheckRuleModelSvm>) getArguments().getSerializable(KEY_RULE_LIST);

            AlertDialog dlg = new AlertDialog.Builder(getActivity(), R.style._AlertDialogThemeRounded)
                    .setTitle(R.string.activity_check_rule_filter_name)
                    .setAdapter(new CheckRuleAdapter(getActivity(), list), (dialog, which) -> {
                        dialog.dismiss();
                        DbActivityCheckRule.CheckRuleModelSvm model = list.get(which);
                        if (!TextUtils.isEmpty(model.filterExpression)) {
                            EventExecuteActivity activity = (EventExecuteActivity) requireActivity();
                            EventPagerNavigator mNavigator = activity.mNavigator;
                            int position = mNavigator.getPagePosition(model.activityId);
                            if (position != -1) {
                                String tag = mNavigator.getPageTag(position);
                                Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
                                if (fragment instanceof EventExecuteFragment) {
                                    ((EventExecuteFragment) fragment).onCheckRuleSelected(model);
                                }
                            }
                        }
                    })
                    .create();

            return dlg;
        }
    }

    /**
     * Draws each rule with a colored indicator. The list isn't passed to the ArrayAdapter, so
     * getCount and getItem are overridden to read mRuleList, and getView inflates its own layout.
     */
    private static class CheckRuleAdapter extends ArrayAdapter<DbActivityCheckRule.CheckRuleModelSvm> {

        private LayoutInflater mInflater;
        private List<DbActivityCheckRule.CheckRuleModelSvm> mRuleList;

        private final int mColorRuleObligatory;
        private final int mColorRuleNotObligatory;
        private final int mColorRuleDone;
        private final int mColorRuleIgnored;
        private final int mColorBlack;

        public CheckRuleAdapter(Context context, List<DbActivityCheckRule.CheckRuleModelSvm> list) {
            super(context, android.R.layout.simple_list_item_multiple_choice);
            mInflater = LayoutInflater.from(context);
            mRuleList = list;

            Resources resources = getContext().getResources();
            mColorRuleObligatory = resources.getColor(R.color._activity_check_rule_obligatory);
            mColorRuleNotObligatory = resources.getColor(R.color._activity_check_rule_not_obligatory);
            mColorRuleDone = resources.getColor(R.color._activity_check_rule_done);
            mColorRuleIgnored = resources.getColor(R.color.gray);
            mColorBlack = resources.getColor(android.R.color.black);
        }

        @Override
        public int getCount() {
            return mRuleList.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int colorId;
            int ignoreVisibility;
            final ViewHolder holder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_activity_check_rule, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // A checkStatus of 0 means the rule's query found no rows, which CheckRuleTask counts
            // as passed. Such a rule is drawn as done and can't be ignored.
            DbActivityCheckRule.CheckRuleModelSvm checkRule = getItem(position);
            holder.label.setText(checkRule.name);
            if (checkRule.checkStatus == 0) {

                colorId = mColorRuleDone;
                holder.label.setTextColor(mColorRuleIgnored);
                ignoreVisibility = View.GONE;

            } else {
                // Failed rules take their look from isObligatory. Only 2 (not obligatory) offers
                // the ignore icon, and only while the rule isn't ignored yet. 3 uses the gray
                // indicator. 0, 1 and any other value use the obligatory color.
                switch (checkRule.isObligatory) {
                    case 0: {
                        colorId = mColorRuleObligatory;
                        ignoreVisibility = View.GONE;
                        break;
                    }
                    case 1: {
                        colorId = mColorRuleObligatory;
                        holder.label.setTextColor(mColorBlack);
                        ignoreVisibility = View.GONE;
                        break;
                    }
                    case 2: {
                        colorId = mColorRuleNotObligatory;
                        if (!checkRule.isIgnored) {
                            // The tag holds the position of the row the icon belongs to.
                            holder.ignoreIcon.setTag(position);
                            ignoreVisibility = View.VISIBLE;
                        } else {
                            holder.label.setTextColor(mColorRuleIgnored);
                            ignoreVisibility = View.GONE;
                        }
                        break;
                    }
                    case 3: {
                        colorId = mColorRuleIgnored;
                        holder.label.setTextColor(mColorBlack);
                        ignoreVisibility = View.GONE;
                        break;
                    }
                    default:
                        colorId = mColorRuleObligatory;
                        ignoreVisibility = View.GONE;
                        break;
                }
            }

            ((GradientDrawable) holder.indicator.getBackground()).setColor(colorId);
            holder.ignoreIcon.setVisibility(ignoreVisibility);
            holder.filterIcon.setVisibility(TextUtils.isEmpty(checkRule.filterExpression) ? View.GONE : View.VISIBLE);
            holder.description.setVisibility(TextUtils.isEmpty(checkRule.description) ? View.GONE : View.VISIBLE);
            holder.description.setText(checkRule.description);

            // Ignoring greys the row at once, marks the rule object as ignored and appends its
            // rule id to L_IGNORED_RULES, which each fresh start of the screen clears.
            if (ignoreVisibility == View.VISIBLE) {
                holder.ignoreIcon.setOnClickListener(v -> {
                    holder.label.setTextColor(mColorRuleIgnored);
                    holder.ignoreIcon.setVisibility(View.GONE);
                    checkRule.isIgnored = true;
                    List<String> l = Preferences.getObj().L_IGNORED_RULES.get();
                    l.add(checkRule.ruleId);
                    Preferences.getObj().L_IGNORED_RULES.set(l);
                });
            }

            return convertView;
        }

        @Override
        public DbActivityCheckRule.CheckRuleModelSvm getItem(int position) {
            return mRuleList.get(position);
        }

        private static class ViewHolder {
            public TextView label;
            public TextView description;
            public View indicator;
            public AppCompatImageView filterIcon;
            public ImageView ignoreIcon;

            public ViewHolder(View root) {
                label = root.findViewById(R.id.item_activity_check_rule_label);
                description = root.findViewById(R.id.item_activity_check_rule_description);
                indicator = root.findViewById(R.id.item_activity_check_rule_indicator);
                filterIcon = root.findViewById(R.id.filter_icon);
                ignoreIcon = root.findViewById(R.id.frg_target_item_rule_ignore_icon_check_activity);
            }
        }
    }

    /**
     * Drawer list adapter. The first positions, as many as the navigator has pages, are pager
     * pages; the rest come from mAdditionalActivities. The page highlight follows mSelectedPos.
     */
    private class NavigationAdapter extends ArrayAdapter<String> {

        public static final String ADDITIONAL_ACTIVITY_COMMENT = "svm_Comment";
        public static final String ADDITIONAL_ACTIVITY_TELEGRAM = "svm_Telegram";
        public static final String ADDITIONAL_ACTIVITY_AVAILABILITY = "svm_AvailabilityOfOutlet";
        public static final String ADDITIONAL_ACTIVITY_QUESTIONNAIRES_FOR_MERCH = "svm_QuestionnairesForMerch";
        public static final String ADDITIONAL_ACTIVITY_TASK_JOURNAL = "svm_TaskJournal";

        private int mSelectedPos = 0;
        private EventPagerNavigator mPagerNavigator;

        class ActivityItemModel {
            String activityKey;
            String title;
            int iconRes;

            ActivityItemModel(String activityKey, String title, int iconRes) {
                this.iconRes = iconRes;
                this.title = title;
                this.activityKey = activityKey;
            }
        }

        public NavigationAdapter(Context context, EventPagerNavigator pagerNavigator) {
            super(context, 0);
            mPagerNavigator = pagerNavigator;
            initAlwaysAvailableActivities();
        }

        /**
         * Entries 0 to 2 are always present. The availability entry takes key 3 only outside
         * mainboard mode and with an outlet. The ADDITIONAL_ACTIVITY_TELEGRAM entry, when the
         * profile lists it, takes the next key, 3 or 4, so the keys stay contiguous. Outside
         * mainboard mode, with an outlet and that detail listed, there are five entries.
         */
        private void initAlwaysAvailableActivities() {
            mAdditionalActivities.clear();
            mAdditionalActivities.put(0, new ActivityItemModel(ADDITIONAL_ACTIVITY_COMMENT,
                    getContext().getResources().getString(R.string.label_comment_comment),
                    R.drawable._ic_com_header));
            mAdditionalActivities.put(1, new ActivityItemModel(ADDITIONAL_ACTIVITY_QUESTIONNAIRES_FOR_MERCH,
                    getContext().getResources().getString(R.string.label_main_menu_questionnaires_for_leader),
                    R.drawable.ic_questionnarie_director));
            mAdditionalActivities.put(2, new ActivityItemModel(ADDITIONAL_ACTIVITY_TASK_JOURNAL,
                    getContext().getResources().getString(R.string.label_tasks_journal_title),
                    R.drawable._ic_todo_list));
            int index = 3;
            if (mIsMainboardMode == false && mHasOutletForActivity == true) {
                mAdditionalActivities.put(index, new ActivityItemModel(ADDITIONAL_ACTIVITY_AVAILABILITY,
                        getContext().getResources().getString(R.string.label_visit_outlet_availability),
                        R.drawable._ic_category_header));

                index = 4;
            }


            if (DbUserProfilesScreenDetails.getProfilesDetailsList().contains(EMainBoard.TELEGRAM.getDetailName())) {
                mAdditionalActivities.put(index, new ActivityItemModel(ADDITIONAL_ACTIVITY_TELEGRAM,
                        getContext().getResources().getString(R.string.telegram_title),
                        R.drawable._ic_telegram));
            }
        }

        public void setSelectedPos(int selectedPos) {
            mSelectedPos = selectedPos;
        }

        @Override
        public int getCount() {
            return mPagerNavigator.getCount() + mAdditionalActivities.size();
        }

        @Override
        public String getItem(int position) {
            int pagerCount = mPagerNavigator.getCount();
            return position >= pagerCount ? mAdditionalActivities.get(position - pagerCount).title
                    : mPagerNavigator.getPageTitle(position).toString();
        }

        /**
         * Valid only for pager positions; returns the activity id of that page.
         */
        public String getActivityKey(int position) {
            return mPagerNavigator.getPageActivityId(position);
        }

        /**
         * Inflates a new row on every call instead of reusing convertView. Page rows copy the page
         * icon through its constant state and mutate the copy before tinting, so tinting the
         * selected row doesn't change the drawable the other rows share.
         */
        @SuppressLint({"RtlHardcoded", "InflateParams"})
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View menuItemView = LayoutInflater.from(getContext())
                    .inflate(R.layout.svm_navig_drawer_menu_item, null);
            ImageView icon = menuItemView.findViewById(R.id.svm_navig_drawer_menu_item_icon);
            TextView name = menuItemView.findViewById(R.id.svm_navig_drawer_menu_item_title);

            if (position < mPagerNavigator.getCount()) {
                name.setText(mPagerNavigator.getPageTitle(position));
                Drawable pageIconOriginal = getContext().getResources().getDrawable(mPagerNavigator.getPageIcon(position));
                Drawable pageIcon = pageIconOriginal.getConstantState().newDrawable();
                if (mSelectedPos == position) {
                    menuItemView.setBackgroundResource(R.color._color_black_75);
                    name.setTextColor(getContext().getResources().getColor(R.color._color_blue));
                    pageIcon.mutate().setColorFilter(new PorterDuffColorFilter(getContext().getResources().getColor(R.color._color_blue), PorterDuff.Mode.SRC_IN));
                }
                icon.setImageDrawable(pageIcon);
            } else {
                int index = position - mPagerNavigator.getCount();
                ActivityItemModel item = mAdditionalActivities.get(index);
                // A divider is drawn above the first extra entry and above the availability entry.
                if (index == 0 || item.activityKey.equals(NavigationAdapter.ADDITIONAL_ACTIVITY_AVAILABILITY)) {
                    View dividerView = menuItemView.findViewById(R.id.svm_navig_drawer_menu_item_divider);
                    dividerView.setVisibility(View.VISIBLE);
                }
                icon.setImageResource(item.iconRes);
                name.setText(item.title);
                // Evaluates to false only for the availability entry when editing isn't allowed;
                // every other row is enabled.
                name.setEnabled(!item.activityKey.equals(NavigationAdapter.ADDITIONAL_ACTIVITY_AVAILABILITY)
                        ? true
                        : item.activityKey.equals(NavigationAdapter.ADDITIONAL_ACTIVITY_AVAILABILITY)
                        && mCanEditAvailability
                        ? true
                        : false);
            }

            return menuItemView;
        }
    }

    /**
     * Handles the first page, which gets no onPageSelected call when the pager is set up. The
     * filter drawer gets the same lock that refreshFilterPanel gives later pages.
     */
    @Override
    public void onFirstPageCreated(ToolbarFragment fragment) {
        if (fragment.canOpenFilter()) {
            //unlock drawer
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        } else {
            //lock drawer closed
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.RIGHT);
        }
    }

    /**
     * Saves the session and closes the screen. onPreExecute registers the task in the view model,
     * which shows the saving dialog and lets a re-created screen adopt the task. The work stops
     * BLE, puts the current session id into the intent, and runs the KPI calculations first when
     * B_IS_KPI_CALCULATION_AFTER_SAVE_VISIT_ENABLED is on.
     */
    class SaveSessionTask extends AsyncTask<Long, Void, Void> {
        /**
         * The screen the save finishes with its result. A screen re-created while the save runs
         * (a rotation) takes the task over in onCreateActivity.
         */
        private EventExecuteActivity mActivity = EventExecuteActivity.this;

        @Override
        protected void onPreExecute() {
            EventExecuteActivityViewModel model;
            model = ViewModelProviders.of(EventExecuteActivity.this)
                    .get(EventExecuteActivityViewModel.class);
            model.setSaveSessionTask(this);
            mIsSavingSession = true;
        }

        @Override
        protected Void doInBackground(Long... params) {
            Logger.log(Event.EventExecute, Activity.Save);
            stopBLEService();
            Intent intent = getIntent();
            intent.putExtra(EXTRA_SESSION_ID, DbSession.getCurrentSessionId());
            if (Preferences.getObj().B_IS_KPI_CALCULATION_AFTER_SAVE_VISIT_ENABLED.get()) {
                PsCalcHelper performHelper = new PsCalcHelper();
                // With KPI calculation enabled, saving waits for the calculation's callback;
                // otherwise it runs at once.
                performHelper.performCalculations(true, EventExecuteActivity.this, this::onPostExecuteWithPs);
            } else {
                onPostExecuteWithPs();
            }
            return null;
        }

        /**
         * Writes the session, the POS equipment and the timer. Then, on the UI thread, it clears
         * the task from the view model, which hides the saving dialog through its observer.
         * Finally it finishes whichever screen now owns the task, with RESULT_OK and the intent
         * holding the session id.
         */
        private void onPostExecuteWithPs() {
            DbSession.saveAll(mEventId, mOutletId);
            DbPosEquipment.saveSessionPosEquipment();
            mTimeSneak.saveSessionSneak();
            mIsSavingSession = false;
            // unsubscribe saving observer
            runOnUiThread(() -> {
                ViewModelProviders.of(EventExecuteActivity.this)
                        .get(EventExecuteActivityViewModel.class).setSaveSessionTask(null);
                mActivity.setResult(RESULT_OK, getIntent());
                mActivity.finish();
            });
        }
    }

    /**
     * Disables the finish action in the toolbar before starting the task, so it can't start a
     * second save.
     */
    private void save() {
        mActivityToolbar.findViewById(R.id.event_execution_menu_action_bar_finish).setEnabled(false);
        new SaveSessionTask().execute(new Long[0]);
    }

    /**
     * Shown from the view-model observer, and from the restore path when a save was running.
     */
    private void showSavingProgressDialog() {
        mProgressDialog = VisitProgressDialog.newInstance(R.string.event_execute_saving);
        mProgressDialog.show(getSupportFragmentManager(), null);
    }

    /**
     * dismissAllowingStateLoss lets the dialog close even after state has been saved.
     */
    private void dismissSavingProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismissAllowingStateLoss();
        }
    }

    /**
     * Unlocks the filter drawer for pages that can open a filter and keeps the right drawer locked
     * closed for the others.
     */
    private void refreshFilterPanel(int position) {
        String tag = mNavigator.getPageTag(position);
        ToolbarFragment fragment =
                (ToolbarFragment) getSupportFragmentManager().findFragmentByTag(tag);

        if (fragment.canOpenFilter()) {
            //unlock drawer
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        } else {
            //lock drawer closed
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.RIGHT);
        }
    }

    @Override
    protected int getDrawerState(Bundle savedInstanceState) {
        return 4;
    }

    @Override
    public Integer getActivityNameId() {
        return null;
    }

    /**
     * True only when the session has a coordinate record whose latitude isn't 85 and whose
     * longitude isn't -15; matching either value gives false.
     */
    private boolean checkPreviousGPS() {
        OutletCoordinates outletCoordinates = OutletCardGPSDBUnit.getRecordByOlCardId(mSessionId, true);
        return outletCoordinates != null
                && outletCoordinates.mLatitude != 85
                && outletCoordinates.mLongitude != -15;
    }

    /**
     * Null when the navigator has no equipment inventory page, or when its fragment isn't attached
     * under its tag.
     */
    private InventorizationFragment getInvFragment() {
        int invPos = mNavigator.getPagePosition(InventorizationFragment.class);
        if (invPos != -1) {
            String tag = mNavigator.getPageTag(invPos);
            return (InventorizationFragment)
                    getSupportFragmentManager().findFragmentByTag(tag);
        } else {
            return null;
        }
    }

    private OutletInventorizationFragment getOutletInventoryFragment() {
        int invPos = mNavigator.getPagePosition(OutletInventorizationFragment.class);
        return getOutletInventoryFragment(invPos);
    }

    private OutletInventorizationFragment getOutletInventoryFragment(int invPos) {
        String tag = mNavigator.getPageTag(invPos);
        return (OutletInventorizationFragment)
                getSupportFragmentManager().findFragmentByTag(tag);
    }

    /**
     * Selects the drawer row and flags the change as programmatic before switching. The
     * onPageSelected it triggers then skips the rule-on-switch check and the outlet inventory
     * check.
     */
    private void moveToPage(int position) {
        mNavigationAdapter.setSelectedPos(position);
        mNavigationAdapter.notifyDataSetChanged();
        mNotByUser = true;
        mViewPager.setCurrentItem(position);
    }

    /**
     * Result 1 asks about the missing POS, and its negative button saves an empty inventory; any
     * other result warns that the inventory isn't checked and lets the user defer. The negative
     * button then goes to mTargetPosition if one is set, and resumes finishing if mIsSaving is
     * set; it reads both before the dismiss listener resets them. The positive button only closes
     * the dialog and leaves the user on the page.
     */
    private void showInventoryDialog(short inventoryFillingResult) {
        mIsInventoryDialogShown = true;
        mInventoryDialogId = inventoryFillingResult;
        AlertDialog.Builder inventoryDialog =
                new AlertDialog.Builder(this, R.style._AlertDialogThemeRounded);
        inventoryDialog.setMessage(inventoryFillingResult == 1
                ? R.string.msg_pos_inventory_no_pos
                : R.string.msg_pos_inventory_not_checked);
        inventoryDialog.setNegativeButton(inventoryFillingResult == 1
                ? R.string.label_pos_inventory_no
                : R.string.label_pos_inventory_later, (dialog, which) -> {
            if (mInventoryDialogId == 1) {
                OutletInventorizationFragment fragment = getOutletInventoryFragment();
                fragment.saveEmptyInventory();
            }
            if (mTargetPosition > -1) {
                moveToPage(mTargetPosition);
                refreshFilterPanel(mTargetPosition);
            }
            if (mIsSaving) {
                checkRequiredRecommendedTasks();
            }
        });
        inventoryDialog.setPositiveButton(R.string.label_pos_inventory_now, null);
        inventoryDialog.setOnDismissListener(v -> {
            mIsInventoryDialogShown = false;
            mTargetPosition = -1;
            mIsSaving = false;
            v.dismiss();
        });
        inventoryDialog.show();
    }

    /**
     * Records the inaccessible reason for this event and outlet, then ends the screen with
     * RESULT_OK.
     */
    @Override
    public void onDoneAvailabilityOutlet(InaccessibleReasonModel inaccessibleReasonModel) {
        DbSession.onDoneAvailabilityOutlet(inaccessibleReasonModel, mEventId, mOutletId);
        setResult(RESULT_OK);
        finish();
        Logger.log(Event.EventExecute, Activity.Back);
    }

    /**
     * Coordinates changed: refreshes the label and treats the data as valid.
     */
    public void onChanged() {
        setGpsMarker(true);
    }

    /**
     * Below 1000 m the label is whole meters: 850 gives 850 with the meter symbol. From 1000 m it
     * is kilometers to one decimal: 1500 gives 1.5 with the kilometer symbol. Invalid data gives
     * four dashes. When the outlet has no coordinates but the data is valid, the label is hidden
     * and the gray marker shown instead.
     */
    public void setGpsMarker(boolean isDataValid) {
        long distance = DataProxy.getDistance(mSessionId, mOutletId, false);
        String distanceLabel = !isDataValid
                ? "----"
                : (distance < METERS_PER_ONE_KILOMETER)
                ? String.format(Locale.US,
                "%d%s", distance, getString(R.string.symbol_meters))
                : String.format(Locale.US,
                "%.1f%s", distance / (float) METERS_PER_ONE_KILOMETER,
                getString(R.string.symbol_kilometers));

        //hide the distance if there are no coordinates and show the gray ic_gps
        if (!DataProxy.isCoordinatesAvailable(mOutletId) && isDataValid) {
            mSessionDistance.setVisibility(View.GONE);
            mGpsMarkerNoCoordinates.setVisibility(View.VISIBLE);
        } else {
            mSessionDistance.setText(distanceLabel);
            mSessionDistance.setVisibility(View.VISIBLE);
            mGpsMarkerNoCoordinates.setVisibility(View.GONE);
        }
    }

    /**
     * Bluetooth turned on through the system prompt starts the scan. A return from the tasks
     * journal refreshes the tasks list page if it is attached.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ENABLE_BT_REQUEST_CODE && resultCode == RESULT_OK) {
            startBLEScan();
        }
        if (requestCode == ADDITIONAL_FRG_TASK) {
            EventTasksListFragment fragment = (EventTasksListFragment) getSupportFragmentManager()
                    .findFragmentByTag("EventTasksListFragment");
            if (fragment != null) {
                fragment.update();
            }
        }
    }

    /**
     * Unregisters the start mock-location callback in case it never fired, and unbinds the scan
     * service if it is still bound.
     */
    @Override
    protected void onDestroy() {
        CoordinatesService.apply(service -> service.unregisterMockLocationCallback(this.mStartVisitMockLocationUpdate));
        if (mBLEServiceIsBinded) {
            unbindService(mBLEServiceConnection);
            mBLEServiceIsBinded = false;
        }
        super.onDestroy();
    }

    // start Bluetooth
    private void initBLE() {
        // Scans at once when BLE is supported and the adapter is on. Otherwise it asks the system
        // to turn Bluetooth on and continues in onActivityResult. With no BLE support, the notice
        // is shown instead.
        if (BluetoothLEUtils.isBLESupport()) {
            BluetoothAdapter bluetoothAdapter =
                    ((BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
            if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
                startBLEScan();
            } else {
                Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(intent, ENABLE_BT_REQUEST_CODE);
            }
        } else {
            showUnsupportedDialog();
        }
    }

    // show dialog if BLE feature is Unsupported
    private void showUnsupportedDialog() {
        mBLEDialog = new AlertDialog.Builder(this, R.style._AlertDialogThemeRounded)
                .setTitle(R.string.c_msg_attention)
                .setMessage(R.string.msg_unsupported_feature_ble)
                .setPositiveButton(R.string.label_ok, null)
                .setOnDismissListener(v -> mIsBLEDialogVisible = false)
                .create();
        mBLEDialog.show();
        // The flag is saved so onResume can show the notice again; the dismiss listener clears it.
        mIsBLEDialogVisible = true;
    }

    // start scan
    private void startBLEScan() {
        // Starts the service in the foreground, then binds, so mBLEServiceConnection sends the
        // service its message on connect.
        Intent intent = new Intent(this, BluetoothLEService.class);
        ContextCompat.startForegroundService(EventExecuteActivity.this, intent);
        bindService(intent, mBLEServiceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Unbinds first, when bound, then stops the service.
     */
    private void stopBLEService() {
        if (mBLEServiceIsBinded) {
            unbindService(mBLEServiceConnection);
            mBLEServiceIsBinded = false;
        }
        Intent intent = new Intent(this, BluetoothLEService.class);
        stopService(intent);
    }

    /**
     * Saves after the finish coordinate dialog closes, either on success or on failure when
     * ENFORCE_END_VISIT_COORDINATES isn't 1. With that value at 2 the dialog is still shown,
     * because enforceGPSonFinish runs for any nonzero value, yet a failed capture still saves. The
     * rules are checked again before saving.
     */
    private final VisCoordDialog.OnExitCallback mOnExitGPSCallbackOnFinish = isSuccess -> {
        if (isSuccess || (int) UserPrefs.getObj().ENFORCE_END_VISIT_COORDINATES.get() != 1) {
            checkRulesAndProceed(this::save);
        }
    };


    /**
     * Runs only with GPS on and a start timeout above 0. A nonzero ENFORCE_START_VISIT_COORDINATES
     * blocks in a dialog; zero captures in the background.
     */
    private void checkGPSonStart() {
        if (UserPrefs.getObj().USE_GPS.get()
                && (int) UserPrefs.getObj().ON_VISIT_START_GPS_TIMEOUT.get() > 0) {
            if ((int)UserPrefs.getObj().ENFORCE_START_VISIT_COORDINATES.get() != 0) {
                enforceGPSonStart(mSessionId, mOutletId);
            } else {
                runGPSonStart(mSessionId, mOutletId);
            }
        }
    }
    /**
     * When the visit card has no earlier coordinates, the outlet id is replaced by -1 before the
     * request. The mock-location callback is registered first so its one-shot check catches this
     * request. onChanged refreshes the label when the request reports back.
     */
    private void runGPSonStart(String olCardId, long outletId) {
        boolean checkMR;
        checkMR = OutletCardGPSDBUnit.checkPreviousGPS(olCardId);
        if (!checkMR) { //no coordinates for the visit
            outletId = -1;
        }

        final long finalOutletId = outletId;
        CoordinatesService.apply(service -> service.registerMockLocationCallback(mStartVisitMockLocationUpdate));
        CoordinatesService.performOnBackgroundThread(() -> (new SupervisorCoordinatesLogic()).requestOnVisitStart(EventExecuteActivity.this,
                olCardId, finalOutletId, this::onChanged));
    }
    /**
     * Reuses a dialog already shown under its tag and shows only a newly made one. Both callbacks
     * end the screen on failure after cancelling pending session changes: the exit callback does
     * so silently, the finish callback with a toast.
     */
    private void enforceGPSonStart(String olCardId, long outletId) {
        Fragment gpsProgressDialog = getSupportFragmentManager()
                .findFragmentByTag(DIALOG_TAG_GPS_PROGRESS);
        mGpsDialog = ((gpsProgressDialog == null) ? VisCoordDialog.newInstance(
                olCardId, outletId, null, false) : (VisCoordDialog) gpsProgressDialog);

        mGpsDialog.setOnExitCallback(mOnExitGPSCallback);
        mGpsDialog.setOnFinishCallback(isCompleted -> {
            if (!isCompleted) {
                DbSession.cancelAll();
                Toast.makeText(EventExecuteActivity.this,
                        getString(R.string.label_dialog_visgps_warning_body), Toast.LENGTH_LONG).show();
                Logger.log(Event.EventExecute, Activity.Back);
                EventExecuteActivity.this.finish();
            }
        });

        if (gpsProgressDialog == null)
            mGpsDialog.show(getSupportFragmentManager(), DIALOG_TAG_GPS_PROGRESS);
    }

    /**
     * Runs the check rules first. It then saves at once when GPS is off, when the session is an
     * edit and CAPTURE_COORDINATES_WHEN_EDITING_MR is off, when the start timeout is 0 or less, or
     * when finish coordinates are already stored. Otherwise end coordinates are captured: in a
     * blocking dialog when ENFORCE_END_VISIT_COORDINATES is nonzero, in the background when it is
     * 0.
     */
    private void checkGPSonFinish() {
        checkRulesAndProceed(() -> {

            if (!UserPrefs.getObj().USE_GPS.get()
                    || (!mIsNewSession && !UserPrefs.getObj().CAPTURE_COORDINATES_WHEN_EDITING_MR.get())
                    || (int) UserPrefs.getObj().ON_VISIT_START_GPS_TIMEOUT.get() <= 0
                    || OutletCardGPSDBUnit.hasFinishCoordinates(mSessionId)) {
                save();
            } else {
                if ((int)UserPrefs.getObj().ENFORCE_END_VISIT_COORDINATES.get() != 0) {
                    enforceGPSonFinish(mSessionId, mOutletId);
                } else {
                    runGPSonFinish(mSessionId, mOutletId);
                }
            }
        });
    }
    /**
     * Starts the background capture, then after a 1000 ms wait asks the service about mock
     * locations. No answer, or false, goes on to the rules and the save on the UI thread; true
     * stops here. The outlet id isn't used.
     */
    private void runGPSonFinish(String olCardId, @SuppressWarnings("unused") long outletId) {
        CoordinatesService.apply(service -> service.registerMockLocationCallback(mEndVisitMockLocationUpdate));
        CoordinatesService.performOnBackgroundThread(() -> (new SupervisorCoordinatesLogic()).requestOnVisitSave(EventExecuteActivity.this, olCardId));
        CoordinatesService.apply(service -> ThreadUtils.sleep(1000, () -> {
            Boolean isMockLocationEnabled = service.isMockLocationEnabled();
            if (isMockLocationEnabled == null) // Waiting is over, no result, proceed further
                runOnUiThread(() -> checkRulesAndProceed(this::save));
            else if (!isMockLocationEnabled) // Waiting is over, no mockLocation, proceed further
                runOnUiThread(() -> checkRulesAndProceed(this::save));
        }));
    }
    /**
     * When the outlet's max inaccuracy and I_OUTLET_REMOTENESS are both 0, the outlet's
     * coordinates are copied to the visit and saving goes on without GPS. A disabled GPS provider
     * shows an alert and stops. Otherwise the reused or new finish dialog runs without a cancel
     * option, and mOnExitGPSCallbackOnFinish decides whether to save.
     */
    private void enforceGPSonFinish(String olCardId, long outletId) {
        if ((DataProxy.getOutletMaxInaccuracy(outletId) == 0)
                && (Preferences.getObj().I_OUTLET_REMOTENESS.get() == 0)) {
            DataProxy.copyOutletCoordToVisit(olCardId, true);
            checkRulesAndProceed(this::save);
        } else if (!CoordinatesUtils.isGPSProviderEnabled()) {
            GPSDisabledAlert alert = new GPSDisabledAlert();
            alert.show(getSupportFragmentManager(), null);
        } else {
            Fragment gpsProgressDialog = getSupportFragmentManager()
                    .findFragmentByTag(DIALOG_TAG_GPS_PROGRESS_ON_FINISH);

            mGpsDialogOnFinish = (gpsProgressDialog == null) ? VisCoordDialog.newInstance(
                    olCardId, outletId, null, true) : (VisCoordDialog) gpsProgressDialog;

            mGpsDialogOnFinish.setAllowCancelProcess(false);
            mGpsDialogOnFinish.setOnExitCallback(mOnExitGPSCallbackOnFinish);

            if (gpsProgressDialog == null)
                mGpsDialogOnFinish.show(getSupportFragmentManager(), DIALOG_TAG_GPS_PROGRESS_ON_FINISH);
        }
    }

    /**
     * With no activity and not extendable, it returns mCheckRuleList itself, so callers share its
     * rule objects. Otherwise it copies the rules of activityId (of any activity when null) and,
     * if extendable, only those with a filter expression. For activity A, not extendable, it
     * returns every rule of A.
     */
    public List<DbActivityCheckRule.CheckRuleModelSvm> getCheckRules(String activityId, boolean extendable) {
        if (activityId == null && !extendable) {
            return mCheckRuleList;
        }
        List<DbActivityCheckRule.CheckRuleModelSvm> modifieableList = new ArrayList<>();
        for (DbActivityCheckRule.CheckRuleModelSvm item : mCheckRuleList) {
            if (activityId != null && !item.activityId.equals(activityId)
                    || (extendable && TextUtils.isEmpty(item.filterExpression))) {
                continue;
            }
            modifieableList.add(item);
        }
        return modifieableList;
    }

    /**
     * Get activity id that case is illustrated now
     *
     * @return activity id
     */
    private String getCheckRuleActivityId() {
        // Uses mLastPage; during onPageSelected that is still the page being left.
        return mNavigator != null
                ? mNavigator.getPageActivityId(mLastPage)
                : "none";
    }

    private void showCheckRuleDialog(ArrayList<DbActivityCheckRule.CheckRuleModelSvm> list) {
        CheckRuleDialog dialog = CheckRuleDialog.getInstance(list);
        dialog.show(getSupportFragmentManager(), CheckRuleDialog.class.getSimpleName());
    }

    /**
     * Show dialog with list of check rules corresponded to current activity
     */
    private void checkRulesOnUserRequest() {
        // Checks the current page's rules and shows all of them, passed or not, in the rule
        // dialog.
        List<DbActivityCheckRule.CheckRuleModelSvm> actualList =
                getCheckRules(getCheckRuleActivityId(), false);

        new CheckRuleTask().execute(CheckRuleTask.MODE_SHOW, actualList);
    }

    /**
     * Check only applied on this point check rules on fail of which switch to
     * specified activity. Shows dialog.
     */
    private void checkRulesOnActivitySwitch() {
        // Runs from onPageSelected before mLastPage changes, so these are the rules of the page
        // being left, and mLastPage is the page to return to on failure. Programmatic switches run
        // no check. The menu is rebuilt so the rule action matches the new page.
        List<DbActivityCheckRule.CheckRuleModelSvm> actualList =
                getCheckRules(getCheckRuleActivityId(), false);

        if (!mNotByUser && !actualList.isEmpty()) {
            new CheckRuleTask().execute(CheckRuleTask.MODE_SWITCH_ACTIVITY, actualList, mLastPage);
        }
        if (!mCheckRuleList.isEmpty()) {
            invalidateOptionsMenu();
        }
    }

    /**
     * Check all session check rules and execute runnable if check is successfull.
     *
     * @param runnable After check is done
     */
    private void checkRulesAndProceed(Runnable runnable) {

        // With no rules at all, the action runs at once without the progress dialog. Otherwise
        // CheckRuleTask checks every rule and runs the action only on success.
        if (mCheckRuleList.isEmpty()) {
            runnable.run();
        } else {
            new CheckRuleTask().execute(CheckRuleTask.MODE_SAVE_SESSION, mCheckRuleList, mLastPage, runnable);
        }
    }

    private void showCheckRuleProgressDialog() {
        CheckRuleProgressDialog dialog = CheckRuleProgressDialog.getInstance();
        dialog.show(getSupportFragmentManager(), CheckRuleProgressDialog.class.getSimpleName());
    }

    /**
     * Looks the dialog up by tag because a re-created screen holds no reference to it. Allowing
     * state loss lets it close after state was saved.
     */
    private void hideCheckRuleProgressDialog() {
        DialogFragment dialog = (DialogFragment) getSupportFragmentManager()
                .findFragmentByTag(CheckRuleProgressDialog.class.getSimpleName());
        if (dialog != null) {
            dialog.dismissAllowingStateLoss();
        }
    }

    /**
     * Async task that executes list of sql queries and returns status of execution.
     */
    private class CheckRuleTask extends AsyncTask<Object, Void, Boolean> {
        /**
         * Modes: show the current page's rules, check on leaving a page, or check before saving.
         */
        public static final int MODE_SHOW = 0;
        public static final int MODE_SWITCH_ACTIVITY = 1;
        public static final int MODE_SAVE_SESSION = 2;

        /**
         * Filled from the params in doInBackground so onPostExecute can use them.
         */
        private ArrayList<DbActivityCheckRule.CheckRuleModelSvm> rules;
        private int curPosition;
        private int mode;
        private Runnable runnable;

        @Override
        protected Boolean doInBackground(Object... params) {
            // Structure of params - mode, list of check rules, current position, runnable
            mode = (int) params[0];
            // params[2] is the page position when present and non-null, else 0; a runnable comes
            // only with four params. checkRulesOnUserRequest passes two, which gives position 0
            // and no runnable.
            curPosition = params.length >= 3 ? params[2] != null
                    ? (int) params[2] : 0 : 0;
            rules = (ArrayList<DbActivityCheckRule.CheckRuleModelSvm>) params[1];
            runnable = params.length == 4 ? (Runnable) params[3] : null;
            boolean administrativeSuccess = true;
            for (DbActivityCheckRule.CheckRuleModelSvm rule : rules) {
                // Ignored rules are always skipped, and in MODE_SWITCH_ACTIVITY so are rules whose
                // execution isn't 2. Skipped rules keep their earlier checkStatus.
                if (rule.isIgnored || (mode == MODE_SWITCH_ACTIVITY) && (rule.execution != 2)) {
                    continue;
                }
                if (rule.isObligatory >= 3) { // Ignore administrative rules
                    rule.checkStatus = 0;
                    continue;
                }
                try {
                    String checkExpression = rule.checkExpression;
                    // wrap the query in order to check whether there is at least one record returned
                    String checkQuery = "SELECT EXISTS(" + checkExpression + ")";
                    // EXISTS yields 1 when the query returns a row and 0 when it doesn't, so a
                    // rule fails when its query finds something. A query that throws leaves
                    // checkStatus as it was.
                    rule.checkStatus = MainDbProvider.queryForInt(checkQuery);
                } catch (Exception e) {
                    e.getStackTrace();
                }
                // The result is true only when every checked rule ends with status 0.
                if (administrativeSuccess && rule.checkStatus != 0) {
                    administrativeSuccess = false;
                }
            }
            return administrativeSuccess;
        }

        @Override
        protected void onPreExecute() {
            // Lock screen orientation while the rules are checked
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
            // Every branch of onPostExecute closes this progress dialog.
            showCheckRuleProgressDialog();
        }

        @Override
        protected void onPostExecute(Boolean success) {
            switch (mode) {
                case MODE_SHOW: {
                    hideCheckRuleProgressDialog();
                    showCheckRuleDialog(rules);
                    // Unlock screen orientation
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_USER);
                    break;
                }
                case MODE_SWITCH_ACTIVITY: {
                    hideCheckRuleProgressDialog();
                    // On failure, the failed switch-time rules with isObligatory 2 or less are
                    // listed, and the pager returns to curPosition, the page just left.
                    if (!success) {
                        ArrayList<DbActivityCheckRule.CheckRuleModelSvm> incorrectRules = new ArrayList<>();
                        for (DbActivityCheckRule.CheckRuleModelSvm rule : rules) {
                            if (!rule.isIgnored && rule.isObligatory <= 2 && rule.checkStatus != 0 &&
                                    rule.execution == 2) {
                                incorrectRules.add(rule);
                            }
                        }
                        mNotByUser = true;
                        moveToPage(curPosition);
                        showCheckRuleDialog(incorrectRules);
                    }
                    // Unlock screen orientation
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_USER);
                    break;
                }

                // On failure, only the rules of the first failing activity are shown. With failing
                // rule B of activity Y followed by failing rule C of activity X, only B is listed
                // and the pager moves to Y unless it is already there; C appears on a later try.
                // On success the progress dialog closes and the runnable runs.
                case MODE_SAVE_SESSION: {
                    if (!success) {
                        ArrayList<DbActivityCheckRule.CheckRuleModelSvm> incorrectRules = new ArrayList<>();
                        String activitiyId = null;
                        for (DbActivityCheckRule.CheckRuleModelSvm rule : rules) {
                            if (!rule.isIgnored && rule.checkStatus != 0) {
                                activitiyId = rule.activityId;
                                break;
                            }
                        }
                        for (DbActivityCheckRule.CheckRuleModelSvm rule : rules) {
                            if (!rule.isIgnored && rule.isObligatory <= 2 && rule.checkStatus != 0
                            ) {
                                if (rule.activityId.equals(activitiyId)) {
                                    incorrectRules.add(rule);
                                }
                            }
                        }
                        int pos = mNavigator.getPagePosition(activitiyId);
                        hideCheckRuleProgressDialog();
                        if (pos != -1 && pos != curPosition) {
                            mNotByUser = true;
                            moveToPage(pos);
                        }
                        showCheckRuleDialog(incorrectRules);
                        // Unlock screen orientation
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_USER);
                    } else {

                        hideCheckRuleProgressDialog();
                        // Unlock screen orientation
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_USER);
                        runnable.run();
                    }
                    break;
                }
            }
        }
    }
}
