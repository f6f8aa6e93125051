/*
 * Runs a paged questionnaire screen inside a toolbar fragment. A SectionsNavigator loads the
 * sections and calls back through mDataLoadListener.initViews, which builds the
 * SectionsPagerAdapter, the section spinner, the header filters and the toolbar menu.
 * mRefreshListener locks and unlocks paging around each navigator refresh. Page moves from the
 * Next, Back and Exit buttons, the spinner or a swipe all go through the ViewPager and are
 * committed in onPageScrolled, which moves the navigator position, copies responses when needed,
 * refreshes buttons, menus and headers, and records page timings. Search, sort and filter state
 * lives in holders kept across recreation through the saved Bundle and a view model, while
 * image-recognition and visit-timer broadcasts are received only between onResume and onPause.
 */
package com.solroren.sw.module.questionnaire;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.corelib.CoreApplication;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.SharedPrefsHlpr;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.function.Action0;
import com.solroren.sw.corelib.function.Action1;
import com.solroren.sw.corelib.gamification.ETransportActivity;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.module.ModuleEvent;
import com.solroren.sw.corelib.module.ModuleManager;
import com.solroren.sw.corelib.tracking.TimingsActivities;
import com.solroren.sw.corelib.tracking.TimingsController;
import com.solroren.sw.corelib.ui.dialog.MessageDialog;
import com.solroren.sw.corelib.ui.toolbar.ToolbarActivity;
import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment;
import com.solroren.sw.corelib.ui.toolbar.filter.Filter;
import com.solroren.sw.corelib.ui.toolbar.filter.adapters.EquipmentFilterAdapter;
import com.solroren.sw.corelib.ui.toolbar.filter.adapters.ProductFiltersTreeAdapter;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.CustomFilter;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.model.CheckBoxListValueModel;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.model.EquipmentFilterValueModel;
import com.solroren.sw.corelib.ui.toolbar.filter.treelist.TreeListFilter;
import com.solroren.sw.corelib.ui.toolbar.sort.SortHelper;
import com.solroren.sw.corelib.utils.DelayedAction;
import com.solroren.sw.corelib.utils.FormatterUtility;
import com.solroren.sw.corelib.utils.HashMapParcelable;
import com.solroren.sw.corelib.utils.LogHelper;
import com.solroren.sw.corelib.utils.SpamProtectedAction;
import com.solroren.sw.corelib.utils.ViewUtils;
import com.solroren.sw.logback.Log;
import com.solroren.sw.module.content.ContentActivity;
import com.solroren.sw.module.content.ContentFragment;
import com.solroren.sw.module.content.ContentTypes;
import com.solroren.sw.module.content.db.DbContentFiles;
import com.solroren.sw.module.content.photo_report.DbPhotoReportContentHelper;
import com.solroren.sw.module.content.photo_report.PhotoReportHelper;
import com.solroren.sw.module.content.photo_report.PhotoReportInfo;
import com.solroren.sw.module.content.photo_report.ai_shelf_recognition_camera_app.AiSrCameraAppHelper;
import com.solroren.sw.module.global.enums.EReportActivity;
import com.solroren.sw.module.questionnaire.components.QCtrlModelAbs;
import com.solroren.sw.module.questionnaire.components.Section;
import com.solroren.sw.module.questionnaire.components.SectionItem;
import com.solroren.sw.module.questionnaire.components.SectionItemData;
import com.solroren.sw.module.questionnaire.components.SectionItemFactory;
import com.solroren.sw.module.questionnaire.components.TableSectionItemFactory;
import com.solroren.sw.module.questionnaire.components.Value;
import com.solroren.sw.module.questionnaire.copy_questionnaire.QuestionnaireCopyDialogFragment;
import com.solroren.sw.module.questionnaire.db.DbBOFilter;
import com.solroren.sw.module.questionnaire.db.DbQItemValue;
import com.solroren.sw.module.questionnaire.db.DbQRInfo;
import com.solroren.sw.module.questionnaire.db.DbQResponses;
import com.solroren.sw.module.questionnaire.header_filter.TableQuestionnaireHeaderAdapter;
import com.solroren.sw.module.questionnaire.header_filter.db.DbHeaderFilters;
import com.solroren.sw.module.questionnaire.image_recognition.CalculationDialogFragment;
import com.solroren.sw.module.questionnaire.pos_photo.QuestionnairePosContentActivity;
import com.solroren.sw.module.questionnaire.summary_rules.ISummaryRulesPageNavigator;
import com.solroren.sw.module.questionnaire.summary_rules.RQDialog;
import com.solroren.sw.module.questionnaire.summary_rules.SummaryRulesDialog;
import com.solroren.sw.module.questionnaire.summary_rules.SummaryRulesInfoWrapper;
import com.solroren.sw.module.questionnaire.table_quest.QTableView;
import com.solroren.sw.module.questionnaire.table_quest.QuestionnaireFilterHolder;
import com.solroren.sw.module.questionnaire.table_quest.QuestionnaireHeaderFilterHolder;
import com.solroren.sw.module.questionnaire.table_quest.totals.TotalsHelper;
import com.solroren.sw.module.questionnaire.upl.DbUPL;
import com.solroren.sw.module.questionnaire.upl.UPLMultiselectFilter;
import com.solroren.sw.module.questionnaire.widgets.ImageDetailPopup;
import com.solroren.sw.module.questionnaire.widgets.NonSwappableViewPager;
import com.solroren.sw.module.reports.ReportActivity;
import com.solroren.sw.module.reports.ReportViewActivity;
import com.solroren.sw.module.reports.bi_tool.BiToolHelper;
import com.solroren.sw.module.reports.db.DbReport;
import com.solroren.sw.pluginApi.prefs.MobileModuleMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Fragment realize To create new questionnaire (fill it up and save)or edit saved one
 * (with screen orientation unlocked)
 */
