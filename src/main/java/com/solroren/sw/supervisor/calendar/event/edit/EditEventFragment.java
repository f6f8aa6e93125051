/*
 * Creates, edits, copies or clones one calendar event. onCreate loads an EventModel from the
 * launching intent or from saved state. onCreateView binds the views and wires their listeners,
 * onActivityCreated locks parts of the form, and onResume redraws everything from the model. User
 * changes go straight into the model (category, type, color, items, org structure, reminder,
 * recurrence) or into the mStartTime and mEndTime calendars, which prepareForSave turns into
 * Julian days on the model. Saving runs prepareForSave, then the checks in canSave, then DbEvent.
 * For a recurring event RecurrenceViewModel expands the series, and the activity finishes only
 * when its LiveData reports completion.
 */
package com.solroren.sw.supervisor.calendar.event.edit;

import android.content.Context;
import android.content.Intent;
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;

import com.solroren.dbProviders.mainDb.SyncStatusFlag;
import com.solroren.dbProviders.mainDb.converters.JulianDay;
import com.solroren.dbProviders.mainDb.supervisor.calendar.EventCategory;
import com.solroren.dbProviders.mainDb.supervisor.calendar.EventCategoryItem;
import com.solroren.dbProviders.mainDb.supervisor.calendar.EventType;
import com.solroren.dbProviders.mainDb.supervisor.calendar.OrgStructureName;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.utils.Commons;
import com.solroren.sw.SWE.visit.navigation.biz.ui.VisitProgressDialog;
import com.solroren.sw.corelib.Permissions;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.UserPrefs;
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
import com.solroren.sw.supervisor.calendar.db.DbEvent;
import com.solroren.sw.supervisor.calendar.db.DbEventByOrgStructure;
import com.solroren.sw.supervisor.calendar.db.DbEventCategoryType;
import com.solroren.sw.supervisor.calendar.db.DbEventItems;
import com.solroren.sw.supervisor.calendar.db.DbHelper;
import com.solroren.sw.supervisor.calendar.db.EventModel;
import com.solroren.sw.supervisor.calendar.event.OrgStructure.EventByOrgStructureActivity;
import com.solroren.sw.supervisor.calendar.event.edit.adapters.helpers.EventJoinsHelper;
import com.solroren.sw.supervisor.calendar.event.execute.db.DbSession;
import com.solroren.sw.supervisor.calendar.event.periodic.RecurrenceStringHelper;
import com.solroren.sw.supervisor.calendar.event.periodic.creator.RecurrenceViewModel;
import com.solroren.sw.supervisor.calendar.event.periodic.db.DbEventRecurrence;
import com.solroren.sw.supervisor.calendar.event.periodic.dialogs.RecurrenceDialogFragment;
import com.solroren.sw.supervisor.calendar.event.reminder.db.ReminderDbHelper;
import com.solroren.sw.supervisor.calendar.event.reminder.db.ReminderDbModel;
import com.solroren.sw.supervisor.calendar.event.reminder.dialog.ReminderDialogFinishListener;
import com.solroren.sw.supervisor.calendar.event.reminder.dialog.ReminderDialogFragment;
import com.solroren.sw.supervisor.calendar.event.reminder.model.ReminderDTO;
import com.solroren.sw.supervisor.calendar.event.reminder.model.ReminderModel;
import com.solroren.sw.supervisor.calendar.event.reminder.service.ReminderService;
import com.solroren.sw.supervisor.maps.GoogleMapEventActivity;
import com.solroren.sw.supervisor.maps.db.DbMapOutlets;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Acts as listener for its own buttons and chips and for the category/type, reminder and
 * outlet-quantity dialogs. Those dialogs hold only a listener reference, so after recreation
 * onCreate, onCreateView and onActivityCreated find them by tag and attach this fragment again.
 */
