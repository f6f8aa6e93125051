/*
 * Base for the screens of a visit: it reads the visit parameters from the host activity's intent,
 * builds a list of check rules and runs them in a background task. The task wraps each rule's SQL
 * in an EXISTS query, and the rules that are not met are shown in a dialog. On back press, the
 * rules are run in exit mode, and the screen is not left until that task has finished and reports
 * that no exit rule is still unmet. The class also adds the visit menu items, which cover tasks,
 * saving, photos, comments, contacts and scan codes. It saves each screen's sort, search and
 * filter state to the visit database, keyed by activity id and subclass name. onAttach must set
 * mVisitActivity before getBizModel is used, and onCreate must build mCheckRuleList before
 * onActivityCreated, the menu or any check reads it.
 */
package com.solroren.sw.SWE.visit.navigation.biz;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.snackbar.Snackbar;
import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.utils.ShowMenuItems;
import com.solroren.sw.SWE.visit.avtivity_state.ActivityStateUtils;
import com.solroren.sw.SWE.visit.navigation.biz.db.DbBizVisit;
import com.solroren.sw.SWE.visit.navigation.comment.CommentActivity;
import com.solroren.sw.SWE.visit.navigation.merchendising.StandardFragment;
import com.solroren.sw.SWE.visit.navigation.ordering.OrderingPagerFragment;
import com.solroren.sw.SWE.visit.navigation.ordering.order_total.db.DBProductsOrdered;
import com.solroren.sw.SWE.visit.navigation.task.TaskSingleView;
import com.solroren.sw.SWE.visit.visit_pref.QuickOrderHelper;
import com.solroren.sw.corelib.CoreApplication;
import com.solroren.sw.corelib.db.DbActivityCheckRule;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.db.binders.UserProfilesScreenDetails;
import com.solroren.sw.corelib.firebase.FirebaseHelper;
import com.solroren.sw.corelib.tracking.TimingsActivities;
import com.solroren.sw.corelib.tracking.TimingsController;
import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment;
import com.solroren.sw.corelib.ui.toolbar.filter.Filter;
import com.solroren.sw.corelib.ui.toolbar.sort.SortHelper;
import com.solroren.sw.corelib.utils.AsyncTask;
import com.solroren.sw.general.bluebook.BlueBookHelper;
import com.solroren.sw.general.outlets.OutletContactsActivity;
import com.solroren.sw.logback.Log;
import com.solroren.sw.module.content.ContentFragment;
import com.solroren.sw.module.content.ContentTypes;
import com.solroren.sw.module.content.ContentUtils;
import com.solroren.sw.module.content.camera.FragmentOpenCameraHelper;
import com.solroren.sw.module.content.db.DbContent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BizFragment extends ToolbarFragment {


    /**
     * Saved-state keys: the finish flag, dialog flag and file-save helper are restored in
     * onCreate, and the running status and check mode in onActivityCreated.
     */
    private static final String KEY_CHECK_RULE_DIALOG = "BizFragment.KEY_CHECK_RULE_DIALOG";
    /**
     * Intent extra set to true by the tasks menu item; when it is true, onActivityCreated does not
     * install the drawer toggle.
     */
    public static final String BUNDLE_STARTED_FROM_CONTEXT_MENU = "BizFragment.BUNDLE_STARTED_FROM_CONTEXT_MENU";
    private static final String BUNDLE_CHECKRULE_STATUS = "BUNDLE_CHECKRULE_STATUS";
    private static final String BUNDLE_FILE_SAVE_HELPER = "BizFragment.BUNDLE_FILE_SAVE_HELPER";
    private static final String BUNDLE_CHECKRULE_MODE = "BUNDLE_CHECKRULE_MODE";
    private static final String KEY_CHECK_RULE_FINISH = "BizFragment.KEY_CHECK_RULE_FINISH";

    // Filters value keys in json
    public static final String KEY_JSON_FILTER_ID = "id";
    /**
     * Together with KEY_JSON_FILTER_ID, this names the fields of each element of the stored filter
     * array, for example [{"id":3,"value":{...}}], written by saveVisitActivityState and parsed by
     * getLastFilteringState.
     */
    public final static String KEY_JSON_FILTER_VALUE = "value";

    /**
     * Read from the fragment arguments; when it is set, the rule bundle comes from those arguments
     * and KEY_MERCH_PAGER is ignored.
     */
    public static final String KEY_MERCH_ONE_PAGE = "KEY_MERCH_ONE_PAGE";
    /**
     * Read from the intent extras; when it is set and the one-page key is not, onCreate generates
     * a new rule bundle from the activity id, facing place id and standard id.
     */
    public static final String KEY_MERCH_PAGER = "KEY_MERCH_PAGER";

    /**
     * Milliseconds that delayCheckRule waits before running a check; each new call starts the wait
     * again.
     */
    private static final int RULE_CHECK_DELAY_TIME = 5000;

    private static final String TAG = "BizFragment";

    public static final int AB_VISIT_SEND = R.id.ab_visit_send;
    /**
     * Returned by getOrderNo unless a subclass overrides it; it is passed to the scan-code
     * controller as the order number.
     */
    public static final int DEFAULT_NO_ORDER_NUMBER = -1;
    public static final int SCAN_CODES_BUTTON_ID = R.id.ab_scan_codes;
    public static final int DELETE_CODES_BUTTON_ID = R.id.ab_delete_scanned_codes;
    /**
     * Saved-state key for mShowDialogWinOnExitOnRotate, restored in onCreate.
     */
    private static final String SHOW_DIALOG_ON_EXIT_ON_ROTATE = "showDialogWindowOnExitOnRotate";

    /**
     * Static, so it is shared by every instance in the process; each ignore click in the rule
     * dialog appends a rule id to it and then stores the whole list in the L_IGNORED_RULES
     * preference.
     */
    private static List<String> ruleIdList = new ArrayList<>();

    protected BizActivity mVisitActivity;

    /**
     * Index of the preselected rule, where -1 means none; it is an AtomicInteger so it can be
     * handed to ActivityCheckRule.getRuleListArray as a mutable holder.
     */
    protected AtomicInteger mSelectedRulePosition = new AtomicInteger(-1);

    /**
     * Every rule for this screen; the same model objects are shared with the filter list, the
     * check tasks and the dialogs, and the task writes checkStatus and isIgnored into them.
     */
    protected List<DbActivityCheckRule.CheckRuleModel> mCheckRuleList;
    /**
     * Only the rules with a non-empty filterExpression; onCheckRuleSelected receives an index into
     * this list, not into mCheckRuleList.
     */
    protected List<DbActivityCheckRule.CheckRuleModel> mCheckRuleFilterList;

    protected Bundle mCheckRuleListBundle;
    private View mCheckRuleToolbarIcon;
    /**
     * Result of a finished exit check that is waiting for the next onBackPress to use it; null
     * means none is waiting. While it is non-null, onPreExecute cancels any new check task.
     */
    private Boolean mCheckingResult;
    private Handler mCheckRuleHandler;
    /**
     * True when the last task started was an exit check; it is saved so that a restarted task runs
     * in the same mode.
     */
    private boolean mCheckRuleMode;
    /**
     * False while a check is pending or running, and true once a task has finished.
     */
    private boolean mCheckRuleFinish;
    /**
     * Whether the rule dialog is open; onResume shows it again when this is set.
     */
    private boolean mCheckRuleDialogShow;
    private Dialog mCheckRuleDialog;
    private CheckRuleTask mCheckRuleTask;
    private ActionBarDrawerToggle mDrawerToggle;
    private ProgressDialog mProgressDialog;
    private ScanCodesController mScanCodesController;
    /**
     * Raw visit mode value from the intent; it is only stored and returned here.
     */
    private int mVisitMode;
    private int mFlag;
    private long mOutletId;
    /**
     * Null when the intent carries no base order number or carries 0; noBaseOrderLock is true in
     * that case.
     */
    private Long mBaseOrderNo;
    private String mActivityId;
    private BlueBookHelper mBlueBook;
    /**
     * True while a back-press exit check is still being resolved; after recreation it makes
     * onResume run the exit check again instead of only showing the full rule list, and it lets
     * onPostExecute repeat the back press.
     */
    private boolean mShowDialogWinOnExitOnRotate = false;
    //Here we need to check is taskFragment started from the ContextMenu(which leads to the task single view)
    private boolean mIsTaskFragmentStartedFromContextMenu = false;
    /**
     * Whether the check task was running at the last onPause; it is saved and restored so that
     * onActivityCreated can restart the task.
     */
    private boolean mCheckRunning;
    /**
     * Created when a photo is requested and kept in the saved state, so that it is still available
     * when the camera result for request code 10 arrives.
     */
    private ContentFragment.ContentFileSaveHelper mFileSaveHelper;
    /**
     * Passed to the camera helper as the photo limit; it is set to 0 in onCreate and never changed
     * here.
     */
    private int mPhotosLimit;
    /**
     * Content entity type for visit photos, set to ContentTypes.Empty in onCreate.
     */
    private int mEntityTypeId;

    /**
     * Every visit screen shows the shared toolbar menu, so the flag is set before the base class
     * builds it.
     */
    public BizFragment() {
        mShowCommonMenuToolbar = true;
    }

    /**
     * Adds the visit id, outlet id and a fixed in-progress state to the map only when the model
     * has a visit; otherwise the map is left unchanged.
     */
    @Override
    protected void startCollectInfo(HashMap<String, String> map) {
        if (getBizModel() != null && getBizModel().getVisit() != null) {
            map.put("VISIT_ID", String.valueOf(getBizModel().getVisit().getOlCardId()));
            map.put("OUTLET_ID", String.valueOf(getBizModel().getVisit().getOutletId()));
            map.put("VISIT_STATE", "VISIT_IN_PROGRESS");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extras of the host activity's intent are assumed to exist; every visit parameter
        // below comes from them.
        Bundle args = getActivity().getIntent().getExtras();

        mOutletId = args.getLong("KEY_OUTLET_ID");
        // getLong returns 0 for a missing key, so an absent extra and an explicit 0 both mean "no
        // base order".
        if(args.getLong("KEY_BASE_ORDER_NO") != 0) {
            mBaseOrderNo = args.getLong("KEY_BASE_ORDER_NO");
        } else {
            mBaseOrderNo = null;
        }
        mVisitMode = args.getInt("KEY_VISIT_MODE");
        mFlag = args.getInt("KEY_ACTIVITY_FLAG");
        mActivityId = args.getString("KEY_ACTIVITY_ID");
        mSelectedRulePosition.set(args.getInt("ActivityCheckRule.SELECTED_RULE", -1));
        mIsTaskFragmentStartedFromContextMenu = args.getBoolean(BUNDLE_STARTED_FROM_CONTEXT_MENU);

        Bundle addArgs = getArguments();
        // Without fragment arguments, the one-page flag is false, and only then can the pager flag
        // from the intent take effect.
        boolean isDMBuyModule = addArgs != null && addArgs.getBoolean(KEY_MERCH_ONE_PAGE, false);
        boolean isSampleBuy = !isDMBuyModule && args.getBoolean(KEY_MERCH_PAGER, false);
        String facingPlaceId = args.getString("MerchendisingFragment.FACING_PLACE_ID", "");
        int standardId = args.getInt("MerchendisingFragment.STANDARD_ID", 0);

        // The rule bundle is taken from the first source that applies: saved state, then a newly
        // generated bundle for the pager case, then the fragment arguments for the one-page case,
        // and otherwise the intent extras.
        if (savedInstanceState != null) {
            mCheckRuleListBundle = savedInstanceState.getBundle("ActivityCheckRule.CHECK_RULE_LIST");
        } else if (isSampleBuy) {
            mCheckRuleListBundle = ActivityCheckRule.generateNewListBundle(mActivityId, facingPlaceId, standardId);
        } else if (isDMBuyModule) {
            mCheckRuleListBundle = addArgs.getBundle("ActivityCheckRule.CHECK_RULE_LIST");
        } else {
            mCheckRuleListBundle = args.getBundle("ActivityCheckRule.CHECK_RULE_LIST");
        }
        // A missing bundle gives an empty list, which turns off the check-rule menu item, the bell
        // icon and delayed checks.
        mCheckRuleList = mCheckRuleListBundle == null ?
                new ArrayList<>(0) :
                ActivityCheckRule.getRuleListArray(mCheckRuleListBundle, getFormId(), mSelectedRulePosition);
        mShowDialogWinOnExitOnRotate = savedInstanceState != null ?
                savedInstanceState.getBoolean(SHOW_DIALOG_ON_EXIT_ON_ROTATE, false) :
                false;

        // The filter list is rebuilt from the same model objects, so indexOf in
        // showCheckRuleDialog can find the rules that the dialog displays.
        mCheckRuleFilterList = new ArrayList<>();
        for (DbActivityCheckRule.CheckRuleModel ruleModel : mCheckRuleList) {
            if (!TextUtils.isEmpty(ruleModel.filterExpression)) {
                mCheckRuleFilterList.add(ruleModel);
            }
        }
        // Any position other than -1 must be a valid index into mCheckRuleList, or get throws
        // here.
        if (mSelectedRulePosition.get() != -1) {
            Log.i(TAG, "selected rule expression: " + mCheckRuleList.get(mSelectedRulePosition.get()).name);
        }

        if (savedInstanceState != null) {
            mCheckRuleFinish = savedInstanceState.getBoolean(KEY_CHECK_RULE_FINISH);
            mCheckRuleDialogShow = savedInstanceState.getBoolean(KEY_CHECK_RULE_DIALOG);
            mFileSaveHelper = savedInstanceState.getParcelable(BUNDLE_FILE_SAVE_HELPER);
        }

        // A screen without an activity id uses back navigation instead of the visit drawer; the
        // id-based menu items and state saving are skipped for it as well.
        if (TextUtils.isEmpty(mActivityId)) {
            mShowNavigationBack = true;
            mUseNavigationDrawer = false;
        }

        // Photo limit and entity type take fixed defaults; onMenuItemClick passes both to the
        // camera helper.
        mPhotosLimit = 0;
        mEntityTypeId = ContentTypes.Empty.getValue();
        // The scan-code controller exists only when this preference is non-zero; every place that
        // uses it either checks the same preference or is reached through a menu item that is
        // added only under it.
        if ((int) UserPrefs.getObj().SCAN_CODES_VODAFONE.get() != 0) {
            mScanCodesController = new ScanCodesController();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //all toolbar's operations should be in this callback
        if (savedInstanceState != null) {
            // Running status and mode are restored here, not in onCreate, because restarting the
            // task needs the toolbar and activity to be ready.
            mCheckRunning = savedInstanceState.getBoolean(BUNDLE_CHECKRULE_STATUS);
            mCheckRuleMode = savedInstanceState.getBoolean(BUNDLE_CHECKRULE_MODE);
        }

        // Restarts, in the same mode, a check that was still running when the previous instance
        // was paused.
        if (mCheckRunning) {
            runCheckRule(mCheckRuleMode);
        }

        //Opening StandardFragment in biz mode case
        if (savedInstanceState == null) {
            // StandardFragment runs a normal check on first creation only; after recreation the
            // restored status decides instead.
            if (this instanceof StandardFragment) {
                runCheckRule(false);
            }
        }
        // The bell icon is created only if the toolbar does not already hold one with this id, so
        // recreation adds no duplicate; if one exists, mCheckRuleToolbarIcon stays null, and
        // onFinishCheckRule allows for that.
        if (mFragmentToolbar.findViewById(R.id.visit_ring_bell_icon) == null) {
            mCheckRuleToolbarIcon = new ImageView(getActivity());
            mCheckRuleToolbarIcon.setId(R.id.visit_ring_bell_icon);

            Drawable drawable = getResources().getDrawable(R.drawable._ic_ringer);
            drawable = DrawableCompat.wrap(drawable);
            DrawableCompat.setTint(drawable, getResources().getColor(R.color._color_white));

            ((ImageView) mCheckRuleToolbarIcon).setImageDrawable(drawable);

            // The icon is attached only when there are rules to check; otherwise it is built but
            // never shown.
            if (mCheckRuleList.size() > 0) {
                mFragmentToolbar.addView(mCheckRuleToolbarIcon);
            }
        }

        // The drawer toggle is installed only for a visit activity screen that was not opened from
        // the context menu and does not use back navigation.
        if (!TextUtils.isEmpty(mActivityId) && !mIsTaskFragmentStartedFromContextMenu && !mShowNavigationBack) {
            mDrawerToggle = new ActionBarDrawerToggle(
                    mVisitActivity,                      /* host Activity */
                    mVisitActivity.getDrawerLayout(),    /* DrawerLayout object */
                    mFragmentToolbar,           /* nav drawer image to replace 'Up' caret */
                    0,
                    0
            );
            mDrawerToggle.setDrawerIndicatorEnabled(true); //this is required - don't skip
            mVisitActivity.getDrawerLayout().setDrawerListener(mDrawerToggle); //this is required - don't skip

            mDrawerToggle.syncState();
        }


    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forwards the change so the drawer indicator matches the new configuration; screens
        // without a toggle skip this.
        if (mDrawerToggle != null)
            mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a BizActivity; any other activity makes this cast throw.
        mVisitActivity = (BizActivity) activity;
    }

    @Override
    public void onResume() {
        super.onResume();
        // If the delete-codes dialog is still in the fragment manager, it has outlived a
        // recreation, so the delete callback is registered again against this instance;
        // OrderingPagerFragment is excluded.
        if ((int) UserPrefs.getObj().SCAN_CODES_VODAFONE.get() != 0) {
            setDeleteCodesMenuButtonAvailability();
            if (!(this instanceof OrderingPagerFragment) && getActivity().getSupportFragmentManager()
                    .findFragmentByTag("DELETE_SCANNED_CODES_CONFIRMATION_DIALOG.TAG") != null) {
                ViewModelProvider provider = new ViewModelProvider(getActivity());
                DeleteScannedCodesConfirmationDialog.DeleteScannedCodesDialogCallBackViewModel model =
                        provider.get(DeleteScannedCodesConfirmationDialog.DeleteScannedCodesDialogCallBackViewModel.class);
                model.onDeleteAction(getActivity(), barcode -> {
                    mScanCodesController.deleteScannedCode(barcode, getOrderNo(), getDocumentId());
                    mFragmentToolbar.getMenu()
                            .findItem(DELETE_CODES_BUTTON_ID)
                            .setEnabled(false);
                });
            }
        }
        // After recreation with the rule dialog open: if an exit check was pending, the exit check
        // runs again and onPostExecute opens the dialog; otherwise the full list is shown again.
        if (mCheckRuleDialogShow) {
            if (mShowDialogWinOnExitOnRotate) {
                runCheckRule(true);
            } else {
                showCheckRuleDialog(mCheckRuleList);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Records whether the task is running and removes any pending delayed check; the task
        // itself keeps running and is only cancelled in onDestroy.
        stopCheckRule();
        if (mCheckRuleDialog != null && mCheckRuleDialogShow) {
            mCheckRuleDialog.dismiss();
        }
        // The progress dialog belongs to the current window, so it is closed before the fragment
        // leaves the screen.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        // Each pause stores the current sort, search and filters, so that returning to this screen
        // in the same visit restores them.
        saveVisitActivityState();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The blue-book state is saved only when this preference is on and the helper exists.
        if (Preferences.getObj().B_MARS_MODE.get()) {
            if (mBlueBook != null) {
                mBlueBook.onSaveInstanceState(outState);
            }
        }
        outState.putBoolean(KEY_CHECK_RULE_FINISH, mCheckRuleFinish);
        // The rule list is turned back into a bundle, which is the first source that onCreate
        // reads on recreation.
        outState.putBundle("ActivityCheckRule.CHECK_RULE_LIST", ActivityCheckRule.getRuleListBundle(mCheckRuleList));
        outState.putBoolean(KEY_CHECK_RULE_DIALOG, mCheckRuleDialogShow);
        outState.putBoolean(SHOW_DIALOG_ON_EXIT_ON_ROTATE, mShowDialogWinOnExitOnRotate);
        outState.putBoolean(BUNDLE_CHECKRULE_STATUS, mCheckRunning);
        outState.putBoolean(BUNDLE_CHECKRULE_MODE, mCheckRuleMode);
        outState.putParcelable(BUNDLE_FILE_SAVE_HELPER, mFileSaveHelper);

        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onCreateToolbarMenu(Menu menu, MenuInflater inflater) {
        super.onCreateToolbarMenu(menu, inflater);
        // The manual check-rule item appears only when this screen has at least one rule.
        if (isCheckRule()) {
            MenuItem menuItemCheckRule = menu.add(Menu.NONE, R.id.ab_activity_rule, Menu.NONE, R.string.activity_check_rule_menu);
            menuItemCheckRule.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        }
        // Tasks, save, photo, comment, contacts and scan items are added only for a visit activity
        // screen that is not a quick order.
        if (!TextUtils.isEmpty(getActivityId())
                && !QuickOrderHelper.currentVisitIsQuickOrder()) {
            menu.add(Menu.NONE, R.id.ab_activity_tasks, Menu.NONE, R.string.label_outlet_menu_tasks).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
            if (Preferences.getObj().B_MARS_MODE.get()) {
                // Save and save-as-draft get order values 500 and 501, so they sort after the
                // items added with Menu.NONE order.
                menu.add(Menu.NONE, R.id.ab_activity_save, 500, R.string.activity_save).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
                menu.add(Menu.NONE, R.id.ab_activity_save_as_draft, 501, R.string.activity_save_as_draft).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
            }
            // The photo item is placed on the bar when there is room if the separate-visit-photo
            // profile setting is on; otherwise it stays in the overflow.
            ShowMenuItems.photoWithImageMMmodule(
                menu,
                R.string.label_visit_photo,
                ((boolean) UserProfilesScreenDetails.getObj().SHOW_VISIT_PHOTO_INSEPARATELY.get()) ? MenuItem.SHOW_AS_ACTION_IF_ROOM : MenuItem.SHOW_AS_ACTION_NEVER
            );
            menu.add(Menu.NONE, R.id.ab_activity_comment, Menu.NONE, R.string.label_comment_title).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
            if (Preferences.getObj().B_USE_OUTLET_CONTACTS.get()) {
                menu.add(Menu.NONE, R.id.ab_activity_contacts, Menu.NONE, R.string.label_outlet_contacts_caption).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
            }
            addScanCodesMenuItems(menu);
        }
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Items that reach break instead of return, such as comment and send, also go on to the
        // base class handler at the end.
        Intent notifyIntent;
        switch (item.getItemId()) {
            case R.id.ab_activity_standard_view:
                // Relies on mBlueBook having been assigned before the standard-view item can be
                // clicked.
                mBlueBook.startFromVisit();
                return true;
            case R.id.ab_activity_tasks:
                // The timing controller's last activity id is saved, set to BLANK_ACTIVITY while
                // the intent is built if timing is on, and then put back before the task screen
                // starts.
                int lastActivityId = TimingsController.getLastActivityId();
                if (mIsTimingEnabled) {
                    TimingsController.setLastActivityId(TimingsActivities.BLANK_ACTIVITY.getActivityCode());
                }
                Intent taskIntent = BizActivity.getStartIntent(getActivity(), TaskSingleView.class, "act_OutletTask");
                taskIntent.putExtra("KEY_ACTIVITY_ID", "act_OutletTask");
                taskIntent.putExtra(BizFragment.BUNDLE_STARTED_FROM_CONTEXT_MENU, true);
                TimingsController.setLastActivityId(lastActivityId);
                startActivity(taskIntent);
                FirebaseHelper.logSimpleEvent(CoreApplication.getContext(), this.getClass().getSimpleName(), "task_from_order");
                return true;
            case R.id.ab_activity_contacts:
                Intent contactsIntent = new Intent(getActivity(), OutletContactsActivity.class);
                contactsIntent.putExtra("EXTRA_OUTLET_ID", mOutletId);
                startActivity(contactsIntent);
                return true;
            // Starts a normal check and opens the dialog at once with the current statuses;
            // because the task is asynchronous, the statuses shown can come from an earlier check.
            // Clearing the rotate flag stops onPostExecute from repeating a back press.
            case R.id.ab_activity_rule:
                runCheckRule(false);
                mShowDialogWinOnExitOnRotate = false;
                showCheckRuleDialog(mCheckRuleList);
                return true;
            case R.id.ab_activity_save:
                // Final save and draft save both store the activity state for this outlet and
                // activity, then leave through the activity's back handling.
                ActivityStateUtils.doFinalSave(getOutletId(), getActivityId());
                getBizActivity().onBackPressed();
                return true;
            case R.id.ab_activity_save_as_draft:
                ActivityStateUtils.doTemporarySave(getOutletId(), getActivityId());
                getBizActivity().onBackPressed();
                return true;
            case R.id.ab_activity_comment:
                notifyIntent = new Intent(getContext(), CommentActivity.class);
                startActivity(notifyIntent);
                break;
            case AB_VISIT_SEND:
                break;
            // Photo menu
            case R.id.visit_action_bar_photo_image:
                // The helper is stored in a field, and in the saved state, so that when request
                // code 10 returns, onActivityResult can pass the same helper on to the photo
                // comment screen.
                long docId = DbContent.WITHOUT_OL_ID;
                mFileSaveHelper = new ContentFragment.ContentFileSaveHelper(mEntityTypeId, String.valueOf(getBizModel().getVisit().getOlCardId()), docId, 0);
                new FragmentOpenCameraHelper(this, mFileSaveHelper, mPhotosLimit, mEntityTypeId)
                        .startCameraWithPermission();
                return true;
            case SCAN_CODES_BUTTON_ID:
                // A true result from startScanning shows the not-connected toast; the item is
                // consumed either way.
                if (mScanCodesController.startScanning(getActivity(), mActivityId, getOrderNo(), getDocumentId())) {
                    Toast.makeText(getActivity(), R.string.biz_activities_external_scanner_is_not_connected, Toast.LENGTH_SHORT).show();
                }
                return true;
            case DELETE_CODES_BUTTON_ID:
                // The delete callback is registered on the activity-scoped view model before the
                // dialog is shown under the tag that onResume looks for after recreation; a
                // confirmed delete removes the code and disables this item.
                DeleteScannedCodesConfirmationDialog deleteScannedCodesConfirmationDialog =
                        DeleteScannedCodesConfirmationDialog.getInstance(mActivityId);
                ViewModelProvider provider = new ViewModelProvider(getActivity());
                DeleteScannedCodesConfirmationDialog.DeleteScannedCodesDialogCallBackViewModel model =
                        provider.get(DeleteScannedCodesConfirmationDialog.DeleteScannedCodesDialogCallBackViewModel.class);
                model.onDeleteAction(this, barcode -> {
                    mScanCodesController.deleteScannedCode(barcode, getOrderNo(), getDocumentId());
                    item.setEnabled(false);
                });
                deleteScannedCodesConfirmationDialog.show(getActivity().getSupportFragmentManager(), "DELETE_SCANNED_CODES_CONFIRMATION_DIALOG.TAG");
                return true;
        }
        return super.onMenuItemClick(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful results are handled; request 30 forwards the returned extras, so data
        // must not be null, and request 10 uses the stored mFileSaveHelper. The activity id is
        // added in both cases.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 30) {

                Bundle args = data.getExtras();
                args.putString("KEY_ACTIVITY_ID", mActivityId);
                ContentUtils.startPhotoTypeCommentActivity(getContext(), args);

            } else if (requestCode == 10) {
                Bundle args = new Bundle();
                args.putString("KEY_ACTIVITY_ID", mActivityId);
                ContentUtils.startPhotoTypeCommentActivity(getContext(), args, mFileSaveHelper);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected String getActivityNotifyFilter() {
        return super.getActivityNotifyFilter();
    }

    /**
     * The check-rule menu item depends on this.
     */
    protected boolean isCheckRule() {
        return mCheckRuleList.size() > 0;
    }

    /**
     * True when at least one rule has a filter expression.
     */
    protected boolean isCheckRuleFilter() {
        return mCheckRuleFilterList.size() > 0;
    }

    /**
     * Enables the delete item only when the controller reports that codes can be deleted for this
     * activity, order number and document id; if the menu has no such item, nothing changes.
     */
    protected void setDeleteCodesMenuButtonAvailability() {
        MenuItem deleteMenuItem = mFragmentToolbar.getMenu().findItem(DELETE_CODES_BUTTON_ID);
        if (deleteMenuItem != null) {
            deleteMenuItem.setEnabled(mScanCodesController.checkDeleteScanCodesAvailability(mActivityId, getOrderNo(), getDocumentId()));
        }
    }

    /**
     * Both scan items exist only under the scan-codes preference; a value of 4 keeps the scan item
     * visible but disabled, while delete stays available.
     */
    private void addScanCodesMenuItems(Menu menu) {
        if ((int) UserPrefs.getObj().SCAN_CODES_VODAFONE.get() != 0) {
            MenuItem scanCodesMenuItem = menu.add(Menu.NONE, SCAN_CODES_BUTTON_ID, Menu.NONE, mScanCodesController.getOptionNameResId());
            scanCodesMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
            menu.add(Menu.NONE, DELETE_CODES_BUTTON_ID, Menu.NONE, R.string.biz_activities_delete_all_scanned_codes)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
            if ((int) UserPrefs.getObj().SCAN_CODES_VODAFONE.get() == 4) {
                scanCodesMenuItem.setEnabled(false);
            }
            setDeleteCodesMenuButtonAvailability();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the latest check task so it does not run its UI steps against a destroyed
        // fragment; earlier tasks are not tracked.
        if (mCheckRuleTask != null && !mCheckRuleTask.isCancelled()) {
            mCheckRuleTask.cancel(true);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public boolean onBackPress() {
        // The first press starts an exit check and returns false, because mCheckingResult is still
        // null. When the task finishes, onPostExecute stores its result and presses back again. On
        // that second press, the new task cancels itself in onPreExecute, and this method returns
        // the stored result: true when no exit rule is unmet. With failing rules it returns false
        // and leaves the rotate flag set.
        runCheckRule(true);
        if (mCheckingResult == null) {
            mShowDialogWinOnExitOnRotate = true;
            return false;
        } else {
            if (mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            mShowDialogWinOnExitOnRotate = !mCheckingResult;
            boolean result = mCheckingResult;
            // The result is cleared after use, so the next back press starts a new check.
            mCheckingResult = null;
            return result;
        }
    }

    public boolean isCheckRuleFinish() {
        return mCheckRuleFinish;
    }

    protected ActivityCheckRuleFilter getCheckRuleFilter() {
        return ActivityCheckRuleFilter.getInstance(mCheckRuleFilterList);
    }

    protected BizActivity getBizActivity() {
        return mVisitActivity;
    }

    public long getOutletId() {
        return mOutletId;
    }

    public Long getBaseOrderNo() {
        return mBaseOrderNo;
    }

    /**
     * True when no base order number was given; see mBaseOrderNo.
     */
    protected boolean noBaseOrderLock() {
        return mBaseOrderNo == null;
    }

    @Override
    public abstract Integer getFragmentNameId();

    public int getVisitMode() {
        return mVisitMode;
    }

    public int getFlag() {
        return mFlag;
    }

    public String getActivityId() {
        return mActivityId;
    }

    /**
     * Delegates to the host activity, so it works only after onAttach.
     */
    public BizModel getBizModel() {
        return mVisitActivity.getBizModel();
    }

    protected abstract int getFormId();

    /**
     * "-1" is passed as the item id when no particular item was chosen.
     */
    protected void setActivityVisited() {
        setActivityVisitedWithItemId("-1");
    }

    protected void setActivityVisitedWithItemId(String selectedItemId) {
        // The visit id comes from BizModel.getActive(); a RuntimeException, such as when there is
        // no active visit, is logged and swallowed instead of thrown.
        try {
            getBizModel();
            DbBizVisit.setActivityVisitedWithItemId(String.valueOf(BizModel.getActive().getVisit().getOlCardId()),
                    getActivityId(), selectedItemId);
        } catch (RuntimeException r) {
            Log.i(TAG, "Active visit is absent");
        }
    }

    protected void setCreateActivityDateTime(int activityId) {
        // Records the activity start time for the active visit; with no active visit, the
        // exception is logged and nothing is recorded.
        try {
            TimingsController.createActivity(String.valueOf(BizModel.getActive().getVisit().getOlCardId()), activityId);
        } catch (RuntimeException r) {
            Log.i(TAG, "Active visit is absent");
        }
    }

    protected void setEndDateTimeForActivity(int activityId) {
        // Records the activity end time for the active visit; with no active visit, the exception
        // is logged and nothing is recorded.
        try {
            TimingsController.setEndDateTimeForActivity(String.valueOf(BizModel.getActive().getVisit().getOlCardId()), activityId);
        } catch (RuntimeException r) {
            Log.i(TAG, "Active visit is absent");
        }
    }

    //check rule

    protected void delayCheckRule() {
        // Debounces checks: each call removes the pending runnable and posts it again, so three
        // calls made within 5 s run a single check 5 s after the last one. An empty rule list does
        // nothing.
        if (mCheckRuleList.size() == 0) {
            Log.d(TAG, "Check rule list empty");
            return;
        }
        if (mCheckRuleHandler == null) {
            mCheckRuleHandler = new Handler();
        } else {
            mCheckRuleHandler.removeCallbacks(mCheckRuleRunnable);
        }
        mCheckRuleHandler.postDelayed(mCheckRuleRunnable, RULE_CHECK_DELAY_TIME);
        // Marks the check as not finished until the delayed task completes.
        mCheckRuleFinish = false;
    }

    /**
     * Runnable task for check rules execution
     */
    private Runnable mCheckRuleRunnable = () -> runCheckRule(false);

    /**
     * Execution check rules
     *
     * @param onExit - check when activity on exit
     */
    private void runCheckRule(boolean onExit) {
        // Each call builds a new task, because a task can run only once; only the newest task is
        // kept for onDestroy and stopCheckRule. All tasks receive the same mCheckRuleList objects.
        mCheckRuleTask = new CheckRuleTask(onExit, getBizActivity());
        mCheckRuleMode = onExit;
        mCheckRuleTask.execute(mCheckRuleList);
    }

    /**
     * Stop check rules execution
     */
    protected void stopCheckRule() {
        // Without a task there is no status to record and no delayed check to remove.
        if (mCheckRuleTask != null) {
            mCheckRunning = mCheckRuleTask.getStatus().equals(AsyncTask.Status.RUNNING);
            if (mCheckRuleHandler != null) {
                mCheckRuleHandler.removeCallbacks(mCheckRuleRunnable);
            }
        }
    }

    /**
     * Evaluates every rule in the background; the Boolean result is true when leaving is allowed,
     * and it can be false only in exit mode.
     */
    private class CheckRuleTask extends AsyncTask<List<DbActivityCheckRule.CheckRuleModel>, Void, Boolean> {
        /**
         * Each rule's SQL is wrapped so the database returns 1 if it finds rows and 0 if not; for
         * example, "SELECT 1 FROM t;" becomes "SELECT EXISTS (SELECT 1 FROM t) " once semicolons
         * are removed. A checkStatus of 0 is shown as done.
         */
        private static final String CHECK_RULE_EXPRESSION = "SELECT EXISTS (%s) ";
        /**
         * A weak reference, so a running task does not keep a finished activity in memory.
         */
        private WeakReference<BizActivity> mActivity;
        private List<DbActivityCheckRule.CheckRuleModel> allRules;
        private List<DbActivityCheckRule.CheckRuleModel> rulesOnExit;

        private boolean onExit;

        CheckRuleTask(boolean onExit, BizActivity activity) {
            mActivity = new WeakReference<>(activity);
            this.onExit = onExit;
        }

        @Override
        protected Boolean doInBackground(List<DbActivityCheckRule.CheckRuleModel>... params) {
            allRules = params[0];
            Log.d(TAG, "check allRules: " + allRules.size());
            for (DbActivityCheckRule.CheckRuleModel crm : allRules) {
                // This rule's expression is replaced on every run with the query from
                // DBProductsOrdered before it is validated.
                if (crm.ruleId.equals("RULE_NECESSARY_DISTRIBUTION")) {
                    crm.checkExpression = DBProductsOrdered.getUnenteredNecessaryDistributionQuery();
                }
                // An expression that fails validation is logged, and its checkStatus is left as it
                // was.
                if (MainDbProvider.validateSql(crm.checkExpression)) {
                    crm.checkStatus = MainDbProvider.queryForInt(
                            crm.checkStatus,
                            String.format(CHECK_RULE_EXPRESSION, crm.checkExpression.replace(";", "")));
                } else {
                    Log.e(TAG, "Error in rule expression: " + crm.ruleId + "; " + crm.checkExpression);
                }
            }

            boolean emptyRulesList;
            // Exit mode keeps the rules with execution 2 and isObligatory 1 or 2 that are unmet
            // and not ignored, then drops those whose id is in the ignored preference. For
            // example, rule A (1, 2, status 1) stays, B (2, 2, status 0) is done, and C (3, 2,
            // status 1) does not qualify, so only A is left, the task returns false, and the
            // dialog lists A.
            if (onExit) {
                rulesOnExit = new ArrayList<>();
                for (DbActivityCheckRule.CheckRuleModel model : allRules) {
                    // obligatory (1) or not obligatory (2) rules executed before exit (2)
                    if ((model.isObligatory == 1
                            && model.execution == 2)
                            || (model.isObligatory == 2
                            && model.execution == 2)) {

                        boolean isRuleStateFalse = model.checkStatus != 0;
                        if (isRuleStateFalse && !model.isIgnored) {//model is false
                            rulesOnExit.add(model);
                        }
                    }

                }
                for (Iterator<DbActivityCheckRule.CheckRuleModel> iterator = rulesOnExit.iterator(); iterator.hasNext(); ) {
                    DbActivityCheckRule.CheckRuleModel value = iterator.next();
                    if (Preferences.getObj().L_IGNORED_RULES.get().contains(value.ruleId)) {
                        iterator.remove();
                    }
                }
                emptyRulesList = rulesOnExit.isEmpty();
            } else {
                // Normal mode only copies the stored ignored ids into the models and always
                // returns true, so it never blocks leaving.
                for (DbActivityCheckRule.CheckRuleModel crm : allRules) {
                    if (Preferences.getObj().L_IGNORED_RULES.get().contains(crm.ruleId)) {
                        crm.isIgnored = true;
                    }
                }
                emptyRulesList = true;
            }

            return emptyRulesList;
        }

        @Override
        protected void onPreExecute() {
            // A stored result that has not yet been used means this task was started by the
            // repeated back press, so it is cancelled and onBackPress returns the stored result
            // instead.
            if (mCheckingResult != null) {
                this.cancel(true);
            } else {
                BizActivity activity = mActivity.get();
                // The progress dialog is used only for exit checks; it is created once, cannot be
                // dismissed by the user, and is reused afterwards.
                onStartCheckRule();
                if (activity != null && onExit) {
                    if (mProgressDialog == null) {
                        mProgressDialog = new ProgressDialog(activity, R.style._AlertDialogThemeRounded);
                        mProgressDialog.setMessage(getContext().getResources().getString(R.string.label_tasks_checking));
                        mProgressDialog.setCancelable(false);
                    }
                    mProgressDialog.show();
                }
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // The failure branch can be reached only in exit mode, because only there can the
            // result be false, and rulesOnExit is set only there.
            onFinishCheckRule();
            if (mProgressDialog != null && mProgressDialog.isShowing() && !result) {
                mProgressDialog.dismiss();
                mCheckingResult = null;
                mCheckRuleFinish = true;
                // When the exit check fails, the drawer view model's save-visit type is cleared
                // before the failing rules are listed.
                ViewModelProvider viewModelProvider = new ViewModelProvider(getToolbarActivity(), new ViewModelFactory());
                DrawerViewModel drawerViewModel =
                        viewModelProvider.get(DrawerViewModel.class);
                drawerViewModel.setSaveVisitType(null);
                showCheckRuleDialog(rulesOnExit);
            }
            // Stores the result and presses back again, so that onBackPress can return it; a
            // cancelled task or a collected activity skips the repeat.
            if (mCheckingResult == null && mShowDialogWinOnExitOnRotate) {
                mCheckingResult = result;
                BizActivity activity = mActivity.get();
                if (!isCancelled() && activity != null) {
                    // Which back path runs depends on whether the host's rule listener is
                    // initialised; in both cases onBackPress is called again.
                    if (mVisitActivity.isRuleListenerInited()) {
                        activity.onBackPressedSuper();
                    } else {
                        activity.onBackPressed();
                    }
                }
            }
        }
    }

    private void onStartCheckRule() {
        Log.d(TAG, "Start check rule task");
        // Leaves the finish flag false while the task is running.
        mCheckRuleFinish = false;
    }

    private void onFinishCheckRule() {
        Log.d(TAG, "Finish check rule task");
        for (DbActivityCheckRule.CheckRuleModel crm : mCheckRuleList) {
            Log.i(TAG, crm.ruleId + crm.description);
        }
        // Set before the animation, so isCheckRuleFinish is already true when the bell starts
        // spinning.
        mCheckRuleFinish = true;
        // start animation
        Animation animation = new RotateAnimation(0, -360 * 10, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, .5f);
        animation.setDuration(300);
        animation.setRepeatCount(2);
        if(mCheckRuleToolbarIcon != null){
            mCheckRuleToolbarIcon.startAnimation(animation);

        }
    }

    /**
     * Shows the rules that it receives; getCount and getItem read mRuleList directly, not the base
     * adapter's storage.
     */
    private static class CheckRuleAdapter extends ArrayAdapter<DbActivityCheckRule.CheckRuleModel> {
        private final int mColorBlack;
        private final int mColorRuleObligatory;
        private final int mColorRuleNotObligatory;
        private final int mColorRuleDone;
        private final int mColorRuleIgnored;
        private LayoutInflater mInflater;
        /**
         * The list passed in is not copied, so changes the task makes to the models appear on the
         * next redraw.
         */
        private List<DbActivityCheckRule.CheckRuleModel> mRuleList;

        public CheckRuleAdapter(Context ctx, List<DbActivityCheckRule.CheckRuleModel> list) {
            super(ctx, android.R.layout.simple_list_item_multiple_choice);
            mInflater = LayoutInflater.from(ctx);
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
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_activity_check_rule, parent, false);
                convertView.setTag(new ViewHolder(convertView));
            }

            ViewHolder holder = (ViewHolder) convertView.getTag();
            DbActivityCheckRule.CheckRuleModel crm = getItem(position);
            holder.label.setText(crm.name);

            // A status of 0 means done: green-type indicator and grey label. Otherwise the colour
            // depends on isObligatory, and only not-obligatory rules that have not been ignored
            // show the ignore icon.
            int indicatorColor;
            int isVisible = View.GONE;
            if (crm.checkStatus == 0) {
                indicatorColor = mColorRuleDone;
                holder.label.setTextColor(mColorRuleIgnored);
            } else {
                // 1 - obligatory, 2 - not obligatory, 3 - info message
                switch (crm.isObligatory) {
                    case 1:
                        indicatorColor = mColorRuleObligatory;
                        holder.label.setTextColor(mColorBlack);
                        break;
                    case 2:
                        indicatorColor = mColorRuleNotObligatory;
                        if (!crm.isIgnored) {
                            isVisible = View.VISIBLE;
                            // The row position is kept on the icon; the click listener below
                            // captures the model directly.
                            holder.ignoreIcon.setTag(position);
                        } else {
                            holder.label.setTextColor(mColorRuleIgnored);
                        }
                        break;
                    case 3:
                        indicatorColor = mColorRuleIgnored;
                        holder.label.setTextColor(mColorBlack);
                        break;
                    default:
                        indicatorColor = mColorRuleObligatory;
                        break;
                }
            }
            ((GradientDrawable) holder.indicator.getBackground()).setColor(indicatorColor);
            holder.ignoreIcon.setVisibility(isVisible);
            // The filter icon appears only for rules that can be selected to filter, which are the
            // same rules onCheckRuleSelected can receive.
            holder.filterIcon.setVisibility(TextUtils.isEmpty(crm.filterExpression) ? View.GONE : View.VISIBLE);
            holder.description.setVisibility(TextUtils.isEmpty(crm.description) ? View.GONE : View.VISIBLE);
            holder.description.setText(crm.description);
            // Ignoring a rule updates the row at once, marks the shared model as ignored, and
            // stores the id in the preference, so the exit check drops this rule from then on.
            if (isVisible == View.VISIBLE) {
                holder.ignoreIcon.setOnClickListener(v -> {
                    holder.label.setTextColor(mColorRuleIgnored);
                    holder.ignoreIcon.setVisibility(View.GONE);
                    crm.isIgnored = true;
                    ruleIdList.add(crm.ruleId);
                    Preferences.getObj().L_IGNORED_RULES.set(ruleIdList);
                });
            }
            return convertView;
        }

        @Override
        public DbActivityCheckRule.CheckRuleModel getItem(int position) {
            return mRuleList.get(position);
        }

        /**
         * Caches the row's views so that recycled rows skip the findViewById lookups.
         */
        private static class ViewHolder {
            public AppCompatImageView filterIcon;
            public TextView label;
            public TextView description;
            public View indicator;
            public ImageView ignoreIcon;

            public ViewHolder(View v) {
                label = (TextView) v.findViewById(R.id.item_activity_check_rule_label);
                description = (TextView) v.findViewById(R.id.item_activity_check_rule_description);
                indicator = v.findViewById(R.id.item_activity_check_rule_indicator);
                filterIcon = (AppCompatImageView) v.findViewById(R.id.filter_icon);
                ignoreIcon = (ImageView) v.findViewById(R.id.frg_target_item_rule_ignore_icon_check_activity);
            }
        }
    }

    /**
     * A dialog of the given rules; tapping a row closes it, and if that rule has a filter
     * expression, its index in mCheckRuleFilterList goes to onCheckRuleSelected. The exit list
     * holds the same objects, so indexOf finds them.
     */
    private void showCheckRuleDialog(List<DbActivityCheckRule.CheckRuleModel> ruleList) {
        mCheckRuleDialog = new AlertDialog.Builder(getActivity(), R.style._AlertDialogThemeRounded)
                .setTitle(R.string.activity_check_rule_filter_name)
                .setOnDismissListener(d -> mCheckRuleDialogShow = false)
                .setAdapter(new CheckRuleAdapter(getActivity(), ruleList), (dialog, which) -> {
                    dialog.dismiss();
                    mCheckRuleDialogShow = false;
                    DbActivityCheckRule.CheckRuleModel model = ruleList.get(which);
                    if (!TextUtils.isEmpty(model.filterExpression)) {
                        onCheckRuleSelected(mCheckRuleFilterList.indexOf(model), model);
                    }
                })
                .create();
        mCheckRuleDialog.show();
        // Set after show, so onResume and onSaveInstanceState know the dialog is open.
        mCheckRuleDialogShow = true;
    }

    /**
     * Does nothing here; subclasses override it to apply the selected rule's filter.
     */
    public void onCheckRuleSelected(int pos, DbActivityCheckRule.CheckRuleModel rule) {
    }

    // persistent search&sort&filters functionality

    @Override
    protected int getSelectedSortId() {
        // State is keyed by the visit id and "<activityId>_<ClassName>", for example
        // "a1_FooFragment", so each subclass keeps its own. With no activity id or nothing stored
        // (-1), the default sort id 1000 is returned.
        int lastSortId = -1;
        if (!TextUtils.isEmpty(mActivityId)) {
            lastSortId = DbBizVisit.getActivitySortState(
                    getBizModel().getVisit().getOlCardId(),
                    String.format("%s_%s", mActivityId, getClass().getSimpleName()));
        }
        return lastSortId == -1 ? 1000 : lastSortId;
    }

    @Override
    protected String getLastSearchQuery() {
        // Null when the screen has no activity id or nothing was stored; the toolbar then starts
        // with no query.
        String lastQueryText = null;
        if (!TextUtils.isEmpty(mActivityId)) {
            lastQueryText = DbBizVisit.getActivitySearchState(
                    getBizModel().getVisit().getOlCardId(),
                    String.format("%s_%s", mActivityId, getClass().getSimpleName()));
        }
        return lastQueryText;
    }

    /**
     * Maps each stored filter id to its JSON value. Parsing stops at the first malformed element,
     * but the entries read so far are kept. Whenever a stored string exists, a -100 entry with an
     * empty object is added; without an activity id or stored string, the result is empty.
     */
    protected SparseArray<JSONObject> getLastFilteringState() {
        if (!TextUtils.isEmpty(mActivityId)) {
            SparseArray<JSONObject> array = new SparseArray<>();
            String jsonStr = DbBizVisit.getActivityFiltersState(
                    getBizModel().getVisit().getOlCardId(),
                    String.format("%s_%s", mActivityId, getClass().getSimpleName()));
            if (!TextUtils.isEmpty(jsonStr)) {
                try {
                    JSONArray jsonArray = new JSONArray(jsonStr);
                    for (int i = 0; i < jsonArray.length(); ++i) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        array.put(object.getInt(KEY_JSON_FILTER_ID), object.getJSONObject(KEY_JSON_FILTER_VALUE));
                    }
                } catch (JSONException ignored) {
                }
                array.put(-100, new JSONObject());
            }
            return array;
        }
        return new SparseArray<>();
    }

    protected void showFilterError() {
        // Long snackbar with centred text in the brand colour, anchored to this fragment's view.
        @SuppressLint("WrongConstant") Snackbar snackbar = Snackbar.make(getView(), R.string.drawer_message_filter_error, Snackbar.LENGTH_LONG);
        View mSnackBarView = snackbar.getView();
        TextView textView = (TextView) mSnackBarView.findViewById(R.id.snackbar_text);
        textView.setTextColor(getResources().getColor(R.color._color_brand));
        textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
        snackbar.show();
    }

    private void saveVisitActivityState() {
        // Writes only when there is something other than the defaults: a filter, a search query,
        // or a sort id other than 1000. Only selected filters are stored, and a filter with no
        // value is saved as an empty object.
        if (!TextUtils.isEmpty(mActivityId) && (hasFilters() || getSearchQuery() != null
                || (getSort() != null && getSort().mId != 1000))) {
            try {
                JSONArray filterArray = new JSONArray();
                SparseArray<Filter> filtersList = getFiltersList();
                for (int i = 0; i < filtersList.size(); ++i) {
                    Filter f = filtersList.valueAt(i);
                    if (f.isSelected()) {
                        JSONObject object = new JSONObject();
                        object.put(KEY_JSON_FILTER_ID, filtersList.keyAt(i));
                        object.put(KEY_JSON_FILTER_VALUE, f.getFilterValue() != null ?
                                f.getFilterValue().getJsonValue() : new JSONObject());
                        filterArray.put(object);
                    }
                }

                // Uses the same "<activityId>_<ClassName>" key that the three restore methods
                // read.
                DbBizVisit.saveActivityState(getBizModel().getVisit().getOlCardId(),
                        String.format("%s_%s", mActivityId, getClass().getSimpleName()),
                        filterArray.toString(),
                        getSort() != null ? getSort().mId : 1000,
                        getSearchQuery());
            } catch (JSONException ignored) {
                Log.d(TAG, "save visit activity state json error");
            }
        }
    }

    @Override
    public void onSortChanged(SortHelper.SortModel newSort) {
        // A sort change is saved at once instead of waiting for the next pause.
        super.onSortChanged(newSort);
        saveVisitActivityState();
    }

    @Override
    public void onSearchChanged(String newQuery) {
        super.onSearchChanged(newQuery);
        // Only non-empty queries are saved here; clearing the search is written at the next pause,
        // and only if filters or a non-default sort still apply.
        if (!TextUtils.isEmpty(newQuery)) {
            saveVisitActivityState();
        }
        super.onSearchChanged(newQuery);
    }

    @Override
    protected boolean getAllowDeepTrack() {
        return true;
    }

    @Override
    protected int getGamificationNotifyMode() {
        return 1;
    }

    /**
     * Default with no document; subclasses override it, and the value is passed to the scan-code
     * controller.
     */
    protected String getDocumentId() {
        return null;
    }

    /**
     * Default of DEFAULT_NO_ORDER_NUMBER; order screens override it, so scanned codes are tied to
     * their order.
     */
    protected long getOrderNo() {
        return DEFAULT_NO_ORDER_NUMBER;
    }

}