public class QuestionnairePagerFragment extends ToolbarFragment implements AdapterView.OnItemSelectedListener,
        View.OnClickListener, ViewPager.OnPageChangeListener, QTableView.OnSaveLastDialogDataListener,
        SectionItem.ISectionItemStateListener, QuestionnairePagerActivity.FilterProvider {
    /**
     * Free text shown by showDetailsDialog; it comes from the intent, as an empty string when the
     * extra is absent, or from the saved Bundle after recreation.
     */
    private String mQuestionnaireDetails;

    /**
     * Passed to both the navigator and the pager adapter. Start disables paging and the spinner;
     * end re-enables them, and isFilterRefresh true stops onRefreshEnd from calling the
     * navigator's own onRefreshEnd.
     */
    public interface RefreshListener {
        void onRefreshStart();

        void onRefreshEnd(boolean isFilterRefresh);
    }

    /**
     * Final actions also handed to the summary rules dialog and RQDialog, so those dialogs can
     * save or discard the questionnaire without holding this fragment.
     */
    public interface OnActionListener {
        void save(boolean isDraft);

        void cancel();

        QRModel getQRModel();
    }

    /**
     * Implemented by mDataLoadListener and given to the navigator, which calls initViews once the
     * questionnaire model is loaded and setMenuItemEnabled when the copy item may need a new
     * state.
     */
    public interface OnDataLoadListener {
        void initViews(QRModel modelData);

        void setMenuItemEnabled();
    }

    /**
     * Keys shared by the launching intent and the saved Bundle; onCreate reads a field from one or
     * the other, so a key written in onSaveInstanceState must match the one read there.
     */
    public static final String BUNLE_KEY_QRMODEL = "BUNLE_KEY_QRMODEL";
    public static final String BUNDLE_KEY_CLEAR_DIALOG = "BUNDLE_KEY_CLEAR_DIALOG";
    public static final String BUNDLE_KEY_DISABLE_QUESTIONNAIRE = "BUNDLE_KEY_DISABLE_QUESTIONNAIRE";
    public static final String BUNDLE_KEY_SESSION_ID = "BUNDLE_KEY_SESSION_ID";
    public static final String BUNDLE_KEY_LAST_VISIT_ID = "BUNDLE_KEY_LAST_VISIT_ID";
    public static final String BUNDLE_KEY_QUESTIONNAIRE_NAME = "BUNDLE_KEY_QUESTIONNAIRE_NAME";
    public static final String BUNDLE_KEY_SHOW_SUMMARY_ERRORS = "BUNDLE_KEY_SHOW_SUMMARY_ERRORS";
    public static final String BUNDLE_KEY_SECTION_DATA_ITEM = "section_data_item";
    public static final String BUNDLE_KEY_VISIT_ID = "BUNDLE_KEY_VISIT_ID";
    public static final String BUNDLE_KEY_QUESTIONNAIRE_ID = "BUNDLE_KEY_QUESTIONNAIRE_ID";
    public static final String BUNDLE_KEY_DESTINATION_EXTERNAL_IR = "BUNDLE_KEY_DESTINATION_EXTERNAL_IR";
    public static final String BUNDLE_KEY_SESSIONS_TO_SEND = "BUNDLE_KEY_SESSIONS_TO_SEND";
    public static final String BUNDLE_KEY_IR_PAGES_TO_UPDATE = "BUNDLE_KEY_IR_PAGES_TO_UPDATE";
    public static final String BUNDLE_KEY_OUTLET_ID = "BUNDLE_KEY_OUTLET_ID";
    public static final String BUNDLE_KEY_CUSTOMER_ID = "BUNDLE_KEY_CUSTOMER_ID";
    public static final String BUNDLE_KEY_ROUTE_ID = "BUNDLE_KEY_ROUTE_ID";
    public static final String BUNDLE_KEY_RESPONSE_ID = "BUNDLE_KEY_RESPONSE_ID";
    public static final String BUNDLE_FILTER_HOLDER_LIST = "BUNDLE_FILTER_HOLDER_LIST";
    public static final String BUNDLE_KEY_OPENED_GROUPING_ITEMS_IDS = "BUNDLE_KEY_OPENED_GROUPING_ITEMS_IDS";
    public static final String BUNDLE_KEY_QUESTIONNAIRE_DETAILS = "BUNDLE_KEY_QUESTIONNAIRE_DETAILS";
    public static final String BUNDLE_UPL_OL_ID_FILTER = "BUNDLE_UPL_OL_ID_FILTER";
    public static final String BUNDLE_KEY_RESET_PREFILLED_DIALOG = "BUNDLE_KEY_RESET_PREFILLED_DIALOG";
    public static final String ORDER_NO = "orderNo";
    /**
     * DOCUMENT_ID and ACTIVITY_NAME carry the questionnaire id and activity id to the scanning
     * screen started by startScanning.
     */
    public static final String DOCUMENT_ID = "documentId";
    public static final String ACTIVITY_NAME = "activityName";
    /**
     * Private Bundle keys for state that only this fragment restores: the camera-opened flag, the
     * connectivity dialog flag and the IR session id.
     */
    private static final String BUNDLE_CAMERA_HAS_BEEN_SHOWN = "BUNDLE_CAMERA_HAS_BEEN_SHOWN";
    private static final String BUNDLE_CONNECTIVITY_DIALOG_HAS_BEEN_SHOWN = "BUNDLE_CONNECTIVITY_DIALOG_HAS_BEEN_SHOWN";
    private static final String IR_SESSION_ID = "IR_SESSION_ID";
    public static final String BUNDLE_KEY_OUTLET_REQUEST_ID = "BUNDLE_KEY_OUTLET_REQUEST_ID";
    public static final String BUNDLE_KEY_QUESTIONNAIRE_MERCH = "BUNDLE_KEY_QUESTIONNAIRE_MERCH";
    public static final String BUNDLE_KEY_OUTLET_REQUEST_QUESTIONNAIRE = "BUNDLE_KEY_OUTLET_REQUEST_QUESTIONNAIRE";
    public static final String BUNDLE_KEY_DISTRIBUTION_AVAILABLE = "BUNDLE_KEY_DISTRIBUTION_AVAILABLE";
    public static final String BUNDLE_VISUALIZATION_MODE_SET = "BUNDLE_VISUALIZATION_MODE_SET";
    /**
     * Request code for the photo report ContentActivity; onActivityResult matches it to refresh
     * the photo report header and the unsent-sessions save title.
     */
    private static final int REQUEST_CODE_PHOTO_REPORT = 31;
    public static final String BUNDLE_KEY_USE_PREV_RESPONSE = "USE_PREV_RESPONSE_KEY";
    public static final String BUNDLE_KEY_ACTIVITY_ID = "BUNDLE_KEY_ACTIVITY_ID";
    public static final String BUNDLE_KEY_ACTIVITY_INT_ID = "BUNDLE_KEY_ACTIVITY_INT_ID";
    public static final int UNKNOWN_ID = -1;

    /**
     * Keys of the toolbar filters inside mFiltersList and the cases switched on in
     * onFilterSelected; hideFilters shows the product pair for BO type 1 and the equipment pair
     * for BO type 2.
     */
    private static final int FILTER_PRODUCT_ID = 0;
    private static final int FILTER_PRODUCT_UPL_ID = 1;
    private static final int FILTER_EQUIPMENT_ID = 2;
    private static final int FILTER_POS_UPL_ID = 3;
    private static final String FILTER_TAG = "QuestionnairePagerFragment.FILTER_TAG";
    /**
     * Saved-state keys for the product image popup, so setupVisibleImageDialog can reopen it after
     * recreation.
     */
    public static final String KEY_IMAGE_DIALOG_PRODUCT_ID = "KEY_IMAGE_DIALOG_PRODUCT_ID";
    public static final String KEY_IMAGE_DIALOG_PRODUCT_NAME = "KEY_IMAGE_DIALOG_PRODUCT_NAME";
    /**
     * An empty or null id means no popup was open when state was saved, because the popup's
     * dismiss listener clears the id.
     */
    public void setupVisibleImageDialog(Context context, String productName, String imageDialogProductId) {
        if (!TextUtils.isEmpty(imageDialogProductId)) {
            showImageDialog(context, productName, imageDialogProductId);
        }
    }

    /**
     * One popup at a time: any open popup is dismissed before a new one is built. Name and id are
     * kept so onSaveInstanceState can store them, and the dismiss listener resets them so a closed
     * popup is not restored.
     */
    private void showImageDialog(Context context, String productName, String imageDialogProductId) {
        if (mMiniaturePopup != null) {
            mMiniaturePopup.dismiss();
        }
        mImageDialogProductName = productName;
        mImageDialogProductId = imageDialogProductId;
        mMiniaturePopup = new ImageDetailPopup().getPopup(context,
                productName,
                imageDialogProductId,
                ContentTypes.Products.getValue());
        mMiniaturePopup.setOnDismissListener(dialog -> {
            mImageDialogProductName = "";
            mImageDialogProductId = null;
        });
    }

    /**
     * Item id of the save submenu that initMenu builds when save-as-draft is offered.
     */
    public static final int SAVE_SUBMENU_KEY = 42;

    /**
     * Ids of toolbar items that updateButtons and onMenuItemClick compare against; they reuse
     * resource ids.
     */
    private static final int SCAN_CODES_BUTTON_ID = R.id.ab_scan_codes;
    private static final int DELETE_CODES_BUTTON_ID = R.id.ab_delete_scanned_codes;
    private static final int COPY_BUTTON_ID = R.id.questionnaire_copy_page;
    private static final int DELETE_BUTTON_ID = R.id.questionnaire_clear_responses;
    private static final int SWITCH_MODE_BUTTON_ID = R.id.ab_questionnaire_view_switch_mode;
    private static final String TAG = "QuestionnairePagerFragment";
    /**
     * Action and extra name of the local visit-duration broadcast read by mTimerInfoReceiver.
     */
    private static final String VISIT_DURATION_BROADCAST_ACTION = "com.solroren.sw.SWE.visit.navigation.biz.VISIT_DURATION";
    private static final String VISIT_DURATION_BROADCAST_DURATION = "VISIT_DURATION";

    /**
     * True when the questionnaire is opened read-only; it hides the save items, blocks camera
     * auto-launch, ignores content results and stops response copying on page change.
     */
    private boolean mDisableQuestionnaire;

    /**
     * Only carried through the saved Bundle.
     */
    private boolean mConnectivityDialogWasShown;
    /**
     * Stops the camera from opening automatically twice on the same page: set when a camera screen
     * is started, cleared on each page change, and saved in the Bundle so a rotation does not
     * relaunch it.
     */
    private boolean mCameraHasBeenOpened;

    private Context mContext;
    /**
     * Swipe paging starts disabled and is turned on only when Back or Next is enabled (see
     * setButtonsEnabled).
     */
    private NonSwappableViewPager mViewPager;
    private Button mNext;
    private Button mBack;
    private Button mComplete;
    private Button mExit;
    private ImageView mInfo;
    private LinearLayout mProgressBarContainer;
    /**
     * Text of the image-recognition upload and recognition statuses for the current photo report
     * page.
     */
    private TextView mIrStatuses;
    private MenuItem mRunScriptMenu;
    private TextView mRepeatSectionHeader;
    private RecyclerView mFilterHeaderList;
    private Spinner mNavSpinner;
    /**
     * Computed by isDestinationIR on first creation and restored afterwards; together with the
     * external recognition preference it decides whether the IR receivers are registered.
     */
    private boolean mDestinationIR;
    private String mIrSessionId;
    /**
     * Comma-joined pages that arrived while the navigator was refreshing; onRefreshEnd hands them
     * to the navigator and clears the field.
     */
    private String mPagesToUpdate;
    /**
     * IR sessions of this response not sent yet; when non-empty the save item is retitled and
     * saveQuestionnaire sends them before saving.
     */
    private String mNotSendIrSessions;
    private String mQuestionnaireName;
    private String mSessionId;
    /**
     * Keeps header filter holders and header selections across recreation, as they are not written
     * to the Bundle.
     */
    private QuestionnairePagerFragmentStateViewModel mStateViewModel;

    private TableQuestionnaireHeaderAdapter mTableQuestionnaireHeaderAdapter;

    /**
     * mOutletId and mRouteId default to -1 and mCustId to -1 when the intent lacks them;
     * mResponseId is taken from the loaded model in initViews.
     */
    private long mOutletId;
    private long mRouteId;
    private int mCustId;
    private String mResponseId;

    /**
     * Owns the sections, current position, refresh state and response model; created in
     * onCreateView before data loads and used throughout.
     */
    private SectionsNavigator mNavigator;
    /**
     * Created in initViews once data is loaded; methods that may run earlier check it for null.
     */
    private SectionsPagerAdapter mPagerAdapter;
    private TotalsHelper mTotalsHelper = new TotalsHelper();
    /**
     * Data of the last open item dialog, saved in the Bundle and passed to the pager adapter so
     * the dialog can come back after recreation; cleared when a new page is committed.
     */
    private SectionItemData mSectionItemData;
    /**
     * Params of grouping items the user expanded; onItemToggle adds or removes entries and the
     * list is saved in the Bundle.
     */
    private ArrayList<SectionItem.ItemParams> mOpenedGroupingItemsParams = new ArrayList<>();

    private SectionNavSpinnerAdapter mNavSpinnerAdapter;
    private boolean mShowQuestSummaryErrors = false;
    private AlertDialog mClearAlDial;
    private AlertDialog mResetPreFilledAlDial;
    /**
     * mScrolling is set when a drag starts and cleared at the end of each onPageScrolled call;
     * mScrollingBack marks a backward drag that must be redirected to the navigator's back
     * position.
     */
    private boolean mScrolling;
    private boolean mScrollingBack;
    /**
     * True only when created without saved state; it gates the first load of UPL ids and the
     * review-mode jump to page 0.
     */
    private boolean mIsInit;

    /**
     * Set at the end of initViews; onCreateToolbarMenu builds the items only after that, and
     * before it initViews' posted task builds them.
     */
    private boolean mIsDataLoaded = false;
    private AlertDialog mMiniaturePopup;
    private String mImageDialogProductName = "";
    private String mImageDialogProductId;

    /**
     * mPhotoReportHelper is set only while a photo report page is shown with external recognition
     * on; the status update methods do nothing while it is null.
     */
    private View mPhotoReportContainer;
    private PhotoReportHelper mPhotoReportHelper;

    /**
     * Read once from preferences when the fragment is constructed.
     */
    private final boolean mIsSupervisor = Preferences.getObj().getMMMode() == MobileModuleMode.Supervisor;

    /**
     * Values of the scanning-source preference; SCAN_DEFINED_BY_MM defers to a second,
     * user-selected preference, and 0 means no scanning items are added to the menu.
     */
    private static final int SCAN_WITH_INTERNAL_QR_READER = 1;
    private static final int SCAN_WITH_INTERNAL_NFC = 2;
    private static final int SCAN_WITH_EXTERNAL_READER = 3;
    private static final int SCAN_WITH_EXTERNAL_NFC = 4;
    public static final int SCAN_DEFINED_BY_MM = 5;

    /**
     * Wraps a refresh of the current page in a DelayedAction built with 3000 ms; onValueChanged
     * runs it when an edited item takes part in a header filter.
     */
    private final Action0 mUpdateAction =
            new DelayedAction<>(3000L, (Action0) () -> mPagerAdapter.updateCurrent()).getAction();
    /**
     * Menu path to the photo report screen wrapped in SpamProtectedAction; startContentIfNeed
     * calls openPhotoReportContent directly instead.
     */
    private final Action1<Section> openPhotoReportContentAction =
            new SpamProtectedAction<>((Action1<Section>) this::openPhotoReportContent).getAction();
    /**
     * Found in initMenu and shown per section by updateBOButtons; a null mFilterMenu means
     * initMenu has not run, and the update methods check for that.
     */
    private MenuItem mSearchMenu;
    private MenuItem mSortMenu;
    private MenuItem mFilterMenu;

    private SparseArray<Filter> mFiltersList;
    /**
     * One holder per distinct BO type and search flag, so sections that match share search, sort
     * and filter settings; saved in the Bundle.
     */
    private ArrayList<QuestionnaireFilterHolder> mFilterHolderList = new ArrayList<>();
    /**
     * Keyed by section id and created on demand; survives recreation through mStateViewModel.
     */
    private Map<String, QuestionnaireHeaderFilterHolder> mHeaderFilterHolders = new HashMap<>();
    private OnScrollListListener mOnScrollListener;
    /**
     * Set in onCreateToolbarMenu; null until the toolbar builds its menu, so posted tasks check it
     * first.
     */
    private Menu mToolbarMenu;

    /**
     * OutletCard ID
     */
    private long mOLCardId;

    private String mQuestionnaireId;
    private MenuItem mSaveMenu;
    /**
     * UPL ids for this outlet and customer, loaded from DbUPL only on first creation and exposed
     * through getUPLOlIdFilter.
     */
    private ArrayList<Integer> mUplOLIdFilter = new ArrayList<>();
    /**
     * Section ids toggled by the mode switch; the fragment's isListMode treats membership as list
     * mode. Loaded from preferences on first creation and written back in onDestroy.
     */
    private HashSet<String> mChangedModesSectionSet = new HashSet<>();
    private final boolean mUseAiShelfRecognitionApp = ContentFragment.useAiShelfRecognitionApp();
    private long mLastVisitId;
    private boolean mIsTimingEnabled = TimingsController.isVisitTimingEnabled();
    private TextView mTimerInfo;
    /**
     * Transport activity name, defaulting to the supervisor or agent questionnaire name;
     * onBackPress saves without confirmation when it matches neither, and initMenu uses it for the
     * report and draft items.
     */
    private String mActivityId;
    private int mActivityIntId;
    /**
     * A non-empty URL makes showReport open the BI tool; otherwise the id opens the report viewer,
     * and initMenu adds the report item only when the id is positive.
     */
    private int mMenuReportId;
    private String mMenuReportUrl;
    private boolean mShowMiniatures;
    /**
     * Set while updateBOMenu expands or collapses the search view itself, so onSearchChanged
     * ignores the callbacks this causes; it is reset to false only in initMenu.
     */
    private boolean mIsInvalidatingToolbarMenu;

    private OnActionListener mActionListener = new OnActionListener() {
        @Override
        public void save(boolean isDraft) {
            // Stores the working responses with each section's step, marks RESULT_OK, closes the
            // open timing records, clears the current questionnaire preferences and finishes the
            // activity.
            Log.d(TAG, "save questionnaire : responseId = " + mResponseId + ", is draft = " + isDraft);
            ToolbarActivity activity = getToolbarActivity();
            DbQResponses.localSave(mResponseId, isDraft, mNavigator.getSectionIdsWithStep());
            // A merch questionnaire also commits the shared response and content working sets.
            if (activity.getIntent().getBooleanExtra(BUNDLE_KEY_QUESTIONNAIRE_MERCH, false)) {
                DbQResponses.saveWorkingSet();
                DbContentFiles.saveWorkingSet(null);
            }
            activity.setResult(android.app.Activity.RESULT_OK);
            // The page timing is closed for the current section under the unfinished visit id, and
            // the questionnaire timing under the visit card id.
            if (mIsTimingEnabled) {
                if (mNavigator.getCurrentSection() != null) {
                    TimingsController.setEndDateTimeForSingleActivity(TimingsController.getUnfinishedVisitId(),
                            TimingsActivities.SURVEY_VISIT.getActivityCode(),
                            mNavigator.getCurrentSection().getId());
                }
                TimingsController.setEndDateTimeForSingleActivity(String.valueOf(mOLCardId),
                        TimingsActivities.QUESTION.getActivityCode(),
                        mNavigator.getQRModel().getQuestionnaireId());
            }
            clearPrefCurrentQuestionnaireId();
            activity.finish();
        }

        @Override
        public void cancel() {
            // Drops the local response working set; merch questionnaires also drop the shared sets
            // and cancel content files, while others restore content files to their earlier state.
            DbQResponses.localDeleteWorkingSet();
            if (requireActivity().getIntent().getBooleanExtra(BUNDLE_KEY_QUESTIONNAIRE_MERCH, false)) {
                DbQResponses.deleteWorkingSet();
                DbContentFiles.cancelWorkingSet();
            } else {
                DbContentFiles.restoreWorkingSet();
            }
            clearPrefCurrentQuestionnaireId();
            getActivity().finish();
        }

        @Override
        public QRModel getQRModel() {
            // Lets dialogs read the navigator's model without a navigator reference.
            return mNavigator.getQRModel();
        }
    };

    private RefreshListener mRefreshListener = new RefreshListener() {
        @Override
        public void onRefreshStart() {
            // Does nothing once detached. Work is posted to the UI thread, and it also does
            // nothing before initViews has built the spinner adapter.
            final FragmentActivity activity = getActivity();
            if (activity == null) return;
            activity.runOnUiThread(() -> {
                if (mNavSpinnerAdapter == null) return;
                LogHelper.printLogThread("onRefreshStart UiThread begin");
                // Paging off and pending touches cancelled so no page move starts while sections
                // are rebuilt; setButtonsEnabled then sees isRefreshing and disables Back and
                // Next.
                mViewPager.setPagingEnabled(false);
                mViewPager.cancelPendingInputEvents();
                setButtonsEnabled();
                mNavSpinner.cancelPendingInputEvents();
                mNavSpinnerAdapter.dataChanged(true);
                LogHelper.printLogThread("onRefreshStart UiThread end");
            });
        }

        @Override
        public void onRefreshEnd(boolean isFilterRefresh) {
            final FragmentActivity activity = getActivity();
            if (activity == null) return;
            getActivity().runOnUiThread(() -> {
                // Before initViews there are no views to update; only the navigator's refresh is
                // finished, so that initViews builds the views from the refreshed sections.
                if (mNavSpinnerAdapter == null) {
                    if (!isFilterRefresh) mNavigator.onRefreshEnd();
                    mNavigator.setDidNotNotifyDataSetChanged(false);
                    return;
                }
                LogHelper.printLogThread("onRefreshEnd UiThread begin");

                // Spinner input is cancelled and its adapter told the refresh ended before
                // reselecting, so stale taps do not select a page from the old list.
                mNavSpinner.cancelPendingInputEvents();
                mNavSpinnerAdapter.dataChanged(false);
                // Focus is read before the adapter is notified and given back afterwards, with the
                // cursor put at the end of an EditText, so the field being edited keeps focus
                // across the page rebuild.
                View current = activity.getWindow().getCurrentFocus();
                // Only a built current page is reselected and notified; otherwise buttons, totals
                // and headers below are still refreshed.
                if (mPagerAdapter.currentPageIsReady()) {
                    mNavSpinner.setSelection(mNavigator.getCurrentPos());
                    Section section = mNavigator.getSection(mNavigator.getCurrentPos());
                    updateButtons(section, COPY_BUTTON_ID);
                    updateButtons(section, SWITCH_MODE_BUTTON_ID);
                    // Pages queued by updateSectionViews during the refresh are applied now and
                    // the queue cleared.
                    if (!TextUtils.isEmpty(mPagesToUpdate)) {
                        mNavigator.updateIRPages(mPagesToUpdate);
                        mPagesToUpdate = null;
                    }
                    LogHelper.printLogThread("notifyDataSetChanged");
                    if (!isFilterRefresh) {
                        mNavigator.onRefreshEnd();
                    }
                    mPagerAdapter.notifyDataSetChanged();
                    mNavigator.setDidNotNotifyDataSetChanged(false);

                    if (current != null) {
                        current.requestFocus();
                        if (current instanceof EditText) {
                            ((EditText) current).setSelection(((EditText) current).getText().length());
                        }
                    }
                    ((ToolbarActivity) activity).setDrawerLocked(mNavigator.getCurrentSection() == null ||
                            !mNavigator.getCurrentSection().hasFilterSort());
                }
                setButtonsEnabled();
                mTotalsHelper.initTotals(mNavigator.getCurrentSection());
                initFilterHeader(mNavigator.getCurrentPos());
                LogHelper.printLogThread("onRefreshEnd UiThread end");
            });
        }
    };

    private final BroadcastReceiver mTimerInfoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra gives -1 and is ignored, as are broadcasts while the fragment is not
            // resumed.
            long visitTime = intent.getLongExtra(VISIT_DURATION_BROADCAST_DURATION, -1);
            if (visitTime < 0 || !isResumed()) {
                return;
            }
            requireActivity().runOnUiThread(() -> {
                mTimerInfo.setText(FormatterUtility.formatSeconds(visitTime, false).toString());

                // Example: with the unsaved-visit preference at 20 the timer turns red after 1200
                // s; with 0 or less the limit is 30 × 60 = 1800 s.
                int durationOfUnsavedVisit = UserPrefs.getObj().NOTIFICATION_OF_UNSAVED_VISIT.get();
                if (visitTime > (durationOfUnsavedVisit > 0 ? (durationOfUnsavedVisit * 60) : 30 * 60)) {
                    mTimerInfo.setTextColor(getResources().getColor(com.solroren.sw.corelib.R.color._color_visit_timer_red, null));
                }
            });
        }
    };

    private final BroadcastReceiver mUploadFileReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Rebuilds the status text after a file upload finishes, if a photo report page is
            // shown.
            updateIRStatusesOnUpload();
        }
    };

    private final BroadcastReceiver mResponsesReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // PAGES_TO_UPDATE lists pages with new recognition results; those pages are refreshed
            // first, then the status text is rebuilt knowing whether any page changed.
            String pagesToUpdate = intent.getStringExtra("PAGES_TO_UPDATE");
            boolean hasPages = !TextUtils.isEmpty(pagesToUpdate);
            if (hasPages) {
                updateSectionViews(pagesToUpdate);
            }
            updateIRStatusesOnRecognizeFiles(hasPages);
        }
    };

    private final BroadcastReceiver mShowDialogReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // TO_SHOW_DIALOG true shows the calculation dialog; false or missing dismisses it.
            if (intent.getBooleanExtra("TO_SHOW_DIALOG", false)) {
                showCalculationDialog();
            } else {
                hideCalculationDialog();
            }
        }
    };

    private final QTableView.OnClick mOnClick = new QTableView.OnClick() {
        @Override
        public void contentClicked(String id, int outletImageId) {
            Intent intent;
            if (outletImageId == 1) {
                intent = new Intent(getActivity(), ContentActivity.class);
                intent.putExtra("ContentActivity.EXTRAS_KEY_CDB_ENTITY_ID", id);
                intent.putExtra("ContentActivity.EXTRAS_KEY_CDB_ENTITY_TYPE_ID", ContentTypes.Products.getValue());
            } else {
                intent = new Intent(getActivity(), QuestionnairePosContentActivity.class);
                intent.putExtra("QUESTIONNAIRE_POS_IMAGES_ID", Integer.valueOf(id));
            }
            startActivity(intent);
        }

        @Override
        public void miniatureClicked(String imageDialogProductId, int type, String productName) {
            showImageDialog(requireContext(), productName, imageDialogProductId);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mToolbarUseMode = 2;
        mShowNavigationBack = true;
        mStateViewModel = new ViewModelProvider(this).get(QuestionnairePagerFragmentStateViewModel.class);
        if (savedInstanceState != null) {
            // Dialogs that were open when state was saved are rebuilt and shown again, since
            // AlertDialogs are not restored by the framework.
            if (savedInstanceState.getBoolean(BUNDLE_KEY_CLEAR_DIALOG)) {
                getClearAlertDial().show();
            }
            if (savedInstanceState.getBoolean(BUNDLE_KEY_RESET_PREFILLED_DIALOG, false)) {
                getResetPreFilledAlertDial().show();
            }
            // A restored MessageDialog loses its lambda listener on recreation, so it is given the
            // cancel action again.
            MessageDialog frag = (MessageDialog) requireActivity()
                    .getSupportFragmentManager()
                    .findFragmentByTag(MessageDialog.class.getSimpleName());
            if (frag != null) {
                frag.setOnOkListener((dialog, which) -> mActionListener.cancel());
            }
            mSectionItemData = (SectionItemData) savedInstanceState.getSerializable(BUNDLE_KEY_SECTION_DATA_ITEM);
            mDisableQuestionnaire = savedInstanceState.getBoolean(BUNDLE_KEY_DISABLE_QUESTIONNAIRE);
            mSessionId = savedInstanceState.getString(BUNDLE_KEY_SESSION_ID);
            mLastVisitId = savedInstanceState.getLong(BUNDLE_KEY_LAST_VISIT_ID);
            mQuestionnaireName = savedInstanceState.getString(BUNDLE_KEY_QUESTIONNAIRE_NAME);
            mQuestionnaireDetails = savedInstanceState.getString(BUNDLE_KEY_QUESTIONNAIRE_DETAILS);
            mShowQuestSummaryErrors = savedInstanceState.getBoolean(BUNDLE_KEY_SHOW_SUMMARY_ERRORS);
            mOpenedGroupingItemsParams = savedInstanceState.getParcelableArrayList(BUNDLE_KEY_OPENED_GROUPING_ITEMS_IDS);
            mOLCardId = savedInstanceState.getLong(BUNDLE_KEY_VISIT_ID);
            mQuestionnaireId = savedInstanceState.getString(BUNDLE_KEY_QUESTIONNAIRE_ID);
            mDestinationIR = savedInstanceState.getBoolean(BUNDLE_KEY_DESTINATION_EXTERNAL_IR);
            mNotSendIrSessions = savedInstanceState.getString(BUNDLE_KEY_SESSIONS_TO_SEND);
            mPagesToUpdate = savedInstanceState.getString(BUNDLE_KEY_IR_PAGES_TO_UPDATE);
            mOutletId = savedInstanceState.getLong(BUNDLE_KEY_OUTLET_ID);
            // Route id falls back to -1 when absent, matching the intent default.
            mRouteId = savedInstanceState.getLong(BUNDLE_KEY_ROUTE_ID, -1);
            mCustId = savedInstanceState.getInt(BUNDLE_KEY_CUSTOMER_ID);
            mResponseId = savedInstanceState.getString(BUNDLE_KEY_RESPONSE_ID);
            mFilterHolderList = savedInstanceState.getParcelableArrayList(BUNDLE_FILTER_HOLDER_LIST);
            // Header filter holders are taken from the view model, not from the Bundle.
            mHeaderFilterHolders = mStateViewModel.getHeaderFilterHolders();
            mUplOLIdFilter = savedInstanceState.getIntegerArrayList(BUNDLE_UPL_OL_ID_FILTER);
            mChangedModesSectionSet = (HashSet<String>) savedInstanceState.getSerializable(BUNDLE_VISUALIZATION_MODE_SET);
            mCameraHasBeenOpened = savedInstanceState.getBoolean(BUNDLE_CAMERA_HAS_BEEN_SHOWN, false);
            mConnectivityDialogWasShown = savedInstanceState.getBoolean(BUNDLE_CONNECTIVITY_DIALOG_HAS_BEEN_SHOWN, false);
            mIrSessionId = savedInstanceState.getString(IR_SESSION_ID);
            mActivityId = savedInstanceState.getString(BUNDLE_KEY_ACTIVITY_ID);
            mActivityIntId = savedInstanceState.getInt(BUNDLE_KEY_ACTIVITY_INT_ID, EReportActivity.act_Questionnaire.getValue());
        } else {
            Intent in = requireActivity().getIntent();
            mDisableQuestionnaire = in.getBooleanExtra(BUNDLE_KEY_DISABLE_QUESTIONNAIRE, false);
            mQuestionnaireName = in.getStringExtra(BUNDLE_KEY_QUESTIONNAIRE_NAME);
            // An absent extra becomes an empty string, so the details dialog never gets null text.
            mQuestionnaireDetails = in.hasExtra(BUNDLE_KEY_QUESTIONNAIRE_DETAILS) ? in.getStringExtra(BUNDLE_KEY_QUESTIONNAIRE_DETAILS) : "";
            mSessionId = in.getStringExtra(BUNDLE_KEY_SESSION_ID);
            mActivityIntId = in.getIntExtra(BUNDLE_KEY_ACTIVITY_INT_ID, EReportActivity.act_Questionnaire.getValue());
            // Without an explicit activity id the supervisor or agent questionnaire name is used,
            // chosen by the mobile module mode.
            mActivityId = in.hasExtra(BUNDLE_KEY_ACTIVITY_ID) ? in.getStringExtra(BUNDLE_KEY_ACTIVITY_ID) : (mIsSupervisor ? ETransportActivity.svm_Questionnaire.getName() : ETransportActivity.act_Questionnaire.getName());
            mLastVisitId = in.getLongExtra(BUNDLE_KEY_LAST_VISIT_ID, 0);
            mOLCardId = in.getLongExtra(BUNDLE_KEY_VISIT_ID, 0);
            mQuestionnaireId = in.getStringExtra(BUNDLE_KEY_QUESTIONNAIRE_ID);
            // Must run after the visit ids, review flag and questionnaire id above are read, as
            // isDestinationIR uses them.
            mDestinationIR = isDestinationIR();
            mOutletId = in.getLongExtra(BUNDLE_KEY_OUTLET_ID, -1);
            mRouteId = in.getLongExtra(BUNDLE_KEY_ROUTE_ID, -1);
            mCustId = in.getIntExtra(BUNDLE_KEY_CUSTOMER_ID, -1);
            // Loads section ids whose display mode was switched in an earlier session.
            getChangedVisualizationModes(Preferences.getObj().S_QUESTIONNAIRE_VISUALIZATION_MODES.get());
            Preferences.getObj().S_CURRENT_QUESTIONNAIRE_ID.set(mQuestionnaireId);
        }
        // Repeated in onCreateView, so both follow whether saved state exists.
        mIsInit = savedInstanceState == null;
        if(getActivity() != null) {
            // Reattaches the save and cancel listener to a restored RQDialog, which cannot keep
            // its listener across recreation.
            RQDialog.restore(getActivity().getSupportFragmentManager(), mActionListener);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for receiver registration, dialogs and package queries, which run after attach.
        mContext = context;
    }

    /**
     * Builds a new dialog on each call and keeps it so onSaveInstanceState can tell whether it is
     * showing. Confirming wipes all responses, returns to page 0 and rebuilds the pages, section
     * views, menus and headers.
     */
    private AlertDialog getClearAlertDial() {
        mClearAlDial = new AlertDialog.Builder(requireContext(), com.solroren.sw.corelib.R.style._AlertDialogThemeRoundedRedPositive)
                .setTitle(com.solroren.sw.corelib.R.string.c_msg_attention)
                .setMessage(R.string.label_questionnaire_delete_responses)
                .setPositiveButton(com.solroren.sw.corelib.R.string.label_delete, (dialog, which) -> {
                    DbQResponses.cleanQuestionnaire();
                    mNavigator.setCurrentPos(0);
                    mViewPager.setCurrentItem(mNavigator.getCurrentPos());
                    updatePage();
                    mPagerAdapter.notifyDataSetChanged();
                    mNavigator.updateSectionViews();
                    updateAllMenuAndHeaders();
                })
                .setNegativeButton(com.solroren.sw.corelib.R.string.button_cancel, null)
                .create();
        return mClearAlDial;
    }

    private AlertDialog getResetPreFilledAlertDial() {
        // Same shape as the clear dialog, but confirming resets only prefilled responses in the
        // sections the navigator returns for deletion; updatePage does the adapter notification
        // here.
        mResetPreFilledAlDial = new AlertDialog.Builder(requireContext(), com.solroren.sw.corelib.R.style._AlertDialogThemeRoundedRedPositive)
                .setTitle(com.solroren.sw.corelib.R.string.c_msg_attention)
                .setMessage(R.string.label_questionnaire_reset_prefilled)
                .setPositiveButton(com.solroren.sw.corelib.R.string.label_delete, (dialog, which) -> {
                    DbQRInfo.resetPreFilledResponses(mResponseId, mNavigator.getSectionIdsToDelete());
                    mNavigator.setCurrentPos(0);
                    mViewPager.setCurrentItem(mNavigator.getCurrentPos());
                    updatePage();
                    mNavigator.updateSectionViews();
                    updateAllMenuAndHeaders();
                })
                .setNegativeButton(com.solroren.sw.corelib.R.string.button_cancel, null)
                .create();
        return mResetPreFilledAlDial;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Logs that the pager screen was opened.
        Logger.log(Event.QuestionnairePager, Activity.Open);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Each listener and receiver added here is removed in onPause, so callbacks arrive only
        // while resumed.
        mViewPager.addOnPageChangeListener(this);

        // IR receivers are registered only when this document targets external recognition and the
        // preference is on; onPause tests the same condition to unregister them.
        if (mDestinationIR && UserPrefs.getObj().USE_EXTERNAL_IMAGE_RECOGNITION.get()) {
            registerUploadFileReceiver();
            registerResponseReceiver();
            registerShowDialogReceiver();
        }
        // The visit timer uses LocalBroadcastManager and only applies when there is a visit card;
        // initTimerInfo sets up its view under the same condition.
        if (UserPrefs.getObj().ADDITIONAL_TIMER.get() && mOLCardId > 0) {
            LocalBroadcastManager
                    .getInstance(CoreApplication.getContext())
                    .registerReceiver(
                            mTimerInfoReceiver,
                            new IntentFilter(VISIT_DURATION_BROADCAST_ACTION));
        }

        // Pages listed in this shared preference are refreshed on return; onPause empties it
        // again.
        String pages = SharedPrefsHlpr.getString("QUEST_PAGES_WITH_UPDATED_RESPONSES", "");
        if (!TextUtils.isEmpty(pages)) updateSectionViews(pages);
        updateAllIrStatuses();

        // Posted to the next loop pass; skipped when no toolbar menu exists yet, otherwise the
        // delete-codes item reflects codes scanned while away.
        new Handler().post(() -> {
            if (mToolbarMenu != null) {
                setDeleteCodesMenuButtonAvailability();
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();

        mViewPager.removeOnPageChangeListener(this);

        if (mDestinationIR && UserPrefs.getObj().USE_EXTERNAL_IMAGE_RECOGNITION.get()) {
            unregisterUploadFileReceiver();
            unregisterResponseReceiver();
            // Removes the calculation dialog receiver registered in onResume under the same
            // condition.
            mContext.unregisterReceiver(mShowDialogReceiver);
        }
        if (UserPrefs.getObj().ADDITIONAL_TIMER.get() && mOLCardId > 0) {
            LocalBroadcastManager
                    .getInstance(CoreApplication.getContext())
                    .unregisterReceiver(mTimerInfoReceiver);
        }
        // Empties the updated-pages list so only changes made while paused are refreshed next
        // time.
        SharedPrefsHlpr.putString("QUEST_PAGES_WITH_UPDATED_RESPONSES", "");
    }

    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout container, Bundle savedInstanceState) {
        // The pager layout and a progress overlay are added straight into the activity's frame
        // layout rather than into container.
        View view = getLayoutInflater().inflate(R.layout.svm_questionnaire_pager, null);
        mViewPager = (NonSwappableViewPager) view.findViewById(R.id.svm_questionnaire_pager_pager);
        mViewPager.setPagingEnabled(false);
        mFilterHeaderList = (RecyclerView) view.findViewById(R.id.svm_questionnaire_filter_header);
        // Must exist before data loads, because restoreFinalDialogs in initViews hands it to the
        // summary rules dialog.
        initRulePageNavigator();

        mRepeatSectionHeader = (TextView) view.findViewById(R.id.svm_questionnaire_repeat_section_header);
        mPhotoReportContainer = view.findViewById(R.id.svm_questionnaire_photo_report_buttons);
        mIrStatuses = (TextView) view.findViewById(R.id.svm_questionnaire_ir_statuses);

        // init progress bar
        mProgressBarContainer = (LinearLayout) getFakeView();
        mNext = (Button) view.findViewById(R.id.svm_questionnaire_pager_next);
        mBack = (Button) view.findViewById(R.id.svm_questionnaire_pager_back);
        mExit = (Button) view.findViewById(R.id.svm_questionnaire_pager_exit);
        mComplete = (Button) view.findViewById(R.id.svm_questionnaire_pager_complete);
        mNext.setOnClickListener(this);
        mBack.setOnClickListener(this);
        mExit.setOnClickListener(this);
        mComplete.setOnClickListener(this);
        // Navigation buttons stay disabled until the first data load enables them.
        mNext.setEnabled(false);
        mBack.setEnabled(false);
        ToolbarActivity activity = getToolbarActivity();
        ((FrameLayout) activity.findViewById(com.solroren.sw.corelib.R.id.activity_frame_layout)).addView(view);
        ((FrameLayout) activity.findViewById(com.solroren.sw.corelib.R.id.activity_frame_layout)).addView(mProgressBarContainer);
        Objects.requireNonNull(activity.getSupportActionBar()).setTitle(mQuestionnaireName);
        // Orientation is locked to the current one while sections load; initViews unlocks it with
        // -1.
        changeOrientationState(com.solroren.sw.corelib.utils.Utils.getScreenOrientation(activity));
        mIsInit = savedInstanceState == null;
        // The navigator calls initViews through mDataLoadListener when sections are ready and
        // mRefreshListener around refreshes; savedInstanceState lets it restore its own position.
        mNavigator = new SectionsNavigator(mRefreshListener, this, mDataLoadListener, savedInstanceState,
                activity.getIntent(), mDisableQuestionnaire, mSessionId, mLastVisitId, mDestinationIR, mOLCardId, mOutletId);

        if (savedInstanceState != null) {
            // Reopens the product image popup when one was showing before recreation.
            setupVisibleImageDialog(requireContext(),
                    savedInstanceState.getString(KEY_IMAGE_DIALOG_PRODUCT_NAME),
                    savedInstanceState.getString(KEY_IMAGE_DIALOG_PRODUCT_ID));
        }
        // Report id and URL are read once per view creation; initMenu and showReport use them.
        mMenuReportId = DbQRInfo.getDocumentReportId(mQuestionnaireId);
        mMenuReportUrl = DbQRInfo.getDocumentReportUrl(mQuestionnaireId);

        mInfo = (ImageView) view.findViewById(R.id.svm_questionnaire_info);
        // The info icon is hidden on this screen.
        mInfo.setVisibility(View.GONE);

        initTimerInfo(view);
    }

    private void showDetailsDialog(View view) {
        // Shows mQuestionnaireDetails in a plain rounded message dialog.
        new AlertDialog.Builder(mContext, com.solroren.sw.corelib.R.style._AlertDialogThemeRounded)
                .setMessage(this.mQuestionnaireDetails)
                .show();
    }

    private void initTimerInfo(View view) {
        // mTimerInfo stays null unless the extra-timer preference is on and there is a visit card,
        // the same condition under which the timer receiver is registered.
        if (UserPrefs.getObj().ADDITIONAL_TIMER.get() && mOLCardId > 0) {
            view.findViewById(R.id.timer_header).setVisibility(View.VISIBLE);
            mTimerInfo = view.findViewById(R.id.timer_info);
        }
    }

    private void executeScript() {
        // Fills answers for the current section from its script against this response, then
        // refreshes the page so the new values show.
        DbQRInfo.fillAnswerByScript(
                isCurrentSectionTable(),
                mNavigator.getCurrentSection().getScript(),
                mResponseId);
        updatePage();
    }

    /*
     * Logic to init filter header
     * */
    private void initHeaderFilters() {
        // Selections and the last opened header come from the view model, so they survive
        // recreation; the adapter takes lookups for header holders and a callback that refreshes
        // the current section id.
        Map headerFiltersItemIds = mStateViewModel.getSelectedHeaderFilters();
        int lastSelectedFilterHeader = mStateViewModel.getLastSelectedFilterHeader();
        mTableQuestionnaireHeaderAdapter = new TableQuestionnaireHeaderAdapter(mFilterHeaderList,
                headerFiltersItemIds,
                lastSelectedFilterHeader,
                getChildFragmentManager(),
                this::getHeaderFilterHolder,
                () -> mPagerAdapter.updateCurrentSectionId(),
                mNavigator.getCurrentSection(), mTotalsHelper);
        mFilterHeaderList.setAdapter(mTableQuestionnaireHeaderAdapter);
    }

    @Override
    protected void onCreateToolbarMenu(Menu menu, MenuInflater inflater) {
        // The menu is kept even before data loads; items are added here only when data is already
        // loaded, otherwise initViews' posted task adds them.
        mToolbarMenu = menu;

        if (mIsDataLoaded) {
            initMenu();
            updateBOMenu();
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.ab_menu_distribution) {
            // Distribution is opened through a module event rather than an intent.
            ModuleEvent event = new ModuleEvent("SalesWorks.Mobile.Visit.Distribution");
            ModuleManager.getInstance().notifyEvent(event);
            return true;
        } else if (item.getItemId() == SWITCH_MODE_BUTTON_ID) {
            // The mode is switched only when the adapter allows table mode; then the mode set is
            // toggled, the page rebuilt, and the scroll listener and header filters reattached to
            // the new view.
            if (mPagerAdapter.getCanStartInTableMode()) {
                setOpposite();
                mPagerAdapter.updateCurrent();
                initListScrollListener();
                initFilterHeader(mNavigator.getCurrentPos());
            } else {
                Toast
                        .makeText(getActivity(), R.string.questionnaire_switch_mode_toast_message, Toast.LENGTH_SHORT)
                        .show();
            }
            return true;
        } else if (id == com.solroren.sw.corelib.R.id.ab_action_bar_save) {
            // Returns true in every case, marking the click handled even when checks stop the
            // save.
            return saveQuestionnaire();
        } else if (item.getItemId() == com.solroren.sw.corelib.R.id.ab_action_bar_save_as_draft) {
            saveAsDraft();
            return true;
        } else if (id == R.id.questionnaire_clear_responses) {
            getClearAlertDial().show();
            return true;
        } else if (id == R.id.questionnaire_show_report) {
            showReport();
            return true;
        } else if (id == R.id.questionnaire_show_questionnaire_report) {
            showQuestionnaireReport();
            return true;
        } else if (item.getItemId() == COPY_BUTTON_ID) {
            Section section = mNavigator.getSection(mNavigator.getCurrentPos());
            QuestionnaireCopyDialogFragment.getInstance(mNavigator.getQRModel().getQuestionnaireId(),
                    mNavigator.getQRModel().getName(), section).show(requireActivity().getSupportFragmentManager(),
                    "QuestionnaireCopyDialogFragment");
            return true;
        } else if (id == R.id.ab_questionnaire_photo_report &&
                (!ContentFragment.useArCoreCameraApp() || mNavigator.getCurrentSection().getIRCameraType() != null)) {
            Integer irCameraType = mNavigator.getCurrentSection().getIRCameraType();
            Boolean isArCameraPhoto = !ContentFragment.useArCoreCameraApp() ? null : irCameraType == 1;
            openContentOrIRCamera(isArCameraPhoto);
            return true;
        } else if (id == R.id.ab_questionnaire_photo_report_puzzle) {
            openContentOrIRCamera(true);
            return true;
        } else if (id == R.id.ab_questionnaire_photo_report_augmented) {
            openContentOrIRCamera(false);
            return true;
        } else if (id == SCAN_CODES_BUTTON_ID) {
            // startScanning returns true only when the external reader screen could not be
            // started, and then the not-connected toast is shown.
            boolean isStarted = startScanning();
            if (isStarted) {
                Toast.makeText(getActivity(),
                        R.string.label_questionnaire_external_scanner_is_not_connected, Toast.LENGTH_SHORT)
                        .show();
            }
            return true;
        } else if (id == DELETE_CODES_BUTTON_ID) {
            // Deletion runs in the view model callback after the confirmation dialog reports back,
            // then the item is disabled since the codes are gone.
            DeleteScannedCodesQuestConfirmationDialog confirmDeleteDialog =
                    DeleteScannedCodesQuestConfirmationDialog.getInstance();

            DeleteScannedCodesQuestConfirmationDialog.DeleteScannedCodesDialogCallBackViewModel viewModel =
                    new ViewModelProvider(requireActivity())
                            .get(DeleteScannedCodesQuestConfirmationDialog.DeleteScannedCodesDialogCallBackViewModel.class);

            viewModel.onDeleteAction(this, result -> {
                DbQRInfo.deleteScannedCode(mActivityId, mQuestionnaireId);
                item.setEnabled(false);
            });

            confirmDeleteDialog.show(getChildFragmentManager(),
                    "DELETE_SCANNED_CODES_QUEST_CONFIRMATION_DIALOG.TAG");
            return true;
        } else if (id == R.id.menu_reset_prefilled_responses) {
            // Asks before resetting prefilled responses.
            getResetPreFilledAlertDial().show();
            return true;
        } else if (id == R.id.menu_run_script) {
            // The run-script item is shown only when updateRunScriptButton found a valid script.
            executeScript();
            return true;
        } else {
            return super.onMenuItemClick(item);
        }
    }

    private void openContentOrIRCamera(Boolean isArCameraPhoto) {
        // The flag picks the photo type for the shelf recognition app; the content path ignores it
        // and goes through the spam-protected action.
        if (mUseAiShelfRecognitionApp) {
            openAiSrCameraApp(isArCameraPhoto);
        } else {
            openPhotoReportContentAction.run(mNavigator.getCurrentSection());
        }
    }

    private boolean isIntentSafe(Intent intent) {
        PackageManager packageManager = mContext.getPackageManager();
        List activities = packageManager.queryIntentActivities(intent, 0);
        return activities.size() > 0;
    }

    /**
     * starts scanning; returns true if the external scanner is not connected
     */
    private boolean startScanning() {
        // Scanner screens are loaded by class name at run time; a missing class leaves intent null
        // and nothing starts. External NFC starts nothing and still returns false.
        boolean isActivityNotStarted = false;
        Intent intent = null;
        switch (getSourceForScaning()) {
            case SCAN_WITH_INTERNAL_QR_READER:
                try {
                    intent = new Intent(getActivity(), Class.forName("com.solroren.sw.SWE.visit.navigation.scan_codes.ScannedQRCodesActivity"));
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
                break;

            case SCAN_WITH_INTERNAL_NFC:
                try {
                    intent = new Intent(getActivity(), Class.forName("com.solroren.sw.SWE.visit.navigation.local_pos.ScannedNFCCodesActivity"));
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
                break;
            case SCAN_WITH_EXTERNAL_READER:
                // With no hardware keyboard reported, the external reader screen is not started
                // and true is returned, so the caller shows the not-connected toast.
                if (getResources().getConfiguration().keyboard == Configuration.KEYBOARD_NOKEYS) {
                    isActivityNotStarted = true;
                    break;
                } else {
                    try {
                        intent = new Intent(getActivity(), Class.forName("com.solroren.sw.SWE.visit.navigation.scan_codes.ScannedCodesActivity"));
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }

                }
                break;
            case SCAN_WITH_EXTERNAL_NFC:
                break;
        }
        // The scanning screen gets the activity and questionnaire ids so scanned codes are stored
        // against them.
        if (intent != null) {
            intent.putExtra(QuestionnairePagerFragment.ACTIVITY_NAME, mActivityId);
            intent.putExtra(QuestionnairePagerFragment.DOCUMENT_ID, mQuestionnaireId);
            startActivity(intent);
        }
        return isActivityNotStarted;

    }

    private void addScanCodesMenuItems(Menu menu) {
        // A source of 0 adds no items. Otherwise scan and delete items are both added; the scan
        // item is disabled for external NFC, for which startScanning starts nothing.
        if (getSourceForScaning() != 0) {
            MenuItem item = menu.add(Menu.NONE, SCAN_CODES_BUTTON_ID, Menu.NONE, getOptionNameResId());
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
            menu.add(Menu.NONE, DELETE_CODES_BUTTON_ID, Menu.NONE, R.string.label_questionnaire_delete_all_scanned_codes).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
            if (getSourceForScaning() == SCAN_WITH_EXTERNAL_NFC) {
                item.setEnabled(false);
            }
            setDeleteCodesMenuButtonAvailability();
        }
    }

    private void setDeleteCodesMenuButtonAvailability() {
        // Needs mToolbarMenu set; the delete item is enabled only when stored data says scanned
        // codes exist to delete.
        MenuItem deleteCodesMenuButton = mToolbarMenu.findItem(DELETE_CODES_BUTTON_ID);
        if (deleteCodesMenuButton != null) {
            deleteCodesMenuButton.setEnabled(DbQRInfo.checkDeleteScanCodesAvailability(mActivityId, mQuestionnaireId));
        }
    }

    private int getOptionNameResId() {
        // Maps each scanning source to its menu title; any other source gives 0.
        int optionNameId = 0;
        switch (getSourceForScaning()) {
            case SCAN_WITH_INTERNAL_QR_READER:
                optionNameId = R.string.label_questionnaire_scan_codes_with_internal_qr;
                break;
            case SCAN_WITH_INTERNAL_NFC:
                optionNameId = R.string.label_questionnaire_scan_codes_with_internal_nfc;
                break;
            case SCAN_WITH_EXTERNAL_READER:
                optionNameId = R.string.label_questionnaire_scan_codes_with_external_qr;
                break;
            case SCAN_WITH_EXTERNAL_NFC:
                optionNameId = R.string.label_questionnaire_scan_codes_with_external_nfc;
                break;
        }
        return optionNameId;
    }

    public void updatePage() {
        // Refreshes the current section's data, rebuilds the pager views, then tells the navigator
        // the flow may have changed.
        mNavigator.getSection(mNavigator.getCurrentPos()).refreshSection();
        mPagerAdapter.notifyDataSetChanged();
        mNavigator.onFlowSectionChange();
    }

    private ISummaryRulesPageNavigator mRulePageNavigator;

    private void initRulePageNavigator() {
        // Given an item from a failed summary rule, closes the rules dialog and moves to the first
        // section containing that item; nothing moves when no section has it or the views are
        // gone.
        mRulePageNavigator = ruleWithoutControl -> {
            DialogFragment prevFragment = (DialogFragment) requireActivity().getSupportFragmentManager().
                    findFragmentByTag("SummaryRulesDialog.TAG");
            if (prevFragment != null) {
                prevFragment.dismiss();
            }
            if (mViewPager == null) return;
            LogHelper.printLogThread("initRulePageNavigator ");

            for (int i = 0; i < mNavigator.getSectionCount(); i++) {
                if (mNavigator.getSection(i).getItem(ruleWithoutControl) != null) {
                    mViewPager.setCurrentItem(i);
                    break;
                }
            }
        };
    }

    private boolean restoreFinalDialogs() {
        // After recreation the summary rules dialog is reattached with a fresh rules wrapper, its
        // listeners and the navigator's errors, and RQDialog is restored too. True only when the
        // rules dialog existed, which tells initViews not to distribute the errors a second time.
        FragmentActivity activity = getActivity();
        Fragment fragment = null;
        if (activity != null) {
            fragment = activity.getSupportFragmentManager().findFragmentByTag("SummaryRulesDialog.TAG");
            if (fragment != null) {
                SummaryRulesInfoWrapper summaryRulesInfoWrapper = new SummaryRulesInfoWrapper(mNavigator);
                SummaryRulesDialog summaryRulesDialog = (SummaryRulesDialog) fragment;
                summaryRulesDialog.restore(summaryRulesInfoWrapper,
                        mNavigator.hasRandomSection(), mActionListener, mRulePageNavigator);
                mNavigator.distributeSummaryErrors(summaryRulesInfoWrapper.getSummaryErrors());
            }
            RQDialog.restore(activity.getSupportFragmentManager(), mActionListener);
        }
        return fragment != null;
    }

    private void initNavigationSpinner() {
        // In portrait the toolbar spinner from the layout is used; in landscape it is hidden and a
        // new dialog-mode spinner is added to the fragment toolbar. Either way it lists the
        // navigator's sections and selections reach onItemSelected.
        FragmentActivity activity = getActivity();
        if (activity != null) {
            Objects.requireNonNull(((AppCompatActivity) activity).getSupportActionBar()).setDisplayShowTitleEnabled(false);
            mNavSpinner = (Spinner) activity.findViewById(R.id.svm_questionnaire_bar_spinner);
            mNavSpinner.setVisibility(isLandscape() ? View.GONE : View.VISIBLE);
            if (isLandscape()) {
                mNavSpinner = new Spinner(mContext, Spinner.MODE_DIALOG);
            }
            mNavSpinnerAdapter = new SectionNavSpinnerAdapter(mContext, mNavigator);
            mNavSpinner.setAdapter(mNavSpinnerAdapter);
            mNavSpinner.setOnItemSelectedListener(QuestionnairePagerFragment.this);
            mNavSpinner.setPrompt(mNavigator.getQRModel().getName());
            mNavSpinner.setBackgroundResource(com.solroren.sw.corelib.R.color.transparent);
            if (isLandscape()) {
                mFragmentToolbar.addView(mNavSpinner);
            }
            // Starts on the navigator's position, which may be restored after recreation.
            mNavSpinner.setSelection(mNavigator.getCurrentPos());
            activity.findViewById(R.id.svm_questionnaire_title_bar).setVisibility(View.VISIBLE);
        }
    }

    private OnDataLoadListener mDataLoadListener = new OnDataLoadListener() {
        @Override
        public void initViews(QRModel newModelData) {
            // Runs once the navigator has loaded the questionnaire and builds every view that
            // needs data. UPL ids are loaded only on first creation, since recreation restores
            // them from the Bundle.
            if (mIsInit) {
                mUplOLIdFilter.addAll(DbUPL.getUplOutletMap(mOutletId, mCustId));
            }
            mResponseId = mNavigator.getQRModel().getResponseId();
            // The response id is stored in preferences as the current one until
            // clearPrefCurrentQuestionnaireId empties it.
            Preferences.getObj().S_CURRENT_RESPONSE_ID.set(mResponseId);
            mPagerAdapter = new SectionsPagerAdapter(getActivity(), mNavigator, mRefreshListener,
                    QuestionnairePagerFragment.this, mSectionItemData, mDisableQuestionnaire,
                    mChangedModesSectionSet, mOnClick);

            mPagerAdapter.setFilterHolderProvider(QuestionnairePagerFragment.this);
            // A read-only questionnaire opens on page 0 the first time; after recreation the
            // restored position is kept.
            if (mDisableQuestionnaire && mIsInit) {
                mNavigator.setCurrentPos(0);
            }
            LogHelper.printLogThread("initViews");

            mViewPager.setAdapter(mPagerAdapter);
            mViewPager.setCurrentItem(mNavigator.getCurrentPos());
            initNavigationSpinner();

            // Summary errors shown before recreation are put back on the sections unless the rules
            // dialog already restored them.
            if (!restoreFinalDialogs() && mShowQuestSummaryErrors) {
                SummaryRulesInfoWrapper summaryRulesInfoWrapper = new SummaryRulesInfoWrapper(mNavigator);
                mNavigator.distributeSummaryErrors(summaryRulesInfoWrapper.getSummaryErrors());
            }

            // Posted so the menu and page views exist; initMenu runs only when the copy item is
            // missing, which avoids adding items twice when onCreateToolbarMenu already built
            // them.
            new Handler().post(() -> {
                if (mToolbarMenu != null) {
                    if (mToolbarMenu.findItem(COPY_BUTTON_ID) == null) {
                        initMenu();
                    }

                    updateButtons(null, DELETE_BUTTON_ID);
                }

                initListScrollListener();
                mTotalsHelper.initTotals(mNavigator.getCurrentSection());
                initFilterHeader(mNavigator.getCurrentPos());
            });

            // Toolbar refresh is skipped here because the menu may not exist yet; the posted task
            // updates the delete item.
            setButtonsEnabled(false);
            if (getActivity() != null) {
                getToolbarActivity().setDrawerLocked(
                        !mNavigator.getCurrentSection().hasFilterSort());
            }

            // May open the camera on a first photo report page; clearCameraStatus false keeps a
            // restored opened flag so a rotation does not relaunch it.
            managePageNavigationForPhotoReport(false, true);
            updateRepeatSectionHeader();

            // -1 unlocks the orientation locked in onCreateView.
            changeOrientationState(-1);
            mProgressBarContainer.setVisibility(View.GONE);

            mIsDataLoaded = true;
            initHeaderFilters();

            // Starts the page timing for the first page unless an unfinished one already exists
            // for it.
            if (mIsTimingEnabled && mNavigator.getCurrentSection() != null) {
                String questionnaireVisitId = TimingsController.getUnfinishedVisitId();
                String currentPageId = mNavigator.getCurrentSection().getId();
                if (!TimingsController.checkOnUnfinishedQuestionSingleActivity(questionnaireVisitId,
                        TimingsActivities.SURVEY_VISIT.getActivityCode(), currentPageId)) {
                    TimingsController.createSingleActivity(questionnaireVisitId,
                            TimingsActivities.SURVEY_VISIT.getActivityCode(),
                            currentPageId);
                }
            }
        }

        @Override
        public void setMenuItemEnabled() {
            // Posted and skipped without a menu; copy is enabled only when sections exist and the
            // page shown allows copying.
            new Handler().post(() -> {
                if (mToolbarMenu != null) {
                    mToolbarMenu.findItem(R.id.questionnaire_copy_page).setEnabled(
                            mNavigator.getSectionCount() > 0 &&
                                    mNavigator.getSection(mViewPager.getCurrentItem()).getEnablePageCopy());

                    updateBOMenu();
                }
            });
        }
    };

    private void initListScrollListener() {
        // Skipped in landscape. The listener is made once; after the pager lays out, each visible
        // table view's list is registered so scrolling is tracked together with the spinner and
        // photo report bar.
        if (isLandscape()) {
            return;
        }
        if (mOnScrollListener == null) {
            mOnScrollListener = new OnScrollListListener(null, mNavSpinner, mNavSpinnerAdapter, mPhotoReportContainer);
        }
        mViewPager.post(() -> {
            for (int i = 0; i < mViewPager.getChildCount(); i++) {
                View index = mViewPager.getChildAt(i);
                if (index instanceof QTableView && ViewUtils.isVisible(index)) {
                    mOnScrollListener.registerList(((QTableView) index).getList());
                }
            }
        });
    }

    private void initFilterHeader(int position) {
        // Resets the current section's header filters, then loads header items for position; a
        // negative position, used while dragging, gives an empty list so the header clears.
        getHeaderFilterHolder().resetHeaderFilters();
        List headers = position >= 0
                ? DbHeaderFilters.getItemsForHeader(mNavigator.getCurrentSection(), position)
                : new ArrayList<>(0);

        mTableQuestionnaireHeaderAdapter.setItems(headers, isListMode(), mNavigator.getCurrentSection(),
                this::getHeaderFilterHolder, () -> mPagerAdapter.updateCurrent());
    }

    private void updateRepeatSectionHeader() {
        // Example: item name "Shelf", 3 steps, step 2 gives "Shelf: 3  (2)" with a cycle icon;
        // non-repeatable sections hide the header.
        Section section = mNavigator.getSection(mNavigator.getCurrentPos());
        boolean isVisible = section.isRepeatable();
        if (isVisible) {
            String headerValue = section.getRepeatParamItemName() + ": " +
                    section.getStepsCount() + "  (" + section.getStepNumber() + ")";
            mRepeatSectionHeader.setText(headerValue);
            mRepeatSectionHeader.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_cycle), null, null, null);
        }
        mRepeatSectionHeader.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    private void managePageNavigationForPhotoReport() {
        // Used on page change: forgets the camera-opened flag so the new page can open the camera.
        managePageNavigationForPhotoReport(true,true);
    }

    private void managePageNavigationForPhotoReport(boolean clearCameraStatus, boolean startContent) {
        // Shows or hides the IR header for the current page and, on a photo report page not
        // read-only, may open the camera; startContent false only refreshes the header, as after
        // returning from the camera.
        Section currentSection = mNavigator.getCurrentSection();
        boolean showCamera = currentSection != null && currentSection.isPhotoReportPage();
        updatePhotoReportHeader(showCamera, currentSection);
        if (clearCameraStatus) {
            mCameraHasBeenOpened = false;
        }
        // open CR Content on first start if is appropriate page
        if (showCamera && !mDisableQuestionnaire && startContent) {
            startContentIfNeed(currentSection);
        }
    }


    private void startContentIfNeed(Section currentSection) {
        // Opens the camera once per page visit. With the shelf recognition app it opens when a
        // session was left in that app or automatic launch applies, choosing the photo type as the
        // menu does; otherwise ContentActivity opens only when this page step has no content file
        // yet.
        if (!mCameraHasBeenOpened) {
            if(mUseAiShelfRecognitionApp) {
                if (Preferences.getObj().B_IS_IN_AI_SR_CAMERA.get() || needOpenAutomatically(currentSection)) {
                    Integer irCameraType = mNavigator.getCurrentSection().getIRCameraType();
                    if (irCameraType != null || !ContentFragment.useArCoreCameraApp()) {
                        Boolean isArCameraPhoto = !ContentFragment.useArCoreCameraApp() ? null : irCameraType == 1;
                        openAiSrCameraApp(isArCameraPhoto);
                    }
                }
            }
            else if (!DbPhotoReportContentHelper.hasContentFileForPage(currentSection.getId(),
                    currentSection.getStepNumber(),
                    mResponseId)) {
                openPhotoReportContent(currentSection);
            }
        }
    }

    private boolean needOpenAutomatically(Section currentSection) {
        // Automatic launch needs the preference not disabling it, a usable camera type, and no
        // photo yet added to the IR camera for this page step.
        return !UserPrefs.getObj().DISABLE_AUTOMATIC_CAMERA_LAUNCH.get() &&
                (!ContentFragment.useArCoreCameraApp() || mNavigator.getCurrentSection().getIRCameraType() != null) &&
                !DbPhotoReportContentHelper.photoWasAddedToIrCamera(currentSection.getId(), currentSection.getStepNumber(), mResponseId);
    }

    private void updatePhotoReportHeader(boolean showCamera, Section currentSection) {
        // A new helper is made for the page shown, and the tag mirrors the container visibility,
        // with 0 being View.VISIBLE.
        boolean useIrCameraApp =
                UserPrefs.getObj().USE_EXTERNAL_IMAGE_RECOGNITION.get();

        if (showCamera && useIrCameraApp) {
            mPhotoReportContainer.setVisibility(View.VISIBLE);
            mPhotoReportContainer.setTag(com.solroren.sw.corelib.R.id.tag_photo_report_container_visibility, 0);
            mPhotoReportHelper = new PhotoReportHelper(mResponseId, currentSection.getId(), currentSection.getStepNumber(), mDisableQuestionnaire);
            String statuses = mPhotoReportHelper.updateAllStatuses(getContext());
            mIrStatuses.setText(statuses);
        } else {
            mPhotoReportContainer.setVisibility(View.GONE);
            mPhotoReportContainer.setTag(com.solroren.sw.corelib.R.id.tag_photo_report_container_visibility, View.GONE);
            mPhotoReportHelper = null;
        }
    }

    private void updatePhotoReportMenu() {
        // Visible on photo report pages, but hidden for a read-only questionnaire when the in-app
        // camera is not used. Puzzle and augmented entries are removed each time and added back
        // only with the AR option on and no section camera type, so they never appear twice.
        boolean enablePhotoReport;
        Section currentSection = mNavigator.getCurrentSection();
        enablePhotoReport = currentSection != null && currentSection.isPhotoReportPage();

        MenuItem photoReport = mToolbarMenu.findItem(R.id.ab_questionnaire_photo_report);
        if (photoReport != null) {
            photoReport.setVisible(enablePhotoReport &&
                    !(!useSweCamera() && mDisableQuestionnaire));

            photoReport.getSubMenu().removeItem(R.id.ab_questionnaire_photo_report_puzzle);
            photoReport.getSubMenu().removeItem(R.id.ab_questionnaire_photo_report_augmented);

            if(ContentFragment.useArCoreCameraApp() && mNavigator.getCurrentSection().getIRCameraType() == null){
                photoReport.getSubMenu()
                        .add(Menu.NONE, R.id.ab_questionnaire_photo_report_puzzle, Menu.NONE, R.string.questionnaire_activity_button_photo_report_puzzle)
                        .setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);

                photoReport.getSubMenu()
                        .add(Menu.NONE, R.id.ab_questionnaire_photo_report_augmented, Menu.NONE, R.string.questionnaire_activity_button_photo_report_augmented)
                        .setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);

                mToolbarMenu.findItem(R.id.ab_questionnaire_photo_report).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            }
        }
    }

    private boolean useSweCamera(){
        // The in-app camera is used whenever the shelf recognition app is not.
        return !mUseAiShelfRecognitionApp;
    }

    private void updateHasNotSendIrSessions() {
        // Refreshes the unsent IR sessions and retitles save to "save and send" while any remain.
        if (mDestinationIR && UserPrefs.getObj().USE_EXTERNAL_IMAGE_RECOGNITION.get()) {
            mNotSendIrSessions = DbPhotoReportContentHelper.getSessionsToSendForDocument(mResponseId);
            if (mToolbarMenu != null) {
                MenuItem saveBtn = mToolbarMenu.findItem(com.solroren.sw.corelib.R.id.ab_action_bar_save);
                if (saveBtn != null) {
                    saveBtn.setTitle(mNotSendIrSessions != null && !TextUtils.isEmpty(mNotSendIrSessions) ?
                            R.string.questionnaire_activity_menu_save_and_send :
                            R.string.questionnaire_activity_menu_save_visit);
                }
            }
        }
    }

    private void openAiSrCameraApp(Boolean isArCameraPhoto) {
        // Gets or creates the IR session before launching; a repeatable page is named with its
        // step, e.g. "Shelf  (2)".
        String irSessionId = mPhotoReportHelper.getOrCreateIrSession();

        Section currentSection = mNavigator.getCurrentSection();
        String pageName = currentSection.getName();
        pageName = currentSection.isRepeatable() ?
                pageName + "  (" + currentSection.getStepNumber() + ")" :
                pageName;

        if (!AiSrCameraAppHelper.hasArCoreEmptyPackage()) {
            try {
                Intent aiSrCameraIntent = AiSrCameraAppHelper.getAiSrCameraIntent(irSessionId, mOLCardId, mOutletId,
                        mQuestionnaireName, pageName, currentSection.getId(), currentSection.allowCropPhotos(), isArCameraPhoto);
                // The request code is matched in onActivityResult, which hands the result to
                // AiSrCameraAppHelper.
                startActivityForResult(aiSrCameraIntent, AiSrCameraAppHelper.REQUEST_CODE_OPEN_AI_SR_CAMERA_APP);
                // Flags are set only after the launch call returns, so a failed launch can be
                // retried.
                mCameraHasBeenOpened = true;
                Preferences.getObj().B_IS_IN_AI_SR_CAMERA.set(true);
            } catch (ActivityNotFoundException e) {
                // No app handles the intent, so installation of the camera app is started instead.
                AiSrCameraAppHelper.installApplication();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void openPhotoReportContent(Section section) {
        // Flag set first so startContentIfNeed does not open the screen again. The entity id
        // concatenates section id, response id and step, e.g. "S1" + "R9" + 2 gives "S1R92".
        mCameraHasBeenOpened = true;

        Intent intent = new Intent(getActivity(), ContentActivity.class);

        String pageName = section.getName();
        pageName = section.isRepeatable() ?
                pageName + "  (" + section.getStepNumber() + ")" :
                pageName;

        intent.putExtra("ContentActivity.EXTRAS_KEY_TITLE_NAME", pageName);
        intent.putExtra("ContentActivity.EXTRAS_KEY_PHOTO_REPORT_TITLE", mQuestionnaireName);
        intent.putExtra("ContentActivity.EXTRAS_KEY_MDB_ENTITY_TYPE_ID", ContentTypes.QuestionnairePhotoReport.getValue());
        String entityId = section.getId() + mResponseId + section.getStepNumber();
        intent.putExtra("ContentActivity.EXTRAS_KEY_MDB_ENTITY_ID", entityId);
        PhotoReportInfo photoReportInfo = new PhotoReportInfo(mResponseId, section.getId(), section.getStepNumber());
        intent.putExtra("ContentActivity.EXTRAS_PHOTO_REPORT_INFO", photoReportInfo);
        intent.putExtra("ContentActivity.EXTRAS_KEY_IS_REVIEW", mDisableQuestionnaire);

        Log.i("PhotoReportContent", pageName + "\n"
                + mQuestionnaireName + "\n"
                + ContentTypes.QuestionnairePhotoReport.getValue() + "\n"
                + entityId + "\n"
                + mDisableQuestionnaire);

        // Started through the activity with REQUEST_CODE_PHOTO_REPORT.
        requireActivity().startActivityForResult(intent, REQUEST_CODE_PHOTO_REPORT);
    }

    /**
     * register BroadcastReceiver to receive upload file callbacks
     */
    private void registerUploadFileReceiver() {
        // From API 33 a receiver registered on a context must declare export;
        // RECEIVER_NOT_EXPORTED accepts broadcasts only from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            mContext.registerReceiver(mUploadFileReceiver, new IntentFilter("UPDATE_IR_STATUSES"), Context.RECEIVER_NOT_EXPORTED);
        else
            mContext.registerReceiver(mUploadFileReceiver, new IntentFilter("UPDATE_IR_STATUSES"));
    }

    /**
     * register BroadcastReceiver to receive recognition responses callbacks
     */

    private void registerResponseReceiver() {
        // Same version split as the upload receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            mContext.registerReceiver(mResponsesReceiver, new IntentFilter("UPDATE_IR_RESPONSES"), Context.RECEIVER_NOT_EXPORTED);
        else
            mContext.registerReceiver(mResponsesReceiver, new IntentFilter("UPDATE_IR_RESPONSES"));
    }

    /**
     * register BroadcastReceiver to show calculation dialog
     */

    private void registerShowDialogReceiver() {
        // Receives CALCULATION_DIALOG broadcasts that show or hide the calculation dialog.
        mContext.registerReceiver(mShowDialogReceiver, new IntentFilter("CALCULATION_DIALOG"), Context.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Show calculation dialog
     */

    private void showCalculationDialog() {
        if (getActivity() != null) {
            // The tag lets hideCalculationDialog find this dialog later.
            CalculationDialogFragment calculationDialog = CalculationDialogFragment.newInstance();
            calculationDialog.show(getActivity().getSupportFragmentManager(), "TAG_CALCULATION_DIALOG");
        }
    }

    /**
     * Hide calculation dialog
     */

    private void hideCalculationDialog() {
        if (getActivity() != null) {
            CalculationDialogFragment calculationDialog =
                    (CalculationDialogFragment) getActivity().getSupportFragmentManager()
                            .findFragmentByTag("TAG_CALCULATION_DIALOG");
            if (calculationDialog != null) {
                calculationDialog.dismiss();
            }
        }
    }

    /**
     * unregister BroadcastReceiver to receive upload file callbacks
     */
    private void unregisterUploadFileReceiver() {
        // Paired with registerUploadFileReceiver under the same onPause condition.
        mContext.unregisterReceiver(mUploadFileReceiver);
    }

    /**
     * unregister BroadcastReceiver to receive response callbacks
     */
    private void unregisterResponseReceiver() {
        // Paired with registerResponseReceiver.
        mContext.unregisterReceiver(mResponsesReceiver);
    }

    private void updateAllIrStatuses() {
        // Does nothing while no photo report page is shown.
        if (mPhotoReportHelper != null) {
            String statuses = mPhotoReportHelper.updateAllStatuses(getContext());
            mIrStatuses.setText(statuses);
        }
    }

    /**
     * update IR statuses after file has uploaded
     */

    private void updateIRStatusesOnUpload() {
        if (mPhotoReportHelper != null) {
            // Only the current photo report page's statuses are refreshed.
            String statuses = mPhotoReportHelper.updateOnUploadFile(getContext());
            mIrStatuses.setText(statuses);
        }
    }

    /**
     * update pages and IR statuses after responses have been received
     */

    private void updateIRStatusesOnRecognizeFiles(boolean hasPages) {
        if (mPhotoReportHelper != null) {
            // hasPages tells the helper whether any page received new recognition data.
            String statuses = mPhotoReportHelper.updateOnRecognizeFiles(getContext(), hasPages);
            mIrStatuses.setText(statuses);
        }
    }

    private void updateSectionViews(String pages) {
        // Counted totals are cleared first. While the navigator refreshes, pages are queued for
        // onRefreshEnd, e.g. pending "2" plus "5" becomes "2,5"; before the navigator is
        // initialised nothing happens.
        mTotalsHelper.clearCountedTotal();
        if (mNavigator != null && mNavigator.isInited()) {
            if (!mNavigator.isRefreshing()) {
                mPagerAdapter.updatePages(pages);
                mTotalsHelper.initTotals(mNavigator.getCurrentSection());
                if(mTableQuestionnaireHeaderAdapter != null)
                    mTableQuestionnaireHeaderAdapter.notifyDataSetChanged();
            } else {
                mPagesToUpdate = mPagesToUpdate == null ? pages : mPagesToUpdate + "," + pages;
            }
        }
    }

    /**
     * get view with progress bar
     *
     */
    private View getFakeView() {
        // Centered indeterminate spinner of 60 dp, e.g. 180 px at density 3, tinted blue.
        LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setGravity(Gravity.CENTER);
        ProgressBar progressBar = new ProgressBar(getContext());
        Resources resources = getResources();
        int dimension = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, resources.getDisplayMetrics());
        progressBar.setLayoutParams(new ViewGroup.LayoutParams(dimension, dimension));
        progressBar.setIndeterminate(true);
        progressBar.getIndeterminateDrawable().setColorFilter(resources.getColor(com.solroren.sw.corelib.R.color._color_blue), PorterDuff.Mode.SRC_IN);
        linearLayout.addView(progressBar);
        return linearLayout;
    }

    private void setOpposite() {
        // Flips the current section's entry in the mode set based on the adapter's mode now.
        final String currentSectionId = mNavigator.getCurrentSection().getId();
        if (mPagerAdapter.isListMode()) {
            mChangedModesSectionSet.remove(currentSectionId);
        } else {
            mChangedModesSectionSet.add(currentSectionId);
        }
    }

    private boolean isListMode() {
        // Membership in the mode set means list mode for the current section.
        final String currentSectionId = mNavigator.getCurrentSection().getId();
        return mChangedModesSectionSet.contains(currentSectionId);
    }

    private void setButtonsEnabled() {
        setButtonsEnabled(true);
    }

    private void setButtonsEnabled(boolean refreshToolbarButtons) {
        // Back needs a ready, settled page and a previous section; swiping is allowed only while a
        // button could move, and save is disabled during a refresh.
        mBack.setEnabled(canMove() && !mNavigator.isFirstSection());
        // false skips the delete item, as in initViews before the menu may exist.
        if (refreshToolbarButtons && (mFragmentToolbar != null)) {
            updateButtons(null, DELETE_BUTTON_ID);
        }
        updateNextBtn();
        updateExitBtn();

        mViewPager.setPagingEnabled(mBack.isEnabled() || mNext.isEnabled());

        if (mSaveMenu != null) {
            mSaveMenu.setEnabled(!mNavigator.isRefreshing());
        }
    }

    private void updateBOMenu() {
        updateBOMenu(false);
    }

    private void updateBOMenu(boolean isSectionChanged) {
        // isSectionChanged true on page change: a search the new section lacks is collapsed, and
        // the expanded state is synced with the section's stored query.
        Section section = mNavigator.getCurrentSection();
        MenuItem switchMode = mFragmentToolbar.getMenu().findItem(com.solroren.sw.module.questionnaire.R.id.ab_questionnaire_view_switch_mode);
        if (switchMode != null) switchMode.setVisible(isCurrentSectionTable());

        updateMenuButtons(section);
        if (isSectionChanged && !section.hasSearch() && mSearchMenu.isActionViewExpanded()) {
            mSearchMenu.collapseActionView();
        }

        // Shows only filters matching the section's BO type and puts the stored sort on the sort
        // icon.
        if (section.hasFilterSort()) {
            hideFilters(getCurrentBOType());
            updateMenuItemIcon(getFilterHolder().getSortString());
        }

        if (section.hasSearch()) {
            String query = getFilterHolder().getSearchOrder();
            if (isSectionChanged) {
                mSearchHelper.onSearchChanged(query);
                if (TextUtils.isEmpty(query) && mSearchMenu.isActionViewExpanded()) {
                    // Marks these search view changes as programmatic so onSearchChanged ignores
                    // them.
                    mIsInvalidatingToolbarMenu = true;
                    mSearchMenu.collapseActionView();
                } else if (!TextUtils.isEmpty(query) && !mSearchMenu.isActionViewExpanded()) {
                    mIsInvalidatingToolbarMenu = true;
                    mSearchMenu.expandActionView();
                }
            }
            ((SearchView) mSearchMenu.getActionView()).setQuery(query, true);
        }
    }

    @Override
    protected String getLastSearchQuery() {
        // The base toolbar reads this to restore the current section's query; no section gives an
        // empty string.
        QuestionnaireFilterHolder filterHolder = getFilterHolder();
        return filterHolder != null ? filterHolder.getSearchOrder() : "";
    }

    private void updateMenuButtons(Section section) {
        updateBOButtons(section);
        updateRunScriptButton(section);
    }

    private void updateBOButtons(Section section) {
        // A null section hides filter, sort and search.
        if (mFilterMenu != null) {
            mFilterMenu.setVisible(section != null && section.hasFilterSort());
            mSortMenu.setVisible(section != null && section.hasFilterSort());
            mSearchMenu.setVisible(section != null && section.hasSearch());
        }
    }

    private void updateRunScriptButton(Section section) {
        // Visible only with a non-empty script whose generated query, the first array element,
        // passes SQL validation.
        if (mFilterMenu != null) {
            String script = (section == null) ? null : section.getScript();
            mRunScriptMenu.setVisible(script != null && !script.isEmpty() &&
                    MainDbProvider.validateSql(DbQRInfo.getQueryForAnswerByScript(
                            isCurrentSectionTable(), script, mResponseId)[0]));
        }
    }

    private void changeOrientationState(int currentOrientation) {
        // -1 is SCREEN_ORIENTATION_UNSPECIFIED, letting the screen rotate freely again.
        requireActivity().setRequestedOrientation(currentOrientation);
    }

    private boolean saveQuestionnaire() {
        // Focus is cleared so a field being edited loses focus before the checks run.
        View current = requireActivity().getWindow().getCurrentFocus();
        if (current != null) {
            current.clearFocus();
        }
        // In view mode with all sections disabled there is nothing to save: the back logic runs
        // and the activity closes when it allows it.
        if (Preferences.getObj().B_QUESTIONNAIRE_VIEW_MODE.get() && mNavigator.areSectionsDisabled()) {
            if (onBackPress()) {
                clearPrefCurrentQuestionnaireId();
                requireActivity().finish();
            }
        } else if (allowFinalSave()) {
            Logger.log(Event.QuestionnairePager, Activity.Save);
            // Unsent IR sessions are sent before the final save.
            if (!TextUtils.isEmpty(mNotSendIrSessions)) {
                PhotoReportHelper.sendPhotoReport(mResponseId, mNotSendIrSessions);
            }
            mActionListener.save(false);
        }
        return true;
    }

    private void showMerchResponsesLossWarning() {
        // OK discards the merch responses through cancel; Cancel keeps the screen open.
        new AlertDialog.Builder(requireContext(), com.solroren.sw.corelib.R.style._AlertDialogThemeRounded)
                .setTitle(com.solroren.sw.corelib.R.string.c_msg_attention)
                .setMessage(R.string.msg_has_unsaved_data)
                .setPositiveButton(com.solroren.sw.corelib.R.string.button_ok, (dialog, id) -> mActionListener.cancel())
                .setNegativeButton(com.solroren.sw.corelib.R.string.button_cancel, (dialog, id) -> dialog.dismiss())
                .create()
                .show();
    }

    private void showSaveQuestionnaireWarning() {
        // OK runs the full save, including visit and rule checks.
        new AlertDialog.Builder(requireContext(), com.solroren.sw.corelib.R.style._AlertDialogThemeRounded)
                .setTitle(com.solroren.sw.corelib.R.string.c_msg_attention)
                .setMessage(R.string.svm_questionnaire_pager_complete_confirm)
                .setPositiveButton(com.solroren.sw.corelib.R.string.button_ok, (dialog, id) -> saveQuestionnaire())
                .setNegativeButton(com.solroren.sw.corelib.R.string.button_cancel, (dialog, id) -> dialog.dismiss())
                .create()
                .show();
    }

    @Override
    public boolean onBackPress() {
        // Acts only when the navigator is initialised, the page settled and closing allowed;
        // otherwise returns false. True tells the caller it may close.
        Intent intent = requireActivity().getIntent();
        if (mNavigator.isInited() && canMove() && !mNavigator.isProhibitClose()) {
            changeOrientationState(com.solroren.sw.corelib.utils.Utils.getScreenOrientation(requireActivity()));
            Logger.log(Event.QuestionnairePager, Activity.Back);
            // Read-only mode drops the request working set for the last visit.
            if (mDisableQuestionnaire) {
                if (mLastVisitId > 0) {
                    ModuleEvent event = new ModuleEvent("SalesWorks.Mobile.DbRequestDeleteOutlet.deleteWorkingSet");
                    event.put("OLCard_Id", mLastVisitId);
                    ModuleManager.getInstance().notifyEvent(event);
                }
                changeOrientationState(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                return true;
            } else if (intent.getBooleanExtra(BUNDLE_KEY_QUESTIONNAIRE_MERCH, false)) {
                showMerchResponsesLossWarning();
            } else if (!mActivityId.equals(ETransportActivity.act_Questionnaire.getName()) &&
                    !mActivityId.equals(ETransportActivity.svm_Questionnaire.getName())) {
                saveQuestionnaire();//save questionnaire without confirmation
            } else if (Preferences.getObj().B_QUESTIONNAIRE_VIEW_MODE.get()) {
                ModuleEvent event = new ModuleEvent("SalesWorks.Mobile.DbRequestDeleteOutlet.deleteWorkingSet");
                ModuleManager.getInstance().notifyEvent(event);
                if (!intent.getBooleanExtra(BUNDLE_KEY_OUTLET_REQUEST_QUESTIONNAIRE, false)) {
                    DbContentFiles.cancelWorkingSet();
                }
                changeOrientationState(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                return true;
            } else {
                // The default path keeps the answers as a draft.
                saveAsDraft();
            }
            changeOrientationState(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }

        return false;
    }

    private void saveAsDraft() {
        // Focus is cleared before saving, then the questionnaire timing is closed and a draft-save
        // timing recorded.
        View current = requireActivity().getWindow().getCurrentFocus();
        if (current != null) {
            current.clearFocus();
        }

        if (mIsTimingEnabled) {
            TimingsController.setEndDateTimeForSingleActivity(String.valueOf(mOLCardId),
                    TimingsActivities.QUESTION.getActivityCode(),
                    mNavigator.getQRModel().getQuestionnaireId());
            TimingsController.createDraftSingleQuestionActivity(String.valueOf(mOLCardId),
                    TimingsActivities.SAVE_SINGLE_QUESTION_AS_DRAFT.getActivityCode(),
                    mNavigator.getQRModel().getQuestionnaireId());
        }
        mActionListener.save(true);
    }

    /**
     * check that all sections ware visited and rules satisfied before saving questionnaire
     *
     * @return true if all needed actions ended and we can save data
     */
    private boolean allowFinalSave() {
        // Valid and visited: rule info opens the summary dialog, a random section opens RQDialog,
        // else true. The dialogs save through mActionListener, so false stops the caller here.
        hideKeyboard();

        boolean allSectionsVisited = mNavigator.isAllSectionsVisited();
        if (allSectionsVisited && mNavigator.isAllSectionsValid()) {
            SummaryRulesInfoWrapper summaryRules = new SummaryRulesInfoWrapper(mNavigator);
            if (summaryRules.hasInfo()) {
                mShowQuestSummaryErrors = true;
                mNavigator.distributeSummaryErrors(summaryRules.getSummaryErrors());
                SummaryRulesDialog frag = SummaryRulesDialog.getInstance(summaryRules,
                        mNavigator.hasRandomSection(), mActionListener, mRulePageNavigator);
                if(getActivity() != null) {
                    frag.show(getActivity().getSupportFragmentManager(), "SummaryRulesDialog.TAG");
                }
            } else if (mNavigator.hasRandomSection()) {
                RQDialog frag = RQDialog.getInstance(mActionListener);
                if(getActivity() != null) {
                    frag.show(getActivity().getSupportFragmentManager(), "RQDialog.TAG");
                }
            } else {
                return true;
            }
        } else {
            // Unvisited or invalid sections open the spinner list so the user can pick the page to
            // fix.
            mNavSpinner.performClick();
            if (!allSectionsVisited) {
                Toast.makeText(getActivity(), R.string.label_questionnaires_pages_not_completed, Toast.LENGTH_LONG).show();
            }
        }
        return false;
    }

    private void showReport() {
        // A report URL takes priority over the report id.
        if (!(mMenuReportUrl == null || mMenuReportUrl.isEmpty())) {
            Context context = getContext();
            if (context != null) {
                new BiToolHelper().startBiTool(context, mMenuReportUrl);
            }
            return;
        }

        Intent intent = new Intent(getActivity(), ReportViewActivity.class);
        intent.putExtra("ReportViewActivity.REPORT_ID", mMenuReportId);
        intent.putExtra("ReportViewActivity.REPORT_ENVIRONMENT_VALUES", new ContentValues());
        startActivity(intent);
    }

    private void showQuestionnaireReport() {
        // The activity id is wrapped in single quotes, matching initMenu's report check; the route
        // id is sent under both keys.
        HashMapParcelable editProductMap = new HashMapParcelable();
        editProductMap.put("OL_id", Long.toString(mOutletId));
        editProductMap.put("RouteIdStr", Long.toString(mRouteId));
        editProductMap.put("RouteId", Long.toString(mRouteId));
        Intent intent = new Intent(getActivity(), ReportActivity.class);
        intent.putExtra("ReportActivity.REPORT_ACTIVITY_VALUE", mActivityIntId);
        intent.putExtra("BUNDLE_ACTIVITY_ID", "'" + mActivityId + "'");
        intent.putExtra("ReportActivity.REPORT_VALUES", editProductMap);
        getActivity().startActivity(intent);
    }

    private void hideKeyboard() {
        // Nothing to hide when no view has focus.
        View view = requireActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            Objects.requireNonNull(imm).hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    private void updateButtons(Section section, int buttonId) {
        // Copy follows the section setting, delete is enabled when any response is stored, and
        // switch mode follows isTable. Needs mToolbarMenu set; switch mode also needs a non-null
        // section.
        if (buttonId == COPY_BUTTON_ID) {
            MenuItem switchMode = mToolbarMenu.findItem(COPY_BUTTON_ID);
            if (switchMode != null) switchMode.setEnabled(section != null && section.getEnablePageCopy());
        } else if (buttonId == DELETE_BUTTON_ID) {
            MenuItem clearResponses = mToolbarMenu.findItem(DELETE_BUTTON_ID);
            if (clearResponses != null)
                clearResponses.setEnabled(DbQResponses.hasResponses());
        } else if (buttonId == SWITCH_MODE_BUTTON_ID) {
            MenuItem switchMode = mToolbarMenu.findItem(SWITCH_MODE_BUTTON_ID);
            if (switchMode != null) switchMode.setEnabled(section.isTable());
        }
    }

    private boolean canMove() {
        // Three conditions: the current page view is built, no refresh is running, and no adapter
        // notification is pending after one.
        return mPagerAdapter.currentPageIsReady() &&
                !mNavigator.isRefreshing() &&
                !mNavigator.didNotNotifyDataSetChanged();
    }

    private void updateNextBtn() {
        LogHelper.printLogThread("updateNextBtn, canMove() = " + canMove());
        // Next is disabled on the last section even when movement is allowed.
        mNext.setEnabled(canMove() && !mNavigator.isLastSection());
        updateCompleteBtnVisibility();
        LogHelper.printLogThread("updateNextBtn, end");
    }

    private void updateExitBtn() {
        // Exit shows when the navigator offers it and is enabled only when it also allows exiting.
        mExit.setVisibility(mNavigator.hasExitButton() ? View.VISIBLE : View.GONE);
        mExit.setEnabled(canMove() && mNavigator.hasExitButton() && mNavigator.canExit());
    }

    private void updateCompleteBtnVisibility() {
        boolean isNextBtnVisible = true;      // must use Next button by default
        // With the complete-button preference on, Complete replaces Next on the last section,
        // where Next is disabled; before that Next stays visible.
        if (UserPrefs.getObj().USE_COMPLETE_BUTTON_IN_SURVEY.get()) {
            isNextBtnVisible = mNext.isEnabled() || !mNavigator.isLastSection();
            mNext.setVisibility(isNextBtnVisible ? View.VISIBLE : View.GONE);
            mComplete.setVisibility(isNextBtnVisible ? View.GONE : View.VISIBLE);
        } else {
            mNext.setVisibility(View.VISIBLE);
            mComplete.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The content and signature requests differ only in the extra key. Both trim the path to
        // its first braced part before updating the item.
        if (requestCode == QCtrlModelAbs.REQUEST_CODE_CONTENT
                && !mDisableQuestionnaire
                && mPagerAdapter != null
                && data != null
                && data.hasExtra("ContentActivity.EXTRAS_KEY_MDB_ENTITY_ID")) {
            String path = data.getStringExtra("ContentActivity.EXTRAS_KEY_MDB_ENTITY_ID");
            String filteredPath = Objects.requireNonNull(path).substring(0, path.indexOf("}{") + 1);
            if (!TextUtils.isEmpty(filteredPath)) {
                mPagerAdapter.updateItemWithContent(filteredPath);
                mPagerAdapter.notifyDataSetChanged();
            }

        } else if (requestCode == SectionItemFactory.QCtrlModelSignature.REQUEST_CODE_SIGNATURE
                && !mDisableQuestionnaire
                && mPagerAdapter != null
                && data != null
                && data.hasExtra("EXTRAS_KEY_MDB_ENTITY_ID")) {
            String path = data.getStringExtra("EXTRAS_KEY_MDB_ENTITY_ID");
            // Same trimming as above, read from the shorter extra key: "{A}{B}" gives
            // "{A}", and a path without "}{" gives "" and is ignored.
            String filteredPath = Objects.requireNonNull(path).substring(0, path.indexOf("}{") + 1);
            if (!TextUtils.isEmpty(filteredPath)) {
                mPagerAdapter.updateItemWithContent(filteredPath);
                mPagerAdapter.notifyDataSetChanged();
            }

        } else if (requestCode == TableSectionItemFactory.REQUEST_CODE_CONTENT_TABLE
                && !mDisableQuestionnaire
                && mPagerAdapter != null
                && data != null
                && data.hasExtra("ContentActivity.EXTRAS_KEY_MDB_ENTITY_ID")) {
            // The table request passes the untrimmed path to the current section's table page.
            String path = data.getStringExtra("ContentActivity.EXTRAS_KEY_MDB_ENTITY_ID");
            if (!TextUtils.isEmpty(path)) {
                Section section = mNavigator.getCurrentSection();
                section.updateContentAppearanceOnTablePage(path);
            }
        } else if (requestCode == REQUEST_CODE_PHOTO_REPORT) {
            // Returning from the photo report refreshes the header without reopening the camera
            // and updates the save title.
            if (!mDisableQuestionnaire) {
                managePageNavigationForPhotoReport(false, false);
                updateHasNotSendIrSessions();
            }
        } else if (requestCode == AiSrCameraAppHelper.REQUEST_CODE_OPEN_AI_SR_CAMERA_APP) {
            // The camera app result is handed to its helper, then the repeat header is refreshed.
            AiSrCameraAppHelper.processResultFromCameraApp(getActivity(), resultCode, data);
            updateRepeatSectionHeader();
        }
    }

    @Override
    public Integer getFragmentNameId() {
        // Title resource for the base toolbar fragment.
        return R.string.label_mars_questionnaire_pager;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        LogHelper.printLogThread("onPageScrolled, position = " + position +
                ", mNavigator.getCurrentPos() = " + mNavigator.getCurrentPos() +
                ", mScrollingBack = " + mScrollingBack +
                ", positionOffset = " + positionOffset);
        // Page changes are committed here, not in onPageSelected. A drag toward the page just
        // before the current one, when that is not the back target, marks a back scroll; when that
        // scroll settles, the pager is redirected to the back position.
        if (mScrolling && positionOffset > 0 && !mScrollingBack && position == (mNavigator.getCurrentPos() - 1) &&
                position != mNavigator.getPositionForBack()) {
            LogHelper.printLogThread("onPageScrolled back");
            mScrollingBack = true;
        } else if (mScrollingBack && positionOffset == positionOffsetPixels) {
            mScrollingBack = false;
            mViewPager.setCurrentItem(mNavigator.getPositionForBack());
        } else if (position != mNavigator.getCurrentPos() && positionOffset == positionOffsetPixels && !mScrollingBack) {
            LogHelper.printLogThread("onPageScrolled begin, position = " + position);
            Logger.log(Event.QuestionnairePagerPageSelected, Activity.Open);
            // The previous page's timing is closed before the position changes.
            if (mIsTimingEnabled && mNavigator.getCurrentSection() != null) {
                TimingsController.setEndDateTimeForSingleActivity(TimingsController.getUnfinishedVisitId(),
                        TimingsActivities.SURVEY_VISIT.getActivityCode(),
                        mNavigator.getCurrentSection().getId());
            }
            // The navigator rebuilds its sections first when the new position needs it.
            if (mNavigator.needUpdateSectionsForNavigation(position)) {
                mNavigator.updateSectionsForNavigation();
            }
            mSectionItemData = null;
            mNavigator.setCurrentPos(position);
            boolean hasPageToCopy = mNavigator.hasPageToCopy();
            Section currentSection = mNavigator.getCurrentSection();
            Log.d(TAG, "onPageScrolled: hasPageToCopy " + hasPageToCopy);
            // Responses are copied into the new page when the navigator has a page to copy;
            // cashView(null) then resets the section's cached view.
            if (!mDisableQuestionnaire && hasPageToCopy && currentSection != null) {
                if (DbQItemValue.copyResponses(currentSection,
                        mResponseId)) {
                    Log.d(TAG, "responses were copied");
                    currentSection.cashView(null);
                }
            }
            mNavSpinner.setSelection(position);
            mScrollingBack = false;
            setButtonsEnabled();
            hideKeyboard();
            updateAllMenuAndHeaders();
            // Buttons, keyboard, menus, headers and pager are refreshed for the new page, then its
            // timing is started.
            mPagerAdapter.refreshPager();
            if (mIsTimingEnabled && mNavigator.getCurrentSection() != null) {
                String questionnaireVisitId = TimingsController.getUnfinishedVisitId();
                String currentPageId = mNavigator.getCurrentSection().getId();
                if (!TimingsController.checkOnUnfinishedQuestionSingleActivity(questionnaireVisitId,
                        TimingsActivities.SURVEY_VISIT.getActivityCode(), currentPageId)) {
                    TimingsController.createSingleActivity(questionnaireVisitId,
                            TimingsActivities.SURVEY_VISIT.getActivityCode(),
                            currentPageId);
                }
            }
            LogHelper.printLogThread("onPageScrolled end, position = " + position);
        }
        // Cleared after each callback, so only the first scroll callback after a drag can start a
        // back scroll.
        mScrolling = false;
    }

    /**
     * Need to override method to avoid showing empty pages
     */
    @Override
    public void onPageSelected(int position) {
        // Web pages are not shown: the pager moves after a delay to the nearest non-web page in
        // the direction of travel.
        if (mNavigator.getSection(position).isWebPage()) {
            movePageTo(getPageMoveTo(position));
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // A drag clears the header filters and shows the spinner bar; settling rebuilds the list
        // listener and header for the new page.
        if (state == ViewPager.SCROLL_STATE_DRAGGING) {
            mScrolling = true;
            initFilterHeader(-1);
            if (mOnScrollListener != null) {
                mOnScrollListener.show(true);
            }
        } else if (state == ViewPager.SCROLL_STATE_IDLE) {
            initListScrollListener();
            initFilterHeader(mNavigator.getCurrentPos());
        }
    }


    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public void onClick(View v) {
        // Next is bounded by the adapter count; a negative back position means there is no page to
        // go back to; Exit jumps past the repeat block.
        int id = v.getId();
        LogHelper.printLogThread("onClick");
        if (id == R.id.svm_questionnaire_pager_next) {
            int nextItem = mViewPager.getCurrentItem() + 1;
            if (nextItem < Objects.requireNonNull(mViewPager.getAdapter()).getCount()) {
                mViewPager.setCurrentItem(nextItem);
            }
        } else if (id == R.id.svm_questionnaire_pager_back) {
            int pageForGo = mNavigator.getPositionForBack();
            if (pageForGo >= 0) {
                mViewPager.setCurrentItem(pageForGo);
            }
        } else if (id == R.id.svm_questionnaire_pager_exit) {
            mViewPager.setCurrentItem(mNavigator.getPositionAfterRepeatBlock());
        } else if (id == R.id.svm_questionnaire_pager_complete) {
            showSaveQuestionnaireWarning();
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The spinner moves the pager. A web page at position 0 moves on, and when no other page
        // exists, getPageMoveTo returns 0 and the questionnaire is closed.
        doItemSelected(position);
        if (position == 0 && mNavigator.getSection(position).isWebPage()) {
            int pageToMove = getPageMoveTo(position);
            if (pageToMove == 0) {
                onBackPress();
                clearPrefCurrentQuestionnaireId();
                requireActivity().finish();
            } else {
                movePageTo(pageToMove);
            }
        }
    }

    private void doItemSelected(int position) {
        // Ignored while a page is unsettled or when the section is already current.
        if (canMove() && mNavigator.getCurrentPos() != position) {
            LogHelper.printLogThread("onItemSelected, position = " + position);
            mViewPager.setCurrentItem(position);
            updateNextBtn();
            updateButtons(canMove() ? mNavigator.getSection(position) : null, COPY_BUTTON_ID);
        }
    }

    private void movePageTo(int pageToMove) {
        // doItemSelected runs 2000 ms later, giving the pager time to settle.
        new Handler().postDelayed(() -> doItemSelected(pageToMove), 2000);
    }

    private int getPageMoveTo(int position) {
        // Example with [normal, web, web, normal]: from current 0, position 1 goes forward to 3;
        // from current 3, position 2 goes back and stops at 0. An out-of-range result falls back
        // to the current position.
        PagerAdapter pagerAdapter = Objects.requireNonNull(mViewPager.getAdapter());
        int result;
        if (position >= mNavigator.getCurrentPos()) {
            while (mNavigator.getSection(position).isWebPage()) {
                position++;
                if (position >= pagerAdapter.getCount()) {
                    break;
                }
            }
            result = position;
        } else {
            while (mNavigator.getSection(position).isWebPage()) {
                if (--position <= 0) {
                    break;
                }
            }
            result = position;
        }

        if (result < 0 || result >= pagerAdapter.getCount()) {
            result = mNavigator.getCurrentPos();
        }
        return result;
    }

    public void update() {
        // Rebuilds every page after a filter, sort or search change and reattaches the list
        // listener.
        mPagerAdapter.updateAll();
        initListScrollListener();
    }

    // region Filters
    @Override
    public void onSortChanged(SortHelper.SortModel model) {
        super.onSortChanged(model);
        // The sort goes to the shared holder, so sections using it sort alike.
        getFilterHolder().setSortString(model.mSortStr);
        update();
    }

    @Override
    public void onFilterSelected(Filter filter) {
        super.onFilterSelected(filter);
        // A null filter value resets that part: no product info, no UPL ids, or -1 for category,
        // group and type.
        switch (filter.getFilterId()) {
            case FILTER_PRODUCT_ID:
                getFilterHolder().setFilterProductInfo(filter.getFilterValue() != null ?
                        (ProductFiltersTreeAdapter.ProductInfoModel) filter.getFilterValue() : null);
                break;
            case FILTER_PRODUCT_UPL_ID:
                getFilterHolder().setUplIds(filter.getFilterValue() != null ?
                        ((CustomFilter) filter).getStringValue() : null);
                break;
            case FILTER_EQUIPMENT_ID:
                EquipmentFilterValueModel model = filter.getFilterValue() != null ?
                        (EquipmentFilterValueModel) filter.getFilterValue() : null;
                getFilterHolder().setCategoryId(model == null ? -1 : model.mCategory);
                getFilterHolder().setGroupId(model == null ? -1 : model.mGroup);
                getFilterHolder().setTypeId(model == null ? -1 : model.mType);
                break;
            case FILTER_POS_UPL_ID:
                getFilterHolder().setUplIds(filter.getFilterValue() != null ?
                        ((CustomFilter) filter).getStringValue() : null);
                break;
        }
        update();
    }

    @Override
    public void onFiltersReset() {
        // The holder is reset before the base class resets the toolbar filters.
        getFilterHolder().resetFilter();
        super.onFiltersReset();
        update();
    }

    @Override
    public void onSearchChanged(String query) {
        super.onSearchChanged(query);
        QuestionnaireFilterHolder holder = getFilterHolder();
        // Skipped while the search view is changed programmatically or the query is unchanged, so
        // a reload runs only on a real user change.
        if (!mIsInvalidatingToolbarMenu && holder != null &&
                !holder.getSearchOrder().equals(query)) {
            getFilterHolder().setSearchOrder(query);
            update();
        }
    }

    @Override
    protected SparseArray<Filter> getFiltersList() {
        // boType acts as flags: odd means product filters, above 1 means equipment filters, e.g. 3
        // gives both, 2 equipment only, 1 product only. Filters are built only when the base list
        // is empty.
        int boType = DbBOFilter.getBoTypes(mQuestionnaireId);
        mFiltersList = super.getFiltersList();

        if(!hasFilters() && boType > 0) {

            boolean isProductFilter = boType % 2 == 1;
            boolean isEquipFilter = boType > 1;

            if (isProductFilter) {
                ProductFiltersTreeAdapter adapter = new ProductFiltersTreeAdapter(getToolbarActivity(), true);
                Filter filter = new Filter.FilterBuilder(Filter.Type.TREE_LIST, FILTER_PRODUCT_ID, FILTER_TAG)
                        .setFilterName(com.solroren.sw.corelib.R.string.label_general_production)
                        .build();
                ((TreeListFilter) filter).setFilterExtraData(adapter);
                filter.setFilterValue(new ProductFiltersTreeAdapter.ProductInfoModel());
                mFiltersList.put(FILTER_PRODUCT_ID, filter);
            }
            if (isEquipFilter) {
                Filter equipFilter = new Filter.FilterBuilder(Filter.Type.MULTILEVEL, FILTER_EQUIPMENT_ID, FILTER_TAG)
                        .setFilterName(getString(com.solroren.sw.corelib.R.string.label_pos_filter_type))
                        .setFilterExtraData(new EquipmentFilterAdapter(getActivity()))
                        .build();
                mFiltersList.put(FILTER_EQUIPMENT_ID, equipFilter);
            }

            // UPL filters need an outlet and at least one UPL value of the matching kind.
            if (mOutletId > 0) {
                if (isProductFilter) {
                    List<CheckBoxListValueModel> uplFilterValues = DbUPL.getUplFilter(mOutletId, mCustId, 1, false);
                    if (uplFilterValues.size() > 0) {
                        Filter uplFilter = new Filter.FilterBuilder(Filter.Type.CUSTOM_VIEW, FILTER_PRODUCT_UPL_ID, FILTER_TAG)
                                .setFilterName(getString(com.solroren.sw.corelib.R.string.label_upl_menu_button))
                                .setFilterExtraData(UPLMultiselectFilter.getInstance(uplFilterValues))
                                .build();
                        mFiltersList.put(FILTER_PRODUCT_UPL_ID, uplFilter);
                    }
                }
                if (isEquipFilter) {
                    List<CheckBoxListValueModel> uplFilterValues = DbUPL.getUplFilter(mOutletId, mCustId, 2, false);
                    if (uplFilterValues.size() > 0) {
                        Filter uplFilter = new Filter.FilterBuilder(Filter.Type.CUSTOM_VIEW, FILTER_POS_UPL_ID, FILTER_TAG)
                                .setFilterName(getString(com.solroren.sw.corelib.R.string.label_upl_menu_button))
                                .setFilterExtraData(UPLMultiselectFilter.getInstance(uplFilterValues))
                                .build();
                        mFiltersList.put(FILTER_POS_UPL_ID, uplFilter);
                    }
                }
            }
        }
        return mFiltersList;
    }

    public QuestionnaireFilterHolder getFilterHolder() {
        // null when there is no current section.
        Section section = mNavigator.getCurrentSection();
        return section != null ? getFilterHolder(section) : null;
    }

    @Override
    public ArrayList<Integer> getUPLOlIdFilter() {
        return mUplOLIdFilter;
    }

    @Override
    public QuestionnaireFilterHolder getFilterHolder(Section section) {
        // Linear scan for a holder with the same BO type and search flag; a new one is created on
        // first use.
        for (QuestionnaireFilterHolder holder : mFilterHolderList) {
            if (section.hasSameFilterHolder(holder.getBOType(), holder.hasSearch())) {
                return holder;
            }
        }
        QuestionnaireFilterHolder holder = new QuestionnaireFilterHolder(section);
        mFilterHolderList.add(holder);
        return holder;
    }

    @Override
    public QuestionnaireHeaderFilterHolder getHeaderFilterHolder(String sectionId) {
        // Same lookup as the no-argument form, for a given section id.
        QuestionnaireHeaderFilterHolder headerFilterHolder = mHeaderFilterHolders.get(sectionId);

        if (headerFilterHolder == null) {
            headerFilterHolder = new QuestionnaireHeaderFilterHolder(sectionId);
            mHeaderFilterHolders.put(sectionId, headerFilterHolder);
        }

        return headerFilterHolder;
    }

    public QuestionnaireHeaderFilterHolder getHeaderFilterHolder() {
        // Uses the current section's id; creates and stores a holder on first use.
        String sectionId = this.mNavigator.getCurrentSection().getId();
        QuestionnaireHeaderFilterHolder headerFilterHolder = mHeaderFilterHolders.get(sectionId);

        if (headerFilterHolder == null) {
            headerFilterHolder = new QuestionnaireHeaderFilterHolder(sectionId);
            mHeaderFilterHolders.put(sectionId, headerFilterHolder);
        }

        return headerFilterHolder;
    }

    private void hideFilters(int boType) {
        // Shows only the filters for boType, then refreshes the filter list.
        if (mFiltersList != null) {
            Filter equipFilter = mFiltersList.get(FILTER_PRODUCT_ID);
            if (equipFilter != null) equipFilter.setVisible(boType == 1);
            equipFilter = mFiltersList.get(FILTER_EQUIPMENT_ID);
            if (equipFilter != null) equipFilter.setVisible(boType == 2);
            equipFilter = mFiltersList.get(FILTER_PRODUCT_UPL_ID);
            if (equipFilter != null) equipFilter.setVisible(boType == 1);
            equipFilter = mFiltersList.get(FILTER_POS_UPL_ID);
            if (equipFilter != null) equipFilter.setVisible(boType == 2);
            refreshFiltersList();
        }
    }


    private int getCurrentBOType() {
        // Reads the BO type of the current section, which must exist.
        return this.mNavigator.getCurrentSection().getBOType();
    }

    private boolean isCurrentSectionTable() {
        return this.mNavigator.getCurrentSection().isTable();
    }

    private void updateAllMenuAndHeaders() {
        // Camera and header are refreshed first; updateBOMenu(true) runs last so search state
        // follows the new section.
        managePageNavigationForPhotoReport();
        updatePhotoReportMenu();
        updateRepeatSectionHeader();
        resetLastOpenedFilterTag();
        showFilterList();
        updateBOMenu(true);
    }

    private boolean isDestinationIR() {
        // Requires the checked MobileModuleMode value, a visit card or a read-only last visit, and
        // a photo report page in this questionnaire.
        return Preferences.getObj().getMMMode() == MobileModuleMode.SalesWorks
                && ((mLastVisitId > 0 && mDisableQuestionnaire) || mOLCardId > 0)
                && DbPhotoReportContentHelper.hasPhotoReportPage(mQuestionnaireId);
    }

    private boolean isConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager != null ? connectivityManager.getActiveNetworkInfo() : null;

        return activeNetwork != null && activeNetwork.isConnected();
    }

    private int getSourceForScaning() {
        // Value 5 defers to the separately selected scanning source.
        if ((int) UserPrefs.getObj().SCAN_CODES_VODAFONE.get() == SCAN_DEFINED_BY_MM) {
            return Preferences.getObj().I_SELECTED_SOURCE_FOR_SCANNING.get();
        }
        return (int) UserPrefs.getObj().SCAN_CODES_VODAFONE.get();
    }

    @Override
    public void onValueChanged(SectionItem item, Value<?> value) {
        // The delete item's state is posted to the toolbar; header-filter items trigger the
        // delayed page refresh, and totals are recalculated for the item.
        if (mToolbarMenu != null) {
            mFragmentToolbar.post(() -> updateButtons(null, DELETE_BUTTON_ID));
        }
        if (getHeaderFilterHolder().isItemUsedInFilter(item.getItemId())) {
            mUpdateAction.run();
        }
        mTotalsHelper.recalculateTotals(item);

        if(mTableQuestionnaireHeaderAdapter != null)
            mTableQuestionnaireHeaderAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemToggle(SectionItem item, SectionItem.ItemParams params) {
        // Toggles by ItemParams equality, so the same item expanded twice is closed again.
        if (mOpenedGroupingItemsParams.contains(params)) {
            mOpenedGroupingItemsParams.remove(params);
        } else {
            mOpenedGroupingItemsParams.add(params);
        }
    }

    @Override
    public List<SectionItem.ItemParams> getOpenedGroupingItemsParams() {
        // The pager adapter reads this to reopen expanded groups.
        return mOpenedGroupingItemsParams;
    }

    @Override
    public void onSaveLastDialogData(SectionItemData itemData) {
        // Kept so the dialog can be restored after recreation.
        mSectionItemData = itemData;
    }

    @Override
    public void onResetLastDialogData() {
        mSectionItemData = null;
    }

    private void getChangedVisualizationModes(String visualizationModes) {
        // An empty string means no switched sections; "12,15," splits into 12 and 15, as
        // String.split drops trailing empty strings.
        if (!visualizationModes.equals("")) {
            String[] modes = visualizationModes.split(",");
            mChangedModesSectionSet.addAll(Arrays.asList(modes));
        }
    }

    public static void saveChangedVisualizationModes(HashSet<String> changedModesSectionSet) {
        // Writes only when the set is non-empty; e.g. {12, 15} becomes "12,15," in HashSet order.
        StringBuilder builder = new StringBuilder();
        if (!changedModesSectionSet.isEmpty()) {
            for (String item : changedModesSectionSet) {
                builder.append(item).append(",");
            }
            Preferences.getObj().S_QUESTIONNAIRE_VISUALIZATION_MODES.set(builder.toString());
        }
    }

    @Override
    public void onDestroy() {
        // Persists switched modes before destruction so the next session restores them.
        saveChangedVisualizationModes(mChangedModesSectionSet);
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Mirrors the keys read in onCreate; header filter state goes to the view model instead.
        outState.putParcelable(BUNLE_KEY_QRMODEL, mNavigator.getQRModel());
        if (mClearAlDial != null && mClearAlDial.isShowing()) {
            outState.putBoolean(BUNDLE_KEY_CLEAR_DIALOG, mClearAlDial.isShowing());
        } else {
            outState.putBoolean(BUNDLE_KEY_CLEAR_DIALOG, false);
        }
        // The reset flag is written only once that dialog has been built.
        if(mResetPreFilledAlDial != null){
            outState.putBoolean(BUNDLE_KEY_RESET_PREFILLED_DIALOG,
                    mResetPreFilledAlDial.isShowing());
        }
        outState.putBoolean(BUNDLE_KEY_DISABLE_QUESTIONNAIRE, mDisableQuestionnaire);
        outState.putString(BUNDLE_KEY_SESSION_ID, mSessionId);
        outState.putLong(BUNDLE_KEY_LAST_VISIT_ID, mLastVisitId);
        outState.putString(BUNDLE_KEY_QUESTIONNAIRE_NAME, mQuestionnaireName);
        outState.putString(BUNDLE_KEY_QUESTIONNAIRE_DETAILS, mQuestionnaireDetails);
        outState.putSerializable(BUNDLE_KEY_SECTION_DATA_ITEM, mSectionItemData);
        outState.putLong(BUNDLE_KEY_VISIT_ID, mOLCardId);
        outState.putString(BUNDLE_KEY_QUESTIONNAIRE_ID, mQuestionnaireId);
        outState.putBoolean(BUNDLE_KEY_DESTINATION_EXTERNAL_IR, mDestinationIR);
        outState.putString(BUNDLE_KEY_SESSIONS_TO_SEND, mNotSendIrSessions);
        outState.putString(BUNDLE_KEY_IR_PAGES_TO_UPDATE, mPagesToUpdate);
        outState.putBoolean(BUNDLE_KEY_SHOW_SUMMARY_ERRORS, mShowQuestSummaryErrors);
        outState.putLong(BUNDLE_KEY_OUTLET_ID, mOutletId);
        outState.putLong(BUNDLE_KEY_ROUTE_ID, mRouteId);
        outState.putInt(BUNDLE_KEY_CUSTOMER_ID, mCustId);
        outState.putString(BUNDLE_KEY_RESPONSE_ID, mResponseId);
        outState.putParcelableArrayList(BUNDLE_FILTER_HOLDER_LIST, mFilterHolderList);
        outState.putParcelableArrayList(BUNDLE_KEY_OPENED_GROUPING_ITEMS_IDS, mOpenedGroupingItemsParams);
        outState.putIntegerArrayList(BUNDLE_UPL_OL_ID_FILTER, mUplOLIdFilter);
        outState.putSerializable(BUNDLE_VISUALIZATION_MODE_SET, mChangedModesSectionSet);
        outState.putBoolean(BUNDLE_CAMERA_HAS_BEEN_SHOWN, mCameraHasBeenOpened);
        outState.putBoolean(BUNDLE_CONNECTIVITY_DIALOG_HAS_BEEN_SHOWN, mConnectivityDialogWasShown);
        outState.putString(IR_SESSION_ID, mIrSessionId);
        outState.putString(BUNDLE_KEY_ACTIVITY_ID, mActivityId);
        outState.putInt(BUNDLE_KEY_ACTIVITY_INT_ID, mActivityIntId);
        mStateViewModel.setHeaderFilterHolders(mHeaderFilterHolders);
        if(mTableQuestionnaireHeaderAdapter != null) {
            mStateViewModel.setSelectedHeaderFilters(mTableQuestionnaireHeaderAdapter.getSelectedHeaderFilters());
            mStateViewModel.setLastSelectedFilterHeader(mTableQuestionnaireHeaderAdapter.getLastSelectedFilterHeader());
        }
        outState.putString(KEY_IMAGE_DIALOG_PRODUCT_NAME, mImageDialogProductName);
        outState.putString(KEY_IMAGE_DIALOG_PRODUCT_ID, mImageDialogProductId);
        super.onSaveInstanceState(outState);
    }
    // endregion

    private void clearPrefCurrentQuestionnaireId() {
        // Empties the current questionnaire and response preferences on the exit paths that finish
        // the activity.
        Preferences.getObj().S_CURRENT_QUESTIONNAIRE_ID.set("");
        Preferences.getObj().S_CURRENT_RESPONSE_ID.set("");
    }

    private void initMenu() {
        // Builds all dynamic items. Copy is added before its first update, and search, sort and
        // filter are found at the end and hidden until a section is known.
        mRunScriptMenu = mToolbarMenu.add(Menu.NONE, R.id.menu_run_script, Menu.NONE, "Run Script")
                .setIcon(R.drawable.ic_run_script);
        mRunScriptMenu.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        mToolbarMenu.add(Menu.NONE, R.id.questionnaire_copy_page, Menu.NONE, R.string.questionnaire_copy_answer)
                .setIcon(R.drawable.selector_copy_aswer)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        // The activity id is wrapped in single quotes to match how reports are looked up.
        if (DbReport.hasReportForActivity("'" + mActivityId + "'")) {
            mToolbarMenu.add(Menu.NONE, R.id.questionnaire_show_questionnaire_report, Menu.NONE, com.solroren.sw.module.reports.R.string.label_reports)
                    .setIcon(com.solroren.sw.module.global.R.drawable._ic_ab_html_report)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        }

        updateButtons(null, COPY_BUTTON_ID);

        Bundle bundle = requireActivity().getIntent().getExtras();
        boolean isMarsMode = Preferences.getObj().B_MARS_MODE.get();
        // A visit id extra marks an existing working set; the intent must have extras.
        boolean isWorkingSetExists = Objects.requireNonNull(bundle).containsKey(BUNDLE_KEY_VISIT_ID);
        if(mMenuReportId > 0 && (isWorkingSetExists || mIsSupervisor)) {
            mToolbarMenu
                    .add(Menu.NONE, R.id.questionnaire_show_report, Menu.NONE, R.string.label_questionnaire_show_report_menu)
                    .setIcon(isMarsMode ?
                            R.drawable._ic_perfect_store :
                            com.solroren.sw.module.global.R.drawable._ic_ab_html_report)
                    .setShowAsAction(isMarsMode ?
                            MenuItem.SHOW_AS_ACTION_ALWAYS :
                            MenuItem.SHOW_AS_ACTION_NEVER);
        }
        //option for MS- menu delete all responses
        if (isWorkingSetExists && Preferences.getObj().B_MARS_MODE.get()) {
            mToolbarMenu.add(Menu.NONE, R.id.questionnaire_clear_responses, Menu.NONE, R.string.label_questionnaire_delete_responses_option)
                    .setIcon(R.drawable.selector_erase_questions)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
            updateButtons(null, DELETE_BUTTON_ID);
        }

        // The distribution item needs the mode flag, a working set and the availability extra; its
        // icon is tinted white.
        if (Preferences.getObj().B_MARS_MODE.get() && isWorkingSetExists &&
                bundle.getBoolean(BUNDLE_KEY_DISTRIBUTION_AVAILABLE)) {

            Drawable distribution = DrawableCompat.wrap(getResources().getDrawable(com.solroren.sw.module.global.R.drawable._ic_distribution_header));
            DrawableCompat.setTint(distribution, getResources().getColor(com.solroren.sw.corelib.R.color._color_white));

            mToolbarMenu
                    .add(Menu.NONE, R.id.ab_menu_distribution, Menu.NONE, R.string.label_questionnaire_distribution_title)
                    .setIcon(distribution)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        }

        mToolbarMenu
                .add(Menu.NONE, R.id.ab_questionnaire_view_switch_mode, Menu.NONE, R.string.questionnaire_switch_display_mode)
                .setIcon(getResources().getDrawable(R.drawable._ic_ab_change))
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);

        mToolbarMenu.addSubMenu(Menu.NONE, R.id.ab_questionnaire_photo_report, Menu.NONE, R.string.questionnaire_activity_button_photo_report)
                .setIcon(R.drawable.icon_camera_add_image);

        mToolbarMenu.findItem(R.id.ab_questionnaire_photo_report).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        updatePhotoReportMenu();

        // Read-only questionnaires get no save items.
        if (!mDisableQuestionnaire) {
            int icon_home = UserPrefs.getObj().USE_HOME_BUTTON_IN_SURVEY.get() ?
                    R.drawable.icon_home : com.solroren.sw.corelib.R.drawable._ic_ab_done;

            // With a working set, the agent questionnaire activity and the draft preference, save
            // becomes a submenu with save and save-as-draft.
            if (isWorkingSetExists && mActivityId.equals(ETransportActivity.act_Questionnaire.getName()) && UserPrefs.getObj().USE_BTN_SAVE_AS_DRAFT.get()) {
                SubMenu save_as_submenu = mToolbarMenu
                        .addSubMenu(Menu.NONE, SAVE_SUBMENU_KEY, Menu.NONE, R.string.questionnaire_activity_menu_save_visit)
                        .setIcon(icon_home);

                mSaveMenu = save_as_submenu
                        .add(Menu.NONE, com.solroren.sw.corelib.R.id.ab_action_bar_save, Menu.NONE, R.string.questionnaire_activity_menu_save_visit);
                mSaveMenu.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);

                save_as_submenu
                        .add(Menu.NONE, com.solroren.sw.corelib.R.id.ab_action_bar_save_as_draft, Menu.NONE, com.solroren.sw.module.global.R.string.target_activity_menu_save_survey_as_draft)
                        .setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);

                mToolbarMenu.findItem(SAVE_SUBMENU_KEY).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            } else {
                mSaveMenu = mToolbarMenu
                        .add(Menu.NONE, com.solroren.sw.corelib.R.id.ab_action_bar_save, Menu.NONE, R.string.questionnaire_activity_menu_save_visit)
                        .setIcon(icon_home);
                // Without a working set the save item shows only if there is room.
                mSaveMenu.setShowAsAction(isWorkingSetExists ? MenuItem.SHOW_AS_ACTION_ALWAYS : MenuItem.SHOW_AS_ACTION_IF_ROOM);
            }

            // Scanning items need a working set or supervisor mode.
            if (isWorkingSetExists || mIsSupervisor) {
                addScanCodesMenuItems(mToolbarMenu);
            }

            updateHasNotSendIrSessions();

        }

        if (!mDisableQuestionnaire && isWorkingSetExists) {
            if(DbQRInfo.hasResetPreFilledResponses(mQuestionnaireId)) {
                mToolbarMenu.add(Menu.NONE, R.id.menu_reset_prefilled_responses,
                        Menu.NONE, R.string.questionnaire_menu_reset_prefilled_responses)
                        .setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
            }
        }

        // Search, sort and filter come from the toolbar's base menu and must be present.
        mSearchMenu = mToolbarMenu.findItem(com.solroren.sw.corelib.R.id.menu_search);
        mSearchMenu.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        mSortMenu = mToolbarMenu.findItem(com.solroren.sw.corelib.R.id.menu_sort);
        mFilterMenu = mToolbarMenu.findItem(com.solroren.sw.corelib.R.id.menu_filter);
        mFilterMenu.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        mIsInvalidatingToolbarMenu = false;
        updateMenuButtons(null);
    }

}