public class EditEventFragment extends SWFragment implements OnColorSelectedListener, View.OnClickListener,
        View.OnTouchListener, ReminderDialogFinishListener,
        EventCategoryAndTypeDialogFragment.OnCategoryAndTypeChangeListener,
        RecommendedMaxOutletQtyForEventDialog.OnButtonClickListener
{
    /**
     * Posts the delayed tasks that clear field error markers 3000 ms after canSave or showError
     * sets them.
     */
    private Handler mHandler;
    /**
     * The event being edited. Every refresh method reads it and prepareForSave writes the form
     * back into it, so onCreate must set it before onCreateView runs.
     */
    private EventModel mEventModel;
    private EditText mTitleText;
    private View mCategoryTypeSpinner;
    private TextView mCategoryLabel;
    private TextView mTypeLabel;
    private ImageButton mColorButton;
    private TextView mDescriptionText;
    private Button mStartTimeButton;
    private Button mStartDateButton;
    private Button mEndTimeButton;
    private Button mEndDateButton;
    private TextView mBeginTitle;
    private TextView mEndTitle;
    /**
     * True when the start-time button opened the time picker. It is saved in state so onCreateView
     * can give a picker restored by the FragmentManager a TimeListener for the right button.
     */
    private boolean mTimeSelectedWasStartTime;
    /**
     * True when the start-date button opened the date picker. It is saved and used the same way as
     * the time flag, for the restored date picker.
     */
    private boolean mDateSelectedWasStartDate;
    /**
     * Working start of the event, changed in place by TimeListener and DateListener. It reaches
     * mEventModel only when prepareForSave converts it to a Julian day; mEndTime works the same
     * way for the end.
     */
    private Calendar mStartTime;
    private Calendar mEndTime;
    private TextView mOutletsQTY;
    private TextView mWarehousesQTY;
    private TextView mAttendeesQTY;
    private View mOutletsContainer;
    private View mWarehousesContainer;
    private View mAttendeesContainer;
    private View mItemsAddContainer;
    private TextView mItemsTitle;
    private TextView mEventItemsAdd;
    private View mAuditContainer;
    private TextView mAuditMerch;
    private TextView mAuditDate;
    private TimePickerDialog mStartTimePickerDialog;
    private TimePickerDialog mEndTimePickerDialog;
    private DatePickerDialog mDatePickerDialog;
    private ColorPickerDialog mColorPickerDialog;
    /**
     * Set when a category or type is picked so that the next refreshHeader replaces the title with
     * the type's default name. refreshHeader clears it again.
     */
    private boolean mIsEventTypeChanged = false;
    private TextView mEditOrgData;
    private FlowLayout mOrgStructureHolder;
    /**
     * Popup opened for a tapped org-structure chip. It is kept so the delete handler in onClick
     * can dismiss it.
     */
    private PopupWindow mOrgStrRemovePopupWindow;
    /**
     * True for a new event, including one produced by cloneEvent. It chooses the past-date rule in
     * canSave, the toolbar and tracking titles, and the flag passed to DbEvent.saveEventFull.
     */
    private boolean mCreateNew;
    /**
     * Item settings of the selected category, filled by loadCategoryItems. A null entry means the
     * category has no such item, which hides its counter and skips its required-count check in
     * canSave.
     */
    private EventCategoryItem mOutletsModel;
    private EventCategoryItem mWarehousesModel;
    private EventCategoryItem mAttendeesModel;
    /**
     * Lets refreshHeader copy the stored event name into an empty title field once after each
     * onResume.
     */
    private boolean mIsOnResumeCalled = false;
    private EventCategory mCategoryModel;
    private EventType mTypeModel;
    /**
     * Outlets that have attendees. initEvent loads them and trims them to the outlets passed in
     * the intent, and they become the outlet set when the category has an attendees item.
     */
    private HashMap<Long, String> mOutletsWithAttendees;
    /**
     * Read from the intent in onActivityCreated. When true, canSave skips the operation-period
     * checks and the toolbar shows the copy title.
     */
    private boolean mEditCopy;
    /**
     * Attendees of every outlet in mOutletsAll, gathered in initEvent.
     * refreshOutletAndAttendeesMap applies them when the category has an attendees item.
     */
    private HashMap<String, String> mAttendeesAll;
    private HashMap<String, String> mWarehousesAll;
    private HashMap<Long, String> mOutletsAll;
    private MenuItem mMenuSave;
    private MenuItem mMenuClone;
    private Button mRecurrenceText;
    private View mRecurrenceConteiner;
    private Button mReminderText;
    private ReminderDialogFragment mReminderDialog;
    private ReminderModel mReminderModel;
    private ReminderDbModel mReminderDbModel;
    /**
     * Cached B_MARS_MODE preference. Only in this mode are the representative caption, mStaffType
     * and mTypesList kept up to date.
     */
    private boolean mIsMars;
    private TextView mRepresentativeLabel;
    /**
     * Current text of the representative caption. It is saved in state so onCreateView can show it
     * again after recreation.
     */
    private String mStaffType;
    /**
     * Staff type names of the selected org-structure entries. checkWhichTitleShouldBeDisplayed
     * uses them to decide the caption suffix.
     */
    private ArrayList<String> mTypesList;
    /**
     * Separator placed between the caption and an appended staff type name.
     */
    private String mDivider = ": ";
    private boolean mIsLoad = false;
    private EventJoinsHelper mEventJoinsHelper;
    private ViewGroup mLinksContainer;
    /**
     * Index, in ReminderModel's list, of the option shown on the reminder button. A newly created
     * ReminderDialogFragment gets it as its preselection.
     */
    private int mReminderSelectedPosition;
    /**
     * Set when the screen was opened from the calendar. New events then get mode 0, and
     * refreshOutletAndAttendeesMap gives them empty item maps.
     */
    boolean mIsCalledFromCalendar = false;
    private boolean mIsTerritoryAudit;
    /**
     * True when DbSession reports the event as executed; it is forced to false for subordinate
     * events. The form is then mostly locked and chips no longer open the delete popup.
     */
    private boolean mIsEventExecuted;
    /**
     * Subordinate events open with every view disabled and the save item hidden, until cloneEvent
     * turns them into a new event.
     */
    private boolean mIsSubordinateEvent;
    private RecurrenceDialogFragment mRecurrenceDialog;

    /**
     * Keys of the saved-state bundle. onSaveInstanceState and loadEvent(Bundle) must use the same
     * keys for each value.
     */
    private static final String BUNDLE_KEY_MODEL = "BUNDLE_KEY_MODEL";
    private static final String BUNDLE_KEY_TIME_BUTTON_CLICKED = "BUNDLE_KEY_TIME_BUTTON_CLICKED";
    private static final String BUNDLE_KEY_DATE_BUTTON_CLICKED = "BUNDLE_KEY_DATE_BUTTON_CLICKED";
    private static final String BUNDLE_KEY_OUTLETS_MODEL = "BUNDLE_KEY_OUTLETS_MODEL";
    public static final String BUNDLE_KEY_WAREHOUSES_MODEL = "bundle_key_warehouses_model";
    private static final String BUNDLE_KEY_ATTENDEES_MODEL = "BUNDLE_KEY_ATTENDEES_MODEL";
    private static final String BUNDLE_KEY_TERRITORY_AUDIT = "BUNDLE_KEY_TERRITORY_AUDIT";
    private static final String BUNDLE_KEY_IS_EVENT_EXECUTED = "BUNDLE_KEY_IS_EVENT_EXECUTED";
    private static final String BUNDLE_KEY_OUTLETS_WITH_ATTENDEES = "BUNDLE_KEY_OUTLETS_WITH_ATTENDEES";
    private static final String BUNDLE_KEY_ATTENDEES_ALL = "BUNDLE_KEY_ATTENDEES_ALL";
    /**
     * Also names the intent extra from which initEvent reads the preselected warehouses.
     */
    public static final String BUNDLE_KEY_WAREHOUSES_ALL = "bundle_key_warehouses_all";
    private static final String BUNDLE_KEY_OUTLETS_ALL = "BUNDLE_KEY_OUTLETS_ALL";
    private static final String BUNDLE_KEY_REMINDER_MODEL = "BUNDLE_KEY_REMINDER_MODEL";
    private static final String BUNDLE_KEY_REMINDER_DB_MODEL = "BUNDLE_KEY_REMINDER_DB_MODEL";

    /**
     * Request code passed to Permissions.checkPermission for location. onRequestPermissionsResult
     * matches it before opening the map.
     */
    private static final int CODE_PERMISSION_LOCATION = 1003;

    /**
     * Tags under which the picker dialogs are shown. onCreateView and onActivityCreated look these
     * tags up to reattach listeners after recreation.
     */
    private static final String DIALOG_TAG_TIME_PICKER = "DIALOG_TAG_TIME_PICKER";
    private static final String DIALOG_TAG_DATE_PICKER = "DIALOG_TAG_DATE_PICKER";
    private static final String DIALOG_TAG_COLOR_PICKER = "DIALOG_TAG_COLOR_PICKER";
    public static final String REMINDER_DIALOG = "REMINDER_DIALOG";
    public static final String RECURRENCE_DIALOG = "recurrenceDialog";

    /**
     * Request codes that tell onActivityResult whether a result came from the item editor or from
     * the org-structure picker.
     */
    private static final int REQUEST_CODE_EVENT_ITEMS = 1000;
    private static final int REQUEST_CODE_EVENT_ORG_STRUCTURE = 1001;

    /**
     * Builds or restores the model before any view exists, because onCreateView reads mEventModel,
     * mReminderModel and mReminderDbModel directly. With saved state, dialogs recreated by the
     * FragmentManager get this fragment as listener again and the form state comes from the
     * bundle. Without it, everything comes from the intent through initEvent.
     */
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        mHandler = new Handler();
        setHasOptionsMenu(true);

        if (icicle != null) {
            EventCategoryAndTypeDialogFragment cat_and_type_dialog = (EventCategoryAndTypeDialogFragment)
                    getFragmentManager().findFragmentByTag("category_and_type");
            if (cat_and_type_dialog != null)
                cat_and_type_dialog.setOnCategoryAndTypeChangeListener(this);

            RecommendedMaxOutletQtyForEventDialog recommendedQtyDialog = (RecommendedMaxOutletQtyForEventDialog)
                    getFragmentManager().findFragmentByTag("recommened_qty");
            if (recommendedQtyDialog != null)
                recommendedQtyDialog.setOnButtonSelectedListener(this);

            mIsLoad = true;
            loadEvent(icicle);
            // Restored separately because loadEvent(Bundle) covers only model and form state, not
            // the reminder objects.
            mReminderModel = icicle.getParcelable(BUNDLE_KEY_REMINDER_MODEL);
            mReminderDbModel = (ReminderDbModel) icicle.getSerializable(BUNDLE_KEY_REMINDER_DB_MODEL);
            mIsSubordinateEvent = icicle.getBoolean("EXTRA_IS_SUBORDINATE_EVENT", false);
        } else {
            // Read before initEvent, which uses this flag to skip the executed-session lookup for
            // subordinate events.
            mIsSubordinateEvent = getActivity().getIntent().getExtras().getBoolean("EXTRA_IS_SUBORDINATE_EVENT", false);
            initEvent();
        }

        // A retained reminder dialog is pointed back at this fragment so onFinishReminderDialog
        // still receives the choice after recreation.
        ReminderDialogFragment reminderDialogFragment = (ReminderDialogFragment)
                getFragmentManager().findFragmentByTag(REMINDER_DIALOG);

        if (reminderDialogFragment != null) {
            reminderDialogFragment.setOnFinishListener(this);
        }

        // Keeps the soft keyboard closed when the screen opens, even though the title field can
        // take focus.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        mIsMars = Preferences.getObj().B_MARS_MODE.get();
        Logger.log(Event.EditEvent, Activity.Create);
    }

    /**
     * Binds the views and wires listeners from the model that onCreate already loaded. It does not
     * fill the form; refreshView does that in onResume. Recurrence, reminder and picker dialogs
     * that the FragmentManager restored get fresh listeners here, and the saved start/end flags
     * choose which button each picker updates.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.svm_event_edit, null);
        rootView.setId(R.id.frg_event_edit);
        mLinksContainer = rootView.findViewById(R.id.svm_event_edit_links_container);
        // Built over the links container and the current model. cloneEvent replaces this helper
        // once the model becomes a new event.
        mEventJoinsHelper = new EventJoinsHelper(mLinksContainer, mEventModel);

        mTitleText = rootView.findViewById(R.id.svm_event_edit_title);
        mCategoryTypeSpinner = rootView.findViewById(R.id.svm_event_edit_category_and_type_layout);
        mCategoryLabel = rootView.findViewById(R.id.svm_event_edit_category_label);
        mTypeLabel = rootView.findViewById(R.id.svm_event_edit_type_label);
        mColorButton = rootView.findViewById(R.id.svm_event_edit_color);
        mDescriptionText = rootView.findViewById(R.id.svm_event_edit_description);
        mBeginTitle = rootView.findViewById(R.id.svm_event_edit_begin_time);
        mEndTitle = rootView.findViewById(R.id.svm_event_edit_end_date);
        mStartDateButton = rootView.findViewById(R.id.svm_event_edit_start_date);
        mStartTimeButton = rootView.findViewById(R.id.svm_event_edit_start_time);
        mEndDateButton = rootView.findViewById(R.id.svm_event_edit_end_date);
        mEndTimeButton = rootView.findViewById(R.id.svm_event_edit_end_time);
        mItemsTitle = rootView.findViewById(R.id.svm_event_edit_event_items_title);
        mEventItemsAdd = rootView.findViewById(R.id.svm_event_edit_event_items_add);
        mAuditContainer = rootView.findViewById(R.id.svm_event_edit_audit_container);
        mAuditMerch = rootView.findViewById(R.id.svm_event_edit_audit_merch);
        mAuditDate = rootView.findViewById(R.id.svm_event_edit_audit_date);

        mOutletsContainer = rootView.findViewById(R.id.svm_event_edit_outlets_container);
        mWarehousesContainer = rootView.findViewById(R.id.svm_event_edit_warehouses_container);
        mItemsAddContainer = rootView.findViewById(R.id.svm_event_edit_event_items_add_layout);
        mAttendeesContainer = rootView.findViewById(R.id.svm_event_edit_attendees_container);
        mOutletsQTY = rootView.findViewById(R.id.svm_event_edit_outlets_qty);
        mWarehousesQTY = rootView.findViewById(R.id.svm_event_edit_warehouses_qty);
        mAttendeesQTY = rootView.findViewById(R.id.svm_event_edit_attendees_qty);

        mOrgStructureHolder = rootView.findViewById(R.id.svm_event_edit_chips_org_str_holder);
        mEditOrgData = rootView.findViewById(R.id.svm_event_edit_org_str_add);
        mRepresentativeLabel = rootView.findViewById(R.id.svm_event_org_structure_caption);

        mRecurrenceText = rootView.findViewById(R.id.svm_edit_event_recurrence_text);
        mRecurrenceConteiner = rootView.findViewById(R.id.svm_edit_event_recurrence_container);
        mReminderText = rootView.findViewById(R.id.svm_edit_event_reminder_text);
        FragmentManager fm = getFragmentManager();

        // Shared by a restored recurrence dialog and a newly opened one. Setting a recurrence
        // redraws the end date from mEndTime and disables the end date button; a null recurrence
        // enables it again.
        final RecurrenceDialogFragment.OnRecurrenceSetListener listener = recurrence -> {
            mEventModel.setRecurrence(recurrence);
            if (recurrence != null)
                setDate(mEndDateButton, mEndTime.getTimeInMillis());
            mEndDateButton.setEnabled(recurrence == null);
            mRecurrenceText.setText(RecurrenceStringHelper.getStringRepresentation(getContext(), recurrence));
        };

        // The end date can be changed only while the event has no recurrence.
        mEndDateButton.setEnabled(mEventModel.getRecurrence() == null);

        mRecurrenceDialog = (RecurrenceDialogFragment) getFragmentManager().findFragmentByTag(RECURRENCE_DIALOG);
        if (mRecurrenceDialog != null) {
            mRecurrenceDialog.setOnRecurrenceSetListener(listener);
        }

        // Without saved state the caption starts from the base string and the list from the model.
        // With saved state both come from the bundle. Because the label is then set to mStaffType,
        // a suffix shows only if checkWhichTitleShouldBeDisplayed updated mStaffType.
        if (mIsMars){
            mTypesList = savedInstanceState == null? mEventModel.getRepresantatives(): (ArrayList<String>) savedInstanceState.getSerializable("BUNDLE_STAFF_TYPE_LIST");
            if (mTypesList.isEmpty()) {
                mStaffType = getString(R.string.svm_mars_event_add_org_structure_caption);
            } else {
                mStaffType = savedInstanceState == null? getString(R.string.svm_mars_event_add_org_structure_caption): savedInstanceState.getString("BUNDLE_STAFF_TYPE");
                checkWhichTitleShouldBeDisplayed(mTypesList.get(0));
            }
            mRepresentativeLabel.setText(mStaffType);
        }
        // hide recurrence option if mRecurrenceId != null && Recurrence == null;
        rootView.findViewById(R.id.svm_edit_event_recurrence_container).setVisibility(mEventModel.mRecurrenceId != null && mEventModel.getRecurrence() == null ? View.GONE : View.VISIBLE);
            // Reuses a dialog still registered under RECURRENCE_DIALOG, or else creates one seeded
            // with the model. Either way the shared listener is attached before show.
            mRecurrenceText.setOnClickListener(v -> {
                mRecurrenceDialog = (RecurrenceDialogFragment) getFragmentManager().findFragmentByTag(RECURRENCE_DIALOG);
                if (mRecurrenceDialog == null)
                    mRecurrenceDialog = RecurrenceDialogFragment.newInstance(mEventModel);
                mRecurrenceDialog.setOnRecurrenceSetListener(listener);
                mRecurrenceDialog.show(getFragmentManager(), RECURRENCE_DIALOG);
            });

        mRecurrenceText.setText(RecurrenceStringHelper.getStringRepresentation(getContext(), mEventModel.getRecurrence()));

        mReminderText.setOnClickListener((v) -> showReminderDialog());

        // The reminder row shows the option whose position getPositionByMinutes returns for the
        // stored minutes, or for 1 when the event has no reminder record.
        int defaultReminderValueId = mReminderModel.getPositionByMinutes(mReminderDbModel == null? 1L : mReminderDbModel.getMinutes());
        mReminderSelectedPosition = defaultReminderValueId;
        ReminderDTO reminderModel = mReminderModel.getReminderModelList().get(defaultReminderValueId);
        String reminderText = reminderModel.getLabel();
        mReminderText.setText(reminderText);

        // Monitor time dialog changes
        TimePickerDialog timePickerDialog = (TimePickerDialog) fm.findFragmentByTag(DIALOG_TAG_TIME_PICKER);
        if (timePickerDialog != null) {
            // A restored picker cannot tell which button opened it, so the saved flag picks the
            // button its TimeListener will update.
            View v =  mTimeSelectedWasStartTime ? mStartTimeButton : mEndTimeButton;
            timePickerDialog.setOnTimeSetListener(new TimeListener(v));
        }

        // Monitor date dialog changes
        mDatePickerDialog = (DatePickerDialog) fm.findFragmentByTag(DIALOG_TAG_DATE_PICKER);
        if (mDatePickerDialog != null) {
            View v =  mDateSelectedWasStartDate ? mStartDateButton : mEndDateButton;
            mDatePickerDialog.setOnDateSetListener(new DateListener(v));
        }

        mColorButton.setOnClickListener(this);
        // The touch listener enlarges the color button while it is pressed; see onTouch.
        mColorButton.setOnTouchListener(this);
        mEventItemsAdd.setOnClickListener(this);

        mCategoryTypeSpinner.setOnClickListener(this);
        mEditOrgData.setOnClickListener(this);

        // Restores the links panel from saved state, or starts it fresh when the state is null.
        mEventJoinsHelper.initInfoPanel(savedInstanceState);

        // Subordinate events start fully disabled. onActivityCreated may enable or disable parts
        // of the form again afterwards.
        setViewsEnabled(!mIsSubordinateEvent);
        return rootView;
    }

    /**
     * Turns every editable control on or off at once. Subordinate events use it with false, and
     * enableCloneViews uses it with true before disabling the dates again.
     */
    private void setViewsEnabled(boolean enabled) {
        mColorButton.setEnabled(enabled);
        mCategoryTypeSpinner.setEnabled(enabled);
        mCategoryTypeSpinner.setClickable(enabled);
        mCategoryLabel.setEnabled(enabled);
        mTypeLabel.setEnabled(enabled);
        mTitleText.setEnabled(enabled);
        mDescriptionText.setEnabled(enabled);
        mStartDateButton.setEnabled(enabled);
        mStartTimeButton.setEnabled(enabled);
        mEndDateButton.setEnabled(enabled);
        mEndTimeButton.setEnabled(enabled);
        mRecurrenceText.setEnabled(enabled);
        mColorButton.setClickable(enabled);
        mReminderText.setEnabled(enabled);
        mEditOrgData.setEnabled(enabled);
        mEditOrgData.setClickable(enabled);
    }

    /**
     * Reuses a reminder dialog still registered under REMINDER_DIALOG, or else creates one that
     * preselects mReminderSelectedPosition. The finish listener is attached on every show.
     */
    private void showReminderDialog() {
        mReminderDialog = (ReminderDialogFragment) getFragmentManager().findFragmentByTag(REMINDER_DIALOG);
        if (mReminderDialog == null) {
            mReminderDialog = ReminderDialogFragment.newInstance(mReminderModel, mReminderSelectedPosition);
        }

        mReminderDialog.setOnFinishListener(this);
        mReminderDialog.show(getFragmentManager(), REMINDER_DIALOG);
    }

    /**
     * Asks DbEvent whether the month of the given Julian day lies in this event's operation
     * period. The month key is the year, a dash and the month counted from 1 with two digits,
     * because Calendar.MONTH counts from 0: a date in March has month index 2 and gives the suffix
     * "-03".
     */
    private boolean checkDateOperationPeriod(double julianDay) {
        // Choose month
        Calendar calendar = Calendar.getInstance();
            Date date = JulianDay.julianDayToDate(julianDay);
            calendar.setTime(date);
        String month = calendar.get(Calendar.YEAR) + "-" + String.format("%02d",
                (calendar.get(Calendar.MONTH) + 1));

        return DbEvent.isInDateOperationPeriod(mEventModel.mEventId, month);
    }

    /**
     * Attaches listeners that need the activity and applies the editing locks. The locks are
     * chosen in order: executed events first, then clones (those with a linked org structure),
     * then scheduled events that are not copies. These run after onCreateView's setViewsEnabled,
     * so they decide the final state.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Monitor color dialog changes
        mColorPickerDialog = (ColorPickerDialog) getActivity().getSupportFragmentManager().findFragmentByTag(DIALOG_TAG_COLOR_PICKER);
        if (mColorPickerDialog != null) {
            mColorPickerDialog.setOnColorSelectedListener(this);
        }
        // The ViewModel is scoped to the activity, so saveRecurrence and this observer share one
        // instance. When it reports done, a toast warns if the recurrence produced no events, the
        // progress dialog from saveRecurrence is closed and the activity finishes with the
        // recurrent flag set.
        RecurrenceViewModel viewModel = new ViewModelProvider(getActivity()).get(RecurrenceViewModel.class);
        viewModel.getAllDone().observe(getActivity(), (done) -> {
            if (done) {
                if(DbEventRecurrence.getCreatedEventsNumber(mEventModel.getRecurrence().id) == 0) // if no events were created for this recurrence
                    Toast.makeText(getContext(), R.string.recurrence_toast, Toast.LENGTH_LONG).show();

                FragmentManager fm = getChildFragmentManager();
                Fragment progress = fm.findFragmentByTag("DIALOG_TAG_PROGRESS");
                if (progress != null)
                    ((VisitProgressDialog) progress).dismiss();

                finishActivity(true);
            }
        });

        // mEditCopy must be known before setToolbarTitle picks between the copy, create and edit
        // titles.
        mEditCopy = getActivity().getIntent().getExtras().getBoolean("EXTRA_EVENT_CREATE_COPY", false);
        setToolbarTitle();
        // An executed event locks its title, description, color, dates, org-structure button and
        // category/type. The recurrence row is hidden for clones and disabled otherwise.
        if (mIsEventExecuted) {
            mTitleText.setEnabled(false);
            mDescriptionText.setEnabled(false);
            mColorButton.setOnClickListener(null);
            mColorButton.setOnTouchListener(null);
            enableDateViews(false);
            mEditOrgData.setEnabled(false);
            mCategoryTypeSpinner.setOnClickListener(null);
            mCategoryLabel.setEnabled(false);
            mTypeLabel.setEnabled(false);

            if (!TextUtils.isEmpty(mEventModel.mLinkedToOrgStructureID)) {
                mRecurrenceConteiner.setVisibility(View.GONE);
            } else {
                mRecurrenceText.setEnabled(false);
            }
        } else if (!TextUtils.isEmpty(mEventModel.mLinkedToOrgStructureID)) {
            // Cloned events: everything editable except the dates
            enableCloneViews();
        } else if (mEventModel.mIsScheduled && !mEditCopy) {
            // For scheduled events the model's mAllowEditDate decides whether the four date and
            // time buttons work. Category and type cannot be changed.
            mStartDateButton.setEnabled(mEventModel.mAllowEditDate);
            mStartTimeButton.setEnabled(mEventModel.mAllowEditDate);
            mEndDateButton.setEnabled(mEventModel.mAllowEditDate);
            mEndTimeButton.setEnabled(mEventModel.mAllowEditDate);
            mCategoryTypeSpinner.setOnClickListener(null);
            mCategoryTypeSpinner.setEnabled(false);
            mCategoryTypeSpinner.setClickable(false);
        }
    }

    /**
     * Logs an open each time the fragment starts, including on return from the item and
     * org-structure screens.
     */
    @Override
    public void onStart() {
        super.onStart();
        Logger.log(Event.EditEvent, Activity.Open);
    }

    /**
     * Name resource used for tracking, chosen in the same order as the non-subordinate case of
     * setToolbarTitle: copy, then new, then edit.
     */
    @Override
    public Integer getFragmentName() {
        return mEditCopy ? R.string.svm_event_edit_copy
                : mCreateNew ? R.string.svm_event_create
                : R.string.svm_event_edit;
    }

    /**
     * Hides the map item for warehouse events. refreshView invalidates the menu, so this runs
     * again after the category's item settings change.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        if (menu == null)
            return;
        menu.findItem(R.id.action_bar_gps).setVisible(!isWarehouse());
        super.onPrepareOptionsMenu(menu);
    }

    /**
     * Adds the link, map and save items. The link item is hidden only when getLinkButtonVisibility
     * returns 2 and enabled only when it returns View.VISIBLE. The save item stays hidden for
     * subordinate events until cloneEvent shows it.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        mMenuClone = menu.add(Menu.NONE, R.id.action_bar_link, 0, getString(R.string.svm_link_label))
                .setIcon(R.drawable.ic_link);
        MenuItemCompat.setShowAsAction(mMenuClone, MenuItem.SHOW_AS_ACTION_ALWAYS);

        final int linkButtonVisibility = mEventJoinsHelper.getLinkButtonVisibility();
        mMenuClone.setVisible(linkButtonVisibility != 2);
        mMenuClone.setEnabled(linkButtonVisibility == View.VISIBLE);

        MenuItem menuItem = menu.add(Menu.NONE, R.id.action_bar_gps, 0, getResources().getString(R.string.svm_event_outlet_on_map_hint));
        menuItem.setIcon(R.drawable._ic_ab_map);
        MenuItemCompat.setShowAsAction(menuItem, MenuItem.SHOW_AS_ACTION_ALWAYS);

        mMenuSave = menu.add(Menu.NONE, R.id.action_bar_done, 0, getResources().getString(R.string.svm_done_label))
                .setIcon(R.drawable._ic_ab_done);

        if (mIsSubordinateEvent) {
            mMenuSave.setVisible(false);
        }

        MenuItemCompat.setShowAsAction(mMenuSave, MenuItem.SHOW_AS_ACTION_ALWAYS);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Warehouse events save at once. Other events compare their outlet count with the
     * RECOMMENDED_MAX_OUTLET_QTY_FOR_EVENT preference: with a limit of 20, 21 outlets open the
     * dialog and 20 save directly. The dialog's buttons lead to onPositiveButtonSelected or
     * onCancelButtonSelected. The map opens only with location permission; otherwise
     * onRequestPermissionsResult opens it after the grant.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_bar_done:
                if (isWarehouse()) {
                    performSaveEvent();
                } else {
                    final long recommendedOutletQty = UserPrefs.getObj().RECOMMENDED_MAX_OUTLET_QTY_FOR_EVENT.get();
                    if (mEventModel.getOutlets().size() > recommendedOutletQty) {
                        RecommendedMaxOutletQtyForEventDialog recommendedQtyDialog = RecommendedMaxOutletQtyForEventDialog.newInstance();
                        recommendedQtyDialog.setOnButtonSelectedListener(this);
                        // This tag must match the lookup in onCreate so the dialog finds its
                        // listener again after recreation.
                        recommendedQtyDialog.show(getFragmentManager(), "recommened_qty");
                    } else {
                        performSaveEvent();
                    }
                }
                break;
            case R.id.action_bar_gps:
                Permissions permissions = Permissions.getPermissionToLocation();
                permissions.setToSnackBarView(R.id.frg_event_edit);
                if (Permissions.checkPermission(this, permissions, CODE_PERMISSION_LOCATION)) {
                    startGMapsActivity();
                }
                break;
            case R.id.action_bar_link:
                cloneEvent();
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Turns the open event into a new event owned by the current user. The source event id is kept
     * as the link only when the event has no route id. The previous owner moves into
     * mLinkedToOrgStructureID, which elsewhere marks the event as a clone: category dialog mode,
     * item editor flag and view locks. The event also gets a fresh id, sync status 9, no schedule
     * flag and an empty org-structure selection.
     */
    private void cloneEvent() {
           mCreateNew = true;
           mIsSubordinateEvent = false;
           mMenuSave.setVisible(true);
           mMenuClone.setVisible(false);
           if (TextUtils.isEmpty(mEventModel.mRouteId))
               mEventModel.setLinkedToEventId(mEventModel.mEventId);
           mEventModel.mEventId = Commons.makeNewGuidForDB();
        mEventModel.mLinkedToOrgStructureID = mEventModel.mOrgStructureID;
        mEventModel.mOrgStructureID = DbMobileModuleUser.getOrgstructureId();
           mEventModel.mIsScheduled = false;
           mEventModel.mSyncStatus = 9;
           mEventModel.setOrgStructureMap(new HashMap<>());
           enableCloneViews();
        setToolbarTitle();
        // The links panel is rebuilt without saved state so it reflects the new model rather than
        // the source event.
        mEventJoinsHelper = new EventJoinsHelper(mLinksContainer, mEventModel);
        mEventJoinsHelper.initInfoPanel(null);
    }

    /**
     * Subordinate events show a route label or an outlet-route label, depending on whether the
     * route id is empty. All other events show the copy, create or edit title, in that priority.
     */
    private void setToolbarTitle() {
        final int titleResource;
        if (mIsSubordinateEvent) {
            titleResource = TextUtils.isEmpty(mEventModel.mRouteId) ? R.string.label_outlet_routes_event : R.string.label_outlet_routes_routes;
        } else {
            titleResource = mEditCopy ? R.string.svm_event_edit_copy : mCreateNew ? R.string.svm_event_create : R.string.svm_event_edit;
        }
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(titleResource);
    }

    /**
     * Clones can change everything except their dates, and they never show the recurrence row.
     */
    private void enableCloneViews() {
        setViewsEnabled(true);
        enableDateViews(false);
        mRecurrenceConteiner.setVisibility(View.GONE);
    }

    private void enableDateViews(boolean shouldBeEnabled) {
        mStartDateButton.setEnabled(shouldBeEnabled);
        mStartTimeButton.setEnabled(shouldBeEnabled);
        mEndDateButton.setEnabled(shouldBeEnabled);
        mEndTimeButton.setEnabled(shouldBeEnabled);
    }

    /**
     * Outlet ids are sent only once category and type are set. The key set's string form "[12,
     * 34]" loses its brackets to become "12, 34", and an empty set turns "[]" into "". Audit
     * outlets are added only for audit events; other events get SHOW_ROUTE_ARROWS set to 0.
     */
    private void startGMapsActivity() {
        Intent intent = new Intent(getActivity(), GoogleMapEventActivity.class);
        if (mEventModel.getCategoryId() != null && !TextUtils.isEmpty(mEventModel.mEventTypeId)) {
            String outletIds = mEventModel.getOutlets().keySet().toString();
            intent.putExtra("OUTLET_LIST", outletIds.substring(1, outletIds.length() - 1));
        } else {
            intent.putExtra("OUTLET_LIST", "");
        }
        intent.putExtra("EVENT_ID", mEventModel.mEventId);
        if (mEventModel.getAuditMerch() != null) {
            intent.putExtra("AUDIT_TA_OUTLETS_LIST", mEventModel.getAuditOutlets());
        }

        if (mEventModel.getAuditMerch() == null) {
            intent.putExtra("SHOW_ROUTE_ARROWS", 0);
        }
        getActivity().startActivity(intent);
    }

    private void performSaveEvent() {
        // Check time or dates was changed...
        // if so, mark this event as "Date wasn't the same"
        boolean timeNotSame = mEventModel.mDateStart != JulianDay.dateToJulianDay(new Date(mStartTime.getTimeInMillis()))
                || mEventModel.mDateEnd != JulianDay.dateToJulianDay(new Date(mEndTime.getTimeInMillis()));
        // Compared with the dates loaded with the event, before prepareForSave replaces mDateStart
        // and mDateEnd with values converted from the form's calendars.
        mEventModel.setIsTimeNotSame(timeNotSame);

        // prepareForSave runs first so canSave checks the current text and dates; it returns false
        // only when no model is loaded.
        if (prepareForSave() && canSave()) {
            Logger.log(Event.EditEvent, Activity.Save);
            // Without a recurrence the event is saved, the copy flag cleared, a toast shown
            // (supervisor mode 1 picks the route wording) and the activity finished. With a
            // recurrence, saveRecurrence starts the expansion, and finishing waits for the
            // observer set in onActivityCreated.
            if (mEventModel.getRecurrence() == null) {
                // simple save event: finish activity
                DbEvent.saveEventFull(mEventModel, mCreateNew);
                mEventModel.mIsCopy = false;
                    if(Preferences.getObj().I_SUPERVISOR_MODE.get() == 1) {
                        // display correct toast according to the currently selected mode
                        Toast.makeText(getContext(), R.string.svm_saving_route, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getContext(), R.string.svm_saving_event, Toast.LENGTH_SHORT).show();
                    }
                finishActivity(false);
            } else {
                DbEvent.saveEventFull(mEventModel, mCreateNew);
                saveRecurrence();
                // if success and all created - finishActivity
            }
            // The reminder service is started as a foreground service after either kind of save.
            Intent serviceIntent = new Intent(getContext(), ReminderService.class);
            ContextCompat.startForegroundService(requireContext(), serviceIntent);
        }
    }

    /**
     * The progress dialog goes into the child FragmentManager under DIALOG_TAG_PROGRESS, the same
     * place where the observer in onActivityCreated looks for it to dismiss it. The model then
     * goes to the activity-scoped ViewModel.
     */
    private void saveRecurrence() {
        FragmentManager fm = getChildFragmentManager();
        VisitProgressDialog.newInstance(
                R.string.recurrence_progress_txt).show(fm,
                "DIALOG_TAG_PROGRESS");

        RecurrenceViewModel viewModel = new ViewModelProvider(getActivity()).get(RecurrenceViewModel.class);
        viewModel.saveRecurrence(mEventModel, mCreateNew);
    }

    /**
     * Hides the keyboard, returns RESULT_OK with EXTRA_EVENT_EDIT_RECURRENT set to isRecurrent,
     * and finishes. It needs the fragment's view and activity to still exist.
     */
    private void finishActivity(boolean isRecurrent) {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
        getActivity().setResult(android.app.Activity.RESULT_OK, new Intent().putExtra("EXTRA_EVENT_EDIT_RECURRENT", isRecurrent));
        getActivity().finish();
    }

    /**
     * Copies the form into the model first through prepareForSave, so unsaved text and times
     * survive recreation. Each value written here is read back by loadEvent(Bundle), onCreate or
     * onCreateView, under the same key.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        prepareForSave();
        outState.putSerializable(BUNDLE_KEY_MODEL, mEventModel);
        outState.putBoolean(BUNDLE_KEY_TIME_BUTTON_CLICKED, mTimeSelectedWasStartTime);
        outState.putBoolean(BUNDLE_KEY_DATE_BUTTON_CLICKED, mDateSelectedWasStartDate);
        outState.putSerializable(BUNDLE_KEY_OUTLETS_MODEL, mOutletsModel);
        outState.putSerializable(BUNDLE_KEY_WAREHOUSES_MODEL, mWarehousesModel);
        outState.putSerializable(BUNDLE_KEY_ATTENDEES_MODEL, mAttendeesModel);
        outState.putBoolean(BUNDLE_KEY_TERRITORY_AUDIT, mIsTerritoryAudit);
        outState.putBoolean(BUNDLE_KEY_IS_EVENT_EXECUTED, mIsEventExecuted);
        outState.putBoolean("EXTRA_EVENT_STARTED_AS_NEW", mCreateNew);
        outState.putBoolean("EXTRA_EVENT_CALLED_FROM_CALENDAR", mIsCalledFromCalendar);
        outState.putSerializable("BUNDLE_KEY_CATEGORY_MODEL", mCategoryModel);
        outState.putSerializable("BUNDLE_KEY_TYPE_MODEL", mTypeModel);
        outState.putSerializable(BUNDLE_KEY_OUTLETS_WITH_ATTENDEES, mOutletsWithAttendees);
        outState.putSerializable(BUNDLE_KEY_ATTENDEES_ALL, mAttendeesAll);
        outState.putSerializable(BUNDLE_KEY_WAREHOUSES_ALL, mWarehousesAll);
        outState.putSerializable(BUNDLE_KEY_OUTLETS_ALL, mOutletsAll);
        outState.putParcelable(BUNDLE_KEY_REMINDER_MODEL, mReminderModel);
        outState.putSerializable(BUNDLE_KEY_REMINDER_DB_MODEL, mReminderDbModel);
        outState.putBoolean("EXTRA_IS_SUBORDINATE_EVENT", mIsSubordinateEvent);
        outState.putString("BUNDLE_STAFF_TYPE", mStaffType);
        outState.putSerializable("BUNDLE_STAFF_TYPE_LIST", mTypesList);
        mEventJoinsHelper.onSaveInstanceState(outState);
    }

    /**
     * Acts only when the color differs. It paints an oval in the new color, or keeps the disabled
     * drawable while no type is selected.
     */
    @Override
    public void onColorSelected(int color) {
        if (mEventModel.mColor != color) {
            mEventModel.mColor = color;
            ShapeDrawable sd = new ShapeDrawable(new OvalShape());
            sd.getPaint().setColor(mEventModel.mColor);
            mColorButton.setBackground(TextUtils.isEmpty(mEventModel.mEventTypeId) ?
                    getResources().getDrawable(R.drawable.svm_shape_disabled_color_picker) :
                    sd);
        }
    }

    /**
     * Handles clicks by view id. Chips built in refreshOrgStructure have no id, so their clicks
     * reach the default branch.
     */
    @Override
    public void onClick(View v)
    {
        switch (v.getId()) {
            case R.id.svm_event_edit_category_and_type_layout:
                EventCategoryAndTypeDialogFragment categoryAndTypeDialogFragment =
                        EventCategoryAndTypeDialogFragment.newInstance(mEventModel.getCategoryId(), mEventModel.mEventTypeId,
                                TextUtils.isEmpty(mEventModel.mLinkedToOrgStructureID) ? mEventModel.mMode : DbEventCategoryType.TYPE_CLONE_EVENT);
                categoryAndTypeDialogFragment.setOnCategoryAndTypeChangeListener(this);
                categoryAndTypeDialogFragment.show(getFragmentManager(), "category_and_type");
                break;
            case R.id.svm_event_edit_color:
                // The picker is reused. Flushing pending transactions makes isAdded also cover a
                // show still in the queue, so a quick second tap does not show it twice.
                if (mColorPickerDialog == null) {
                    mColorPickerDialog = ColorPickerDialog.newInstance(R.string.svm_event_color_picker_dialog_title,
                            mEventModel.mColor);
                    mColorPickerDialog.setOnColorSelectedListener(this);
                } else {
                    mColorPickerDialog.setColors(mEventModel.mColor);
                }
                FragmentManager fm = getFragmentManager();
                fm.executePendingTransactions();
                if (!mColorPickerDialog.isAdded()) {
                    mColorPickerDialog.show(fm, DIALOG_TAG_COLOR_PICKER);
                }

                break;
            case R.id.svm_event_edit_org_str_add:
                Logger.log(Event.EditEvent, Activity.Click);
                Intent intent = new Intent(getActivity(), EventByOrgStructureActivity.class);
                intent.putExtra("EXTRAS_EVENT_ID", mEventModel.mEventId);
                // Sends the current selection; onActivityResult replaces the map with the returned
                // one.
                intent.putExtra("EXTRAS_SELECTED_ITEMS", mEventModel.getOrgStructureMap());
                startActivityForResult(intent, REQUEST_CODE_EVENT_ORG_STRUCTURE);

                break;
            case R.id.svm_event_edit_event_items_add:
                Logger.log(Event.EditEvent, Activity.Click);
                // The item editor gets the current item maps plus flags drawn from the category's
                // item settings, clone and audit state. onActivityResult handles its result under
                // REQUEST_CODE_EVENT_ITEMS.
                Intent intentItems = new Intent(getActivity(), EditEventItemsActivity.class);
                intentItems.putExtra("EditEventItemsActivity.EXTRAS_EVENT_OUTLETS_TAG", mEventModel.getOutlets());
                intentItems.putExtra("EditEventItemsActivity.EXTRAS_EVENT_WAREHOUSES_TAG", mEventModel.getWarehouses());
                intentItems.putExtra("EditEventItemsActivity.EXTRAS_EVENT_ATTENDEES_TAG", mEventModel.getAttendees());
                intentItems.putExtra("EditEventItemsActivity.EXTRAS_OUTLETS_MULTI_SELECT_TAG", mOutletsModel != null && mOutletsModel.isMultiSelect());
                intentItems.putExtra("EditEventItemsActivity.EXTRAS_ATTENDEES_MULTI_SELECT_TAG", mAttendeesModel != null && mAttendeesModel.isMultiSelect());
                intentItems.putExtra("EditEventItemsActivity.EXTRAS_WAREHOUSES_MULTI_SELECT_TAG", mWarehousesModel != null && mWarehousesModel.isMultiSelect());
                intentItems.putExtra("EditEventItemsActivity.EXTRAS_OUTLETS_ADD_ABILITY_TAG", mOutletsModel != null);
                intentItems.putExtra("EditEventItemsActivity.EXTRAS_ATTENDEES_ADD_ABILITY_TAG", mAttendeesModel != null);
                intentItems.putExtra("EditEventItemsActivity.EXTRAS_EVENT_ID_TAG", mEventModel.mEventId);
                intentItems.putExtra("EditEventItemsActivity.EXTRAS_IS_AUDIT_TAG", mEventModel.getAuditMerch() != null && mEventModel.getAuditDate() != null);
                intentItems.putExtra("EditEventItemsActivity.EXTRAS_IS_WAREHOUSE_TAG", isWarehouse());
                intentItems.putExtra("EditEventItemsActivity.EXTRAS_IS_SUBORDINATE_EVENT_TAG", mIsSubordinateEvent);
                intentItems.putExtra("EditEventItemsActivity.EXTRAS_IS_CLONE_TAG", !TextUtils.isEmpty(mEventModel.mLinkedToOrgStructureID));
                startActivityForResult(intentItems, REQUEST_CODE_EVENT_ITEMS);

                break;
            case R.id.svm_event_edit_org_structure_item_popup_delete_button:
                String id = (String) v.getTag();
                // Marks the entry with value 2 in the org-structure map instead of removing its
                // key.
                mEventModel.getOrgStructureMap().put(id, 2);
                if (mOrgStrRemovePopupWindow != null) {
                    mOrgStrRemovePopupWindow.dismiss();
                    mOrgStrRemovePopupWindow = null;
                }
                // In Mars mode the removed entry's staff type leaves mTypesList once (List.remove
                // drops the first match), and the caption is worked out again.
                if (mIsMars) {
                    String staffType = DbEventByOrgStructure.getStaffTypeName(id);
                    if (staffType != null) {
                        mTypesList.remove(staffType);
                        checkWhichTitleShouldBeDisplayed(staffType);
                    }
                }
                refreshOrgStructure();
                break;
            default:
                // A chip tap opens the delete popup unless the event has been executed.
                if(!mIsEventExecuted) {
                    showChipDeleteWindow(v);
                }
                break;
        }
    }

    /**
     * Only RESULT_OK results are applied; a cancelled screen leaves the model unchanged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == android.app.Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_EVENT_ITEMS:
                    // All three maps are replaced as a whole, and refreshEventItems recounts them.
                    mEventModel.setOutlets((HashMap) data.getSerializableExtra("EditEventItemsActivity.EXTRAS_EVENT_OUTLETS_TAG"));
                    mEventModel.setAttendees((HashMap) data.getSerializableExtra("EditEventItemsActivity.EXTRAS_EVENT_ATTENDEES_TAG"));
                    mEventModel.setWarehouses((HashMap) data.getSerializableExtra("EditEventItemsActivity.EXTRAS_EVENT_WAREHOUSES_TAG"));
                    refreshEventItems();
                    break;
                case REQUEST_CODE_EVENT_ORG_STRUCTURE:
                    mEventModel.setOrgStructureMap((HashMap) data.getSerializableExtra("EXTRAS_SELECTED_ITEMS"));
                    if (mIsMars){
                        // In Mars mode the returned staff list replaces mTypesList. A non-empty
                        // returned title is appended to the base caption.
                        mTypesList = (ArrayList<String>) data.getSerializableExtra("EXTRAS_STAFF_TYPE_LIST");
                        String staffTypeTitle = data.getStringExtra("EXTRAS_STAFF_TYPE_TITLE");
                        mStaffType = getString(R.string.svm_mars_event_add_org_structure_caption);
                        if (!staffTypeTitle.equals("")) {
                            mStaffType = mStaffType.concat(staffTypeTitle);
                        }
                        mRepresentativeLabel.setText(mStaffType);
                    }
                    refreshOrgStructure();
                    break;
            }
        }
    }

    /**
     * Reloads the category's item settings, then redraws the whole form and the chips. The flag
     * lets refreshHeader take the stored name once.
     */
    @Override
    public void onResume() {
        super.onResume();

        mIsOnResumeCalled = true;

        loadCategoryItems();

        refreshView();
        refreshOrgStructure();
    }

    /**
     * Opens the map only when validatePermission accepts the grant results for the location
     * request.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {

        if (requestCode == CODE_PERMISSION_LOCATION) {
            if (Permissions.validatePermission(grantResults)) {
                startGMapsActivity();
            }
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Resizes the color button to 52 dp while pressed and 36 dp on release; at density 2.0 that is
     * 104 and 72 px. Returning false lets the click listener still receive the tap.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        LinearLayout.LayoutParams layoutParamsLL = (LinearLayout.LayoutParams) v.getLayoutParams();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                layoutParamsLL.height = layoutParamsLL.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 52, getResources().getDisplayMetrics());
                v.setLayoutParams(layoutParamsLL);
                break;
            case MotionEvent.ACTION_UP:
                layoutParamsLL.height = layoutParamsLL.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 36, getResources().getDisplayMetrics());
                v.setLayoutParams(layoutParamsLL);
                break;
        }
        return false;
    }

    /**
     * The first pick, with no category on the model, sets category, color, type and item settings
     * and rebuilds the item maps. After that the category matches, so the else branch also runs
     * and applies the type and header again. A changed category does the same and clears outlets
     * and attendees. An unchanged category changes only the type.
     */
    @Override
    public void onCategoryAndTypeChange(EventCategory eventCategory, EventType eventType)
    {
        if (mEventModel.getCategoryId() == null) {
            mEventModel.setCategoryId(eventCategory.mCategoryId);
            mEventModel.mColor = eventCategory.mColor;
            mCategoryModel = eventCategory;
            mEventModel.mEventTypeId = eventType.mTypeId;
            mTypeModel = eventType;
            mIsEventTypeChanged = true;

            loadCategoryItems();
            refreshOutletAndAttendeesMap();
            refreshView();
        }

        if (isCategoryChanged(eventCategory.mCategoryId) && mEventModel.getCategoryId() != null) {
            mEventModel.setCategoryId(eventCategory.mCategoryId);
            mEventModel.mColor = eventCategory.mColor;
            mCategoryModel = eventCategory;
            mEventModel.mEventTypeId = eventType.mTypeId;
            mTypeModel = eventType;
            // isWarehouse here still reads the previous category's item settings, because
            // loadCategoryItems runs after this test. Audit events and clones keep their items.
            if (!isWarehouse() && TextUtils.isEmpty(mEventModel.getAuditMerch()) && TextUtils.isEmpty(mEventModel.mLinkedToOrgStructureID)) {
                mEventModel.getOutlets().clear();
                mEventModel.getAttendees().clear();
                mOutletsWithAttendees.clear();
            }
            mIsEventTypeChanged = true;
            loadCategoryItems();
            // Clones keep their item maps; other events rebuild them for the new category.
            if (TextUtils.isEmpty(mEventModel.mLinkedToOrgStructureID))
                refreshOutletAndAttendeesMap();
            refreshView();
        } else {
            mEventModel.mEventTypeId = eventType.mTypeId;
            mTypeModel = eventType;
            mIsEventTypeChanged = true;

            refreshHeader();
            refreshCategoryType();
        }
    }

    /**
     * True when the given id differs from the model's category id. equals is called on the
     * argument, so the argument must not be null.
     */
    private boolean isCategoryChanged(String categoryId) {
        return !categoryId.equals(mEventModel.getCategoryId());
    }

    /**
     * Runs the checks in order: title, type, start date, required items, then the operation
     * period. A failing check marks its field with an error that mHandler clears after 3000 ms.
     * Most checks run only while nothing has failed yet, so usually only the first problem is
     * shown.
     */
    private boolean canSave() {
        boolean isSaveAllowed = true;

        // A title of only spaces counts as empty; the field is cleared and focused.
        if (mTitleText.getText().toString().trim().length() == 0) {
            mTitleText.setText("");
            mTitleText.requestFocus();
            mTitleText.setError(getString(R.string.svm_msg_event_required_field));
            mHandler.postDelayed(() -> mTitleText.setError(null), 3000);
            isSaveAllowed = false;
        }

        if (isSaveAllowed && TextUtils.isEmpty(mEventModel.mEventTypeId)) {
            mCategoryLabel.requestFocus();
            mCategoryLabel.setError(getString(R.string.svm_msg_event_required_field));
            mHandler.postDelayed(() -> mCategoryLabel.setError(null), 3000);
            isSaveAllowed = false;
        }

        // New events are compared with midnight today, so at 15:00 an event starting at 09:00 the
        // same day passes, but one starting the day before fails.
        Time now = new Time();
        now.setToNow();
        now.hour = now.minute = now.second = 0;
        if (mCreateNew) {
            if (isSaveAllowed && (now.toMillis(false) > mEventModel.getDateStart())) {
                mBeginTitle.setFocusableInTouchMode(true);
                mBeginTitle.requestFocus();
                // display correct toast for event/route depending on the current svm mode
                if(Preferences.getObj().I_SUPERVISOR_MODE.get() == 1) {
                    mBeginTitle.setError(getString(R.string.svm_msg_route_start_cant_be_in_past));
                } else {
                    mBeginTitle.setError(getString(R.string.svm_msg_event_start_cant_be_in_past));
                }
                mHandler.postDelayed(() -> {
                    mBeginTitle.setError(null);
                    mBeginTitle.setFocusableInTouchMode(false);
                }, 3000);
                isSaveAllowed = false;
            }
        } else if (mEventModel.getStartDate() < mEventModel.getCreationDate()) {

            if (isSaveAllowed) {
                mBeginTitle.setFocusableInTouchMode(true);
                mBeginTitle.requestFocus();
            }
            if(Preferences.getObj().I_SUPERVISOR_MODE.get() == 1) {
                mBeginTitle.setError(getString(R.string.svm_msg_route_start_cant_be_in_past));
            } else {
                mBeginTitle.setError(getString(R.string.svm_msg_event_start_cant_be_in_past));
            }
            mHandler.postDelayed(() -> {
                mBeginTitle.setError(null);
                mBeginTitle.setFocusableInTouchMode(false);
            }, 3000);

            isSaveAllowed = false;
        }

        // A non-optional item needs at least one entry. showError formats its message with the
        // number 1. Attendees are checked before warehouses and outlets.
        if (isSaveAllowed && mAttendeesModel != null) {
            if (mEventModel.getAttendees().size() < 1 && !mAttendeesModel.mIsOptional) {
                focusItemTitle(isSaveAllowed);
                showError(R.string.svm_msg_min_attendees_qty, 1);
                isSaveAllowed = false;
            }
        }

        if (isSaveAllowed && mWarehousesModel != null) {
            if (mEventModel.getWarehouses().size() < 1 && !mWarehousesModel.mIsOptional) {
                focusItemTitle(isSaveAllowed);
                showError(R.string.svm_msg_min_warehouses_qty, 1);
                isSaveAllowed = false;
            }
        }

        if (isSaveAllowed && mOutletsModel != null) {
            if (mEventModel.getOutlets().size() < 1 && !mOutletsModel.mIsOptional) {
                focusItemTitle(isSaveAllowed);
                showError(R.string.svm_msg_min_outlets_qty, 1);
                isSaveAllowed = false;
            }
        }

        // Scheduled events that are not copies must start and end in months that
        // checkDateOperationPeriod accepts; the start is checked before the end.
        if (isSaveAllowed && mEventModel.mIsScheduled
                && !checkDateOperationPeriod(mEventModel.mDateStart)
                && !mEditCopy) {
            if (isSaveAllowed) {
                mBeginTitle.setFocusableInTouchMode(true);
                mBeginTitle.requestFocus();
            }
            if(Preferences.getObj().I_SUPERVISOR_MODE.get() == 1) {
                mBeginTitle.setError(getString(R.string.svm_msg_route_start_cant_be_in_another_month));
            } else {
                mBeginTitle.setError(getString(R.string.svm_msg_event_start_cant_be_in_another_month));
            }
            mHandler.postDelayed(() -> {
                mBeginTitle.setError(null);
                mBeginTitle.setFocusableInTouchMode(false);
            }, 3000);

            isSaveAllowed = false;
        }

        if (isSaveAllowed && mEventModel.mIsScheduled
                && !checkDateOperationPeriod(mEventModel.mDateEnd)
                && !mEditCopy) {
            if (isSaveAllowed) {
                mEndTitle.setFocusableInTouchMode(true);
                mEndTitle.requestFocus();
            }
            if(Preferences.getObj().I_SUPERVISOR_MODE.get() == 1) {
                mEndTitle.setError(getString(R.string.svm_msg_route_end_cant_be_in_another_month));
            } else {
                mEndTitle.setError(getString(R.string.svm_msg_event_end_cant_be_in_another_month));
            }
            mHandler.postDelayed(() -> {
                mEndTitle.setError(null);
                mEndTitle.setFocusableInTouchMode(false);
            }, 3000);

            isSaveAllowed = false;
        }
        return isSaveAllowed;
    }

    /**
     * Formats the string resource with the given number, shows it on the items title, and clears
     * it after 3000 ms.
     */
    private void showError(int resId, int error) {
        mItemsTitle.setError(String.format(getString(resId), error));
        mHandler.postDelayed(() -> mItemsTitle.setError(null), 3000);
    }

    /**
     * Takes focus only when no earlier check has failed, so the first failing field keeps the
     * focus.
     */
    private void focusItemTitle(boolean isSaveAllowed) {
        if (isSaveAllowed) {
            mItemsTitle.setFocusableInTouchMode(true);
            mItemsTitle.requestFocus();
        }
    }

    /**
     * Reads the intent extras and builds the model in one of three ways: a copy of an existing
     * event, a new event, or an existing event to edit. Outlet, attendee and warehouse sets are
     * prepared first because the new-event path applies them to the model. The executed and
     * recurrence decisions run last, on the final model.
     */
    private void initEvent() {
        Bundle bundle = getActivity().getIntent().getExtras();
        String eventId = bundle.getString("EXTRA_EVENT_ID");
        long startJulianDay = bundle.getLong("EXTRA_EVENT_DATE_START");
        long endJulianDay = bundle.getLong("EXTRA_EVENT_DATE_END");
        boolean createCopy = bundle.getBoolean("EXTRA_EVENT_CREATE_COPY", false);
        boolean editRecurrent = bundle.getBoolean("EXTRA_EVENT_EDIT_RECURRENT", false);
        String eventIdCopy = bundle.getString("EXTRA_EVENT_ID_COPY");
        EventModel parentModel = (EventModel) bundle.getSerializable("EXTRA_MODEL");

        mCreateNew = bundle.getBoolean("EXTRA_EVENT_CREATE_NEW", true);
        mReminderDbModel = (ReminderDbModel) bundle.getSerializable("EXTRA_EVENT_REMINDER");
        mIsCalledFromCalendar = bundle.getBoolean("EXTRA_EVENT_CALLED_FROM_CALENDAR");
        mIsTerritoryAudit = bundle.getBoolean("EXTRA_EVENT_TERRITORY_AUDIT");
        mWarehousesAll = (HashMap<String, String>) bundle.getSerializable(BUNDLE_KEY_WAREHOUSES_ALL);
        mOutletsAll = (HashMap<Long, String>) bundle.getSerializable("EXTRA_EVENT_OUTLETS");
        // Loaded here and trimmed below to the outlets passed in the intent.
        mOutletsWithAttendees = DbEventItems.getOutletsWithAttendees();
        mReminderModel = new ReminderModel(getContext());
        // The reminder record is looked up by eventId, and that record is the one used from here
        // on.
        mReminderDbModel = ReminderDbHelper.getReminderFoEvent(eventId);


        // When outlets were passed, outlets with attendees are kept only if they are among them:
        // all {1, 2} and with-attendees {2, 3} leave {2}. Removing through the iterator avoids
        // ConcurrentModificationException.
        if (mOutletsAll == null) {
            mOutletsAll = new HashMap<Long, String>();
        } else {
            Iterator<Long> it = mOutletsWithAttendees.keySet().iterator();
            while (it.hasNext()) {
                Long key = it.next();
                if (!mOutletsAll.containsKey(key)) {
                    it.remove();
                }
            }
        }

        // Without passed warehouses, the ones stored for this event are used.
        if (mWarehousesAll == null) {
            mWarehousesAll = DbEventItems.getSelectedWarehouses(eventId);
        }

        String auditMerch = bundle.getString("EXTRA_EVENT_AUDIT_MERCH");
        // The default -1 marks a missing audit date, which becomes null.
        Double auditDate = bundle.getDouble("EXTRA_EVENT_AUDIT_DATE", -1);
        auditDate = auditDate == -1 ? null : auditDate;

        if (mAttendeesAll == null) {
            mAttendeesAll = new HashMap<String, String>();
        }

        // If we should copy the event
        if (createCopy) {
            // A copy loads the source event and takes eventIdCopy as its id. Its reminder is
            // duplicated under a new GUID for the copy, with the same minutes and statuses.
            loadEvent(eventId, eventIdCopy, startJulianDay, endJulianDay);
            // Create new, and modify reminderDBModel
            if (mReminderDbModel != null) {
                mReminderDbModel = new ReminderDbModel(Commons.makeNewGuidForDB(), eventIdCopy,
                        mReminderDbModel.getMinutes(),
                        mReminderDbModel.getReminderStatus(),
                        mReminderDbModel.getStatus());
                mEventModel.setReminders(mReminderDbModel);
            }
        } else {
            // Get all attendees for all outlets
            String outletIds = mOutletsAll != null ? TextUtils.join(",", mOutletsAll.keySet()) : "";
            // Attendees are fetched for the comma-joined outlet ids; keys 12 and 34 give "12,34".
            mAttendeesAll.putAll(DbEventItems.getAttendeesIdListByOutlet(outletIds));
            // If we need to create new event
            if (mCreateNew) {
                ArrayList<DbMapOutlets.AuditOutletModel> outlets = (ArrayList<DbMapOutlets.AuditOutletModel>) bundle.getSerializable("EXTRA_EVENT_MERCH_AUDIT_OUTLETS");
                // A new event is loaded and then filled from the intent through chained setters.
                loadEvent(eventId, startJulianDay, endJulianDay)
                        .setOutlets(mOutletsAll)
                        .setAuditMerch(auditMerch)
                        .setAuditDate(auditDate)
                        .setAuditOutlets(outlets)
                        .setAttendees(mAttendeesAll)
                        .setWarehouses(mWarehousesAll);

                // Resolve MODE
                if (mIsCalledFromCalendar) {
                    // The first matching source sets the mode: calendar 0, territory audit 1,
                    // audit merch 2. With none, the mode loaded with the model stays.
                    mEventModel.mMode = 0;
                } else if (mIsTerritoryAudit) {
                    mEventModel.mMode = 1;
                } else if (!TextUtils.isEmpty(mEventModel.getAuditMerch())) {
                    mEventModel.mMode = 2;
                }
            } else {
                // Load event for edit
                mIsLoad = true;
                // An edit passes the parent model from the intent to the loader.
                loadEvent(eventId, startJulianDay, endJulianDay, parentModel);
            }
        }
        if (createCopy) {
            // Clearing the linked org structure keeps a copy from being treated as a clone.
            mEventModel.mLinkedToOrgStructureID = "";
        }
        // The executed check uses the final event id, which for a copy is eventIdCopy.
        mIsEventExecuted = mIsSubordinateEvent ? false : DbSession.isEventExecuted(mEventModel.mEventId);
        // Unless a recurrent edit was requested, the recurrence is dropped but its id stays, so
        // onCreateView hides the recurrence row for such events.
        if (mEventModel.mRecurrenceId != null && !editRecurrent) {
            mEventModel.setRecurrence(null);
        }
    }

    /**
     * Restores what onSaveInstanceState wrote, apart from the reminder and Mars-mode values that
     * onCreate and onCreateView read. The start and end calendars are rebuilt from the model's
     * millisecond dates; a value of 0 or less leaves a calendar at the current time.
     */
    private void loadEvent(Bundle savedInstanceState) {
        mEventModel = (EventModel) savedInstanceState.getSerializable(BUNDLE_KEY_MODEL);
        mCategoryModel = (EventCategory) savedInstanceState.getSerializable("BUNDLE_KEY_CATEGORY_MODEL");
        mTypeModel = (EventType) savedInstanceState.getSerializable("BUNDLE_KEY_TYPE_MODEL");
        mOutletsWithAttendees = (HashMap<Long, String>) savedInstanceState.getSerializable(BUNDLE_KEY_OUTLETS_WITH_ATTENDEES);

        mStartTime = Calendar.getInstance();
        if (mEventModel.getDateStart() > 0)
            mStartTime.setTimeInMillis(mEventModel.getDateStart());

        mEndTime = Calendar.getInstance();
        if (mEventModel.getDateEnd() > 0)
            mEndTime.setTimeInMillis(mEventModel.getDateEnd());

        mTimeSelectedWasStartTime = savedInstanceState.getBoolean(BUNDLE_KEY_TIME_BUTTON_CLICKED);
        mDateSelectedWasStartDate = savedInstanceState.getBoolean(BUNDLE_KEY_DATE_BUTTON_CLICKED);
        mOutletsModel = (EventCategoryItem) savedInstanceState.getSerializable(BUNDLE_KEY_OUTLETS_MODEL);
        mWarehousesModel = (EventCategoryItem) savedInstanceState.getSerializable(BUNDLE_KEY_WAREHOUSES_MODEL);
        mAttendeesModel = (EventCategoryItem) savedInstanceState.getSerializable(BUNDLE_KEY_ATTENDEES_MODEL);
        mIsTerritoryAudit = savedInstanceState.getBoolean(BUNDLE_KEY_TERRITORY_AUDIT);
        mIsEventExecuted = savedInstanceState.getBoolean(BUNDLE_KEY_IS_EVENT_EXECUTED);
        mCreateNew = savedInstanceState.getBoolean("EXTRA_EVENT_STARTED_AS_NEW");
        mIsCalledFromCalendar = savedInstanceState.getBoolean("EXTRA_EVENT_CALLED_FROM_CALENDAR");
        mCategoryModel = (EventCategory) savedInstanceState.getSerializable("BUNDLE_KEY_CATEGORY_MODEL");
        mTypeModel = (EventType) savedInstanceState.getSerializable("BUNDLE_KEY_TYPE_MODEL");
        mAttendeesAll = (HashMap<String, String>) savedInstanceState.getSerializable(BUNDLE_KEY_ATTENDEES_ALL);
        mWarehousesAll = (HashMap<String, String>) savedInstanceState.getSerializable(BUNDLE_KEY_WAREHOUSES_ALL);
        mOutletsAll =  (HashMap<Long, String>) savedInstanceState.getSerializable(BUNDLE_KEY_OUTLETS_ALL);
    }

    /**
     * Loads without a parent model.
     */
    private EventModel loadEvent(String eventId, long startJulianDay, long endJulianDay) {
        return loadEvent(eventId, startJulianDay, endJulianDay, null);
    }

    /**
     * Loads the full event through DbEvent. Category and type models are fetched only when the
     * event has a category. Start and end calendars take the model's milliseconds when they are
     * positive, or else the current time.
     */
    private EventModel loadEvent(String eventId, long startJulianDay, long endJulianDay, EventModel parentModel) {
        mEventModel = DbEvent.getFullEventModel(eventId, startJulianDay, endJulianDay, parentModel, null);
        if (mEventModel.getCategoryId() != null) {
            mCategoryModel = DbEventCategoryType.getEventCategory(mEventModel.getCategoryId());
            mTypeModel = DbEventCategoryType.getEventTypeModel(mEventModel.mEventTypeId);
        }
        mStartTime = Calendar.getInstance();
        if (mEventModel.getDateStart() > 0)
            mStartTime.setTimeInMillis(mEventModel.getDateStart());
        mEndTime = new GregorianCalendar();
        if (mEventModel.getDateEnd() > 0)
            mEndTime.setTimeInMillis(mEventModel.getDateEnd());
        return mEventModel;
    }

    /**
     * Loads the source event, then gives it the copy's id and marks it as a copy.
     */
    private void loadEvent(String eventId, String eventIdCopy, long startJulianDay, long endJulianDay) {
        mEventModel = loadEvent(eventId, startJulianDay, endJulianDay);
        mEventModel.mEventId = eventIdCopy;
        mEventModel.mIsCopy = true;
    }

    /**
     * Invalidates the menu first so the map item follows isWarehouse, then redraws header,
     * category labels, dates and item counters.
     */
    private void refreshView() {
        ActivityCompat.invalidateOptionsMenu(getActivity());
        refreshHeader();
        refreshCategoryType();
        refreshDateTime();
        refreshEventItems();
    }

    /**
     * Fills the title, description and color button without overwriting what the user typed.
     */
    private void refreshHeader() {
        // Only the first refresh after onResume with an empty title takes the stored name.
        if (mTitleText.getText().length() == 0 && mIsOnResumeCalled) {
            mTitleText.setTextKeepState(mEventModel.mName);
            mIsOnResumeCalled = false;
        }

        // An empty title, or a changed type, gets the type's default name, fully selected so that
        // typing replaces it.
        if (mTitleText.getText().length() == 0 || mIsEventTypeChanged) {
            Spannable title = SpannableString.valueOf(DbEvent.getEventTypeDefaultName(mEventModel.mEventTypeId));
            mTitleText.setText(title);
            mTitleText.setSelection(0, title.length());
            mIsEventTypeChanged = false;
        }

        // The description is filled only while empty, so the user's text survives later refreshes.
        if (mDescriptionText.getText().length() == 0) {
            mDescriptionText.setTextKeepState(mEventModel.mDescription);
        }

        // The color button works only once a type is chosen; until then it shows the disabled
        // drawable.
        boolean isCategorySelected = !TextUtils.isEmpty(mEventModel.mEventTypeId);
        mColorButton.setEnabled(isCategorySelected);
        ShapeDrawable sd = new ShapeDrawable(new OvalShape());
        sd.getPaint().setColor(mEventModel.mColor);

        mColorButton.setBackground(!isCategorySelected ?
                getResources().getDrawable(R.drawable.svm_shape_disabled_color_picker) :
                sd);
    }

    /**
     * Enables the selector only by whether the event is executed. Labels stay empty when the model
     * is missing or has no name.
     */
    private void refreshCategoryType() {
        mCategoryTypeSpinner.setEnabled(!mIsEventExecuted);
        mCategoryLabel.setText(mCategoryModel != null && !TextUtils.isEmpty(mCategoryModel.mName)
                ? mCategoryModel.mName : "");

        mTypeLabel.setText(mTypeModel != null && !TextUtils.isEmpty(mTypeModel.mName)
                ? mTypeModel.mName : "");
    }

    /**
     * Gives the buttons new listeners bound to the current calendar objects on each call, because
     * loadEvent replaces mStartTime and mEndTime.
     */
    private void refreshDateTime() {
        long startMillis = mStartTime.getTimeInMillis();
        long endMillis = mEndTime.getTimeInMillis();

        setDate(mStartDateButton, startMillis);
        setDate(mEndDateButton, endMillis);
        setTime(mStartTimeButton, startMillis);
        setTime(mEndTimeButton, endMillis);

        mStartDateButton.setOnClickListener(new DateClickListener(mStartTime));
        mStartTimeButton.setOnClickListener(new TimeClickListener(mStartTime));
        mEndDateButton.setOnClickListener(new DateClickListener(mEndTime));
        mEndTimeButton.setOnClickListener(new TimeClickListener(mEndTime));
    }

    /**
     * Shows abbreviated weekday, day, abbreviated month and year.
     */
    private void setDate(TextView view, long millis) {
        view.setText(DateUtils.formatDateTime(getActivity(), millis,
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_WEEKDAY
                        | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_ABBREV_WEEKDAY
                        | DateUtils.FORMAT_ABBREV_MONTH));
    }

    /**
     * Shows the time in 24-hour form.
     */
    private void setTime(TextView view, long millis) {
        view.setText(DateUtils.formatDateTime(getActivity(), millis,
                DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_24HOUR
                        | DateUtils.FORMAT_CAP_NOON | DateUtils.FORMAT_CAP_MIDNIGHT));
    }

    /**
     * Events opened from the calendar get empty maps. Audit events keep theirs. Others take all
     * outlets, or only outlets with attendees when the category has an attendees item. Attendees
     * and warehouses are filled only when the category has those items.
     */
    public void refreshOutletAndAttendeesMap() {
        if (mIsCalledFromCalendar) {
            mEventModel.setOutlets(new HashMap<Long, String>());
            mEventModel.setAttendees(new HashMap<String, String>());
            mEventModel.setWarehouses(new HashMap<String, String>());
        } else {
            if (mEventModel.getAuditMerch() == null) {
                mEventModel.setOutlets(mAttendeesModel == null
                        ? mOutletsAll
                        : mOutletsWithAttendees);
                mEventModel.setAttendees(mAttendeesModel == null
                        ? new HashMap<String, String>()
                        : mAttendeesAll);
                mEventModel.setWarehouses(mWarehousesModel == null
                        ? new HashMap<String, String>()
                        : mWarehousesAll);
            }
        }
    }

    /**
     * Picks one of three layouts: warehouse only, no items, or outlets with optional attendees. It
     * then applies sync-based locks and the audit panel.
     */
    public void refreshEventItems() {
        boolean isWarehouse = isWarehouse();
        int outletQTY = 0;
        int attendeesQTY = 0;
        int warehousesQTY;

        if (isWarehouse) {
            mItemsAddContainer.setVisibility(View.VISIBLE);
            mEventItemsAdd.setEnabled(true);
            mWarehousesContainer.setVisibility(View.GONE);
            mItemsTitle.setText(R.string.label_van_selling_warehouses);

            mOutletsContainer.setVisibility(View.GONE);
            mAttendeesContainer.setVisibility(View.GONE);

            // The warehouse counter shows only when there is at least one warehouse.
            if (mEventModel.getWarehouses() != null) {
                mWarehousesContainer.setVisibility(View.VISIBLE);
                warehousesQTY = mEventModel.getWarehouses().size();
                mWarehousesQTY.setText(Integer.toString(warehousesQTY));
                mWarehousesContainer.setVisibility(warehousesQTY > 0 ? View.VISIBLE : View.GONE);
            }
        } else if (!mIsSubordinateEvent && (TextUtils.isEmpty(mEventModel.mEventTypeId) ||
                (mAttendeesModel == null && mOutletsModel == null))) {
            // Non-subordinate events without a type, or whose category has neither outlets nor
            // attendees, hide the item area completely.
            mItemsAddContainer.setVisibility(View.GONE);
            mEventItemsAdd.setEnabled(false);

            mWarehousesContainer.setVisibility(View.GONE);
            mOutletsContainer.setVisibility(View.GONE);
            mAttendeesContainer.setVisibility(View.GONE);
        } else {
            mWarehousesContainer.setVisibility(View.GONE);

            // The title names both kinds, attendees only, or outlets. Each counter shows only when
            // its count is above zero.
            if (mEventModel.getOutlets() != null) {
                mItemsAddContainer.setVisibility(View.VISIBLE);
                mEventItemsAdd.setEnabled(true);
                if (mOutletsModel != null && mAttendeesModel != null) {
                    mItemsTitle.setText(getString(R.string.svm_event_attributes));
                } else {
                    mItemsTitle.setText(getString((mOutletsModel == null && mAttendeesModel != null) ?
                                    R.string.svm_event_info_attendees :
                                    R.string.svm_event_info_outlets
                    ));
                }
                outletQTY = mEventModel.getOutlets().size();
                mOutletsQTY.setText(Integer.toString(outletQTY));
                mOutletsContainer.setVisibility(outletQTY > 0 ? View.VISIBLE : View.GONE);
                if (mAttendeesModel != null) {
                    attendeesQTY = mEventModel.getAttendees().size();
                    mAttendeesQTY.setText(Integer.toString(attendeesQTY));
                    mAttendeesContainer.setVisibility(attendeesQTY > 0 ? View.VISIBLE : View.GONE);
                } else {
                    mAttendeesContainer.setVisibility(View.GONE);
                }
            }
        }

        // For events that SyncStatusFlag marks as not synced, the org-structure button is locked
        // unless the model allows staff edits. The items button is locked unless it allows outlet
        // edits, which applies only when the category has outlets.
        if (SyncStatusFlag.isNotSynced(mEventModel.mSyncStatus)) {
            if (!mEventModel.mIsEditStaff) {
                mEditOrgData.setEnabled(false);
            }
            if (!mEventModel.mIsEditOutlet && mOutletsModel != null) {
                mEventItemsAdd.setEnabled(false);
            }
        }

        // The audit panel shows the merch name and the audit date converted from a Julian day.
        if (mEventModel.getAuditMerch() != null) {
            String auditMerch = mEventModel.getAuditMerch();
            mAuditContainer.setVisibility(auditMerch == null ? View.GONE : View.VISIBLE);
            if (auditMerch != null) {
                mAuditMerch.setText(DbHelper.getMerchName(auditMerch));
                setDate(mAuditDate,
                        JulianDay.julianDayToDate(mEventModel.getAuditDate()).getTime());
            }
        } else {
            mAuditContainer.setVisibility(View.GONE);
        }
    }

    /**
     * True only when the category has a warehouses item but no outlets or attendees item, and the
     * event is not an audit.
     */
    private boolean isWarehouse() {
        return mAttendeesModel == null &&
                mOutletsModel == null &&
                mEventModel.getAuditMerch() == null &&
                mWarehousesModel != null;
    }

    /**
     * Rebuilds one chip per name resolved for the selection. Each chip carries a copy of its
     * OrgStructureName as tag, which showChipDeleteWindow reads. An empty map, or no resolved
     * names, hides the holder.
     */
    private void refreshOrgStructure() {

        if (mEventModel.getOrgStructureMap().size() > 0) {
            mOrgStructureHolder.removeAllViews();
            List<OrgStructureName> orgStructure = DbEventByOrgStructure.getOrgStructureName(mEventModel.getOrgStructureMap());

            int size = orgStructure.size();
            if (size > 0) {
                mOrgStructureHolder.setVisibility(View.VISIBLE);
                for (int i = 0; i < size; i++) {
                    OrgStructureName orgStructureName = orgStructure.get(i).copy();
                    TextView chipView = new TextView(getActivity());
                    FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    int tbPading = getActivity().getResources().getDimensionPixelSize(R.dimen._base_padding_tb);
                    params.setMargins(0, tbPading, tbPading, 0);
                    chipView.setLayoutParams(params);
                    chipView.setBackgroundResource(R.drawable._chips);
                    chipView.setTextAppearance(getActivity(), R.style._ChipsText);
                    chipView.setSingleLine();
                    chipView.setEllipsize(TextUtils.TruncateAt.END);
                    chipView.setText(orgStructureName.mName);
                    chipView.setTag(orgStructureName);
                    chipView.setOnClickListener(this);
                    mOrgStructureHolder.addView(chipView);
                }
            } else {
                mOrgStructureHolder.setVisibility(View.GONE);
            }
        } else {
            mOrgStructureHolder.setVisibility(View.GONE);
        }
    }

    /**
     * The popup's delete button carries the entry id as tag, and its click reaches the delete case
     * in onClick. The popup is 85 dp tall and anchored under the chip, shifted up by half the
     * chip's height: a 40 px chip gives an offset of -20.
     */
    private void showChipDeleteWindow(View v) {
        View popupLayout = LayoutInflater.from(getActivity()).inflate(R.layout.svm_event_edit_org_structure_item_popup, null);
        TextView name = popupLayout.findViewById(R.id.svm_event_edit_org_structure_item_popup_name);
        TextView lvlName = popupLayout.findViewById(R.id.svm_event_edit_org_structure_item_popup_lvl_name);
        ImageView deleteButton = popupLayout.findViewById(R.id.svm_event_edit_org_structure_item_popup_delete_button);

        OrgStructureName orgStructure = (OrgStructureName) v.getTag();
        name.setText(orgStructure.mName);
        if (TextUtils.isEmpty(orgStructure.mLvlName)) {
            lvlName.setVisibility(View.GONE);
        } else {
            lvlName.setText(orgStructure.mLvlName);
        }
        deleteButton.setTag(orgStructure.mId);
        deleteButton.setOnClickListener(this);

        mOrgStrRemovePopupWindow = new PopupWindow(getActivity());
        mOrgStrRemovePopupWindow.setFocusable(true);
        mOrgStrRemovePopupWindow.setContentView(popupLayout);
        mOrgStrRemovePopupWindow.setHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 85, getResources().getDisplayMetrics()));
        mOrgStrRemovePopupWindow.setWidth(getResources().getDimensionPixelSize(R.dimen.svm_picker_dimen));
        mOrgStrRemovePopupWindow.showAsDropDown(v, 0, -(v.getMeasuredHeight() / 2));
    }

    /**
     * Copies the trimmed title and description, zeroes the seconds of both calendars, stores them
     * as Julian days, and lets cleanTiming adjust them. It returns false only when no model is
     * loaded.
     */
    public boolean prepareForSave() {
        if (mEventModel == null) {
            return false;
        }

        mEventModel.mName = mTitleText.getText().toString().trim();
        mEventModel.mDescription = mDescriptionText.getText().toString().trim();

        mStartTime.set(Calendar.SECOND, 0);
        mEndTime.set(Calendar.SECOND, 0);

        mEventModel.mDateStart = JulianDay.dateToJulianDay(new Date((mStartTime.getTimeInMillis())));
        mEventModel.mDateEnd = JulianDay.dateToJulianDay(new Date((mEndTime.getTimeInMillis())));
        mEventModel.cleanTiming();
        return true;
    }

    /**
     * Reads the category's item settings by item type id; a type that is absent becomes null.
     * Without a category the previous settings stay.
     */
    private void loadCategoryItems() {
        if (!TextUtils.isEmpty(mEventModel.getCategoryId())) {
            SparseArray<EventCategoryItem> catItemModels = DbEventCategoryType.getEventCategoryItems(mEventModel.getCategoryId());
            mOutletsModel = catItemModels.get(DbEventCategoryType.ITEM_TYPE_OUTLETS_ID);
            mAttendeesModel = catItemModels.get(DbEventCategoryType.ITEM_TYPE_ATTENDEES_ID);
            mWarehousesModel = catItemModels.get(DbEventCategoryType.ITEM_TYPE_WAREHOUSES_ID);
        }
    }

    /**
     * Opens the time picker for the calendar bound by refreshDateTime. Start and end each keep
     * their own reused dialog but share one tag.
     */
    private class TimeClickListener implements View.OnClickListener {

        private Calendar mTime;

        public TimeClickListener(Calendar time) {
            mTime = time;
        }

        @Override
        public void onClick(View v) {
            TimePickerDialog pickerDialog = null;

            if (v == mStartTimeButton) {
                // Saved so a restored picker is wired to the start button again.
                mTimeSelectedWasStartTime = true;
                if (mStartTimePickerDialog == null) {
                    mStartTimePickerDialog = TimePickerDialog.newInstance(new TimeListener(v),
                            mTime.get(Calendar.HOUR_OF_DAY), mTime.get(Calendar.MINUTE));
                } else {
                    // A reused dialog gets the calendar's current time as its starting selection.
                    mStartTimePickerDialog.setStartTime(mTime.get(Calendar.HOUR_OF_DAY), mTime.get(Calendar.MINUTE));
                }
                pickerDialog = mStartTimePickerDialog;
            } else {
                mTimeSelectedWasStartTime = false;
                if (mEndTimePickerDialog == null) {
                    mEndTimePickerDialog = TimePickerDialog.newInstance(new TimeListener(v), mTime.get(Calendar.HOUR_OF_DAY),
                            mTime.get(Calendar.MINUTE));
                } else {
                    mEndTimePickerDialog.setStartTime(mTime.get(Calendar.HOUR_OF_DAY), mTime.get(Calendar.MINUTE));
                }
                pickerDialog = mEndTimePickerDialog;
            }

            FragmentManager fm = getFragmentManager();
            // Flushing first lets isAdded see a show still in the queue, so the picker is not
            // shown twice.
            fm.executePendingTransactions();
            if (pickerDialog != null && !pickerDialog.isAdded())
                pickerDialog.show(fm, DIALOG_TAG_TIME_PICKER);
        }
    }

    /**
     * Writes a picked time into mStartTime or mEndTime and redraws the labels. The model changes
     * only in prepareForSave.
     */
    private class TimeListener implements TimePickerDialog.OnTimeSetListener {

        private View mView;

        public TimeListener(View view) {
            mView = view;
        }

        @Override
        public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute) {
            Calendar startTime = mStartTime;
            Calendar endTime = mEndTime;
            // A new start keeps the hour and minute gaps to the end, and lenient Calendar carries
            // any overflow. Example: start 09:30, end 10:45, new start 11:50 sets end hour 12 and
            // minute 65, which becomes 13:05.
            if (mView == mStartTimeButton) {
                int hourDuration = endTime.get(Calendar.HOUR_OF_DAY) - startTime.get(Calendar.HOUR_OF_DAY);
                int minuteDuration = endTime.get(Calendar.MINUTE) - startTime.get(Calendar.MINUTE);
                startTime.set(Calendar.HOUR_OF_DAY, hourOfDay);
                startTime.set(Calendar.MINUTE, minute);
                endTime.set(Calendar.HOUR_OF_DAY,hourOfDay + hourDuration);
                endTime.set(Calendar.MINUTE,minute + minuteDuration);
            } else {
                // An end that is not after the start moves to the start hour plus one, keeping the
                // chosen minutes: with start 10:30, picking 09:15 gives 11:15.
                endTime.set(Calendar.HOUR_OF_DAY, hourOfDay);
                endTime.set(Calendar.MINUTE, minute);
                if (endTime.before(startTime) || startTime.equals(endTime)) {
                    endTime.set(Calendar.HOUR_OF_DAY, startTime.get(Calendar.HOUR_OF_DAY) + 1);
                }
            }

            // The end date label is redrawn as well, since the end may roll into the next day.
            long endMillis = endTime.getTimeInMillis();
            long startMillis = startTime.getTimeInMillis();
            setDate(mEndDateButton, endMillis);
            setTime(mStartTimeButton, startMillis);
            setTime(mEndTimeButton, endMillis);
        }
    }

    /**
     * Creates a new date picker on each click, only while the fragment's view has window focus,
     * after dismissing the previous one. Weeks start on Monday and years range from 1900 to 2100.
     */
    private class DateClickListener implements View.OnClickListener {
        private Calendar mTime;

        public DateClickListener(Calendar time) {
            mTime = time;
        }

        @Override
        public void onClick(View v) {
            if(getView() != null && getView().hasWindowFocus()) {
                // Saved so a restored picker is wired to the right button again.
                mDateSelectedWasStartDate = (v == mStartDateButton);
                DateListener listener = new DateListener(v);

                if (mDatePickerDialog != null) {
                    mDatePickerDialog.dismiss();
                }

                mDatePickerDialog = DatePickerDialog.newInstance(mTime.get(Calendar.YEAR),
                        mTime.get(Calendar.MONTH), mTime.get(Calendar.DAY_OF_MONTH));
                mDatePickerDialog.setOnDateSetListener(listener);
                mDatePickerDialog.setFirstDayOfWeek(Calendar.MONDAY);
                mDatePickerDialog.setYearRange(1900, 2100);
                mDatePickerDialog.show(getFragmentManager(), DIALOG_TAG_DATE_PICKER);
            }
        }
    }

    /**
     * Writes a picked date into mStartTime or mEndTime and redraws both date labels and the end
     * time.
     */
    private class DateListener implements DatePickerDialog.OnDateSetListener {
        View mView;

        public DateListener(View view) {
            mView = view;
        }

        @Override
        public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
            Calendar startTime = mStartTime;
            Calendar endTime = mEndTime;
            // A new start date keeps the year, month and day gaps to the end, and lenient Calendar
            // rolls overflow over. With start day 10 and end day 12, picking day 30 sets end day
            // 32, the 1st or 2nd of the next month.
            if (mView == mStartDateButton) {
                int yearDuration = endTime.get(Calendar.YEAR) - startTime.get(Calendar.YEAR);
                int monthDuration = endTime.get(Calendar.MONTH) - startTime.get(Calendar.MONTH);
                int dateDuration = endTime.get(Calendar.DAY_OF_MONTH) - startTime.get(Calendar.DAY_OF_MONTH);
                startTime.set(Calendar.YEAR, year);
                startTime.set(Calendar.MONTH, monthOfYear);
                startTime.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                endTime.set(Calendar.YEAR, year + yearDuration);
                endTime.set(Calendar.MONTH, monthOfYear + monthDuration);
                endTime.set(Calendar.DAY_OF_MONTH, dayOfMonth + dateDuration);
            } else {
                endTime.set(Calendar.YEAR, year);
                endTime.set(Calendar.MONTH, monthOfYear);
                endTime.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                // An end that is not after the start becomes the start instant plus one hour, so a
                // 10:30 start gives an 11:30 end.
                if (endTime.before(startTime) || startTime.equals(endTime)) {
                    endTime.setTimeInMillis(startTime.getTimeInMillis());
                    endTime.set(Calendar.HOUR_OF_DAY, startTime.get(Calendar.HOUR_OF_DAY)+1);
                }
            }

            long startMillis = startTime.getTimeInMillis();
            long endMillis = endTime.getTimeInMillis();
            setDate(mStartDateButton, startMillis);
            setDate(mEndDateButton, endMillis);
            // The end time label is redrawn because the reset above can change it.
            setTime(mEndTimeButton, endMillis);
        }
    }

    /**
     * Picks the caption form. An empty list resets the caption. One entry appends that entry.
     * Several entries append title when all equal it, reset when title is one of mixed types, and
     * append the first entry when title is absent: ["A","A"] with "A" appends, ["A","B"] with "A"
     * resets.
     */
    private void checkWhichTitleShouldBeDisplayed(String title){
        if (mTypesList.size() == 0){
            setRepresentativeTypeText(2, title);
        } else{
            if (mTypesList.size() == 1){
                if (! mTypesList.contains(title)){
                    title = mTypesList.get(0);
                }
                setRepresentativeTypeText(1, title);
            } else {
                if (mTypesList.contains(title)) {
                    boolean isTheSame = true;
                    for (String type: mTypesList
                         ) {
                        if (!type.equals(title)){
                            isTheSame = false;
                        }
                    }
                    if (isTheSame){
                        setRepresentativeTypeText(1, title);
                    } else{
                        setRepresentativeTypeText(2, title);
                    }
                } else {
                    title = mTypesList.get(0);
                    setRepresentativeTypeText(1, title);
                }
            }
        }
    }

    /**
     * Variant 1 appends the divider and title to the label's current text unless that text already
     * contains title, and updates mStaffType: "Caption" with "Sales" gives "Caption: Sales".
     * Variant 2 resets the label to the base caption and leaves mStaffType unchanged.
     */
    private void setRepresentativeTypeText(int variant, String title){
        switch (variant){
            case 1:
                String text = mRepresentativeLabel.getText().toString();
                if (!text.contains(title)) {
                    mStaffType = text.concat(mDivider.concat(title));
                    mRepresentativeLabel.setText(mStaffType);
                }
                break;
            case 2:
                mRepresentativeLabel.setText(R.string.svm_mars_event_add_org_structure_caption);
                break;

        }
    }

    /**
     * The user accepted an outlet count above the recommended limit, so the save runs without
     * asking again.
     */
    @Override
    public void onPositiveButtonSelected() {
        performSaveEvent();
    }

    /**
     * Opens the item editor so the user can reduce the outlets. It passes outlets, attendees,
     * their flags, the event id and the audit flag; the result arrives in onActivityResult under
     * REQUEST_CODE_EVENT_ITEMS.
     */
    @Override
    public void onCancelButtonSelected() {
        Intent intentItems = new Intent(getActivity(), EditEventItemsActivity.class);
        intentItems.putExtra("EditEventItemsActivity.EXTRAS_EVENT_OUTLETS_TAG", mEventModel.getOutlets());
        intentItems.putExtra("EditEventItemsActivity.EXTRAS_EVENT_ATTENDEES_TAG", mEventModel.getAttendees());
        intentItems.putExtra("EditEventItemsActivity.EXTRAS_OUTLETS_MULTI_SELECT_TAG", mOutletsModel != null && mOutletsModel.isMultiSelect());
        intentItems.putExtra("EditEventItemsActivity.EXTRAS_ATTENDEES_MULTI_SELECT_TAG", mAttendeesModel != null && mAttendeesModel.isMultiSelect());
        intentItems.putExtra("EditEventItemsActivity.EXTRAS_OUTLETS_ADD_ABILITY_TAG", mOutletsModel != null);
        intentItems.putExtra("EditEventItemsActivity.EXTRAS_ATTENDEES_ADD_ABILITY_TAG", mAttendeesModel != null);
        intentItems.putExtra("EditEventItemsActivity.EXTRAS_EVENT_ID_TAG", mEventModel.mEventId);
        intentItems.putExtra("EditEventItemsActivity.EXTRAS_IS_AUDIT_TAG", mEventModel.getAuditMerch() != null && mEventModel.getAuditDate() != null);
        startActivityForResult(intentItems, REQUEST_CODE_EVENT_ITEMS);
    }

    /**
     * Builds or updates the reminder record for the chosen option and attaches it to the model, so
     * it is saved with the event.
     */
    @Override
    public void onFinishReminderDialog(int position) {
        // Remember the position chosen in the dialog list
        mReminderSelectedPosition = position;
        // If record exist in db
        if (mReminderDbModel != null) {
            // Position 0 sets reminder status 9 and any other position sets 0. Existing records
            // get status 1, new records status 9 under a new GUID, and the minutes always come
            // from the chosen option.
            if (mReminderSelectedPosition == 0) {
                mReminderDbModel.setMinutes(mReminderModel.getReminderModelList().get(mReminderSelectedPosition).getTime());
                mReminderDbModel.setStatus(1);
                mReminderDbModel.setReminderStatus(9);
            } else {
                mReminderDbModel.setMinutes(mReminderModel.getReminderModelList().get(mReminderSelectedPosition).getTime());
                mReminderDbModel.setStatus(1);
                mReminderDbModel.setReminderStatus(0);
            }
        } else {
            if (mReminderSelectedPosition == 0) {
                mReminderDbModel = new ReminderDbModel(
                        Commons.makeNewGuidForDB(),
                        mEventModel.mEventId,
                        mReminderModel.getReminderModelList().get(mReminderSelectedPosition).getTime(),
                        9,
                        9);
            } else {
                mReminderDbModel = new ReminderDbModel(
                        Commons.makeNewGuidForDB(),
                        mEventModel.mEventId,
                        mReminderModel.getReminderModelList().get(mReminderSelectedPosition).getTime(),
                        0,
                        9);
            }

        }
        // The label then shows the chosen option's text.
        mEventModel.setReminders(mReminderDbModel);
        mReminderText.setText(mReminderModel.getReminderModelList().get(mReminderSelectedPosition).getLabel());
    }
}
