/*
 * Shows one calendar event or visit and lets the user create, view, edit, clone, delete or save
 * it. onCreate builds mEventModel either from the launching intent (initEvent) or from a saved
 * bundle. onCreateView binds the widgets and attaches listeners again to dialogs that outlived a
 * recreation, and onResume fills the widgets through refreshView, refreshOrgStructure and
 * enableAllViews. Pickers, dialogs and child activities write their results into mEventModel,
 * mStartTime and mEndTime, and the expandable list is rebuilt from the model's outlets or
 * warehouses. Saving runs prepareForSave, then canSave, then DbEvent.saveEventFull; a recurring
 * event finishes only when the activity-scoped RecurrenceViewModel reports allDone.
 */
package com.solroren.sw.supervisor.visit;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;

import com.solroren.dbProviders.mainDb.converters.JulianDay;
import com.solroren.dbProviders.mainDb.supervisor.calendar.EventCategory;
import com.solroren.dbProviders.mainDb.supervisor.calendar.EventCategoryItem;
import com.solroren.dbProviders.mainDb.supervisor.calendar.EventType;
import com.solroren.dbProviders.mainDb.supervisor.calendar.OrgStructureName;
import com.solroren.dbProviders.mainDb.supervisor.calendar.event.periodic.Recurrence;
import com.solroren.dbProviders.mainDb.supervisor.territory.MerchAuditOutletsModel;
import com.solroren.dbProviders.mainDb.supervisor.visit.BaseEditVisitModel;
import com.solroren.dbProviders.mainDb.supervisor.visit.EditVisitOutletModel;
import com.solroren.dbProviders.mainDb.supervisor.visit.EditVisitOutletSession;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.directory.warehouse.db.DbWarehouses;
import com.solroren.sw.SWE.utils.Commons;
import com.solroren.sw.SWE.visit.navigation.biz.ui.VisitProgressDialog;
import com.solroren.sw.corelib.Permissions;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.function.java.Consumer;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.tracking.SWFragment;
import com.solroren.sw.corelib.units.DbMobileModuleUser;
import com.solroren.sw.corelib.widget.FlowLayout;
import com.solroren.sw.corelib.widget.colorpicker.ColorPickerDialog;
import com.solroren.sw.corelib.widget.colorpicker.OnColorSelectedListener;
import com.solroren.sw.corelib.widget.datetimepicker.date.DatePickerDialog;
import com.solroren.sw.corelib.widget.datetimepicker.time.RadialPickerLayout;
import com.solroren.sw.corelib.widget.datetimepicker.time.TimePickerDialog;
import com.solroren.sw.pluginApi.prefs.MobileModuleMode;
import com.solroren.sw.supervisor.calendar.db.DbEvent;
import com.solroren.sw.supervisor.calendar.db.DbEventByOrgStructure;
import com.solroren.sw.supervisor.calendar.db.DbEventCategoryType;
import com.solroren.sw.supervisor.calendar.db.DbEventItems;
import com.solroren.sw.supervisor.calendar.db.DbHelper;
import com.solroren.sw.supervisor.calendar.db.EventModel;
import com.solroren.sw.supervisor.calendar.db.EventWarehouseModel;
import com.solroren.sw.supervisor.calendar.event.OrgStructure.EventByOrgStructureActivity;
import com.solroren.sw.supervisor.calendar.event.edit.EditEventItemsActivity;
import com.solroren.sw.supervisor.calendar.event.edit.EventCategoryAndTypeDialogFragment;
import com.solroren.sw.supervisor.calendar.event.edit.RecommendedMaxOutletQtyForEventDialog;
import com.solroren.sw.supervisor.calendar.event.edit.adapters.helpers.EventJoinsHelper;
import com.solroren.sw.supervisor.calendar.event.execute.EventExecuteActivity;
import com.solroren.sw.supervisor.calendar.event.execute.db.DbSession;
import com.solroren.sw.supervisor.calendar.event.periodic.RecurrenceStringHelper;
import com.solroren.sw.supervisor.calendar.event.periodic.creator.RecurrenceViewModel;
import com.solroren.sw.supervisor.calendar.event.periodic.db.DbEventRecurrence;
import com.solroren.sw.supervisor.calendar.event.periodic.dialogs.RecurrenceDialogFragment;
import com.solroren.sw.supervisor.calendar.event.periodic.dialogs.RecurrenceModeChooserDialog;
import com.solroren.sw.supervisor.calendar.event.reminder.db.ReminderDbHelper;
import com.solroren.sw.supervisor.calendar.event.reminder.db.ReminderDbModel;
import com.solroren.sw.supervisor.calendar.event.reminder.dialog.ReminderDialogFinishListener;
import com.solroren.sw.supervisor.calendar.event.reminder.dialog.ReminderDialogFragment;
import com.solroren.sw.supervisor.calendar.event.reminder.model.ReminderModel;
import com.solroren.sw.supervisor.calendar.event.reminder.service.ReminderService;
import com.solroren.sw.supervisor.maps.GoogleMapEventActivity;
import com.solroren.sw.supervisor.maps.db.DbMapOutlets;
import com.solroren.sw.supervisor.visit.adapter.EditMerchVisitExpandableListAdapter;
import com.solroren.sw.supervisor.visit.adapter.EditVisitExpandableListOutletAdapter;
import com.solroren.sw.supervisor.visit.adapter.EditVisitExpandableListWarehouseAdapter;
import com.solroren.sw.supervisor.visit.db.DbVisitOutlets;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Implements the callbacks of every dialog and list it opens, so each one reports back here. After
 * a recreation the dialog fragments come back without these listeners, so onCreate and
 * onCreateView look them up by tag and set this fragment as their listener again.
 */
public class EditVisitFragment extends SWFragment implements OnColorSelectedListener,
        View.OnClickListener, View.OnTouchListener, ReminderDialogFinishListener,
        EventCategoryAndTypeDialogFragment.OnCategoryAndTypeChangeListener,
        RecommendedMaxOutletQtyForEventDialog.OnButtonClickListener, ExpandableListView.OnChildClickListener,
        ExpandableListView.OnGroupClickListener {
    /**
     * The event being shown. Widgets read from it, and prepareForSave writes the typed title, the
     * description and the picker times back into it before validation, saving or state saving.
     */
    private EventModel mEventModel;

    private EditText mTitleText;
    private View mCategoryTypeSpinner;
    private TextView mCategoryLabel;
    private TextView mTypeLabel;
    private ImageButton mColorButton;
    private TextView mDescriptionText;
    private TextView mBeginTitle;
    private TextView mEndTitle;
    private TextView mShowAllLink;

    private Button mStartDateButton;
    private Button mStartTimeButton;
    private Button mEndDateButton;
    private Button mEndTimeButton;
    private Button mRecurrenceText;
    private Button mReminderText;

    private TextView mEditOrgData;

    private TextView mAttendeesQTY;
    private TextView mItemsTitle;
    private TextView mEventItemsAdd;

    private View mAuditContainer;
    private TextView mAuditMerch;
    private TextView mAuditDate;

    private View mReminderContainer;
    private View mRecurrenceContainer;
    private View mAttendeesContainer;
    private View mItemsAddContainer;

    private TextView mRepresentativeLabel;
    private FlowLayout mOrgStructureHolder;

    /**
     * Records which time button opened the picker. It is saved in the bundle so that a time picker
     * restored after recreation gets a TimeListener bound to the same button.
     */
    private boolean mTimeSelectedWasStartTime;
    /**
     * Working start and end times that the pickers change in place. They become Julian days in the
     * model only in prepareForSave, so until then the model's dates can lag behind what the
     * buttons show.
     */
    private Calendar mStartTime;
    private Calendar mEndTime;
    private TimePickerDialog mStartTimePickerDialog;
    private TimePickerDialog mEndTimePickerDialog;
    private DatePickerDialog mDatePickerDialog;
    /**
     * Records which date button opened the date picker, so onCreateView can bind a restored
     * picker's DateListener to that button.
     */
    private boolean mDateSelectedWasStartDate;
    private ColorPickerDialog mColorPickerDialog;

    private ExpandableListView mExpandableList;
    private EditMerchVisitExpandableListAdapter mOutletsExpandListAdapter;
    /**
     * List adapter for outlets or warehouses, used by every event type except 2. Type 2 uses
     * mOutletsExpandListAdapter, and the click and state-saving methods choose between the two by
     * mEventType.
     */
    private EditVisitExpandableListOutletAdapter<? extends BaseEditVisitModel> mExpandableListAdapter;
    private LinearLayout mOutletsLayout;

    private ReminderModel mReminderModel;
    /**
     * Index into mReminderModel's reminder list. onCreateView derives it from the stored
     * reminder's minutes, and onFinishReminderDialog replaces it with the position the user
     * picked.
     */
    private int mReminderSelectedPosition;
    private ReminderDbModel mReminderDbModel;
    private RecurrenceDialogFragment mRecurrenceDialog;

    private static final String BUNDLE_KEY_MODEL = "BUNDLE_KEY_MODEL";
    private static final String BUNDLE_KEY_TIME_BUTTON_CLICKED = "BUNDLE_KEY_TIME_BUTTON_CLICKED";
    private static final String BUNDLE_KEY_DATE_BUTTON_CLICKED = "BUNDLE_KEY_DATE_BUTTON_CLICKED";
    private static final String BUNDLE_KEY_OUTLETS_MODEL = "BUNDLE_KEY_OUTLETS_MODEL";
    private static final String BUNDLE_KEY_ATTENDEES_MODEL = "BUNDLE_KEY_ATTENDEES_MODEL";
    public static final String BUNDLE_KEY_WAREHOUSES_ALL = "bundle_key_warehouses_all";
    private static final String BUNDLE_KEY_TERRITORY_AUDIT = "BUNDLE_KEY_TERRITORY_AUDIT";
    private static final String BUNDLE_KEY_IS_EVENT_EXECUTED = "BUNDLE_KEY_IS_EVENT_EXECUTED";
    private static final String BUNDLE_CREATE_NEW_VISIT = "EditVisitTerritoryAuditFragment.BUNDLE_CREATE_NEW_VISIT";
    private static final String BUNDLE_KEY_REMINDER_MODEL = "BUNDLE_KEY_REMINDER_MODEL";
    private static final String BUNDLE_KEY_REMINDER_DB_MODEL = "BUNDLE_KEY_REMINDER_DB_MODEL";
    private static final String BUNDLE_EDIT_COPY = "BUNDLE_EDIT_COPY";
    private static final String BUNDLE_CHILD_ITEM_NUMBER = "EditVisitTerritoryAuditFragmentt.BUNDLE_CHILD_ITEM_NUMBER";
    private static final String BUNDLE_PARENT_ITEM_NUMBER = "EditVisitTerritoryAuditFragment.BUNDLE_PARENT_ITEM_NUMBER";
    private static final String BUNDLE_AUDIT_DATE = "EditVisitMerchAuditFragment.BUNDLE_AUDIT_DATE";
    private static final String BUNDLE_MERCH_ID = "EditVisitMerchAuditFragment.BUNDLE_MERCH_ID";
    private static final String BUNDLE_KEY_HAS_MERCH_BY_DEFAULT = "BUNDLE_KEY_HAS_MERCH_BY_DEFAULT";
    private static final String BUNDLE_KEY_EDIT_VIEW_STATUS = "EditVisitTerritoryAuditFragment.BUNDLE_KEY_EDIT_VIEW_STATUS";
    private static final String BUNDLE_KEY_OUTLETS_WITH_ATTENDEES = "BUNDLE_KEY_OUTLETS_WITH_ATTENDEES";
    private static final String BUNDLE_KEY_OUTLETS_ALL = "BUNDLE_KEY_OUTLETS_ALL";
    private static final String BUNDLE_KEY_ATTENDEES_ALL = "BUNDLE_KEY_ATTENDEES_ALL";

    private static final String DIALOG_TAG_COLOR_PICKER = "DIALOG_TAG_COLOR_PICKER";
    private static final String DIALOG_TAG_TIME_PICKER  = "DIALOG_TAG_TIME_PICKER";
    private static final String DIALOG_TAG_DATE_PICKER  = "DIALOG_TAG_DATE_PICKER";

    public static final String BUNDLE_EVENT_OUTLETS_TAG = "EditEventItemsFragment.BUNDLE_EVENT_OUTLETS_TAG";
    public static final String BUNDLE_STAFF_TYPE = "BUNDLE_STAFF_TYPE";
    public static final String BUNDLE_STAFF_TYPE_LIST = "BUNDLE_STAFF_TYPE_LIST";

    /**
     * Request codes matched in onActivityResult and onRequestPermissionsResult to tell the item
     * editor, the org structure picker and the location permission apart.
     */
    private static final int REQUEST_CODE_EVENT_ITEMS = 1000;
    private static final int REQUEST_CODE_EVENT_ORG_STRUCTURE  = 1001;
    private static final int CODE_PERMISSION_LOCATION = 1003;
    public static final String REMINDER_DIALOG = "REMINDER_DIALOG";

    /**
     * Menu item ids for edit and delete. They are plain integers, while the link, map and done
     * items use resource ids.
     */
    private static final int ACTION_BAR_EDIT = 2;
    private static final int ACTION_BAR_DELETE = 3;

    /**
     * canSave posts mLastRunnable on mHandler to clear a field error after three seconds. Before
     * each new check it removes any pending runnable, so at most one clearing runnable is queued
     * at a time.
     */
    private Handler mHandler;
    private Runnable mLastRunnable;
    private PopupWindow mOrgStrRemovePopupWindow;
    /**
     * The bundle passed to onCreate on recreation, or null on a fresh start. initList and
     * refreshOutletList hand it to the adapters so they can restore expanded groups.
     */
    private Bundle saveState;

    private ArrayList<String> mTypesList;

    /**
     * Outlets chosen for a merch audit (type 2). refreshEventItems also copies the model's outlet
     * map here, and whether it is empty decides if the add button adds items or clears them.
     */
    private HashMap<Long, String> mOutlets = new HashMap<>();
    private ArrayList<DbMapOutlets.AuditOutletModel> mAuditTAOutletsList = new ArrayList<>();

    private String mStaffType;
    private double mDate;
    private int mEventType;
    private String mMerchId;
    private boolean mHasMerchByDefault;
    private boolean mIsEventExecuted;


    private EventType mTypeModel;
    private EventCategoryItem mOutletsModel;
    private EventCategoryItem mWarehousesModel;
    private EventCategoryItem mAttendeesModel;

    private EventCategory mCategoryModel;
    private boolean mEditCopy;

    private boolean mCreatedAsNew;
    private boolean mCreateNew;
    private boolean mViewEditStatus;

    private boolean mIsEventTypeChanged = false;

    private EventJoinsHelper mEventJoinsHelper;
    private ViewGroup mLinksContainer;

    private MenuItem mMenuClone;
    private MenuItem mMenuSave;

    /**
     * Full candidate sets prepared at start. onActivityResult falls back to them when the item
     * editor returns without an extra for that kind of item.
     */
    private HashMap<String, String> mAttendeesAll;
    private HashMap<String, String> mWarehousesAll;
    private HashMap<Long, String> mOutletsAll;

    /**
     * Outlets that have attendees, narrowed in initEvent to those also in mOutletsAll. It becomes
     * the outlet set when the category has an attendees item.
     */
    private HashMap<Long, String> mOutletsWithAttendees;
    private boolean mIsOnResumeCalled = false;

    /**
     * Year and month parsed from mDateOperation by splitDateMonth, indexed by
     * INDEX_DATE_OPERATION_YEAR and INDEX_DATE_OPERATION_MONTH; checkMonthBorder compares event
     * dates against it.
     */
    private int[] mDateOperationSplit;
    private boolean mIsLoad = false;
    private String mDivider = ": ";
    private boolean mIsMars;
    /**
     * Outlet id string from DbVisitOutlets. When it is empty and the category lists outlets but no
     * attendees, the add-items button is disabled.
     */
    private String mIds;
    private long firstDateStart;
    private MenuItem editMenuItem;
    boolean mIsCalledFromCalendar = false;
    private boolean mIsSubordinateEvent;

    private final int INDEX_DATE_OPERATION_YEAR = 0;
    private final int INDEX_DATE_OPERATION_MONTH = 1;
    /**
     * With more than four times this many groups, initAdapter shows only this many rows together
     * with a show-all link.
     */
    private final int MAX_TO_DISPLAY = 5;
    /**
     * Group and child counts recorded at the last group click, used to size mOutletsLayout. A
     * parent count of zero means no expansion has been recorded, so the default height is used.
     */
    private int parentItemNumber = 0;
    private int childItemNumber = 0;
    /**
     * Set before the item editor opens so that initList skips restoring expansions from saveState;
     * onResume clears it again for types other than 2.
     */
    private boolean clean = false;
    /**
     * Row heights in dp. initAdapter and onGroupClick give mOutletsLayout an explicit height
     * computed from them.
     */
    private static final int PARENT_ITEM_HEIGHT = 60;
    private static final int CHILD_ITEM_HEIGHT = 50;

    /**
     * Chooses the save path: true sends the event through saveRecurrence as well. onCreateView
     * recomputes it from the model's recurrence, and the recurrence dialog and the edit-mode
     * chooser change it later.
     */
    private boolean isRecurrent = true;
    private RecurrenceModeChooserDialog mDeleteEventDialog;
    private RecurrenceModeChooserDialog mEditEventDialog;
    /**
     * Runs when the recurrence mode chooser closes for a delete. Any value other than 1 removes
     * the whole recurring series through DbEventRecurrence.
     */
    private Consumer<Integer> mDeleteEventAction = new Consumer<Integer>() {
        @Override
        public void accept(Integer integer) { //chosen mode 1 - single, 0 - normal
            if (integer == 1) {
                deleteSingleEvent();
            } else {
                DbEventRecurrence.deleteRecurrentEvent(mEventModel);
            }
            logActivity(Activity.Back);
            getActivity().finish();
        }
     };

    /**
     * Deletes only this event with DbEvent.deleteEventFull. It then starts ReminderService in the
     * foreground, as the save paths do after changing events, and closes the activity.
     */
    private void deleteSingleEvent() {
        DbEvent.deleteEventFull(mEventModel);
        logActivity(Activity.Back);
        ContextCompat.startForegroundService(getContext(), new Intent(getContext(), ReminderService.class));
        getActivity().finish();
    }


    /**
     * Mode 0 keeps isRecurrent true, so the later save also runs saveRecurrence; any other mode
     * saves this event alone. Both modes then switch the screen into edit mode.
     */
    private Consumer<Integer> mEditEventAction = chosenMode -> {
        isRecurrent =  chosenMode.equals(0);
        startEditEvent();
    };
    private ReminderDialogFragment mReminderDialog;

    private DialogInterface.OnClickListener mDeleteNormalDialogListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            deleteSingleEvent();
        }
    };

    public EditVisitFragment() {
    }

    /**
     * Restores state from the bundle when the fragment is recreated and otherwise loads the event
     * from the intent in initEvent. It also attaches this fragment again to dialog fragments found
     * by their tags, so their results still arrive after a rotation.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        mHandler = new Handler();

        // A non-null bundle means recreation, so every field comes from the bundle, and saveState
        // keeps the bundle for the list adapters.
        if (savedInstanceState != null) {
            mOutlets = (HashMap<Long, String>) savedInstanceState.getSerializable(BUNDLE_EVENT_OUTLETS_TAG);
            EventCategoryAndTypeDialogFragment categoryAndTypeDialogFragment = (EventCategoryAndTypeDialogFragment)
                    getFragmentManager().findFragmentByTag("category_and_type");
            if (categoryAndTypeDialogFragment != null) {
                categoryAndTypeDialogFragment.setOnCategoryAndTypeChangeListener(this);
            }
            RecommendedMaxOutletQtyForEventDialog outletQtyForEventDialog = (RecommendedMaxOutletQtyForEventDialog)
                    getFragmentManager().findFragmentByTag("recommened_qty");
            if (outletQtyForEventDialog != null) {
                outletQtyForEventDialog.setOnButtonSelectedListener(this);
            }
            mIsLoad = true;
            this.parentItemNumber = savedInstanceState.getInt(BUNDLE_PARENT_ITEM_NUMBER);
            this.childItemNumber = savedInstanceState.getInt(BUNDLE_CHILD_ITEM_NUMBER);
            mEditCopy = savedInstanceState.getBoolean(BUNDLE_EDIT_COPY);
            mCreateNew = savedInstanceState.getBoolean(BUNDLE_CREATE_NEW_VISIT);
            mViewEditStatus = savedInstanceState.getBoolean(BUNDLE_KEY_EDIT_VIEW_STATUS);
            mHasMerchByDefault = savedInstanceState.getBoolean(BUNDLE_KEY_HAS_MERCH_BY_DEFAULT);
            saveState = savedInstanceState;
            mEventType = savedInstanceState.getInt(BUNDLE_KEY_TERRITORY_AUDIT);
            // loadEvent(Bundle) restores the model, the calendars and the item models, and reads
            // mEventType again from the same key.
            loadEvent(savedInstanceState);
            mReminderModel = (ReminderModel) savedInstanceState.getParcelable(BUNDLE_KEY_REMINDER_MODEL);
            mReminderDbModel = (ReminderDbModel) savedInstanceState.getSerializable(BUNDLE_KEY_REMINDER_DB_MODEL);
            clean = false;
            // After recreation the subordinate flag comes from the bundle, where
            // onSaveInstanceState stores it under the same name as the intent extra.
            mIsSubordinateEvent = savedInstanceState.getBoolean("EXTRA_IS_SUBORDINATE_EVENT", false);

        } else {
            // Read before initEvent, because initEvent uses it to compute mIsEventExecuted.
            mIsSubordinateEvent = getActivity().getIntent().getBooleanExtra("EXTRA_IS_SUBORDINATE_EVENT", false);
            initEvent();
        }
        // The delete and edit mode choosers are looked up on both paths, so a chooser that was
        // showing before a rotation still reaches mDeleteEventAction or mEditEventAction.
        mDeleteEventDialog = (RecurrenceModeChooserDialog) getFragmentManager().findFragmentByTag("delete_event_dialog_tag");
        if (mDeleteEventDialog != null) {
            mDeleteEventDialog.setOnSelectionCompletedListener(mDeleteEventAction);
        }
        mEditEventDialog = (RecurrenceModeChooserDialog) getFragmentManager().findFragmentByTag("edit_event_dialog_tag");
        if (mEditEventDialog != null) {
            mEditEventDialog.setOnSelectionCompletedListener(mEditEventAction);
        }

        ReminderDialogFragment dialogFragment = (ReminderDialogFragment) getFragmentManager().findFragmentByTag(REMINDER_DIALOG);
        if (dialogFragment != null) {
            dialogFragment.setOnFinishListener(this);
        }
        // hide keyboard
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        logActivity(Activity.Create);
        // Read last; onCreateView uses it to decide whether the representative caption is built.
        mIsMars = Preferences.getObj().B_MARS_MODE.get();
    }

    /**
     * Binds the widgets, wires the listeners and sets the first texts. It depends on onCreate
     * having built mEventModel, mReminderModel, mStartTime and mEndTime; most of the content is
     * filled later in onResume.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.svm_visit_territory_audit_edit, null);
        mLinksContainer = (ViewGroup) view.findViewById(R.id.svm_event_edit_links_container);
        // The helper is built with the current model; cloneEvent replaces it once the model gets a
        // new id.
        mEventJoinsHelper = new EventJoinsHelper(mLinksContainer, mEventModel);
        mExpandableList = (ExpandableListView) view.findViewById(R.id.frg_edit_visit_outlet_list_view);
        mTitleText = (EditText) view.findViewById(R.id.svm_event_edit_title);
        mCategoryTypeSpinner = view.findViewById(R.id.svm_event_edit_category_and_type_layout);
        mCategoryLabel = (TextView) view.findViewById(R.id.svm_event_edit_category_label);
        mTypeLabel = (TextView) view.findViewById(R.id.svm_event_edit_type_label);
        mColorButton = (ImageButton) view.findViewById(R.id.svm_event_edit_color);
        mDescriptionText = (TextView) view.findViewById(R.id.svm_event_edit_description);
        mBeginTitle = (TextView) view.findViewById(R.id.svm_event_edit_begin_time);
        mEndTitle = (TextView) view.findViewById(R.id.svm_event_to_end_time);
        mStartDateButton = (Button) view.findViewById(R.id.svm_event_edit_start_date);
        mStartTimeButton = (Button) view.findViewById(R.id.svm_event_edit_start_time);
        mEndDateButton = (Button) view.findViewById(R.id.svm_event_edit_end_date);
        mEndTimeButton = (Button) view.findViewById(R.id.svm_event_edit_end_time);
        mItemsTitle = (TextView) view.findViewById(R.id.svm_event_edit_event_items_title);
        mEventItemsAdd = (TextView) view.findViewById(R.id.svm_event_edit_event_items_add);
        mAuditContainer = view.findViewById(R.id.svm_event_edit_audit_container);
        mAuditMerch = (TextView) view.findViewById(R.id.svm_event_edit_audit_merch);
        mAuditDate = (TextView) view.findViewById(R.id.svm_event_edit_audit_date);
        mItemsAddContainer = view.findViewById(R.id.svm_event_edit_event_items_add_layout);
        mAttendeesContainer = view.findViewById(R.id.svm_event_edit_attendees_container);
        mAttendeesQTY = (TextView) view.findViewById(R.id.svm_event_edit_attendees_qty);
        mOrgStructureHolder = (FlowLayout) view.findViewById(R.id.svm_event_edit_chips_org_str_holder);
        mEditOrgData = (TextView) view.findViewById(R.id.svm_event_edit_org_str_add);
        mRepresentativeLabel = (TextView) view.findViewById(R.id.svm_event_org_structure_caption);
        mOutletsLayout = (LinearLayout) view.findViewById(R.id.frg_edit_visit_outlet_layout_list_view);

        mRecurrenceText = (Button) view.findViewById(R.id.svm_edit_event_recurrence_text);

        mShowAllLink = (TextView) view.findViewById(R.id.frg_edit_visit_outlet_show_all);
        mShowAllLink.setOnClickListener(this::onClick);

        // Stores the chosen recurrence and updates isRecurrent. When a recurrence is set, the end
        // date button is reset to mEndTime's day and disabled, so a recurring event's end date
        // cannot be picked on its own; clearing the recurrence enables the button again.
        RecurrenceDialogFragment.OnRecurrenceSetListener recurrenceSetListener =
                recurrence -> {
                    mEventModel.setRecurrence(recurrence);
                    isRecurrent = recurrence != null;
                    if (recurrence != null) {
                        setDate(mEndDateButton, mEndTime.getTimeInMillis());
                    }
                    mEndDateButton.setEnabled(recurrence == null);
                    mRecurrenceText.setText(RecurrenceStringHelper.getStringRepresentation(getContext(), recurrence));
                };
        isRecurrent = mEventModel.getRecurrence() != null;
        mRecurrenceDialog = (RecurrenceDialogFragment) getFragmentManager().findFragmentByTag("recurrenceDialog");
        if (mRecurrenceDialog != null) {
            mRecurrenceDialog.setOnRecurrenceSetListener(recurrenceSetListener);
        }

        mRecurrenceContainer = view.findViewById(R.id.svm_edit_event_recurrence_container);
        // Looks for a recurrence dialog that is already showing first, so a second tap reuses it
        // instead of adding another one.
        mRecurrenceText.setOnClickListener((v) -> {
            mRecurrenceDialog = (RecurrenceDialogFragment) getFragmentManager().findFragmentByTag("recurrenceDialog");
                    if (mRecurrenceDialog == null) {
                        mRecurrenceDialog = RecurrenceDialogFragment.newInstance(mEventModel);
                    }
                mRecurrenceDialog.setOnRecurrenceSetListener(recurrenceSetListener);
                mRecurrenceDialog.show(getFragmentManager(),"recurrenceDialog");
        });
        mRecurrenceText.setText(RecurrenceStringHelper.getStringRepresentation(getContext(), mEventModel.getRecurrence()));

        mReminderContainer = view.findViewById(R.id.svm_edit_event_reminder_container);
        mReminderText = (Button) view.findViewById(R.id.svm_edit_event_reminder_text);
        mReminderText.setOnClickListener((v) -> showReminderDialog());

        // Position of the stored reminder in the list. With no stored reminder, the value 1 is
        // looked up instead.
        mReminderSelectedPosition =
                mReminderModel.getPositionByMinutes(mReminderDbModel == null ? 1L : mReminderDbModel.getMinutes().longValue());

        // Label shown on the reminder button, taken from the list entry at the selected position.
        String title = mReminderModel.getReminderModelList().get(mReminderSelectedPosition).getLabel();
        mReminderText.setText(title);

        initList();

        // Reloaded every time the view is created, which replaces the value loadEvent(Bundle)
        // computed.
        mIds = DbVisitOutlets.getOutletIds();

        FragmentManager fm = getFragmentManager();
        // A time picker that outlived recreation gets a TimeListener again, bound to the button
        // named by the restored mTimeSelectedWasStartTime.
        TimePickerDialog timePickerDialog = (TimePickerDialog)
                fm.findFragmentByTag(DIALOG_TAG_TIME_PICKER);
        if (timePickerDialog != null) {
            View currentTimeButton = mTimeSelectedWasStartTime
                    ? mStartTimeButton : mEndTimeButton;
            timePickerDialog.setOnTimeSetListener(new TimeListener(currentTimeButton));
        }

        // The restored date picker is also kept in mDatePickerDialog, so DateClickListener can
        // dismiss it before opening a new one.
        DatePickerDialog datePickerDialog = (DatePickerDialog)
                fm.findFragmentByTag(DIALOG_TAG_DATE_PICKER);
        mDatePickerDialog = datePickerDialog;
        if (datePickerDialog != null) {
            View currentDateButton = mDateSelectedWasStartDate
                    ? mStartDateButton : mEndDateButton;
            datePickerDialog.setOnDateSetListener(new DateListener(currentDateButton));
        }

        // Builds the representative caption. On a fresh start the staff types come from the model,
        // after recreation from the bundle. An empty list gives the plain caption. Otherwise
        // checkWhichTitleShouldBeDisplayed adds the first type to the caption.
        if (mIsMars) {
            mTypesList = savedInstanceState == null ?
                    mEventModel.getRepresantatives() : (ArrayList<String>) savedInstanceState.getSerializable(BUNDLE_STAFF_TYPE_LIST);
            if (mTypesList.isEmpty()) {
                mStaffType = getString(R.string.svm_mars_event_add_org_structure_caption);
            } else {
                mStaffType = savedInstanceState == null ? getString(R.string.svm_mars_event_add_org_structure_caption) : savedInstanceState.getString(BUNDLE_STAFF_TYPE);
                checkWhichTitleShouldBeDisplayed(mTypesList.get(0));
            }
            mRepresentativeLabel.setText(mStaffType);
        }
        mExpandableList.setOnChildClickListener(this);
        mExpandableList.setOnGroupClickListener(this);
        mExpandableList.setGroupIndicator(null);
        mColorButton.setOnClickListener(this);
        mColorButton.setOnTouchListener(this); // needed for the button returning to its size after click
        mEventItemsAdd.setOnClickListener(this);
        // The button is enabled when outlet ids exist, or the category has no outlet item, or it
        // has an attendees item, and never for an executed event. Example: an outlet-only category
        // with an empty mIds gives false.
        mEventItemsAdd.setEnabled((!TextUtils.isEmpty(mIds) || mOutletsModel == null ||
                mAttendeesModel != null) && !mIsEventExecuted);
        mCategoryTypeSpinner.setOnClickListener(this);
        mEditOrgData.setOnClickListener(this);

        // Type 1 works with dates only. The time buttons become invisible but keep their space,
        // and the reminder row is removed.
        if (mEventType == 1) {
            mStartTimeButton.setVisibility(View.INVISIBLE);
            mEndTimeButton.setVisibility(View.INVISIBLE);
            mReminderContainer.setVisibility(View.GONE);
        }

        // An executed event gets its fields disabled and its color and category listeners removed.
        if (mIsEventExecuted) {
            mTitleText.setEnabled(false);
            mDescriptionText.setEnabled(false);
            mColorButton.setOnClickListener(null);
            mColorButton.setOnTouchListener(null);
            mStartDateButton.setEnabled(false);
            mStartTimeButton.setEnabled(false);
            mEndDateButton.setEnabled(false);
            mEndTimeButton.setEnabled(false);
            mEditOrgData.setEnabled(false);
            mCategoryTypeSpinner.setOnClickListener(null);
            mCategoryLabel.setEnabled(false);
            mTypeLabel.setEnabled(false);
            mRecurrenceText.setEnabled(false);
        }

        // The joins helper restores its own panel state from the same bundle; a null bundle means
        // a fresh panel.
        mEventJoinsHelper.initInfoPanel(savedInstanceState);

        return view;
    }

    /**
     * Reuses a reminder dialog that is already attached under REMINDER_DIALOG, otherwise creates
     * one at the current position. Either way this fragment becomes its finish listener.
     */
    private void showReminderDialog() {
        mReminderDialog = (ReminderDialogFragment) getFragmentManager().findFragmentByTag(REMINDER_DIALOG);
        if (mReminderDialog == null) {
            mReminderDialog = ReminderDialogFragment.newInstance(mReminderModel, mReminderSelectedPosition);
        }
        mReminderDialog.setOnFinishListener(EditVisitFragment.this);
        mReminderDialog.show(getFragmentManager(), REMINDER_DIALOG);
    }

    /**
     * Observes the activity-scoped RecurrenceViewModel, the same instance saveRecurrence uses.
     * When allDone is true it shows a toast if no events were created for the recurrence,
     * dismisses the progress dialog saveRecurrence added to the child fragment manager, and calls
     * finishActivity.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mColorPickerDialog = (ColorPickerDialog) getActivity()
                .getSupportFragmentManager()
                .findFragmentByTag(DIALOG_TAG_COLOR_PICKER);
        RecurrenceViewModel viewModel = new ViewModelProvider(getActivity()).get(RecurrenceViewModel.class);
        viewModel.getAllDone().observe(getActivity(), allDone -> {
            if (allDone) {
                if (DbEventRecurrence.getCreatedEventsNumber(mEventModel.getRecurrence().id) == 0) {
                    Toast.makeText(getContext(), R.string.recurrence_toast, Toast.LENGTH_LONG).show();
                }
                Fragment progress = getChildFragmentManager().findFragmentByTag("DIALOG_TAG_PROGRESS");
                if (progress != null) {
                    ((VisitProgressDialog) progress).dismiss();
                }
                finishActivity();
            }
        });

        if (null != mColorPickerDialog) {
            mColorPickerDialog.setOnColorSelectedListener(this);
        }

        //noinspection ConstantConditions
        mEditCopy = getActivity().getIntent().getExtras().getBoolean("EXTRA_VISIT_CREATE_COPY", false);

        setToolbarTitle();
    }

    @Override
    public void onStart() {
        super.onStart();
        logActivity(Activity.Open);
    }

    /**
     * Picks the screen name with the same rules as setToolbarTitle's non-subordinate branch: copy
     * first, then type 3, then type 2, and the territory audit title for anything else.
     */
    @Override
    public Integer getFragmentName() {
        int resId;
        if (mEditCopy) {
            resId = R.string.svm_event_edit_copy;
        } else {
            resId = (mEventType == 3) ? R.string.label_event_another :
                    (mEventType == 2) ? R.string.label_territory_menu_merch_audit :
                            R.string.svm_title_territory_audit_visit;
        }
        return resId;
    }

    /**
     * Logs under the event that matches type 1, 2 or 3; any other type logs nothing.
     */
    void logActivity(Activity activity) {
        switch (mEventType) {
            case 1:
                Logger.log(Event.EditEventAuditTerritory, activity);
                break;
            case 2:
                Logger.log(Event.EditEventAuditTA, activity);
                break;
            case 3:
                Logger.log(Event.EditEventAuditAnother, activity);
                break;
        }
    }

    /**
     * Shows the edit item, if it exists, only for a non-subordinate event whose end day is today
     * or later and which is either not executed or uses multi-select items. It runs again whenever
     * refreshView invalidates the menu.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem item = menu.findItem(ACTION_BAR_EDIT);
        if (item != null) {
            boolean eventExecuted = DbSession.isEventExecuted(mEventModel.mEventId);
            boolean eventInPast = isEventInPast(mEventModel.getDateEnd());
            item.setVisible(!mIsSubordinateEvent && !eventInPast && (!eventExecuted || isMultiSelect()));
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        mMenuClone = menu.add(Menu.NONE, R.id.action_bar_link, Menu.NONE, getString(R.string.svm_link_label)).setIcon(R.drawable.ic_link);
        MenuItemCompat.setShowAsAction(mMenuClone, MenuItem.SHOW_AS_ACTION_ALWAYS);

        // The helper's value decides the link item: 2 hides it, 0 shows it enabled, and any other
        // value shows it disabled.
        int linkButtonVisibility = mEventJoinsHelper.getLinkButtonVisibility();
        mMenuClone.setVisible(linkButtonVisibility != 2);
        mMenuClone.setEnabled(linkButtonVisibility == 0);

        MenuItem item = menu.add(Menu.NONE, R.id.action_bar_gps, Menu.NONE, getResources()
                .getString(R.string.svm_visit_menu_item_show_route_on_map_hint)).setIcon(R.drawable._ic_ab_map);
        MenuItemCompat.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_ALWAYS);

        // Delete and edit are offered only for an event whose start day is today or later
        // (isVisitNotToday false) that is being viewed rather than created or edited, and that is
        // not subordinate. Delete also requires that the event is neither executed nor scheduled.
        if (!isVisitNotToday() && !mCreateNew && !mViewEditStatus && !mIsSubordinateEvent) {
            if (!mIsEventExecuted && !mEventModel.mIsScheduled) {
                MenuItem itemDelete = menu.add(Menu.NONE, ACTION_BAR_DELETE, Menu.NONE, getResources()
                        .getString(R.string.svm_delete_label)).setIcon(R.drawable._ic_ab_delete);
                MenuItemCompat.setShowAsAction(itemDelete, MenuItem.SHOW_AS_ACTION_ALWAYS);
            }
            editMenuItem = menu.add(Menu.NONE, ACTION_BAR_EDIT, Menu.NONE, getResources()
                    .getString(R.string.svm_edit_label)).setIcon(R.drawable._ic_ab_edit);
            MenuItemCompat.setShowAsAction(editMenuItem, MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        // The done item exists in every mode but is hidden for subordinate events, which cannot be
        // saved from here.
        mMenuSave = menu.add(Menu.NONE, R.id.action_bar_done, Menu.NONE, getResources()
                .getString(R.string.svm_done_label)).setIcon(R.drawable._ic_ab_done);

        if (mIsSubordinateEvent) {
            mMenuSave.setVisible(false);
        }
        MenuItemCompat.setShowAsAction(mMenuSave, MenuItem.SHOW_AS_ACTION_ALWAYS);

        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Handles every toolbar item and returns true for all of them, including ids not listed in the
     * switch.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_bar_done: {
                // In view mode, done only closes the screen with RESULT_OK; saving happens only in
                // edit mode.
                if (!mViewEditStatus) {
                    finishActivity();
                } else {
                    if (isWarehouse()) {
                        performSaveEvent();
                    } else {
                        // Outlet-based events above the user's recommended maximum ask first.
                        // Example: with a limit of 20 and 25 outlets the dialog appears, and its
                        // buttons lead to onPositiveButtonSelected or onCancelButtonSelected.
                        // Warehouse events skip this check.
                        long limitMaxQty = UserPrefs.getObj().RECOMMENDED_MAX_OUTLET_QTY_FOR_EVENT.get();
                        if (mEventModel.getOutlets().size() > limitMaxQty) {
                            RecommendedMaxOutletQtyForEventDialog dialog = RecommendedMaxOutletQtyForEventDialog.newInstance();
                            dialog.setOnButtonSelectedListener(EditVisitFragment.this);
                            dialog.show(getFragmentManager(), "recommened_qty");
                        } else {
                            performSaveEvent();
                        }
                    }
                }

                break;
            }
            case R.id.action_bar_gps: {
                // If location permission is already granted the map opens now. Otherwise a request
                // is made and onRequestPermissionsResult opens the map once it is granted.
                Permissions permission = Permissions.getPermissionToLocation();
                permission.setToSnackBarView(R.id.main_frame);
                if (Permissions.checkPermission(this, permission, CODE_PERMISSION_LOCATION)) {
                    startGMapsActivity();
                }
                break;
            }
            case ACTION_BAR_EDIT: {
                // A recurring event asks first whether to edit this occurrence or the series;
                // mEditEventAction then starts edit mode.
                if (mEventModel.getRecurrence() != null) {
                    mEditEventDialog = (RecurrenceModeChooserDialog) getFragmentManager().findFragmentByTag("delete_event_dialog_tag");
                    if (mEditEventDialog == null) {
                        mEditEventDialog = RecurrenceModeChooserDialog.newInstance(R.string.recurrence_edit_event_title);
                    }
                    mEditEventDialog.setOnSelectionCompletedListener(mEditEventAction);
                    mEditEventDialog.show(getFragmentManager(), "edit_event_dialog_tag");
                } else {
                    startEditEvent();
                }
                break;
            }
            case ACTION_BAR_DELETE: {
                // A recurring event asks whether to delete one occurrence or the series; a
                // non-recurring one only asks for confirmation in showChooserDialog.
                if (mEventModel.getRecurrence() != null) {
                    mDeleteEventDialog = (RecurrenceModeChooserDialog) getFragmentManager().findFragmentByTag("delete_event_dialog_tag");
                    if (mDeleteEventDialog == null) {
                        mDeleteEventDialog = RecurrenceModeChooserDialog.newInstance(R.string.recurrence_delete_event_title);
                    }
                    mDeleteEventDialog.setOnSelectionCompletedListener(mDeleteEventAction);
                    mDeleteEventDialog.show(getFragmentManager(), "delete_event_dialog_tag");
                } else {
                    showChooserDialog();
                }
                break;
            }
            case R.id.action_bar_link:
                cloneEvent();
                break;
        }

        return true;
    }

    /**
     * Turns the shown event into a new, editable copy owned by the current user's org structure.
     * The copy gets a new GUID, the old org structure becomes the linked one, the org structure
     * map is emptied, the scheduled flag is cleared and the sync status is set to 9. A link to the
     * source event id is stored only when the event has no route id.
     */
    private void cloneEvent() {
        mCreateNew = true;
        mIsSubordinateEvent = false;
        mMenuSave.setVisible(true);
        mMenuClone.setVisible(false);

        if (TextUtils.isEmpty(mEventModel.mRouteId)) {
            mEventModel.setLinkedToEventId(mEventModel.mEventId);
        }

        mEventModel.mEventId = Commons.makeNewGuidForDB();
        mEventModel.mLinkedToOrgStructureID = mEventModel.mOrgStructureID;
        mEventModel.mOrgStructureID = DbMobileModuleUser.getOrgstructureId();
        mEventModel.mIsScheduled = false;
        mEventModel.mSyncStatus = 9;
        mEventModel.setOrgStructureMap(new HashMap<>());

        // The link item is offered in view mode, so toggling mViewEditStatus switches the copy
        // into edit mode.
        mViewEditStatus = !mViewEditStatus;
        enableAllViews(mViewEditStatus);

        setToolbarTitle();

        // The helper is rebuilt because its model now has a new id; passing null means no old
        // panel state is restored.
        mEventJoinsHelper = new EventJoinsHelper(mLinksContainer, mEventModel);
        mEventJoinsHelper.initInfoPanel(null);
    }

    /**
     * Subordinate events are titled by whether they have a route id. Other events use the copy
     * title, or else a title chosen by mEventType.
     */
    private void setToolbarTitle() {
        int resIdTitle;
        if (mIsSubordinateEvent) {
            resIdTitle = TextUtils.isEmpty(mEventModel.mRouteId)
                    ? R.string.label_outlet_routes_event : R.string.label_outlet_routes_routes;
        } else {
            if (mEditCopy) {
                resIdTitle = R.string.svm_event_edit_copy;
            } else {
                resIdTitle = (mEventType == 3) ? R.string.label_event_another :
                        (mEventType == 2) ? R.string.label_territory_menu_merch_audit :
                                R.string.svm_title_territory_audit_visit;
            }
        }

        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(resIdTitle);
    }

    /**
     * Toggles edit mode, hides the edit item and enables the title and description again unless
     * the event is executed.
     */
    private void startEditEvent() {
        mViewEditStatus = !mViewEditStatus;
        enableAllViews(mViewEditStatus);
        editMenuItem.setVisible(false);
        mDescriptionText.setHint(R.string.svm_hint_description);
        mTitleText.setEnabled(!mIsEventExecuted);
        mDescriptionText.setEnabled(!mIsEventExecuted);
    }

    /**
     * prepareForSave runs first so that canSave sees the current picker dates in the model. A
     * non-recurring event is saved and the activity closes at once. A recurring one is saved and
     * then handed to saveRecurrence, and the activity closes from the allDone observer.
     * ReminderService is started on both paths.
     */
    private void performSaveEvent() {
        if (!prepareForSave() || !canSave()) {
            return;
        }
        if (!isRecurrent) {
            DbEvent.saveEventFull(mEventModel, mCreateNew);
            mEventModel.mIsCopy = false;
            if (mCreateNew || mViewEditStatus) {
                Toast.makeText(getContext(), R.string.svm_saving_route, Toast.LENGTH_SHORT).show();
            }
            finishActivity();
        } else {
            DbEvent.saveEventFull(mEventModel, mCreateNew);
            saveRecurrence();
        }
        ContextCompat.startForegroundService(getContext(), new Intent(getContext(), ReminderService.class));
    }

    /**
     * Shows the progress dialog under the tag the allDone observer dismisses, then asks the
     * activity-scoped view model to create the recurring events.
     */
    private void saveRecurrence() {
        VisitProgressDialog progressDialog = VisitProgressDialog.newInstance(R.string.recurrence_progress_txt);
        progressDialog.show(getChildFragmentManager(), "DIALOG_TAG_PROGRESS");
        RecurrenceViewModel recurrenceViewModel = new ViewModelProvider(getActivity()).get(RecurrenceViewModel.class);
        recurrenceViewModel.saveRecurrence(mEventModel, mCreateNew);
    }

    /**
     * Logs the save, hides the keyboard using the view's window token, which needs the view to
     * exist, and closes the activity with RESULT_OK.
     */
    private void finishActivity() {
        logActivity(Activity.Save);
        ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(getView().getWindowToken(), 0);
        getActivity().setResult(android.app.Activity.RESULT_OK);
        getActivity().finish();
    }

    /**
     * Opens the map for this event. Outlet ids come from the key set's toString with its brackets
     * cut off: the keys 3 and 7 give "[3, 7]", which becomes "3, 7", and an empty set gives "".
     */
    private void startGMapsActivity() {
        Intent intent = new Intent(getActivity(), GoogleMapEventActivity.class);
        // Without a category or an event type, an empty outlet list is sent.
        if (mEventModel.getCategoryId() == null || TextUtils.isEmpty(mEventModel.mEventTypeId)) {
            intent.putExtra("OUTLET_LIST", "");
        } else {
            String outletIds = mEventModel.getOutlets().keySet().toString();
            outletIds = outletIds.substring(1, outletIds.length() - 1);
            intent.putExtra("OUTLET_LIST", outletIds);
        }
        intent.putExtra("EVENT_ID", mEventModel.mEventId);
        if (mEventModel.getAuditMerch() != null) {
            intent.putExtra("AUDIT_TA_OUTLETS_LIST", mEventModel.getAuditOutlets());
        }
        // Merch audit maps also get the merch id and the audit date.
        if (mEventType == 2) {
            intent.putExtra("MERCH_ID", mMerchId);
            intent.putExtra("VISIT_DATE", mDate);
        }
        if (mEventType != 2) {
            intent.putExtra("SHOW_ROUTE_ARROWS", 0);  //don't show arrows in route to all outlet
        }
        getActivity().startActivity(intent);
    }

    /**
     * Sets which widgets are clickable, enabled and visible for view or edit mode. onResume calls
     * it with mViewEditStatus, and it runs again whenever cloning or editing toggles that flag.
     */
    private void enableAllViews(boolean enable) {
        changeColor(!mIsSubordinateEvent);

        // A cloned event, which has a linked org structure, cannot change its dates, times or
        // recurrence.
        boolean disableMode = !TextUtils.isEmpty(mEventModel.mLinkedToOrgStructureID);

        // Dates stay editable unless the screen was opened from the calendar for an event that has
        // sessions. Example: opened from the calendar with mHasNoSessions false gives false, so
        // the date and time buttons are not clickable.
        boolean isWithSessions = !mIsCalledFromCalendar || mEventModel.mHasNoSessions;

        mTitleText.setEnabled(enable && !mIsEventExecuted);
        mRecurrenceText.setEnabled(enable);
        mReminderText.setClickable(enable);

        // The recurrence row is shown for new or recurring events but hidden for clones. Example:
        // an existing, non-recurring event gets GONE.
        mRecurrenceContainer.setVisibility(mCreateNew || isRecurrent ? disableMode ? View.GONE : View.VISIBLE : View.GONE);

        // A scheduled event's category and type cannot be changed in edit mode.
        if (mEventModel.mIsScheduled && enable) {
            mCategoryTypeSpinner.setClickable(false);
        } else {
            mCategoryTypeSpinner.setClickable(enable);
        }

        mCategoryLabel.setClickable(enable);
        mTypeLabel.setClickable(enable);
        mColorButton.setClickable(enable);
        mDescriptionText.setEnabled(enable);
        mBeginTitle.setClickable(enable);
        mEndTitle.setClickable(enable);
        mEventItemsAdd.setEnabled(enable);

        mStartDateButton.setClickable(enable && (!mEventModel.mIsScheduled || mEventModel.mAllowEditDate) && !disableMode && isWithSessions);
        // The end date also needs a non-recurring event, matching the recurrence listener that
        // disables this button.
        mEndDateButton.setClickable(enable && !isRecurrent && (!mEventModel.mIsScheduled || mEventModel.mAllowEditDate) && !disableMode && isWithSessions);

        mStartTimeButton.setClickable(enable && (!mEventModel.mIsScheduled || mEventModel.mAllowEditDate) && !disableMode && isWithSessions);
        mEndTimeButton.setClickable(enable && (!mEventModel.mIsScheduled || mEventModel.mAllowEditDate) && !disableMode && isWithSessions);

        // For type 2, the add button shows only in edit mode for a non-executed, non-clone event
        // without a default merch. INVISIBLE keeps its space in the layout.
        if (mEventType == 2) {
            mEventItemsAdd.setVisibility(!mIsEventExecuted && !mHasMerchByDefault && enable
                    && TextUtils.isEmpty(mEventModel.mLinkedToOrgStructureID) ? View.VISIBLE : View.INVISIBLE);
        } else {
            mEventItemsAdd.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
        }

        mAuditContainer.setClickable(enable);
        mAuditMerch.setClickable(enable);
        mAuditDate.setClickable(enable);
        mItemsAddContainer.setClickable(enable);
        mAttendeesContainer.setClickable(enable);
        mAttendeesQTY.setClickable(enable);
        mOrgStructureHolder.setClickable(enable);
        mEditOrgData.setClickable(enable);
        mEditOrgData.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
        // The audit block appears only for type 2 events that have an audit merch.
        mAuditContainer.setVisibility(mEventType == 2 && !TextUtils.isEmpty(mEventModel.getAuditMerch()) ?
                View.VISIBLE : View.GONE);
        mExpandableList.setClickable(enable);
        mOutletsLayout.setClickable(enable);

        // In view mode, non-subordinate events get black text on these fields, replacing the text
        // color the disabled state would show.
        if (!enable && !mIsSubordinateEvent) {
            mTitleText.setTextColor(getContext().getResources().getColor(android.R.color.black));
            mRecurrenceText.setTextColor(getContext().getResources().getColor(android.R.color.black));
            mStartDateButton.setTextColor(getContext().getResources().getColor(android.R.color.black));
            mStartTimeButton.setTextColor(getContext().getResources().getColor(android.R.color.black));
            mEndDateButton.setTextColor(getContext().getResources().getColor(android.R.color.black));
            mEndTimeButton.setTextColor(getContext().getResources().getColor(android.R.color.black));
            mCategoryLabel.setTextColor(getContext().getResources().getColor(android.R.color.black));
            mTypeLabel.setTextColor(getContext().getResources().getColor(android.R.color.black));
            mDescriptionText.setTextColor(getContext().getResources().getColor(android.R.color.black));
        }
    }

    /**
     * Sets enabled on the category labels and the date and time buttons. enableAllViews passes
     * !mIsSubordinateEvent, so subordinate events show them disabled.
     */
    private void changeColor(boolean enable) {
        mCategoryLabel.setEnabled(enable);
        mTypeLabel.setEnabled(enable);

        mStartDateButton.setEnabled(enable);
        mStartTimeButton.setEnabled(enable);
        mEndDateButton.setEnabled(enable);
        mEndTimeButton.setEnabled(enable);
    }


    /**
     * Returns true only when the event's start day is strictly before today. Both values are cut
     * to midnight, and Date.compareTo returns 1 when the receiver is later. Example: an event
     * starting yesterday gives true; one starting today or later gives false.
     */
    private boolean isVisitNotToday() {
        Calendar now = Calendar.getInstance();
        now.set(Calendar.HOUR_OF_DAY, 0);
        now.set(Calendar.MINUTE, 0);
        now.set(Calendar.SECOND, 0);
        now.set(Calendar.MILLISECOND, 0);

        Calendar compareDate = Calendar.getInstance();
        compareDate.setTime(JulianDay.julianDayToDate(mEventModel.mDateStart));
        compareDate.set(Calendar.HOUR_OF_DAY, 0);
        compareDate.set(Calendar.MINUTE, 0);
        compareDate.set(Calendar.SECOND, 0);
        compareDate.set(Calendar.MILLISECOND, 0);

        return now.getTime().compareTo(compareDate.getTime()) == 1;
    }

    /**
     * Confirmation for deleting a non-recurring event. The title reads route or visit depending on
     * whether supervisor mode is 1. The dialog cannot be cancelled by tapping outside, and the
     * positive button deletes the event, logs Back and closes the activity.
     */
    private void showChooserDialog() {

        AlertDialog mDeletePopupWindow = new AlertDialog.Builder(getContext(), R.style._AlertDialogThemeRounded)
                .setTitle(getString(Preferences.getObj().I_SUPERVISOR_MODE.get() == 1 ?
                        R.string.svm_title_remove_route_message : R.string.svm_title_remove_visit_message))
                .setPositiveButton(getString(R.string.svm_delete_label), (dialog, which) -> {
                    DbEvent.deleteEventFull(mEventModel);
                    dialog.dismiss();
                    logActivity(Activity.Back);
                    getActivity().finish();
                }).setNegativeButton(getString(R.string.label_cancel), (dialog, which) -> dialog.dismiss())
                .setCancelable(false).create();
        mDeletePopupWindow.show();

    }


    /**
     * Runs prepareForSave first so the serialized model holds the typed text and the picker times.
     * Every key written here must match what onCreate and loadEvent(Bundle) read back.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        prepareForSave();

        outState.putSerializable(BUNDLE_KEY_MODEL, mEventModel);
        outState.putBoolean(BUNDLE_KEY_TIME_BUTTON_CLICKED, mTimeSelectedWasStartTime);
        outState.putBoolean(BUNDLE_KEY_DATE_BUTTON_CLICKED, mDateSelectedWasStartDate);
        outState.putSerializable(BUNDLE_KEY_OUTLETS_MODEL, mOutletsModel);
        outState.putSerializable(BUNDLE_KEY_ATTENDEES_MODEL, mAttendeesModel);
        outState.putInt(BUNDLE_KEY_TERRITORY_AUDIT, mEventType);
        outState.putBoolean(BUNDLE_KEY_IS_EVENT_EXECUTED, mIsEventExecuted);
        // Stored as the union with the restored mCreatedAsNew, so the flag survives several
        // recreations in a row.
        outState.putBoolean("EXTRA_VISIT_CREATED_AS_NEW", mCreateNew || mCreatedAsNew);

        outState.putBoolean("EXTRA_VISIT_CALLED_FROM_CALENDAR", mIsCalledFromCalendar);
        outState.putSerializable("BUNDLE_KEY_CATEGORY_MODEL", mCategoryModel);
        outState.putSerializable("BUNDLE_KEY_TYPE_MODEL", mTypeModel);
        outState.putSerializable(BUNDLE_KEY_OUTLETS_WITH_ATTENDEES, mOutletsWithAttendees);

        outState.putSerializable(BUNDLE_KEY_ATTENDEES_ALL, mAttendeesAll);
        outState.putSerializable(BUNDLE_KEY_WAREHOUSES_ALL, mWarehousesAll);
        outState.putSerializable("bundle_key_warehouses_model", mWarehousesModel);
        outState.putSerializable(BUNDLE_KEY_OUTLETS_ALL, mOutletsAll);
        outState.putBoolean(BUNDLE_KEY_EDIT_VIEW_STATUS, mViewEditStatus);
        outState.putBoolean(BUNDLE_CREATE_NEW_VISIT, mCreateNew);

        outState.putInt(BUNDLE_CHILD_ITEM_NUMBER, childItemNumber);
        outState.putInt(BUNDLE_PARENT_ITEM_NUMBER, parentItemNumber);
        outState.putBoolean(BUNDLE_EDIT_COPY, mEditCopy);

        // Type 2 stores the audit fields and the merch adapter's state, always passing false for
        // clean. Other types pass the clean flag to their adapter.
        if (mEventType == 2) {
            outState.putDouble(BUNDLE_AUDIT_DATE, mDate);
            outState.putString(BUNDLE_MERCH_ID, mMerchId);
            outState.putBoolean(BUNDLE_KEY_HAS_MERCH_BY_DEFAULT, mHasMerchByDefault);
            outState.putSerializable(BUNDLE_EVENT_OUTLETS_TAG, mOutlets);
            mOutletsExpandListAdapter.onSaveInstanceState(outState, false);
        }
        else{
            mExpandableListAdapter.onSaveInstanceState(outState, clean);
        }

        outState.putParcelable(BUNDLE_KEY_REMINDER_MODEL, mReminderModel);
        outState.putSerializable(BUNDLE_KEY_REMINDER_DB_MODEL, mReminderDbModel);
        outState.putBoolean("EXTRA_IS_SUBORDINATE_EVENT", mIsSubordinateEvent);
        outState.putString(BUNDLE_STAFF_TYPE, mStaffType);
        outState.putSerializable(BUNDLE_STAFF_TYPE_LIST, mTypesList);
        mEventJoinsHelper.onSaveInstanceState(outState);

    }


    /**
     * Ignores the color the event already has. Otherwise it stores the color and draws it as an
     * oval, but shows the grey disabled shape while the event has no type.
     */
    @Override
    public void onColorSelected(int color) {
        if (mEventModel.mColor == color) {
            return;
        }

        mEventModel.mColor = color;
        ShapeDrawable colorButton = new ShapeDrawable(new OvalShape());
        colorButton.getPaint().setColor(mEventModel.mColor);
        int disabledColor = R.drawable.svm_shape_disabled_color_picker;
        //noinspection deprecation
        mColorButton.setBackground(TextUtils.isEmpty(mEventModel.mEventTypeId) ?
                getResources().getDrawable(disabledColor) : colorButton);
    }

    /**
     * Fills the item editor's extras: current selections, multi-select and add abilities taken
     * from the category items, the warehouse flag, the audit flag (set when both merch and date
     * are present) and the clone flag.
     */
    private void prepareIntent(Intent intent) {
        intent.putExtra("EditEventItemsActivity.EXTRAS_EVENT_OUTLETS_TAG", mEventModel.getOutlets());
        intent.putExtra("EditEventItemsActivity.EXTRAS_EVENT_WAREHOUSES_TAG", mEventModel.getWarehouses());
        intent.putExtra("EditEventItemsActivity.EXTRAS_EVENT_ATTENDEES_TAG", mEventModel.getAttendees());
        intent.putExtra("EditEventItemsActivity.EXTRAS_OUTLETS_MULTI_SELECT_TAG", mOutletsModel != null
                && mOutletsModel.isMultiSelect());
        intent.putExtra("EditEventItemsActivity.EXTRAS_ATTENDEES_MULTI_SELECT_TAG", mAttendeesModel != null
                && mAttendeesModel.isMultiSelect());
        intent.putExtra("EditEventItemsActivity.EXTRAS_WAREHOUSES_MULTI_SELECT_TAG", mWarehousesModel != null
                && mWarehousesModel.isMultiSelect());
        intent.putExtra("EditEventItemsActivity.EXTRAS_OUTLETS_ADD_ABILITY_TAG", mOutletsModel != null);
        intent.putExtra("EditEventItemsActivity.EXTRAS_ATTENDEES_ADD_ABILITY_TAG", mAttendeesModel != null);
        intent.putExtra("EditEventItemsActivity.EXTRAS_EVENT_ID_TAG", mEventModel.mEventId);
        intent.putExtra("EditEventItemsActivity.EXTRAS_IS_WAREHOUSE_TAG", isWarehouse());
        intent.putExtra("EditEventItemsActivity.EXTRAS_IS_AUDIT_TAG", mEventModel.getAuditMerch() !=
                null && mEventModel.getAuditDate() != null);
        intent.putExtra("EditEventItemsActivity.EXTRAS_IS_CLONE_TAG",
                !TextUtils.isEmpty(mEventModel.mLinkedToOrgStructureID));
    }

    /**
     * True only when the category has a warehouses item and neither an outlet nor an attendees
     * item, and the event has no audit merch.
     */
    private boolean isWarehouse() {
        return mAttendeesModel == null && mOutletsModel == null
                && mEventModel.getAuditMerch() == null && mWarehousesModel != null;
    }

    /**
     * One click handler for the show-all link, the category row, the color button, the add-items
     * button, the org structure button and the popup's delete button. Any other view routed here
     * is an org structure chip, which opens the chip popup.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.frg_edit_visit_outlet_show_all:
                Intent intent = new Intent(getContext(), EditVisitListActivity.class);
                EditVisitListFragment.StructVisitData dataIntent = new EditVisitListFragment.StructVisitData();

                // A type 2 event without an outlet item lists the merch audit outlets from
                // mOutlets under the attendees title.
                if (mEventType == 2 && mOutletsModel == null) {
                    dataIntent.mItems = StringUtils.join(mOutlets.keySet(), ",");
                    dataIntent.mItemsType = EditVisitListFragment.ItemsType.MerchOutlets;
                    dataIntent.mTitle = R.string.svm_event_info_attendees;
                } else {
                    if (isWarehouse()) {
                        // Warehouse keys are strings and are joined with quote-comma-quote: keys A
                        // and B give A', 'B. Outlet ids are joined with plain commas.
                        dataIntent.mItems = StringUtils.join(mEventModel.getWarehouses().keySet(), "', '");
                        dataIntent.mItemsType = EditVisitListFragment.ItemsType.Warehouse;
                        dataIntent.mTitle = R.string.label_van_selling_warehouses;
                    } else {
                        dataIntent.mItemsType = EditVisitListFragment.ItemsType.Outlet;
                        dataIntent.mItems = StringUtils.join(mEventModel.getOutlets().keySet(), ",");
                        dataIntent.mTitle = R.string.svm_event_info_outlets;
                    }
                }

                dataIntent.mEventId = mEventModel.mEventId;
                dataIntent.mIsNewVisit = mCreateNew;
                dataIntent.mEventName = mEventModel.mName;
                intent.putExtra("ARG_VISIT_DATA", dataIntent);

                startActivity(intent);
                break;
            case R.id.svm_event_edit_category_and_type_layout: {
                // A cloned event opens the category dialog in clone mode instead of the event's own
                // mode.
                EventCategoryAndTypeDialogFragment
                        categoryAndTypeDialogFragment = EventCategoryAndTypeDialogFragment
                        .newInstance(mEventModel.getCategoryId(),
                                mEventModel.mEventTypeId,
                                TextUtils.isEmpty(mEventModel.mLinkedToOrgStructureID) ? mEventModel.mMode : DbEventCategoryType.TYPE_CLONE_EVENT);
                categoryAndTypeDialogFragment.setOnCategoryAndTypeChangeListener(this);
                categoryAndTypeDialogFragment.show(getFragmentManager(), "category_and_type");
                break;
            }
            case R.id.svm_event_edit_color: {
                // The picker is created once and reused with the current color.
                // executePendingTransactions makes isAdded account for a show that is still
                // pending, so a quick second tap does not show a second picker.
                if (mColorPickerDialog == null) {
                    mColorPickerDialog = ColorPickerDialog.newInstance(R.string.svm_event_color_picker_dialog_title, mEventModel.mColor);
                    mColorPickerDialog.setOnColorSelectedListener(this);
                } else {
                    mColorPickerDialog.setColors(mEventModel.mColor);
                }

                FragmentManager manager = getFragmentManager();
                manager.executePendingTransactions();

                if (!mColorPickerDialog.isAdded()) {
                    mColorPickerDialog.show(manager, DIALOG_TAG_COLOR_PICKER);
                }
                break;
            }
            case R.id.svm_event_edit_event_items_add: {
                // For type 2 the button toggles. With no outlets it opens the merch audit picker;
                // otherwise it clears the outlets, merch, date and attendees, hides the list and
                // its audit block, and rebuilds the list.
                if (mEventType == 2) {
                    Intent mIntent = new Intent(getActivity(), EditVisitMerchAuditItemsActivity.class);
                    if (mOutlets.isEmpty()) {
                        prepareIntent(mIntent);
                        startActivityForResult(mIntent, REQUEST_CODE_EVENT_ITEMS);
                    } else {
                        mEventItemsAdd.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable._ic_btn_add, 0);
                        mOutlets = new HashMap<>();
                        mMerchId = ""; // reset dependents
                        mDate = 0;
                        mEventModel.setOutlets(mOutlets);
                        mEventModel.setAttendees(new HashMap<>());
                        mEventModel.setAuditMerch(null);
                        mExpandableList.setVisibility(View.GONE);
                        mAuditContainer.setVisibility(View.GONE);
                        initList();
                    }
                } else {
                    // Other types open the generic item editor. The expansion counters are reset
                    // and clean is set, so the rebuilt list after the result starts collapsed at
                    // the default height.
                    intent = new Intent(getActivity(), EditEventItemsActivity.class);
                    prepareIntent(intent);
                    parentItemNumber = 0;
                    childItemNumber = 0;
                    clean = true;
                    startActivityForResult(intent, REQUEST_CODE_EVENT_ITEMS);
                }
                break;
            }
            case R.id.svm_event_edit_org_str_add:
                Intent orgStrIntent = new Intent(getActivity(), EventByOrgStructureActivity.class);
                orgStrIntent.putExtra("EXTRAS_EVENT_ID", mEventModel.mEventId);
                orgStrIntent.putExtra("EXTRAS_SELECTED_ITEMS", mEventModel.getOrgStructureMap());
                startActivityForResult(orgStrIntent, REQUEST_CODE_EVENT_ORG_STRUCTURE);
                break;
            case R.id.svm_event_edit_org_structure_item_popup_delete_button:
                // The tag is the org structure id that showChipDeleteWindow put on the button. The
                // entry is kept in the map with the value 2 rather than removed.
                String orgStrId = (String) v.getTag();
                mEventModel.getOrgStructureMap().put(orgStrId, 2);
                if (mOrgStrRemovePopupWindow != null) {
                    mOrgStrRemovePopupWindow.dismiss();
                    mOrgStrRemovePopupWindow = null;
                }

                // In Mars mode the removed entry's staff type is dropped from mTypesList and the
                // caption is updated.
                if (mIsMars) {
                    String staffTypeName = DbEventByOrgStructure.getStaffTypeName(orgStrId);
                    if (staffTypeName != null) {
                        mTypesList.remove(staffTypeName);
                        checkWhichTitleShouldBeDisplayed(staffTypeName);
                    }
                }

                refreshOrgStructure();
                break;

            // Chips of an executed event open no popup.
            default:
                if (!mIsEventExecuted) {
                    showChipDeleteWindow(v);

                }
                break;
        }
    }

    /**
     * Any result other than RESULT_OK is ignored, so cancelling a child screen leaves the model
     * unchanged. This runs before onResume, which then redraws the screen.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (android.app.Activity.RESULT_OK != resultCode) {
            return;
        }

        if (REQUEST_CODE_EVENT_ITEMS == requestCode) {
            // When the editor returns no outlet extra, the model falls back to every candidate
            // outlet.
            if (mEventType != 2) {
                mEventModel.setOutlets(data.hasExtra("EditEventItemsActivity.EXTRAS_EVENT_OUTLETS_TAG")
                        ? (HashMap<Long, String>) data.getSerializableExtra("EditEventItemsActivity.EXTRAS_EVENT_OUTLETS_TAG") : mOutletsAll);

            } else {
                // The merch audit picker returns the audit outlets, the outlet map, the date and
                // the merch. All of them are copied into the model and into this fragment's audit
                // fields.
                mAuditTAOutletsList = (ArrayList<DbMapOutlets.AuditOutletModel>) data.getExtras().getSerializable("EditVisitMerchAudititemsFragment.EXTRAS_SELECTED_AUDIT_TA_OUTLETS_LIST");
                mOutlets = (HashMap<Long, String>) data.getSerializableExtra("EditVisitMerchAudititemsFragment.EXTRAS_SELECTED_OUTLETS");
                mDate = data.getDoubleExtra("EditVisitMerchAudititemsFragment.EXTRAS_SELECTED_DATE", 0);
                mMerchId = data.getStringExtra("EditVisitMerchAudititemsFragment.EXTRAS_SELECTED_MERCH");
                mEventModel.setOutlets(mOutlets);
                mEventModel.setAuditMerch(mMerchId);
                mEventModel.setAuditDate(mDate);
                mEventModel.setAuditOutlets(mAuditTAOutletsList);
                initList();
            }
            // Warehouses and attendees come from the extras when present, otherwise from the full
            // candidate sets.
            mEventModel.setWarehouses(data.hasExtra("EditEventItemsActivity.EXTRAS_EVENT_WAREHOUSES_TAG")
                    ? (HashMap<String, String>) data.getSerializableExtra("EditEventItemsActivity.EXTRAS_EVENT_WAREHOUSES_TAG") : mWarehousesAll);
            mEventModel.setAttendees(data.hasExtra("EditEventItemsActivity.EXTRAS_EVENT_ATTENDEES_TAG")
                    ? (HashMap<String, String>) data.getSerializableExtra("EditEventItemsActivity.EXTRAS_EVENT_ATTENDEES_TAG") : mAttendeesAll);
            initList();
            refreshEventItems();
        } else if (REQUEST_CODE_EVENT_ORG_STRUCTURE == requestCode) {
            // The org structure result replaces the whole map. In Mars mode the caption becomes
            // the plain caption followed by the returned staff type title, if that title is not
            // empty.
            mEventModel.setOrgStructureMap((HashMap<String, Integer>)
                    data.getSerializableExtra("EXTRAS_SELECTED_ITEMS"));
            if (mIsMars) {
                mTypesList = (ArrayList<String>) data.getSerializableExtra("EXTRAS_STAFF_TYPE_LIST");
                String staffType = data.getStringExtra("EXTRAS_STAFF_TYPE_TITLE");
                mStaffType = getString(R.string.svm_mars_event_add_org_structure_caption);
                if (!staffType.equals("")) {
                    mStaffType = mStaffType.concat(staffType);
                }
                mRepresentativeLabel.setText(mStaffType);
            }
            refreshOrgStructure();
        }
    }

    /**
     * Reloads the category items and redraws the whole screen each time it becomes visible. The
     * resume flag lets refreshHeader fill an empty title from the model once.
     */
    @Override
    public void onResume() {
        super.onResume();
        mIsOnResumeCalled = true;
        loadCategoryItems();
        refreshView();
        refreshOrgStructure();
        enableAllViews(mViewEditStatus);
        if (mEventType != 2){
            clean = false;
        }
    }

    /**
     * Grows the color button to 52 dp while pressed and shrinks it to 36 dp on release. Returning
     * false lets the click still reach onClick.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) v.getLayoutParams();

        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            param.height = param.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 52, getResources().getDisplayMetrics());
            v.setLayoutParams(param);
        } else if (action == MotionEvent.ACTION_UP) {
            param.height = param.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 36, getResources().getDisplayMetrics());
            v.setLayoutParams(param);
        }

        return false;
    }

    /**
     * Handles three cases: the first choice of a category, a change of category, and a change of
     * type only. After the first block sets the category, the category-changed test is false, so
     * only the type-only branch can still run.
     */
    @Override
    public void onCategoryAndTypeChange(EventCategory category, EventType type) {
        if (mEventModel.getCategoryId() == null) {
            mEventModel.setCategoryId(category.mCategoryId);
            mEventModel.mColor = category.mColor;
            mCategoryModel = category;
            mEventModel.mEventTypeId = type.mTypeId;
            mTypeModel = type;
            mIsEventTypeChanged = true;
            loadCategoryItems();
            refreshOutletAndAttendeesMap();
            refreshView();
        }
        // A new category clears outlets, attendees and the outlets-with-attendees map, unless the
        // event is an audit or a clone. Clones also keep their item maps, because
        // refreshOutletAndAttendeesMap is skipped for them.
        if (isCategoryChanged(category.mCategoryId) && mEventModel.getCategoryId() != null) {

            mEventModel.setCategoryId(category.mCategoryId);
            mEventModel.mColor = category.mColor;
            mCategoryModel = category;
            mEventModel.mEventTypeId = type.mTypeId;
            mTypeModel = type;
            if (TextUtils.isEmpty(mEventModel.getAuditMerch()) && TextUtils.isEmpty(mEventModel.mLinkedToOrgStructureID)) {
                mEventModel.getOutlets().clear();
                mEventModel.getAttendees().clear();
                mOutletsWithAttendees.clear();
            }
            mIsEventTypeChanged = true;
            loadCategoryItems();
            if (TextUtils.isEmpty(mEventModel.mLinkedToOrgStructureID)) {
                refreshOutletAndAttendeesMap();
            }
            refreshView();
        } else if (!mEventModel.mEventTypeId.equals(type.mTypeId)) {
            mIsEventTypeChanged = true;
            mEventModel.mEventTypeId = type.mTypeId;
            mTypeModel = type;
            refreshView();
        }
    }

    /**
     * The user chose to save although the outlet count is above the recommended maximum.
     * Validation and saving match performSaveEvent. A recurring event returns after saveRecurrence
     * and closes later; otherwise a route or event toast is shown, depending on supervisor mode,
     * and the activity closes with RESULT_OK.
     */
    @Override
    public void onPositiveButtonSelected() {
        if (prepareForSave() && canSave()) {
            DbEvent.saveEventFull(mEventModel, mCreateNew);
            ContextCompat.startForegroundService(getContext(), new Intent(getContext(), ReminderService.class));
            if (isRecurrent) {
                saveRecurrence();
                return;
            }
            mEventModel.mIsCopy = false;
            if (Preferences.getObj().I_SUPERVISOR_MODE.get() == 1) {
                Toast.makeText(getContext(), R.string.svm_saving_route, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getContext(), R.string.svm_saving_event, Toast.LENGTH_SHORT).show();
            }
            ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(getView().getWindowToken(), 0);
            getActivity().setResult(android.app.Activity.RESULT_OK);
            logActivity(Activity.Back);
            getActivity().finish();
        }
    }

    /**
     * The user chose to edit the items instead. The item editor opens with the current selections,
     * and its result returns through onActivityResult. Unlike prepareIntent, no warehouse or clone
     * extras are sent.
     */
    @Override
    public void onCancelButtonSelected() {
        Intent intent = new Intent(getActivity(), EditEventItemsActivity.class);
        intent.putExtra("EditEventItemsActivity.EXTRAS_EVENT_OUTLETS_TAG", mEventModel.getOutlets());
        intent.putExtra("EditEventItemsActivity.EXTRAS_EVENT_ATTENDEES_TAG", mEventModel.getAttendees());
        intent.putExtra("EditEventItemsActivity.EXTRAS_OUTLETS_MULTI_SELECT_TAG", mOutletsModel != null
                && mOutletsModel.isMultiSelect());
        intent.putExtra("EditEventItemsActivity.EXTRAS_ATTENDEES_MULTI_SELECT_TAG", mAttendeesModel != null
                && mAttendeesModel.isMultiSelect());
        intent.putExtra("EditEventItemsActivity.EXTRAS_OUTLETS_ADD_ABILITY_TAG", mOutletsModel != null);
        intent.putExtra("EditEventItemsActivity.EXTRAS_ATTENDEES_ADD_ABILITY_TAG", mAttendeesModel != null);
        intent.putExtra("EditEventItemsActivity.EXTRAS_EVENT_ID_TAG", mEventModel.mEventId);
        intent.putExtra("EditEventItemsActivity.EXTRAS_IS_AUDIT_TAG", mEventModel.getAuditMerch()
                != null && mEventModel.getAuditDate() != null);
        startActivityForResult(intent, REQUEST_CODE_EVENT_ITEMS);
    }

    /**
     * Opens the map once the location permission requested from the toolbar is granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case CODE_PERMISSION_LOCATION:
                if (Permissions.validatePermission(grantResults)) {
                    startGMapsActivity();
                }
                break;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Compares the new id with the model's category id. The argument must not be null, and a null
     * model category counts as changed.
     */
    private boolean isCategoryChanged(String yCategoryId) {
        return !yCategoryId.equals(mEventModel.getCategoryId());
    }

    /**
     * Checks the form in a fixed order. A failing check focuses a field, shows an error and posts
     * a runnable that clears it after 3000 ms. Most later checks run only while no earlier one has
     * failed, so usually one error shows at a time.
     */
    private boolean canSave() {
        boolean result = true;

        if (null != mLastRunnable) mHandler.removeCallbacks(mLastRunnable);

        // A title that is empty or only whitespace is emptied in the field and flagged as
        // required.
        if (mTitleText.getText().toString().trim().length() == 0) {
            mTitleText.setText("");
            mTitleText.requestFocus();
            mTitleText.setError(getString(R.string.svm_msg_event_required_field));
            mLastRunnable = () -> mTitleText.setError(null);
            mHandler.postDelayed(mLastRunnable, 3000);

            result = false;
        }
        if (result && TextUtils.isEmpty(mEventModel.mEventTypeId)) {
            mCategoryLabel.requestFocus();
            mCategoryLabel.setError(getString(R.string.svm_msg_event_required_field));
            mLastRunnable = () -> mCategoryLabel.setError(null);
            mHandler.postDelayed(mLastRunnable, 3000);

            result = false;
        }

        // Today's midnight in local time. Example: a new event starting today at 08:00 passes,
        // while one starting yesterday at 23:00 fails.
        Time now = new Time();
        now.setToNow();
        now.hour = now.minute = now.second = 0;
        if (mCreateNew) {
            if (result && now.toMillis(false) > mEventModel.getDateStart()) {
                mBeginTitle.setFocusableInTouchMode(true);
                mBeginTitle.requestFocus();
                if (Preferences.getObj().I_SUPERVISOR_MODE.get() == 1) {
                    mBeginTitle.setError(getString(R.string.svm_msg_route_start_cant_be_in_past));
                } else {
                    mBeginTitle.setError(getString(R.string.svm_msg_event_start_cant_be_in_past));
                }
                mLastRunnable = () -> {
                    mBeginTitle.setError(null);
                    mBeginTitle.setFocusableInTouchMode(false);
                };
                mHandler.postDelayed(mLastRunnable, 3000);
                result = false;
            }
        } else {
            // An existing event must not start before its creation date. This check does not
            // depend on result, so it also runs after an earlier failure, but focus moves only
            // when nothing failed before it.
            if (mEventModel.getStartDate() < mEventModel.getCreationDate()) {
                if (result) {
                    mBeginTitle.setFocusableInTouchMode(true);
                    mBeginTitle.requestFocus();
                }
                if (Preferences.getObj().I_SUPERVISOR_MODE.get() == 1) {
                    mBeginTitle.setError(getString(R.string.svm_msg_route_start_cant_be_in_past));
                } else {
                    mBeginTitle.setError(getString(R.string.svm_msg_event_start_cant_be_in_past));
                }
                mLastRunnable = () -> {
                    mBeginTitle.setError(null);
                    mBeginTitle.setFocusableInTouchMode(false);
                };
                mHandler.postDelayed(mLastRunnable, 3000);
                result = false;
            }
        }

        if (result) {
            // A non-optional warehouses item needs at least one warehouse; a null warehouse map
            // passes.
            if (mWarehousesModel != null && !mWarehousesModel.mIsOptional && mEventModel.getWarehouses() != null
                    && mEventModel.getWarehouses().size() < 1) {
                if (result) {
                    mItemsTitle.setFocusableInTouchMode(true);
                    mItemsTitle.requestFocus();
                }
                mItemsTitle.setError(String.format(getString(R.string.svm_msg_min_warehouses_qty), 1));
                mLastRunnable = () -> mItemsTitle.setError(null);
                mHandler.postDelayed(mLastRunnable, 3000);
                result = false;
            }
        }

        if (result) {
            if (mAttendeesModel != null && !mAttendeesModel.mIsOptional && mEventModel.getAttendees() != null
                    && mEventModel.getAttendees().size() < 1) {
                if (result) {
                    mItemsTitle.setFocusableInTouchMode(true);
                    mItemsTitle.requestFocus();
                }
                mItemsTitle.setError(String.format(getString(R.string.svm_msg_min_attendees_qty), 1));
                mLastRunnable = () -> mItemsTitle.setError(null);
                mHandler.postDelayed(mLastRunnable, 3000);
                result = false;
            }
        }


        // Outlets need at least one entry when the category has an outlet item and either the
        // event is type 2, where they are always required, or the item is not optional.
        if (result && mOutletsModel != null && mEventModel.getOutlets().size() < 1
                && (mEventType == 2 || !mOutletsModel.mIsOptional)) {
            if (result) {
                mItemsTitle.setFocusableInTouchMode(true);
                mItemsTitle.requestFocus();
            }
            mItemsTitle.setError(String.format(getString(R.string.svm_msg_min_outlets_qty), 1));
            mLastRunnable = () -> mItemsTitle.setError(null);
            mHandler.postDelayed(mLastRunnable, 3000);
            result = false;
        }

        // Scheduled events must start and end within the operation month held in
        // mDateOperationSplit.
        if (result && mEventModel.mIsScheduled && !checkMonthBorder(mEventModel.mDateStart)) {
            if (result) {
                mBeginTitle.setFocusableInTouchMode(true);
                mBeginTitle.requestFocus();
            }
            if (Preferences.getObj().I_SUPERVISOR_MODE.get() == 1) {
                mBeginTitle.setError(getString(R.string.svm_msg_event_start_cant_be_in_another_month));
            } else {
                mBeginTitle.setError(getString(R.string.svm_msg_route_start_cant_be_in_another_month));
            }
            mLastRunnable = () -> {
                mBeginTitle.setError(null);
                mBeginTitle.setFocusableInTouchMode(false);
            };
            mHandler.postDelayed(mLastRunnable, 3000);
            result = false;
        }
        if (result && mEventModel.mIsScheduled && !checkMonthBorder(mEventModel.mDateEnd)) {
            if (result) {
                mEndTitle.setFocusableInTouchMode(true);
                mEndTitle.requestFocus();
            }

            if (Preferences.getObj().I_SUPERVISOR_MODE.get() == 1) {
                mEndTitle.setError(getString(R.string.svm_msg_event_end_cant_be_in_another_month));
            } else {
                mEndTitle.setError(getString(R.string.svm_msg_route_end_cant_be_in_another_month));
            }
            mLastRunnable = () -> {
                mEndTitle.setError(null);
                mEndTitle.setFocusableInTouchMode(false);
            };
            mHandler.postDelayed(mLastRunnable, 3000);
            result = false;
        }
        return result;
    }

    /**
     * Checks that a Julian date falls in the operation month. The stored month counts from 1 while
     * Calendar counts from 0, so a stored 3 becomes Calendar month 2. Day 1 is set first so that
     * changing the month cannot roll over from, say, the 31st into a shorter month. It relies on
     * splitDateMonth having filled mDateOperationSplit.
     */
    private boolean checkMonthBorder(double myDateStart) {
        Calendar myDateStartCal = Calendar.getInstance();
        myDateStartCal.set(Calendar.DAY_OF_MONTH, 1);

        myDateStartCal.set(Calendar.MONTH, mDateOperationSplit[INDEX_DATE_OPERATION_MONTH] - 1);
        myDateStartCal.set(Calendar.YEAR, mDateOperationSplit[INDEX_DATE_OPERATION_YEAR]);

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(JulianDay.julianDayToDate(myDateStart));

        return calendar.get(Calendar.MONTH) == myDateStartCal.get(Calendar.MONTH) &&
                calendar.get(Calendar.YEAR) == myDateStartCal.get(Calendar.YEAR);
    }

    /**
     * Takes the first two dash-separated fields of mDateOperation as year and month. An empty
     * value leaves the array unchanged, and a non-numeric field throws NumberFormatException.
     */
    private void splitDateMonth() {
        if (!TextUtils.isEmpty(mEventModel.mDateOperation)) {
            final String[] split = mEventModel.mDateOperation.split("-");
            final int[] value = new int[2];

            value[INDEX_DATE_OPERATION_YEAR] = Integer.parseInt(split[INDEX_DATE_OPERATION_YEAR]);
            value[INDEX_DATE_OPERATION_MONTH] = Integer.parseInt(split[INDEX_DATE_OPERATION_MONTH]);

            mDateOperationSplit = value;
        }
    }

    /**
     * Builds the model from the launching intent on a fresh start: a copy of an event, a new event
     * with default category and items, or an existing event. It also sets the reminder and item
     * candidate fields.
     */
    private void initEvent() {
        Bundle extras = getActivity().getIntent().getExtras();
        String visitId = extras.getString("EXTRA_VISIT_ID");
        long visitDateStart = extras.getLong("EXTRA_VISIT_DATE_START");
        long visitDateEnd = extras.getLong("EXTRA_VISIT_DATE_END");
        boolean createCopy = extras.getBoolean("EXTRA_VISIT_CREATE_COPY", false);
        String visitIdCopy = extras.getString("EXTRA_VISIT_ID_COPY");
        EventModel eventModel = (EventModel) extras.getSerializable("EXTRA_MODEL");

        // A missing extra means a new event, and a new event opens directly in edit mode.
        mCreateNew = extras.getBoolean("EXTRA_VISIT_CREATE_NEW", true);
        mViewEditStatus = mCreateNew;
        mIsCalledFromCalendar = extras.getBoolean("EXTRA_VISIT_CALLED_FROM_CALENDAR");
        mEventType = extras.getInt("EXTRA_VISIT_TYPE");
        mReminderModel = new ReminderModel(getContext());
        mReminderDbModel = ReminderDbHelper.getReminderFoEvent(visitId);
        mOutletsAll = (HashMap<Long, String>) extras.getSerializable("EXTRA_VISIT_OUTLETS");
        mOutletsWithAttendees = DbEventItems.getOutletsWithAttendees();
        firstDateStart = visitDateStart;
        if (mOutletsAll == null) {
            mOutletsAll = new HashMap<>();
        } else {
            // Keeps only outlets that are also candidates. Example: outlets with attendees {1, 2,
            // 3} and all outlets {2, 3, 4} leave {2, 3}.
            Iterator<Long> it = mOutletsWithAttendees.keySet().iterator();
            while (it.hasNext()) {
                if (!mOutletsAll.containsKey(it.next())) {
                    it.remove();
                }
            }
        }
        String visitMerch = extras.getString("EXTRA_VISIT_AUDIT_MERCH");
        // The value -1 marks a missing audit date, which becomes null.
        Double visitMerchDate = extras.getDouble("EXTRA_VISIT_AUDIT_DATE", -1);
        if (visitMerchDate == -1) visitMerchDate = null;
        if (mAttendeesAll == null) {
            mAttendeesAll = new HashMap<>();
        }
        if (mWarehousesAll == null) {
            mWarehousesAll = new HashMap<>();
            mWarehousesAll = DbEventItems.getSelectedWarehouses(visitId);
        }
        // A copy loads the source event and then takes visitIdCopy as its id; no item defaults are
        // applied.
        if (createCopy) {
            loadEvent(visitId, visitIdCopy, visitDateStart, visitDateEnd);
        } else {
            String outletsIds = mOutletsAll != null ? TextUtils.join(",", mOutletsAll.keySet()) : "";
            // The candidate attendees are those of all candidate outlets, looked up with a
            // comma-joined id list.
            mAttendeesAll.putAll(DbEventItems.getAttendeesIdListByOutlet(outletsIds));
            // A new event gets every candidate set and any audit data passed by the caller,
            // through chained setters on the returned model.
            if (mCreateNew) {
                ArrayList<DbMapOutlets.AuditOutletModel> visitMerchOutlets = (ArrayList<DbMapOutlets.AuditOutletModel>) extras.getSerializable("EXTRA_VISIT_MERCH_AUDIT_OUTLETS");
                if (mEventType == 2) {
                    mHasMerchByDefault = !TextUtils.isEmpty(visitMerch);
                }
                loadEvent(visitId, visitDateStart, visitDateEnd)
                        .setOutlets(mOutletsAll)
                        .setAuditMerch(visitMerch)
                        .setAuditDate(visitMerchDate)
                        .setAuditOutlets(visitMerchOutlets)
                        .setAttendees(mAttendeesAll)
                        .setWarehouses(mWarehousesAll);

                // Mode 0 applies to type 2 opened from the calendar, except in Supervisor module
                // mode with supervisor mode 1. Types 1 and 3 use their own number, and everything
                // else uses 2.
                if (mEventType == 2 &&
                        !(Preferences.getObj().getMMMode() == MobileModuleMode.Supervisor &&
                                Preferences.getObj().I_SUPERVISOR_MODE.get() == 1) &&
                        mIsCalledFromCalendar) {
                    mEventModel.mMode = 0;
                } else if (mEventType == 1) {
                    mEventModel.mMode = 1;
                } else if (mEventType == 3) {
                    mEventModel.mMode = 3;
                } else {
                    mEventModel.mMode = 2;
                }
                // Each type has a default category. Its first event type, its color and its
                // category items are applied, and then the outlet and attendee maps are chosen.
                switch (mEventType) {
                    case 2:
                        mCategoryModel = DbVisitOutlets.getDefaultMerchAuditCategoryModel();
                        break;
                    case 3:
                        mCategoryModel = DbEventCategoryType.getDefaultWithoutTTCategory();
                        break;
                    default:
                        mCategoryModel = DbVisitOutlets.getDefaultTerritoryAuditCategoryModel();
                        break;
                }
                if (mCategoryModel != null) {
                    mTypeModel = DbVisitOutlets.getEventTypeModel(mCategoryModel.mCategoryId);
                    mEventModel.setCategoryId(mCategoryModel.mCategoryId);
                    mEventModel.setEventTypeId(mTypeModel.mTypeId);
                    mEventModel.mColor = mCategoryModel.mColor;
                    loadCategoryItems();
                    refreshOutletAndAttendeesMap();
                }
            } else {
                // An existing event is loaded, passing the model from the intent to
                // DbEvent.getFullEventModel.
                mIsLoad = true;
                loadEvent(visitId, visitDateStart, visitDateEnd, eventModel);
            }
        }
        // Subordinate events never count as executed here, whatever the session table says.
        mIsEventExecuted = !mIsSubordinateEvent && DbSession.isEventExecuted(mEventModel.mEventId);
    }

    /**
     * Restores the fields written by onSaveInstanceState. The recurrence is read again from the
     * database instead of the bundle. Start and end calendars stay at the current time when the
     * model's dates are zero or less.
     */
    private void loadEvent(Bundle savedInstanceState) {
        mEventModel = (EventModel) savedInstanceState.getSerializable(BUNDLE_KEY_MODEL);
        if (mEventModel != null) {
            Recurrence eventRecurrence = DbEventRecurrence.getEventRecurrence(mEventModel.mEventId);
            mEventModel.setRecurrence(eventRecurrence);
        }
        splitDateMonth();
        mCategoryModel = (EventCategory) savedInstanceState.getSerializable("BUNDLE_KEY_CATEGORY_MODEL");
        mTypeModel = (EventType) savedInstanceState.getSerializable("BUNDLE_KEY_TYPE_MODEL");
        mOutletsWithAttendees = (HashMap<Long, String>) savedInstanceState.getSerializable(BUNDLE_KEY_OUTLETS_WITH_ATTENDEES);
        mStartTime = Calendar.getInstance();
        if (mEventModel.getDateStart() > 0) {
            mStartTime.setTimeInMillis(mEventModel.getDateStart());
        }
        mEndTime = Calendar.getInstance();
        if (mEventModel.getDateEnd() > 0) {
            mEndTime.setTimeInMillis(mEventModel.getDateEnd());
        }
        mTimeSelectedWasStartTime = savedInstanceState.getBoolean(BUNDLE_KEY_TIME_BUTTON_CLICKED);
        mDateSelectedWasStartDate = savedInstanceState.getBoolean(BUNDLE_KEY_DATE_BUTTON_CLICKED);
        mOutletsModel = (EventCategoryItem) savedInstanceState.getSerializable(BUNDLE_KEY_OUTLETS_MODEL);
        mAttendeesModel = (EventCategoryItem) savedInstanceState.getSerializable(BUNDLE_KEY_ATTENDEES_MODEL);
        mWarehousesModel = (EventCategoryItem) savedInstanceState.getSerializable("bundle_key_warehouses_model");
        mEventType = savedInstanceState.getInt(BUNDLE_KEY_TERRITORY_AUDIT);
        mIsEventExecuted = savedInstanceState.getBoolean(BUNDLE_KEY_IS_EVENT_EXECUTED);
        mCreatedAsNew = savedInstanceState.getBoolean("EXTRA_VISIT_CREATED_AS_NEW");
        mIsCalledFromCalendar = savedInstanceState.getBoolean("EXTRA_VISIT_CALLED_FROM_CALENDAR");
        mAttendeesAll = (HashMap<String, String>) savedInstanceState.getSerializable(BUNDLE_KEY_ATTENDEES_ALL);
        mWarehousesAll = (HashMap<String, String>) savedInstanceState.getSerializable(BUNDLE_KEY_WAREHOUSES_ALL);
        mOutletsAll = (HashMap<Long, String>) savedInstanceState.getSerializable(BUNDLE_KEY_OUTLETS_ALL);
        // An attendees-only category gets a null mIds; otherwise the outlet ids are reloaded.
        mIds = mOutletsModel == null && mAttendeesModel != null ? null : DbVisitOutlets.getOutletIds();
    }

    private EventModel loadEvent(String visitId, long visitDateStart, long visitDateEnd) {
        return loadEvent(visitId,visitDateStart,visitDateEnd,null);
    }

    /**
     * Loads the full model, then category and type only when a category id exists, then the
     * working calendars. Dates of zero or less leave the calendars at the current time.
     */
    private EventModel loadEvent(String visitId, long visitDateStart, long visitDateEnd,EventModel model) {
        mEventModel = DbEvent.getFullEventModel(visitId, visitDateStart, visitDateEnd,model,null);
        splitDateMonth();
        if (mEventModel.getCategoryId() != null) {
            mCategoryModel = DbEventCategoryType.getEventCategory(mEventModel.getCategoryId());
            mTypeModel = DbEventCategoryType.getEventTypeModel(mEventModel.mEventTypeId);
        }
        mStartTime = Calendar.getInstance();
        if (mEventModel.getDateStart() > 0) {
            mStartTime.setTimeInMillis(mEventModel.getDateStart());
        }
        mEndTime = new GregorianCalendar();
        if (mEventModel.getDateEnd() > 0) {
            mEndTime.setTimeInMillis(mEventModel.getDateEnd());
        }
        return mEventModel;
    }

    /**
     * Loads the source event, then replaces its id with the copy id and marks it as a copy.
     */
    private void loadEvent(String visitId, String visitIdCopy, long visitDateStart, long visitDateEnd) {
        loadEvent(visitId, visitDateStart, visitDateEnd);
        splitDateMonth();
        mEventModel.mEventId = visitIdCopy;
        mEventModel.mIsCopy = true;
    }

    /**
     * Redraws the header, category, dates and items, then invalidates the options menu so
     * onPrepareOptionsMenu runs again. Type 2 also rebuilds its merch outlet list.
     */
    private void refreshView() {
        refreshHeader();
        refreshCategoryType();
        refreshDateTime();
        refreshEventItems();
        getActivity().invalidateOptionsMenu();
        if (mEventType == 2) {
            refreshOutletList();
        }
    }

    /**
     * Compares the calendar year, then the day of the year. Example: an end late yesterday gives
     * true, an end earlier today gives false because it is the same day, and a day in an earlier
     * year is always past.
     */
    public boolean isEventInPast(long dateEnd) {

        Calendar calendarToCompareDate = Calendar.getInstance();
        calendarToCompareDate.setTime(new Date(dateEnd));

        Calendar calendarCurrent = Calendar.getInstance();
        calendarCurrent.setTime(new Date(System.currentTimeMillis()));

        return calendarToCompareDate.get(Calendar.YEAR) < calendarCurrent.get(Calendar.YEAR) || calendarToCompareDate.get(Calendar.YEAR) == calendarCurrent.get(Calendar.YEAR) &&
                calendarToCompareDate.get(Calendar.DAY_OF_YEAR) < calendarCurrent.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Rebuilds the merch audit list from the model's outlets. The add button shows a delete icon
     * when there are groups and an add icon otherwise, and expansions come back from saveState
     * when the list is not empty.
     */
    private void refreshOutletList() {
        mExpandableList.setVisibility(View.VISIBLE);

        List<MerchAuditOutletsModel> items = DbVisitOutlets
                .getCursorAllOutletsByIds(StringUtils.join(mEventModel.getOutlets().keySet(), ","));
        mOutletsExpandListAdapter = new EditMerchVisitExpandableListAdapter(getActivity(), items, mEventModel.mEventId, false);
        initAdapter(mOutletsExpandListAdapter);
        mEventItemsAdd.setCompoundDrawablesWithIntrinsicBounds(0, 0, mOutletsExpandListAdapter
                .getGroupCount() > 0 ? R.drawable._ic_btn_delete : R.drawable._ic_btn_add, 0);
        if (null != saveState && !mOutletsExpandListAdapter.isEmpty()) {
            mOutletsExpandListAdapter.onRestoreInstanceState(saveState);
            restoreExpandedGroups(mOutletsExpandListAdapter);
        }
    }

    /**
     * The adapter's expanded-groups map holds group positions as its values, and each one is
     * expanded again on the list.
     */
    private <T extends EditVisitExpandableListOutletAdapter> void restoreExpandedGroups(T expandableListAdapter) {
        if (expandableListAdapter != null && !expandableListAdapter.getExpandedGroups().isEmpty()) {
            for (Object group : expandableListAdapter.getExpandedGroups().values()) {
                int groupPosition = (Integer) group;
                mExpandableList.expandGroup(groupPosition);
                expandableListAdapter.getChildrenCount(groupPosition);
            }
        }
    }

    /**
     * Fills an empty title from the model once after onResume. If the title is still empty, or the
     * type just changed, it is set to the type's default name and fully selected, so typing
     * replaces it.
     */
    private void refreshHeader() {
        if (mTitleText.getText().length() == 0 && mIsOnResumeCalled) {
            mTitleText.setTextKeepState(mEventModel.mName);
            mIsOnResumeCalled = false;
        }
        if (TextUtils.isEmpty(mTitleText.getText()) || mIsEventTypeChanged) {
            Spannable sb = SpannableString.valueOf(DbEvent.getEventTypeDefaultName(mEventModel.mEventTypeId));
            mTitleText.setText(sb);
            mTitleText.setSelection(0, sb.length());
            mIsEventTypeChanged = false;
        }
        // An empty description takes the model's text. In view mode of an existing event the hint
        // is set to the description, or to an empty string when there is none.
        if (mDescriptionText.getText().length() == 0) {
            mDescriptionText.setTextKeepState(mEventModel.mDescription);

            if (!mCreateNew && !mViewEditStatus) {
                String txt = "";
                if (!mEventModel.mDescription.equals("")) {
                    txt = mEventModel.mDescription;
                }
                mDescriptionText.setHint(txt);
            }
        }


        // The color button works only when a type is set; otherwise it shows the grey disabled
        // shape.
        boolean typeIsSelected = !TextUtils.isEmpty(mEventModel.mEventTypeId);
        mColorButton.setEnabled(typeIsSelected);

        ShapeDrawable colorButton = new ShapeDrawable(new OvalShape());
        colorButton.getPaint().setColor(mEventModel.mColor);

        int disabledColor = R.drawable.svm_shape_disabled_color_picker;
        //noinspection deprecation
        mColorButton.setBackground(!typeIsSelected ? getResources().getDrawable(disabledColor) :
                colorButton);

    }

    /**
     * Category and type labels show empty text when their model or name is missing.
     */
    private void refreshCategoryType() {
        mCategoryTypeSpinner.setEnabled(!mIsEventExecuted);

        mCategoryLabel.setText(mCategoryModel != null && !TextUtils.isEmpty(mCategoryModel.mName)
                ? mCategoryModel.mName : "");
        mTypeLabel.setText(mTypeModel != null && !TextUtils.isEmpty(mTypeModel.mName)
                ? mTypeModel.mName : "");
    }

    /**
     * The listeners are built again on each refresh around the same mStartTime and mEndTime
     * objects, which the pickers change in place.
     */
    private void refreshDateTime() {
        // set text to TextView buttons
        long startTime = mStartTime.getTimeInMillis();
        long endTime = mEndTime.getTimeInMillis();

        setDate(mStartDateButton, startTime);
        setDate(mEndDateButton, endTime);

        setTime(mStartTimeButton, startTime);
        setTime(mEndTimeButton, endTime);

        // set onClick listeners
        mStartDateButton.setOnClickListener(new DateClickListener(mStartTime));
        mStartTimeButton.setOnClickListener(new TimeClickListener(mStartTime));
        mEndDateButton.setOnClickListener(new DateClickListener(mEndTime));
        mEndTimeButton.setOnClickListener(new TimeClickListener(mEndTime));
    }

    /**
     * Formats a date for a button with a fixed DateUtils flag set; setTime does the same for the
     * time of day.
     */
    private void setDate(TextView btn, long date) {
        btn.setText(DateUtils.formatDateTime(getActivity(), date, 98326));
    }

    private void setTime(TextView btn, long time) {
        btn.setText(DateUtils.formatDateTime(getActivity(), time, 5249));
    }

    /**
     * Opened from the calendar, the event starts with no outlets and no attendees. Otherwise,
     * unless it is an audit, outlets become all candidates, or only those with attendees when the
     * category has an attendees item, and attendees become all candidates or none.
     */
    public void refreshOutletAndAttendeesMap() {

        if (mIsCalledFromCalendar) {
            mEventModel.setOutlets(new HashMap<>());
            mEventModel.setAttendees(new HashMap<>());
        } else {
            if (mEventModel.getAuditMerch() == null) {
                mEventModel.setOutlets(mAttendeesModel == null ? mOutletsAll : mOutletsWithAttendees);
                mEventModel.setAttendees(mAttendeesModel == null ? new HashMap<>() : mAttendeesAll);
            }
        }
    }

    /**
     * Updates the items section. Warehouse events show only the warehouse list. Events without a
     * type, or without outlet and attendee items, hide the section unless subordinate. Otherwise
     * outlets, attendees and the audit block are shown from the model.
     */
    public void refreshEventItems() {

        if (isWarehouse()) {
            mItemsAddContainer.setVisibility(View.VISIBLE);
            mEventItemsAdd.setEnabled(true);
            mItemsTitle.setText(R.string.label_van_selling_warehouses);
            mAttendeesContainer.setVisibility(View.GONE);
            mOutletsLayout.setVisibility(View.GONE);

            if (mEventModel.getWarehouses() != null) {
                int warehousesQTY = mEventModel.getWarehouses().size();
                if (warehousesQTY > 0) {
                    mOutletsLayout.setVisibility(View.VISIBLE);
                    initList();
                }
                int compoundDrawable = warehousesQTY > 0 ? R.drawable._ic_btn_edit : R.drawable._ic_btn_add;
                mEventItemsAdd.setCompoundDrawablesWithIntrinsicBounds(0, 0, compoundDrawable, 0);
            }
            return;
        }

        if (mEventType == 2 && !mOutlets.isEmpty()) {
            mEventItemsAdd.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable._ic_btn_delete, 0);
        }

        if (!mIsSubordinateEvent && (TextUtils.isEmpty(mEventModel.mEventTypeId) ||
                mAttendeesModel == null && mOutletsModel == null)) {
            mItemsAddContainer.setVisibility(View.GONE);
            mEventItemsAdd.setEnabled(false);
            if (mEventType != 2) {
                mExpandableList.setVisibility(View.GONE);
            }
            mAttendeesContainer.setVisibility(View.GONE);
        } else if (mEventModel.getOutlets() != null) {
            mOutlets = mEventModel.getOutlets();
            mItemsAddContainer.setVisibility(View.VISIBLE);
            // The button is disabled for an executed event, or for an outlet-only category when
            // mIds is empty.
            mEventItemsAdd.setEnabled((TextUtils.isEmpty(mIds) && mOutletsModel != null
                    && mAttendeesModel == null) || mIsEventExecuted ? false : true);
            // The section is titled attendees only when the category has an attendees item and no
            // outlet item.
            mItemsTitle.setText(getString(mOutletsModel != null || mAttendeesModel == null
                    ? R.string.svm_event_info_outlets : R.string.svm_event_info_attendees));
            int outletsQTY = mEventModel.getOutlets().size();
            if (mEventType != 2) {
                if (outletsQTY > 0) {
                    mOutletsLayout.setVisibility(View.VISIBLE);
                    initList();
                } else {
                    mOutletsLayout.setVisibility(View.GONE);
                }
                int compoundDrawable = outletsQTY > 0 ? R.drawable._ic_btn_edit : R.drawable._ic_btn_add;
                mEventItemsAdd.setCompoundDrawablesWithIntrinsicBounds(0, 0, compoundDrawable, 0);
            }
            if (mAttendeesModel != null) {
                if (mEventModel.getAttendees() != null) {
                    int attendeesQTY = mEventModel.getAttendees().size();
                    mAttendeesQTY.setText(Integer.toString(attendeesQTY));
                    mAttendeesContainer.setVisibility(attendeesQTY > 0 ? View.VISIBLE : View.GONE);
                }
            } else {
                mAttendeesContainer.setVisibility(View.GONE);
            }
        }

        // With an audit merch, type 2 copies the merch and the date into its own fields, and the
        // block shows the merch name and the audit date converted from a Julian day.
        if (mEventModel.getAuditMerch() != null) {
            String merchAudit = mEventModel.getAuditMerch();
            if (mEventType == 2) {
                mMerchId = merchAudit;
                mDate = mEventModel.getAuditDate();
            }
            mAuditContainer.setVisibility(merchAudit != null ? View.VISIBLE : View.GONE);
            if (merchAudit != null) {
                mAuditMerch.setText(DbHelper.getMerchName(merchAudit));
                setDate(mAuditDate, JulianDay.julianDayToDate(mEventModel.getAuditDate()).getTime());
            }
        } else {
            mAuditContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a warehouse adapter or an outlet adapter from the model's ids and installs it through
     * initAdapter. Saved expansions are restored from saveState unless clean is set.
     */
    private void initList() {
        if (isWarehouse()) {
            List<EventWarehouseModel> items = DbWarehouses
                    .getCursorAllWarehouseById(StringUtils.join(mEventModel.getWarehouses().keySet(), "', '"));
            mExpandableListAdapter = new EditVisitExpandableListWarehouseAdapter(getActivity(), items,
                    mEventModel.mEventId, mCreateNew);
        } else {
            List items = DbVisitOutlets
                    .getCursorAllOutletsByIds(StringUtils.join(mEventModel.getOutlets().keySet(), ","));
            mExpandableListAdapter = new EditVisitExpandableListOutletAdapter<>(getActivity(), items,
                    mEventModel.mEventId, mCreateNew);
        }

        initAdapter(mExpandableListAdapter);

        Bundle saveInstanceState = saveState;
        if (null != saveInstanceState && !clean) {
            mExpandableListAdapter.onRestoreInstanceState(saveState);
            restoreExpandedGroups(mExpandableListAdapter);
        }
    }

    /**
     * Above 4 × MAX_TO_DISPLAY = 20 groups in a category with outlets, the adapter shows 5 rows
     * and the show-all link appears. The container height then follows the group count.
     */
    private void initAdapter(EditVisitExpandableListOutletAdapter<? extends BaseEditVisitModel> adapter) {
        int currentListSize = adapter.getGroupCount();
        if (currentListSize > 4 * MAX_TO_DISPLAY && mEventModel.getCategoryId() != null && mOutletsModel != null) {
            adapter.setMaxDisplayItems(MAX_TO_DISPLAY);
            mShowAllLink.setVisibility(View.VISIBLE);
        } else {
            mShowAllLink.setVisibility(View.GONE);
        }
        mExpandableList.setGroupIndicator(null);
        mExpandableList.setAdapter(adapter);


        // Without a recorded expansion, height is 60 dp per row. Example: 12 groups give 720 dp,
        // while 25 groups count as 5 rows and give 300 dp. After an expansion it is 60 dp per
        // group plus 50 dp per child.
        if (parentItemNumber == 0) {
            int itemCount = adapter.getGroupCount() <= 4 * MAX_TO_DISPLAY ? adapter.getGroupCount() : MAX_TO_DISPLAY;
            mOutletsLayout.setLayoutParams(new LinearLayout.LayoutParams(
                    mOutletsLayout.getLayoutParams().width,
                    dpToPx(PARENT_ITEM_HEIGHT * itemCount)));
        } else {
            mOutletsLayout.setLayoutParams(new LinearLayout.LayoutParams(
                    mOutletsLayout.getLayoutParams().width,
                    dpToPx(
                            PARENT_ITEM_HEIGHT * parentItemNumber +
                                    (CHILD_ITEM_HEIGHT * childItemNumber))));
        }
    }

    /**
     * Converts using the display density plus 0.03. Example: at density 2.0, 60 dp gives (int)(60
     * × 2.03) = 121 px.
     */
    public static int dpToPx(int dp) {
        return (int) (dp * (Resources.getSystem().getDisplayMetrics().density + 0.03f));
    }

    /**
     * Rebuilds the chips from the org structure map. Each chip carries a copy of its
     * OrgStructureName as its tag and sends clicks to onClick, whose default branch opens the
     * delete popup. An empty map, or no names found, hides the holder.
     */
    private void refreshOrgStructure() {
        if (mEventModel.getOrgStructureMap().size() > 0) {
            mOrgStructureHolder.removeAllViews();
            List<OrgStructureName> orgStructureNameList = DbEventByOrgStructure.
                    getOrgStructureName(mEventModel.getOrgStructureMap());
            int size = orgStructureNameList.size();
            if (size > 0) {
                mOrgStructureHolder.setVisibility(View.VISIBLE);
                for (int i = 0; i < size; i++) {
                    OrgStructureName item = orgStructureNameList.get(i).copy();
                    TextView chip = new TextView(getActivity());
                    FlowLayout.LayoutParams viewParams = new FlowLayout.LayoutParams(
                            FlowLayout.LayoutParams.WRAP_CONTENT, FlowLayout.LayoutParams.WRAP_CONTENT);

                    int padding = getActivity().getResources().getDimensionPixelSize(R.dimen._base_padding_tb);
                    viewParams.setMargins(0, padding, padding, 0);
                    chip.setLayoutParams(viewParams);
                    chip.setBackgroundResource(R.drawable._chips);
                    chip.setTextAppearance(getActivity(), R.style._ChipsText);
                    chip.setSingleLine();
                    chip.setEllipsize(TextUtils.TruncateAt.END);
                    chip.setText(item.mName);
                    chip.setTag(item);
                    chip.setOnClickListener(this);
                    mOrgStructureHolder.addView(chip);
                }
            } else {
                mOrgStructureHolder.setVisibility(View.GONE);
            }
        } else {
            mOrgStructureHolder.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the name, and the level name when it is not empty, in a popup whose delete button
     * carries the org structure id as its tag. The vertical offset of half the chip's height puts
     * the popup's top at the chip's middle.
     */
    private void showChipDeleteWindow(View v) {
        View popupView = LayoutInflater.from(getActivity()).inflate(
                R.layout.svm_event_edit_org_structure_item_popup, null);
        TextView orgStructureName = (TextView) popupView
                .findViewById(R.id.svm_event_edit_org_structure_item_popup_name);
        TextView orgStructureLevelName = (TextView) popupView
                .findViewById(R.id.svm_event_edit_org_structure_item_popup_lvl_name);
        ImageView btnDelete = (ImageView) popupView
                .findViewById(R.id.svm_event_edit_org_structure_item_popup_delete_button);
        OrgStructureName item = (OrgStructureName) v.getTag();

        orgStructureName.setText(item.mName);
        if (TextUtils.isEmpty(item.mLvlName)) {
            orgStructureLevelName.setVisibility(View.GONE);
        } else {
            orgStructureLevelName.setText(item.mLvlName);
        }

        btnDelete.setTag(item.mId);
        btnDelete.setOnClickListener(this);

        mOrgStrRemovePopupWindow = new PopupWindow(getActivity());
        mOrgStrRemovePopupWindow.setFocusable(true);
        mOrgStrRemovePopupWindow.setContentView(popupView);
        final int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 85,
                getResources().getDisplayMetrics());
        mOrgStrRemovePopupWindow.setHeight(height);
        mOrgStrRemovePopupWindow.setWidth(getResources().getDimensionPixelSize(R.dimen.svm_picker_dimen));
        mOrgStrRemovePopupWindow.showAsDropDown(v, 0, -v.getMeasuredHeight() / 2);
    }

    /**
     * Opens the chosen session in review mode, passing the session id and the outlet id, or the
     * warehouse id for warehouse events, plus the event title and id.
     */
    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        Intent intent = new Intent(getContext(), EventExecuteActivity.class);
        EditVisitOutletSession session;
        if (mEventType == 2) {
            session = mOutletsExpandListAdapter.getChild(groupPosition, childPosition);
            MerchAuditOutletsModel group = mOutletsExpandListAdapter.getGroup(groupPosition);
            intent.putExtra("EXTRAS_SESSION_ID", session.sessionId);
            intent.putExtra("EXTRA_OUTLET_ID", group.mOL_Id);
        } else {
            session = mExpandableListAdapter.getChild(groupPosition, childPosition);
            if (isWarehouse()) {
                EventWarehouseModel group = (EventWarehouseModel) mExpandableListAdapter.getGroup(groupPosition);
                intent.putExtra("EXTRA_WAREHOUSES_ID", group.mW_Id);
            } else {
                EditVisitOutletModel group = (EditVisitOutletModel) mExpandableListAdapter.getGroup(groupPosition);
                intent.putExtra("EXTRA_OUTLET_ID", group.mOL_Id);
                intent.putExtra("EXTRAS_SESSION_ID", session.sessionId);
            }
            // For types other than 2 the session id is set on every path, warehouse ones included.
            intent.putExtra("EXTRAS_SESSION_ID", session.sessionId);
        }
        intent.putExtra("EXTRA_KEY_REVIEW_MODE", true);
        intent.putExtra("EXTRA_EVENT_TITLE", mEventModel.mName);
        intent.putExtra("EXTRA_EVENT_ID", mEventModel.mEventId);
        startActivity(intent);
        return true;
    }

    /**
     * Records which group was toggled and resizes mOutletsLayout to 60 dp per group plus 50 dp per
     * expanded child. Example: 4 groups and 3 children give 390 dp before the density conversion.
     * Returning false lets the list expand or collapse the group itself.
     */
    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        if (mEventType != 2) {
            childItemNumber = 0;
            if (isWarehouse()) {

                EventWarehouseModel group = (EventWarehouseModel) mExpandableListAdapter.getGroup(groupPosition);
                mExpandableListAdapter.setExpanded(group.mW_Id, groupPosition);
            } else {
                EditVisitOutletModel group = (EditVisitOutletModel) mExpandableListAdapter.getGroup(groupPosition);
                mExpandableListAdapter.setExpanded(String.valueOf(group.mOL_Id), groupPosition);
            }
            parentItemNumber = mExpandableListAdapter.getGroupCount();
            childItemNumber = mExpandableListAdapter.getTotalChildren();
            mOutletsLayout.setLayoutParams(new LinearLayout.LayoutParams(mOutletsLayout.getLayoutParams().width,
                    dpToPx(
                            PARENT_ITEM_HEIGHT * parentItemNumber +
                                    (CHILD_ITEM_HEIGHT * childItemNumber))));
        } else {
            MerchAuditOutletsModel group = mOutletsExpandListAdapter.getGroup(groupPosition);
            mOutletsExpandListAdapter.setExpanded(String.valueOf(group.mOL_Id), groupPosition);
            parentItemNumber = mOutletsExpandListAdapter.getGroupCount();
            childItemNumber = mOutletsExpandListAdapter.getTotalChildren();
            mOutletsLayout.setLayoutParams(new LinearLayout.LayoutParams(
                    mOutletsLayout.getLayoutParams().width,
                    dpToPx(PARENT_ITEM_HEIGHT * parentItemNumber + (CHILD_ITEM_HEIGHT * childItemNumber))));

        }
        return false;
    }

    /**
     * Copies the trimmed title and description and the picker times, as Julian days, into the
     * model. Type 2 zeroes the seconds first. It returns false only when there is no model yet.
     */
    public boolean prepareForSave() {
        if (null == mEventModel) return false;

        mEventModel.mName = mTitleText.getText().toString().trim();
        mEventModel.mDescription = mDescriptionText.getText().toString().trim();

        if (mEventType == 2) {
            mStartTime.set(Calendar.SECOND, 0);
            mEndTime.set(Calendar.SECOND, 0);
        }

        mEventModel.mDateStart = JulianDay.dateToJulianDay(new Date(mStartTime.getTimeInMillis()));
        mEventModel.mDateEnd = JulianDay.dateToJulianDay(new Date(mEndTime.getTimeInMillis()));
        mEventModel.cleanTiming();
        mEventModel.normalizeReminders();
        return true;
    }

    /**
     * Reads the category's outlet, attendees and warehouses items. A kind the category lacks
     * becomes null, which drives isWarehouse and the section layout. With no category id, the
     * previous values stay.
     */
    private void loadCategoryItems() {
        if (!TextUtils.isEmpty(mEventModel.getCategoryId())) {
            SparseArray<EventCategoryItem> categoryItems = DbEventCategoryType
                    .getEventCategoryItems(mEventModel.getCategoryId());
            mOutletsModel = categoryItems.get(DbEventCategoryType.ITEM_TYPE_OUTLETS_ID);
            mAttendeesModel = categoryItems.get(DbEventCategoryType.ITEM_TYPE_ATTENDEES_ID);
            mWarehousesModel = categoryItems.get(DbEventCategoryType.ITEM_TYPE_WAREHOUSES_ID);
        }
    }

    /**
     * Updates the caption after mTypesList changes. An empty list resets the caption; a single
     * type is added to the caption. If several types remain and the list also holds types other
     * than the given one, the caption is reset. In every other case a type is added.
     */
    private void checkWhichTitleShouldBeDisplayed(String staffType) {
        int ADD_NEW = 1;
        int DELETE = 2;

        if (mTypesList.size() == 0) {
            setRepresentativeTypeText(DELETE, staffType);
        } else if (mTypesList.size() == 1) {
            setRepresentativeTypeText(ADD_NEW, mTypesList.contains(staffType) ? staffType : mTypesList.get(0));
        } else if (mTypesList.contains(staffType)) {
            boolean hasOtherType = false;
            for (String type : mTypesList) {
                if (!type.equals(staffType)) {
                    hasOtherType = true;
                }
            }
            setRepresentativeTypeText(hasOtherType ? DELETE : ADD_NEW, staffType);
        } else {
            setRepresentativeTypeText(ADD_NEW, mTypesList.get(0));
        }
    }


    /**
     * Action 1 adds ": type" to the caption unless the caption already contains it, so "Caption"
     * with type T becomes "Caption: T". Action 2 resets the caption to the plain resource string.
     */
    private void setRepresentativeTypeText(int action, String staffType) {
        switch (action) {
            case 1:
                String currentStaffType = mRepresentativeLabel.getText().toString();
                if (!currentStaffType.contains(staffType)) {
                    currentStaffType = currentStaffType.concat(mDivider.concat(staffType));
                    mStaffType = currentStaffType;
                    mRepresentativeLabel.setText(currentStaffType);
                }
                break;
            case 2:
                mRepresentativeLabel.setText(R.string.svm_mars_event_add_org_structure_caption);
                break;
        }
    }

    /**
     * The last non-null item among warehouses, outlets and attendees decides the result; with none
     * present it returns true.
     */
    public boolean isMultiSelect() {
        boolean multiSelectedItems = true;
        if (mWarehousesModel != null) {
            multiSelectedItems = mWarehousesModel.isMultiSelect();
        }
        if (mOutletsModel != null) {
            multiSelectedItems = mOutletsModel.isMultiSelect();
        }
        if (mAttendeesModel != null) {
            multiSelectedItems = mAttendeesModel.isMultiSelect();
        }
        return multiSelectedItems;
    }

    /**
     * Stores the chosen position and writes a reminder with that entry's time. Position 0 gets
     * reminder status 9 and others get 0, whether an existing reminder is updated or a new one is
     * created with a fresh GUID for this event. The model and the button label are updated last.
     */
    @Override
    public void onFinishReminderDialog(int position) {

        this.mReminderSelectedPosition = position;

        if (mReminderDbModel != null) {
            if (position == 0) {
                mReminderDbModel.setMinutes(mReminderModel.getReminderModelList().get(mReminderSelectedPosition).getTime());
                mReminderDbModel.setStatus(1);
                mReminderDbModel.setReminderStatus(9);
            } else {
                mReminderDbModel.setMinutes(mReminderModel.getReminderModelList().get(mReminderSelectedPosition).getTime());
                mReminderDbModel.setStatus(1);
                mReminderDbModel.setReminderStatus(0);
            }
        } else {
            if (position == 0) {
                mReminderDbModel = new ReminderDbModel(Commons.makeNewGuidForDB(), mEventModel.mEventId,
                        mReminderModel.getReminderModelList().get(mReminderSelectedPosition).getTime(), 9,
                        9);
            } else {
                mReminderDbModel = new ReminderDbModel(Commons.makeNewGuidForDB(), mEventModel.mEventId,
                        mReminderModel.getReminderModelList().get(mReminderSelectedPosition).getTime(), 0,
                        9);
            }

        }

        mEventModel.setReminders(mReminderDbModel);
        mReminderText.setText(mReminderModel.getReminderModelList().get(mReminderSelectedPosition).getLabel());

    }

    /**
     * Applies a picked time to the start or end calendar, depending on which button opened the
     * picker, and refreshes the end date and both time buttons.
     */
    private class TimeListener implements TimePickerDialog.OnTimeSetListener {
        private View mView;

        public TimeListener(View view) {
            mView = view;
        }

        @Override
        public void onTimeSet(RadialPickerLayout radialPickerLayout, int hourOfDay, int minute) {

            Calendar start = mStartTime;
            Calendar end = mEndTime;

            if (mView == mStartTimeButton) {

                // Moving the start keeps the duration, because Calendar is lenient. Example: start
                // 10:45, end 11:15 gives +1 h and −30 min; picking 14:00 sets the end to 15:−30,
                // which normalises to 14:30.
                int endHours = end.get(Calendar.HOUR_OF_DAY) - start.get(Calendar.HOUR_OF_DAY);
                int endMinute = end.get(Calendar.MINUTE) - start.get(Calendar.MINUTE);

                start.set(Calendar.HOUR_OF_DAY, hourOfDay);
                start.set(Calendar.MINUTE, minute);

                end.set(Calendar.HOUR_OF_DAY, hourOfDay + endHours);
                end.set(Calendar.MINUTE, minute + endMinute);
            } else { // mView == mEndTimeButton

                end.set(Calendar.HOUR_OF_DAY, hourOfDay);
                end.set(Calendar.MINUTE, minute);
                // An end at or before the start is pushed to the start's hour plus one, keeping
                // the chosen minutes. Example: start 14:30, end picked 13:00 gives 15:00.
                if (end.before(start) || start.equals(end)) {
                    end.set(Calendar.HOUR_OF_DAY, start.get(Calendar.HOUR_OF_DAY) + 1);
                }
            }

            // The end date button is refreshed too, because hour overflow can move the end to the
            // next day.
            long endTime = end.getTimeInMillis();
            long startTime = start.getTimeInMillis();
            setDate(mEndDateButton, endTime);
            setTime(mStartTimeButton, startTime);
            setTime(mEndTimeButton, endTime);
        }
    }

    /**
     * Keeps one picker for the start button and one for the end button, updating its time on
     * reuse. Both use the same tag, and executePendingTransactions makes isAdded account for a
     * pending show, so a double tap does not show a picker twice.
     */
    private class TimeClickListener implements View.OnClickListener {

        private Calendar mTime;

        public TimeClickListener(Calendar mTime) {
            this.mTime = mTime;
        }

        @Override
        public void onClick(View v) {

            TimePickerDialog timePickerDialog;

            if (v == mStartTimeButton) {
                mTimeSelectedWasStartTime = true;
                if (mStartTimePickerDialog == null) {
                    mStartTimePickerDialog = TimePickerDialog.newInstance(
                            new TimeListener(v),
                            mTime.get(Calendar.HOUR_OF_DAY),
                            mTime.get(Calendar.MINUTE));
                } else {
                    mStartTimePickerDialog.setStartTime(
                            mTime.get(Calendar.HOUR_OF_DAY),
                            mTime.get(Calendar.MINUTE));
                }
                timePickerDialog = mStartTimePickerDialog;
            } else {
                mTimeSelectedWasStartTime = false;
                if (mEndTimePickerDialog == null) {
                    mEndTimePickerDialog = TimePickerDialog.newInstance(
                            new TimeListener(v),
                            mTime.get(Calendar.HOUR_OF_DAY),
                            mTime.get(Calendar.MINUTE));
                } else {
                    mEndTimePickerDialog.setStartTime(
                            mTime.get(Calendar.HOUR_OF_DAY),
                            mTime.get(Calendar.MINUTE));
                }
                timePickerDialog = mEndTimePickerDialog;
            }

            FragmentManager fm = getFragmentManager();
            fm.executePendingTransactions();

            if (timePickerDialog != null && !timePickerDialog.isAdded()) {
                timePickerDialog.show(fm, DIALOG_TAG_TIME_PICKER);
            }
        }
    }

    /**
     * Applies a picked date to the start or end calendar and keeps the end from falling before the
     * start. Type 2 always keeps both on the same day.
     */
    private class DateListener implements DatePickerDialog.OnDateSetListener {

        View mView;

        public DateListener(View view) {
            mView = view;
        }

        @Override
        public void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day) {
            Calendar start = mStartTime;
            Calendar end = mEndTime;

            if (mView == mStartDateButton) {
                // Adjust end date also
                start.set(Calendar.YEAR, year);
                start.set(Calendar.MONTH, month);
                start.set(Calendar.DAY_OF_MONTH, day);

                // Example: start moved to a day after the current end, so the end takes the same
                // date; for type 2 this happens on every change.
                if (end.before(start) || mEventType == 2) {
                    end.set(Calendar.YEAR, year);
                    end.set(Calendar.MONTH, month);
                    end.set(Calendar.DAY_OF_MONTH, day);
                }

            } else {
                end.set(Calendar.YEAR, year);
                end.set(Calendar.MONTH, month);
                end.set(Calendar.DAY_OF_MONTH, day);
                // Picking an end before the start moves the start to that day as well.
                if (end.before(start) || mEventType == 2) {
                    start.set(Calendar.YEAR, year);
                    start.set(Calendar.MONTH, month);
                    start.set(Calendar.DAY_OF_MONTH, day);
                }
            }
            long startTime = start.getTimeInMillis();
            long endTime = end.getTimeInMillis();
            setDate(mStartDateButton, startTime);
            setDate(mEndDateButton, endTime);
            setTime(mEndTimeButton, endTime);
        }
    }

    /**
     * Opens a fresh date picker with the calendar's current date, Monday as the first day of the
     * week and years 1900 to 2100.
     */
    private class DateClickListener implements View.OnClickListener {

        private Calendar mTime;

        public DateClickListener(Calendar time) {
            mTime = time;
        }

        @Override
        public void onClick(View v) {
            // Ignores taps when the fragment has no view, or when its window lacks focus, for
            // example while a dialog is showing.
            if (getView() == null || !getView().hasWindowFocus()) {
                return;
            }
            mDateSelectedWasStartDate = (v == mStartDateButton);
            DateListener callBack = new DateListener(v);

            if (null != mDatePickerDialog) {
                // Any earlier date picker is dismissed before a new one is shown under the same
                // tag.
                mDatePickerDialog.dismiss();
            }

            mDatePickerDialog = DatePickerDialog.newInstance(mTime.get(Calendar.YEAR),
                    mTime.get(Calendar.MONTH),
                    mTime.get(Calendar.DAY_OF_MONTH));
            mDatePickerDialog.setOnDateSetListener(callBack);
            mDatePickerDialog.setFirstDayOfWeek(Calendar.MONDAY);
            mDatePickerDialog.setYearRange(1900, 2100);
            mDatePickerDialog.show(getFragmentManager(), DIALOG_TAG_DATE_PICKER);
        }
    }
}
