/*
 * Shows one calendar event's details and lets the user start its sessions, edit, copy or delete
 * it. onCreate loads the EventModel from saved state or from the launching intent, then picks one
 * of five display modes with DbVisitOutlets.checkMode; onCreateView and refreshView build the
 * matching outlet tree, attendee list, warehouse list or detail panel inside one shared
 * FrameLayout. Selected outlets and their checked attendees live in three maps keyed by outlet id:
 * addOutletsAndAttendeesMap rebuilds them from the tree adapter, and they are handed back to it
 * after every refresh. Session starts go out with REQUEST_CODE_EVENT, and onActivityResult reloads
 * the sessions and rebuilds the lists. Toolbar search, sort and filters all write into one
 * OutletFilters object, which feeds the outlet, attendee and warehouse queries.
 */
package com.solroren.sw.supervisor.calendar.event.info;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.location.LocationManager;
import android.os.Bundle;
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
import android.view.animation.Transformation;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.lifecycle.ViewModelProvider;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.Notifier;
import com.solroren.dbProviders.mainDb.converters.JulianDay;
import com.solroren.dbProviders.mainDb.supervisor.calendar.EventAttendeesAndSessionsModel;
import com.solroren.dbProviders.mainDb.supervisor.calendar.EventCategoryItem;
import com.solroren.dbProviders.mainDb.supervisor.calendar.event.OutletInfoModel;
import com.solroren.dbProviders.mainDb.supervisor.calendar.event.execute.Session;
import com.solroren.dbProviders.mainDb.supervisor.visit.AnotherEventSessionModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.services.gps.visit_cord.GPSDisabledAlert;
import com.solroren.sw.SWE.territory.TerritoryOutletActivity;
import com.solroren.sw.SWE.visit.navigation.ordering.order.filtres.LastSoldOutletFilter;
import com.solroren.sw.corelib.Permissions;
import com.solroren.sw.corelib.compat.dialog.MockLocationDialog;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.function.java.Consumer;
import com.solroren.sw.corelib.gps.CoordinatesUtils;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.outlets.MultiSelectValue;
import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment;
import com.solroren.sw.corelib.ui.toolbar.filter.Filter;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.CustomFilter;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.db.DbCustomFilters;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.view.CustomFilters;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListAdapter;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListItemValueModel;
import com.solroren.sw.corelib.ui.toolbar.filter.list.MultiSelectListAdapter;
import com.solroren.sw.corelib.ui.toolbar.sort.SortHelper;
import com.solroren.sw.corelib.utils.Utils;
import com.solroren.sw.corelib.widget.ListViewEmpty;
import com.solroren.sw.module.questionnaire.quest_for_merch.QuestionnairesForMerchActivity;
import com.solroren.sw.pluginApi.prefs.MobileModuleMode;
import com.solroren.sw.supervisor.attendees.AttendeesDataFilter;
import com.solroren.sw.supervisor.attendees.db.DbAttendees;
import com.solroren.sw.supervisor.calendar.db.DbAudit;
import com.solroren.sw.supervisor.calendar.db.DbEvent;
import com.solroren.sw.supervisor.calendar.db.DbEventCategoryType;
import com.solroren.sw.supervisor.calendar.db.DbEventItems;
import com.solroren.sw.supervisor.calendar.db.EventModel;
import com.solroren.sw.supervisor.calendar.event.edit.EditEventActivity;
import com.solroren.sw.supervisor.calendar.event.edit.EditEventItemsActivity;
import com.solroren.sw.supervisor.calendar.event.edit.adapters.helpers.EventJoinsHelper;
import com.solroren.sw.supervisor.calendar.event.execute.EventExecuteActivity;
import com.solroren.sw.supervisor.calendar.event.execute.db.DbSession;
import com.solroren.sw.supervisor.calendar.event.periodic.RecurrenceStringHelper;
import com.solroren.sw.supervisor.calendar.event.periodic.db.DbEventRecurrence;
import com.solroren.sw.supervisor.calendar.event.periodic.dialogs.RecurrenceModeChooserDialog;
import com.solroren.sw.supervisor.calendar.event.reminder.service.ReminderService;
import com.solroren.sw.supervisor.gps.dialogs.GpsInfoDialog;
import com.solroren.sw.supervisor.maps.GoogleMapEventActivity;
import com.solroren.sw.supervisor.outlets.OutletFilters;
import com.solroren.sw.supervisor.outlets.OutletsListActivity;
import com.solroren.sw.supervisor.outlets.db.DbOutlets;
import com.solroren.sw.supervisor.services.gps.event.SupervisorCoordinatesLogic;
import com.solroren.sw.supervisor.services.gps.event.db.OutletCardGPSDBUnit;
import com.solroren.sw.supervisor.visit.db.DbSvmVisit;
import com.solroren.sw.supervisor.visit.db.DbVisitOutlets;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import net.i2p.android.ext.floatingactionbutton.AddFloatingActionButton;

/**
 * The fragment is its own listener for tree child clicks, start-visit, session and outlet-info
 * callbacks from TreeViewEventOutletsAdapter, session-edit dialog clicks, GPS dialog cancellation,
 * and the sessions chevron in the detail panel. onCreate must run before any of these, because
 * each of them reads mEventModel.
 */
public class EventInfoFragment extends ToolbarFragment implements ExpandableListView.OnGroupClickListener, ExpandableListView.OnChildClickListener, EventInfoSessionEditDialogFragment.OnEditSessionClickListener, TreeViewEventOutletsAdapter.OnStartVisitSelectorListener, TreeViewEventOutletsAdapter.OnSessionSelectorListener, TreeViewEventOutletsAdapter.OnOutletInfoSelectorListener, GpsInfoDialog.OnCancellClickListener, View.OnClickListener {

    /**
     * Values returned by DbVisitOutlets.checkMode and stored in mEventMode; onCreateView,
     * refreshView, the menu code and the search, sort and filter handlers all switch on them.
     */
    public static final int OUTLETS_MODE = 0;
    public static final int ATTENDEES_MODE = 1;
    public static final int OUTLETS_AND_ATTENDEES_MODE = 2;
    public static final int NO_OUTLETS_AND_NO_ATTENDEES_MODE = 3;
    public static final int WAREHOUSES_MODE = 4;
    /**
     * Assigned to mFilterOutletId by initOutletFilter; it is the same -1 that onFilterSelected and
     * onFiltersReset write when no outlet is picked in the attendee outlet filter.
     */
    private static final int ALL_ATTENDEES = -1;

    /**
     * Extras that onCreate reads from the hosting activity's intent on a fresh start;
     * EXTRA_EVENT_ID is also put on every EventExecuteActivity intent built here.
     */
    public static final String EXTRA_START_MILLIS = "EXTRA_START_MILLIS";
    public static final String EXTRA_EVENT_ID = "EXTRA_EVENT_ID";
    public static final String EXTRA_END_MILLIS = "EXTRA_END_MILLIS";


    /**
     * Request code passed to Permissions.checkPermission for the map action;
     * onRequestPermissionsResult matches it before opening the map.
     */
    private static final int CODE_PERMISSION_LOCATION = 1003;

    /**
     * Request codes that onActivityResult dispatches on; each start of an editor, picker or
     * execution screen here uses one of them.
     */
    private static final int REQUEST_CODE_EVENT_ITEMS = 1000;
    private static final int REQUEST_CODE_EDIT_EVENT = 1001;
    public static final int REQUEST_CODE_OUTLETS = 100;
    public static final int REQUEST_CODE_EVENT = 1003;
    private static final int REQUEST_CODE_EDIT_RECURRENT_EVENT = 1010;

    /**
     * Fragment-manager tags; onCreate looks dialogs up by tag after recreation so it can reattach
     * listeners that are not restored with the dialog.
     */
    private static final String SESSION_EDIT_DIALOG = "session_edit_dialog";
    private static final String POS_EQUIPMENT_CATEGORY_CHOOSER_DIALOG_TAG = "POSEquipmentCategoryChooserDialog.TAG";

    /**
     * Bundle keys written in onSaveInstanceState; onCreate reads most of them, while the three
     * selection maps and the expanded-group array are read later in initOutletList.
     */
    private static final String BUNDLE_KEY_MODEL = "EventInfoFragment.BUNDLE_KEY_MODEL";
    private static final String BUNDLE_KEY_EVENT_MODE = "EventInfoFragment.BUNDLE_KEY_EVENT_MODE";
    private static final String BUNDLE_KEY_OUTLETS_LIST = "EventInfoFragment.BUNDLE_KEY_OUTLETS_LIST";
    private static final String BUNDLE_KEY_FILTERS_VALUE = "EventInfoFragment.BUNDLE_KEY_FILTERS_VALUE";
    public static final String BUNDLE_SELECTED_DATE = "EventInfoFragment.BUNDLE_SELECTED_DATE";
    public static final String BUNDLE_SELECTED_OUTLET = "EventInfoFragment.BUNDLE_SELECTED_OUTLET";
    private static final String BUNDLE_KEY_DELETE_DIALOG_VISIBLE = "EventInfoFragment.BUNDLE_KEY_DELETE_DIALOG_VISIBLE";
    private static final String BUNDLE_KEY_SELECTED_OUTLET = "EventInfoFragment.BUNDLE_KEY_SELECTED_OUTLET";
    private static final String BUNDLE_KEY_OUTLET_AND_ATTENDEES_MAP = "EventInfoFragment.BUNDLE_KEY_OUTLET_AND_ATTENDEES_MAP";
    private static final String BUNDLE_KEY_SESSIONS_COUNTER = "EventInfoFragment.BUNDLE_KEY_SESSIONS_COUNTER";
    private static final String BUNDLE_KEY_GROUP_EXPANDED = "EventInfoFragment.BUNDLE_KEY_GROUP_EXPANDED";
    private static final String BUNDLE_KEY_SORT_BY_DISTANCE = "EventInfoFragment.BUNDLE_KEY_SORT_BY_DISTANCE";
    private static final String BUNDLE_KEY_SHOW_MORE = "EventInfoFragment.BUNDLE_KEY_SHOW_MORE ";
    private static final String BUNDLE_KEY_ATTENDEES_ID = "EventInfoFragment.BUNDLE_KEY_ATTENDEES_ID ";
    private static final String BUNDLE_SESSION_LIST = "EventInfoFragment.BUNDLE_SESSION_LIST ";
    private static final String BUNDLE_KEY_IS_TODAY_EVENT = "EventInfoFragment.BUNDLE_KEY_IS_TODAY_EVENT ";
    private static final String BUNDLE_KEY_ATTENDEES_AND_SESSIONS_MAP = "EventInfoFragment.BUNDLE_KEY_ATTENDEES_AND_SESSIONS_MAP";
    private static final String BUNDLE_SESSION_LIST_TO_EXPAND = "EventInfoFragment.BUNDLE_SESSION_LIST_TO_EXPAND";
    private static final String BUNDLE_KEY_SESSIONS_EDIT_DIALOG_SHOWN = "EventInfoFragment.BUNDLE_KEY_SESSIONS_EDIT_DIALOG_SHOWN";
    private static final String BUNDLE_KEY_CHOSEN_WAREHOUSE_ID = "EventInfoFragment.BUNDLE_KEY_CHOSEN_WAREHOUSE_ID";

    /**
     * The loaded event; it must be non-null once onCreate finishes, and refreshView replaces it
     * with a fresh database copy.
     */
    private EventModel mEventModel;
    /**
     * -1 until onCreate assigns one of the mode constants.
     */
    private int mEventMode = -1;
    /**
     * Outlet ids of the event as strings, in the key order of getSortedOutlets; joined with commas
     * they form mFiltersParams.mInitialOutletsScope.
     */
    private ArrayList<String> mEventOutletsList = new ArrayList<>();
    /**
     * Outlet chosen for execution; onChildClick and onStartVisitSelected clear it before adding a
     * different id, so through them it holds at most one element, read with get(0).
     */
    private ArrayList<Long> mSelectedOutlets = new ArrayList<>();
    /**
     * Outlet id to the ids of its checked attendees, filled by addOutletsAndAttendeesMap; the list
     * for the first selected outlet is sent as EXTRA_ATTENDEES_ID.
     */
    private HashMap<Long, ArrayList<String>> mSelectedOutletWithAttendesMap = new HashMap<>();
    /**
     * Outlet id to the attendee id list the tree adapter uses for selection display;
     * addOutletsAndAttendeesMap also puts unchecked children into it, while onChildClick stores
     * only checked ids.
     */
    private HashMap<Long, ArrayList<String>> mSelectedOutletWithAttendesAndSessionsMap = new HashMap<>();
    /**
     * Outlet id to the count of checked attendees, 0 when none; passed to the adapter with
     * setSelectedAttendeesCounter.
     */
    private HashMap<Long, Integer> mSelectedOutletWithAttendeesCounterMap = new HashMap<>();

    private FrameLayout mMainContainer;
    private AddFloatingActionButton mAddOutletsButton;
    private AddFloatingActionButton mAddWarehousesButton;
    /**
     * setAddOutletsButtonVisibility can only clear this flag, which is why initAddOutletsButton
     * sets it back to true before re-evaluating.
     */
    private boolean mAddOutletsButtonVisible = true;
    /**
     * Set to true by setmAddWarehousesButtonVisibility; initAddWarehousesButton creates the button
     * only while it is true.
     */
    private boolean mAddWarehousesButtonVisible = false;
    /**
     * Captured in onCreateToolbarMenu; onPrepareOptionsMenu returns early while it is still null.
     */
    private Menu mMenu;

    /**
     * Shared query state: event id, outlet scope, search, sort order and filter SQL; restored from
     * the bundle as a Parcelable.
     */
    private OutletFilters mFiltersParams;
    /**
     * Whether the session list in the detail panel is expanded; toggled by onClick and saved so
     * the panel reopens in the same state.
     */
    private boolean mToExpand = false;
    /**
     * Attendee selector handed to DbOutlets.getOutlets: ALL_OUTLETS in outlets mode from
     * getAttendeesId, OUTLETS_ONLY_WITH_ATTENDEES in outlets-and-attendees mode, otherwise null;
     * initOutletList and refreshView then force it to null in outlets mode.
     */
    private String mAttendeesId = null;
    /**
     * Warehouse whose start was requested before the equipment category was chosen; saved so
     * onCreate can re-register the chooser callback after recreation.
     */
    private String mChosenWarehouseId;
    /**
     * Built only for the detail panel mode; addInfoForAnotherEvent reads executors and supervisors
     * from it.
     */
    private EventJoinsHelper mEventJoinsHelper;
    /**
     * Set by showDeleteDialog and cleared by mOnDismissListener; onResume shows the dialog again
     * while it is true.
     */
    private boolean mDeleteDialogVisible = false;
    /**
     * Outlet id to id-string map sent to OutletsListActivity as the current selection; replaced by
     * the picker's result.
     */
    private HashMap<Long, String> mOutlets = new HashMap<>();
    /**
     * Set when a session-edit dialog is shown; after recreation onCreate uses it to find that
     * dialog and reattach this fragment as its listener.
     */
    private boolean mIsEventInfoSessionEditDialogCreated = false;
    private final DialogInterface.OnDismissListener mOnDismissListener = dialog -> mDeleteDialogVisible = false;
    /**
     * Outlets that have an outlet-type session, collected in the add-outlets click handler and
     * sent to the picker as executed outlets.
     */
    private HashMap<Long, String> mSessionExecutedOutletList = new HashMap<>();

    /**
     * Expanded state per tree group, captured in onPause and saved in the bundle.
     */
    private boolean[] mCollapseGroup;
    /**
     * The GPS prompt from checkGpsConection, dismissed in onPause.
     */
    private GpsInfoDialog mGpsDialog;

    // filters variables
    private static final String FORM_UUID = "{FFD96B24-46C7-4D5E-B751-C06294AD3DBC}";
    private static final int FILTER_SESSION_STATUS_ID = 21; // apart from the OutletFilters ids listed with it
    /**
     * Local filter ids used only in attendees mode and matched by onFilterSelected.
     */
    private static final int FILTER_DATE_ID = 14;
    private static final int FILTER_OUTLET_ID = 15;
    private static final String FILTER_TAG = "EventInfoFragment.FILTER_TAG";

    /**
     * Selector values passed as mAttendeesId to the outlet query; getAttendeesId picks one by
     * mode.
     */
    private static final String ALL_OUTLETS = "-1";
    public static final String OUTLETS_ONLY_WITH_ATTENDEES = "-2";
    /**
     * Calendar array taken from the date custom filter, null while that filter is cleared; passed
     * to the attendee query.
     */
    private Calendar[] mBirthdayFilter;
    /**
     * Outlet chosen in the attendee outlet filter, or -1 for none.
     */
    private long mFilterOutletId = -1;
    /**
     * Toggles the adapter between compact and full rows; the "more" menu icon is chosen from it.
     */
    private boolean mIsShowMore = false;
    /**
     * Category items of the event keyed by item type id, loaded in onCreate; lookups return null
     * for types the category lacks.
     */
    private SparseArray<EventCategoryItem> mEventItemCategoryModels;
    /**
     * Set by loadCategoryItems from a separate query; each stays null when the event has no
     * category or the category has no item of that type.
     */
    private EventCategoryItem mAttendeesModel;
    private EventCategoryItem mOutletsModel;
    private EventCategoryItem mWarehousesModel;
    /**
     * Whether the category allows several items of the relevant type; set in onCreateView or
     * initWarehousesList, and false before that.
     */
    private boolean mIsMultiSelect = false;
    /**
     * Computed once in onCreate (or restored) and not recomputed by refreshView.
     */
    private boolean mIsTodayEvent;
    private ExpandableListView mListView;
    /**
     * Sessions of the event's items, reloaded from DbSession after executions and in
     * startSessionsDialog; its entries are matched by mItemId against outlet ids.
     */
    private List<Session> mSessionsList;
    /**
     * Sessions listed in the detail panel, reloaded on each addInfoForAnotherEvent call.
     */
    private List<AnotherEventSessionModel> mEventSessionsList;
    private EventAttendeesAdapter mAttendeeAdapter;

    /**
     * Kept in a field so that onDestroy unobserves the same Runnable instance that onCreateView
     * registered; a new method reference would be a different object.
     */
    private Runnable mVisitCoordinatesUpdate = this::refreshView;

    private RecurrenceModeChooserDialog mDeleteEventDialog;

    /**
     * Completion callback of the recurrence chooser for deletion: mode 1 removes only this event,
     * any other mode deletes the recurrent event through DbEventRecurrence, and then the activity
     * is finished.
     */
    private Consumer<Integer> mDeleteEventAction = mode -> {
        if (mode == 1) {
            deleteSingleEvent();
        } else {
            DbEventRecurrence.deleteRecurrentEvent(mEventModel);
        }
        getActivity().finish();
    };

    /**
     * Removes the event with all its data, then starts ReminderService as a foreground service and
     * closes the screen.
     */
    private void deleteSingleEvent() {
        Logger.log(Event.EventInfoDelete, Activity.Click);
        DbEvent.deleteEventFull(mEventModel);
        ContextCompat.startForegroundService(requireContext(), new Intent(getContext(), ReminderService.class));
        getActivity().finish();
    }


    private RecurrenceModeChooserDialog mEditEventDialog;
    private SortHelper.SortModel mSortByDistanceModel;
    private POSEquipmentCategoryChooserDialog.POSEquipmentCategoryDialogCallBackViewModel mPosCategoryChosenListener;

    /**
     * Completion callback of the recurrence chooser for editing: mode 0 passes true to
     * createEditEventIntent and uses REQUEST_CODE_EDIT_RECURRENT_EVENT, whose OK result finishes
     * the activity; other modes use REQUEST_CODE_EDIT_EVENT, whose result can refresh in place.
     */
    private Consumer<Integer> mEditEventAction = mode -> {
        startActivityForResult(EditEventActivity.createEditEventIntent(getActivity(), mEventModel, mode == 0), mode == 0 ? REQUEST_CODE_EDIT_RECURRENT_EVENT : REQUEST_CODE_EDIT_EVENT);
    };

    /**
     * Positive button of the plain delete dialog shown for events without recurrence.
     */
    private DialogInterface.OnClickListener mDeleteNormalDialogListener = (dialog, which) -> deleteSingleEvent();
    private EventInfoWarehousesAdapter mWarehousesAdapter;
    /**
     * Query commands are created lazily; the init methods test them against null to decide between
     * a first build and a refresh.
     */
    private DbEventInfoItems.EventWarehousesCmd eventWarehousesCmd;
    private DbAttendees.EventAttendeesCmd eventAttendeesCmd;
    private DbOutlets.DbOutletsListCmd dbOutletsListCmd;
    /**
     * Read from the activity intent in onCreate and forwarded to EditEventItemsActivity.
     */
    private boolean mIsSubordinateEvent;

    private SessionAdapter mSessionAdapter;
    private RelativeLayout mSessionsLayout;
    private ListView mSessionsListView;
    private ImageView edit;
    private TreeViewEventOutletsAdapter mAdapter;
    /**
     * Holds the most recent add-button slide animator so that onStop can cancel it.
     */
    private ObjectAnimator mFloatingButtonAnimation;
    /**
     * Set when a distance sort was requested while GPS was off, so onResume retries the sort;
     * onCancellClick clears it.
     */
    private boolean mSortByDistance;

    /**
     * Rows for mEventSessionsList in the detail panel; each row opens that session in
     * EventExecuteActivity.
     */
    private class SessionAdapter extends ArrayAdapter<AnotherEventSessionModel> {

        public SessionAdapter(Context context, int resource, List<AnotherEventSessionModel> objects) {
            super(context, resource, objects);
        }

        /**
         * Views are recycled, so every state the row can change (click listener, header
         * visibility, enabled flags) is set again on each call instead of only when the row is
         * inflated.
         */
        @Override
        public View getView(int pos, View view, ViewGroup parent) {
            AnotherEventSessionModel item = getItem(pos);

            if (view == null) {
                view = LayoutInflater.from(getContext()).inflate(R.layout.svm_event_info_outlet_session_row, null);
            }

            view.setOnClickListener(null);
            view.setPadding(0, 0, 0, 0);

            LinearLayout sessionPrintHolder = view.findViewById(R.id.svm_event_info_session_row_gps_holder);
            sessionPrintHolder.setPadding(0, 0, 0, 0);
            sessionPrintHolder.setVisibility(View.GONE);

            // Only the first row shows the header, which is the session label followed by the
            // event name; every other row hides it.
            if (pos == 0) {
                TextView tvSessionHeader = (TextView) view.findViewById(R.id.svm_event_info_session_name);
                tvSessionHeader.setVisibility(View.VISIBLE);
                tvSessionHeader.setPadding(0, 0, 0, 0);
                tvSessionHeader.setText(getContext().getResources().getString(R.string.svm_event_info_session_edit_without_tt) + " " + mEventModel.mName);
            } else {
                TextView tvSessionHeader = (TextView) view.findViewById(R.id.svm_event_info_session_name);
                tvSessionHeader.setVisibility(View.GONE);
            }

            TextView sessionDate = (TextView) view.findViewById(R.id.svm_event_info_outlet_session_date);
            TextView sessionName = (TextView) view.findViewById(R.id.svm_event_info_outlet_session_date_label);
            sessionName.setPadding(0, 0, 0, 0);
            ImageView edit = (ImageView) view.findViewById(R.id.svm_event_info_outlet_session_edit_icon);

            // The lambda captures pos and opens the session through plain startActivity, so no
            // result comes back to onActivityResult.
            edit.setOnClickListener(v -> {
                AnotherEventSessionModel selectedItem = mSessionAdapter.getItem(pos);
                Intent intent = new Intent(getActivity(), EventExecuteActivity.class);
                intent.putExtra(EXTRA_EVENT_ID, mEventModel.mEventId);
                intent.putExtra("EXTRA_EVENT_TITLE", mEventModel.mName);
                intent.putExtra("EXTRAS_SESSION_ID", selectedItem.mSessionId);
                startActivity(intent);
            });

            // The edit icon is disabled when mSyncStatus is 0; the row and date are re-enabled
            // first because a recycled view may have been disabled for a previous item.
            edit.setEnabled(item.mSyncStatus != 0);
            sessionDate.setEnabled(true);
            view.setEnabled(true);
            sessionDate.setText(item.mBeginDateTime);

            // Rows the model marks as not editable are greyed out completely, whatever the sync
            // status says.
            if (!item.isEligibleToEdit) {
                sessionDate.setEnabled(false);
                edit.setEnabled(false);
                view.setEnabled(false);
            }


            return view;
        }

    }

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them.
     */
    public EventInfoFragment() {
    }


    /**
     * Restores state from the bundle or, on a first start, loads the event from the intent, then
     * reattaches dialogs that survived recreation. It throws if no EventModel can be obtained.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mShowNavigationBack = true;

        if (savedInstanceState != null) {
            // The recurrence is fetched again from DbEventRecurrence instead of being taken from
            // the serialized model.
            mEventModel = (EventModel) savedInstanceState.getSerializable(EventInfoFragment.BUNDLE_KEY_MODEL);
            if (mEventModel != null) {
                mEventModel.setRecurrence(DbEventRecurrence.getEventRecurrence(mEventModel.mEventId));
            }

            mEventMode = savedInstanceState.getInt(BUNDLE_KEY_EVENT_MODE);
            mEventOutletsList = savedInstanceState.getStringArrayList(BUNDLE_KEY_OUTLETS_LIST);
            mFiltersParams = savedInstanceState.getParcelable(BUNDLE_KEY_FILTERS_VALUE);
            mBirthdayFilter = (Calendar[]) savedInstanceState.getSerializable(BUNDLE_SELECTED_DATE);
            mFilterOutletId = savedInstanceState.getLong(BUNDLE_SELECTED_OUTLET);
            mDeleteDialogVisible = savedInstanceState.getBoolean(BUNDLE_KEY_DELETE_DIALOG_VISIBLE);
            mSortByDistance = savedInstanceState.getBoolean(BUNDLE_KEY_SORT_BY_DISTANCE);
            mSelectedOutlets = (ArrayList<Long>) savedInstanceState.getSerializable(BUNDLE_KEY_SELECTED_OUTLET);
            mIsShowMore = savedInstanceState.getBoolean(BUNDLE_KEY_SHOW_MORE);
            mAttendeesId = savedInstanceState.getString(BUNDLE_KEY_ATTENDEES_ID);
            mSessionsList = (List<Session>) savedInstanceState.getSerializable(BUNDLE_SESSION_LIST);
            mToExpand = savedInstanceState.getBoolean(BUNDLE_SESSION_LIST_TO_EXPAND);
            mIsTodayEvent = savedInstanceState.getBoolean(BUNDLE_KEY_IS_TODAY_EVENT);
            mIsEventInfoSessionEditDialogCreated = savedInstanceState.getBoolean(BUNDLE_KEY_SESSIONS_EDIT_DIALOG_SHOWN);
            mChosenWarehouseId = savedInstanceState.getString(BUNDLE_KEY_CHOSEN_WAREHOUSE_ID);
        } else {
            // First start: the event id and the occurrence's start and end millis come from the
            // activity intent.
            Bundle bundle = getActivity().getIntent().getExtras();
            mEventModel = DbEvent.getFullEventModel(bundle.getString(EXTRA_EVENT_ID), bundle.getLong(EXTRA_START_MILLIS), bundle.getLong(EXTRA_END_MILLIS));

            Set<Long> set = mEventModel.getSortedOutlets().keySet();
            for (Long outletId : set) {
                mEventOutletsList.add(String.valueOf(outletId));
            }

            // The order matters: getAttendeesId and getOutletsSessionList both read mEventMode,
            // and isTodayEvent reads mEventModel's dates.
            mEventMode = DbVisitOutlets.checkMode(mEventModel.mEventId);
            mAttendeesId = getAttendeesId();
            mSessionsList = DbSession.getOutletsSessionList(mEventModel.mEventId, mEventMode);
            mIsTodayEvent = isTodayEvent();

            // The outlet query is scoped to this event's outlets; for outlets 12 and 40 the scope
            // becomes "12,40".
            mFiltersParams = new OutletFilters();
            mFiltersParams.eventId = mEventModel.mEventId;
            mFiltersParams.mInitialOutletsScope = TextUtils.join(",", mEventOutletsList);
        }

        // A restored bundle can give a null model, so this check runs after both branches.
        if (mEventModel == null) {
            throw new RuntimeException("Can not get EventModel");
        }
        EventInfoSessionEditDialogFragment sessionDialogFragment;
        // The FragmentManager recreates the session-edit dialog but not its listener, so the
        // dialog is found by tag and linked to this fragment again.
        if (mIsEventInfoSessionEditDialogCreated) {
            sessionDialogFragment = (EventInfoSessionEditDialogFragment) getActivity().getSupportFragmentManager().findFragmentByTag(SESSION_EDIT_DIALOG);
            if (sessionDialogFragment != null) {
                sessionDialogFragment.setOnEditSessionClickListener(this);
            }
        }

        // The ViewModel is scoped to this fragment and survives recreation; when a warehouse was
        // picked before recreation, its category callback is registered again so the session can
        // still start.
        if (mEventMode == WAREHOUSES_MODE) {
            mPosCategoryChosenListener = new ViewModelProvider(this).get(POSEquipmentCategoryChooserDialog.POSEquipmentCategoryDialogCallBackViewModel.class);
            if (mChosenWarehouseId != null) {
                mPosCategoryChosenListener.onChosenAction(this, equipmentCategoryId -> startWarehouseSession(mChosenWarehouseId, equipmentCategoryId));
            }
        }

        // setAddOutletsButtonVisibility runs here while mIsMultiSelect is still false;
        // initAddOutletsButton evaluates it again after onCreateView has set that flag.
        mEventItemCategoryModels = DbEventCategoryType.getEventCategoryItems(mEventModel.getCategoryId());
        setAddOutletsButtonVisibility();


        // Read from the activity intent on every creation, including after recreation, because it
        // is not stored in the bundle.
        mIsSubordinateEvent = getActivity().getIntent().getExtras().getBoolean("EXTRA_IS_SUBORDINATE_EVENT", false);
        // Sort clause for distance: rows with both coordinates null go last (the ISNULL term is 1
        // for them), the others by ascending distance from the GPS placeholders.
        mSortByDistanceModel = new SortHelper.SortModel(R.id.outletlist_sort_by_distance, R.string.label_outlet_sort_by_distance, " Latitude ISNULL AND Longitude ISNULL ASC, distance(#GPS_LATITUDE, #GPS_LONGITUDE, Latitude, Longitude) ASC ");
        MockLocationDialog.updateTargetFragment(this);

        // Reattaches the completion callbacks to recurrence choosers that the FragmentManager
        // restored under their tags.
        mDeleteEventDialog = (RecurrenceModeChooserDialog) getFragmentManager().findFragmentByTag("delete_event_dialog_tag");
        if (mDeleteEventDialog != null) {
            mDeleteEventDialog.setOnSelectionCompletedListener(mDeleteEventAction);
        }
        mEditEventDialog = (RecurrenceModeChooserDialog) getFragmentManager().findFragmentByTag("edit_event_dialog_tag");
        if (mEditEventDialog != null) {
            mEditEventDialog.setOnSelectionCompletedListener(mEditEventAction);
        }
        Logger.log(Event.EventInfo, Activity.Create);
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.log(Event.EventInfo, Activity.Open);
    }

    /**
     * Clears the add-outlets flag when the event has expired, is an audit, has been executed with
     * a single outlet, has a category that is not outlets-only, forbids outlet editing, or is
     * owned by a supervisor while VIEWING_SUPERVISOR_EVENTS is below 2. Because && binds tighter
     * than ||, the last two conditions form a single term.
     */
    private void setAddOutletsButtonVisibility() {
        if (isEventExpired(mEventModel.getDateEnd()) || isAuditTA() || isEventExecutedAndOnlyOneOutlet()
                || !isOutletOnlyMode() || !mEventModel.mIsEditOutlet
                || ((int) UserPrefs.getObj().VIEWING_SUPERVISOR_EVENTS.get()) < 2 && mEventModel.mIsEventOwnerSupervisor) {
            mAddOutletsButtonVisible = false;
        }
    }

    /**
     * The warehouses button is allowed only for warehouse-only categories whose end day has not
     * passed and that are not executed with a single item.
     */
    private void setmAddWarehousesButtonVisibility() {
        if (isWarehouse()) {
            if (!isEventInPast(mEventModel.getDateEnd()) && !isEventExecutedAndOnlyOneOutlet()) {
                mAddWarehousesButtonVisible = true;
            }
        }
    }

    /**
     * Counts the category's items of types 0 to 3 and returns true only when there is exactly one
     * of type 0 and none of types 1 to 3. Example: types {0} give xx0=1 and a zero sum, so a row
     * is returned; types {0,0} or {0,2} return nothing.
     */
    private boolean isOutletOnlyMode() {
        String innerSelectWithXX = "SELECT SUM(ItemTypeId = 0) xx0, SUM(ItemTypeId = 1) xx1, SUM(ItemTypeId = 2) xx2, SUM(ItemTypeId = 3) xx3 " + "FROM tblEventCategoryItems " + "WHERE EventCategoryId = '" + mEventModel.getCategoryId() + "' AND ItemTypeId IN(0,1,2,3)";
        long onlyOutletCount = MainDbProvider.queryForLong("SELECT 1 FROM (" + innerSelectWithXX + ") WHERE xx0=1 AND ((xx1 + xx2 + xx3)=0)");
        return onlyOutletCount > 0;
    }

    /**
     * In warehouses mode any execution without multi-select counts; in the other modes the event
     * must also have exactly one outlet.
     */
    private boolean isEventExecutedAndOnlyOneOutlet() {
        return mEventMode == WAREHOUSES_MODE ? DbSession.isEventExecuted(mEventModel.mEventId) && !mIsMultiSelect : DbSession.isEventExecuted(mEventModel.mEventId) && !mIsMultiSelect && mEventOutletsList.size() == 1;
    }

    /**
     * An event counts as an audit only when both the audit date and the audit merch are present.
     */
    private boolean isAuditTA() {
        return DbAudit.getAuditDate(mEventModel.mEventId) != null && DbAudit.getAuditMerch(mEventModel.mEventId) != null;
    }

    /**
     * Compares exact instants: an event whose end time has passed is expired unless mIsTodayEvent
     * is set, so a today event stays open after its end hour.
     */
    private boolean isEventExpired(long dateEnd) {
        Calendar dateEndCalendar = Calendar.getInstance();
        dateEndCalendar.setTimeInMillis(dateEnd);

        return !mIsTodayEvent && dateEndCalendar.before(Calendar.getInstance());
    }


    /**
     * Registers the visit-coordinates observer, then builds the view for the current mode; both
     * outlet modes create mListView before initOutletList, which adds it to the container.
     */
    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout mainContainer, Bundle savedInstanceState) {
        super.onCreateView(inflater, mainContainer, savedInstanceState);

        Notifier.VISIT_COORD.observe(mVisitCoordinatesUpdate);
        mFragmentToolbar.setTitle(mEventModel.mName);
        mMainContainer = mainContainer;
        loadCategoryItems();
        // Attendees mode shows only the list and gets no add button.
        switch (mEventMode) {
            case NO_OUTLETS_AND_NO_ATTENDEES_MODE:
                mEventJoinsHelper = new EventJoinsHelper(getContext(), mEventModel);
                mEventJoinsHelper.initInfoPanel(savedInstanceState);
                addInfoForAnotherEvent(inflater.inflate(R.layout.dialog_event_details, null));
                if (!TextUtils.isEmpty(mEventModel.getCategoryId()) && mEventItemCategoryModels.get(DbEventCategoryType.ITEM_TYPE_OUTLETS_ID) != null) {
                    mIsMultiSelect = mEventItemCategoryModels.get(DbEventCategoryType.ITEM_TYPE_OUTLETS_ID).isMultiSelect();
                }
                initAddOutletsButton(mMainContainer);
                initAddWarehousesButton(mMainContainer);
                break;

            case ATTENDEES_MODE:
                initAttendeeList(mMainContainer);
                break;

            case OUTLETS_MODE:
            case OUTLETS_AND_ATTENDEES_MODE:
                mListView = new ExpandableListView(getActivity());
                mListView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                if (!TextUtils.isEmpty(mEventModel.getCategoryId())) {
                    mIsMultiSelect = mEventItemCategoryModels.get(DbEventCategoryType.ITEM_TYPE_OUTLETS_ID).isMultiSelect();
                }
                initOutletList(mMainContainer, savedInstanceState);
                initAddOutletsButton(mMainContainer);
                break;
            case WAREHOUSES_MODE:
                initWarehousesList(mMainContainer);
                initAddWarehousesButton(mMainContainer);
                break;
        }
    }

    /**
     * On the first call, builds the warehouse query, its adapter and the list view; later calls
     * only refresh the existing adapter and leave the new ListViewEmpty unused. refreshView sets
     * eventWarehousesCmd to null first to force a full rebuild.
     */
    private void initWarehousesList(FrameLayout mainContainer) {
        ListViewEmpty listView = new ListViewEmpty(getActivity());


        if (!TextUtils.isEmpty(mEventModel.getCategoryId())) {
            mIsMultiSelect = mEventItemCategoryModels.get(DbEventCategoryType.ITEM_TYPE_WAREHOUSES_ID).isMultiSelect();
            // Re-runs onPrepareOptionsMenu, whose edit-item rule depends on the multi-select flag
            // just read.
            getActivity().invalidateOptionsMenu();
        }
        if (eventWarehousesCmd == null) {
            eventWarehousesCmd = DbEventInfoItems.getSelectedWarehousesCmd(mEventModel.mEventId, mFiltersParams.search, mFiltersParams.sortOrder);

            mWarehousesAdapter = new EventInfoWarehousesAdapter(getContext(), eventWarehousesCmd, mIsTodayEvent)
                    .setOnStartVisitSelectedListener((warehouseId, hasActiveSession, sessionId) -> {
                        Logger.log(Event.EventInfoExecution, Activity.Click);

                        // An active session opens the edit dialog with "0" as the outlet id;
                        // otherwise the warehouse is remembered and the equipment category chooser
                        // is shown.
                        if (hasActiveSession) {
                            EventInfoSessionEditDialogFragment fragment = EventInfoSessionEditDialogFragment.newInstance(false, "0", sessionId);
                            mIsEventInfoSessionEditDialogCreated = true;
                            fragment.setOnEditSessionClickListener(this);

                            fragment.show(getActivity().getSupportFragmentManager(), SESSION_EDIT_DIALOG);

                        } else {
                            mChosenWarehouseId = warehouseId;
                            POSEquipmentCategoryChooserDialog posEquipmentCategoryChooserDialog = POSEquipmentCategoryChooserDialog.getInstance(eventWarehousesCmd.getWarehouseEquipmentCategories(warehouseId));
                            // The callback is registered before the chooser is shown and reads
                            // mChosenWarehouseId when it fires, so the same code path works after
                            // recreation.
                            mPosCategoryChosenListener.onChosenAction(this, integer -> startWarehouseSession(mChosenWarehouseId, integer));
                            posEquipmentCategoryChooserDialog.show(getChildFragmentManager(), POS_EQUIPMENT_CATEGORY_CHOOSER_DIALOG_TAG);
                        }
                    })
                    .setOnSessionSelectedListener(this::startSessionsDialog);

            listView.setAdapter(mWarehousesAdapter);
            mainContainer.addView(listView);
        } else {
            refreshWarehousesList();
        }
    }


    /**
     * Fills the detail panel for events without outlets or attendees and adds it to
     * mMainContainer. Callers must set mEventJoinsHelper first, as both call sites do.
     */
    void addInfoForAnotherEvent(View infoView) {

        // title
        TextView tv = (TextView) infoView.findViewById(R.id.value_svm_event_name);
        tv.setText(mEventModel.mName);

        tv = (TextView) infoView.findViewById(R.id.value_svm_event_description);
        tv.setText(mEventModel.mDescription);

        tv = (TextView) infoView.findViewById(R.id.value_svm_event_category);
        tv.setText(DbEventCategoryType.getEventCategory(mEventModel.getCategoryId()).mName);

        tv = (TextView) infoView.findViewById(R.id.value_svm_event_type);
        tv.setText(DbEventCategoryType.getEventTypeModel(mEventModel.mEventTypeId).mName);

        // date
        tv = (TextView) infoView.findViewById(R.id.value_svm_event_date);
        tv.setText(mEventModel.getDisplayedDatetime(getActivity()));

        // recurrence
        tv = (TextView) infoView.findViewById(R.id.value_svm_event_recurrence);
        tv.setText(RecurrenceStringHelper.getStringRepresentation(getContext(), mEventModel.getRecurrence()));


        // Employees
        TextView employeesView = (TextView) infoView.findViewById(R.id.value_svm_event_employees);
        // The staff-type caption is filled only while B_MARS_MODE is on.
        if (Preferences.getObj().B_MARS_MODE.get()) {
            tv = (TextView) infoView.findViewById(R.id.value_svm_event_info_staff_type);
            tv.setText(checkWhichTitleShouldBeDisplayed());
        }
        employeesView.setText(mEventModel.getEmployees());


        // This fragment is the click listener; its onClick toggles the session list under this
        // icon.
        edit = infoView.findViewById(R.id.calendar_event_info_outlet_session_edit);
        edit.setOnClickListener(this);

        TextView lastSessionDate = infoView.findViewById(R.id.calendar_event_info_outlet_session_date);

        // The executor and supervisor rows are shown only when the joins helper has values for
        // them.
        infoView.findViewById(R.id.value_svm_event_connected_employees_container).setVisibility(mEventJoinsHelper.hasExecutors() ? View.VISIBLE : View.GONE);
        infoView.findViewById(R.id.value_svm_event_joined_supervisors_container).setVisibility(mEventJoinsHelper.hasSupervisors() ? View.VISIBLE : View.GONE);
        if (mEventJoinsHelper.hasExecutors()) {
            tv = (TextView) infoView.findViewById(R.id.value_svm_event_connected_employees);
            tv.setText(mEventJoinsHelper.getExecutor());
        }

        if (mEventJoinsHelper.hasSupervisors()) {
            tv = (TextView) infoView.findViewById(R.id.value_svm_event_joined_supervisors);
            tv.setText(mEventJoinsHelper.getSupervisors());
        }


        // The last-session row and its chevron become visible only when the event has sessions.
        if (!mEventModel.mHasNoSessions) {
            lastSessionDate.setVisibility(View.VISIBLE);
            lastSessionDate.setText(DbSvmVisit.getLastSessionForEvent(mEventModel.mEventId));
            edit.setVisibility(View.VISIBLE);
            infoView.findViewById(R.id.calendar_event_info_outlet_session_layout).setVisibility(View.VISIBLE);
        }
        // The chevron points up only when it is visible and the list is expanded, matching the
        // visibility set on mSessionsLayout below.
        edit.setBackgroundResource(edit.getVisibility() == View.VISIBLE && mToExpand ? R.drawable._chevron_up : R.drawable._chevron_down);
        mSessionsLayout = (RelativeLayout) infoView.findViewById(R.id.sessions_layout);
        mSessionsListView = (ListView) infoView.findViewById(R.id.sessions_list);
        mEventSessionsList = DbSvmVisit.getSessionsForEvent(mEventModel.mEventId);
        mSessionAdapter = new SessionAdapter(getContext(), 0, mEventSessionsList);
        mSessionsListView.setAdapter(mSessionAdapter);
        mSessionsLayout.setVisibility(mToExpand ? View.VISIBLE : View.GONE);

        mMainContainer.removeView(infoView);
        mMainContainer.addView(infoView);

    }

    /**
     * Starts execution for one warehouse with the chosen equipment category; it uses
     * REQUEST_CODE_EVENT so onActivityResult reloads the sessions afterwards.
     */
    private void startWarehouseSession(String warehouseId, int equipmentCategoryId) {
        ArrayList<String> wList = new ArrayList<>();
        wList.add(warehouseId);
        Intent intent = new Intent(EventInfoFragment.this.getActivity(), EventExecuteActivity.class);
        intent.putExtra(EXTRA_EVENT_ID, mEventModel.mEventId);
        intent.putExtra("EXTRA_EVENT_TITLE", mEventModel.mName);
        intent.putExtra("EXTRA_WAREHOUSES_ID", wList);
        intent.putExtra("EXTRA_KEY_EDIT_AVAILABILITY", true);
        intent.putExtra("EXTRA_KEY_EQUIPMENT_CATEGORY", equipmentCategoryId);
        startActivityForResult(intent, REQUEST_CODE_EVENT);
    }

    /**
     * Builds the staff-type caption from the event's representatives. No entries gives the caption
     * with an empty name; one entry gives the caption with that name; several equal entries give
     * the caption with the first name; several differing entries give the caption alone.
     */
    private String checkWhichTitleShouldBeDisplayed() {

        String orgStructureName = "";
        ArrayList<String> orgStructList = mEventModel.getRepresantatives();
        int whichTypeShouldBeDisplayed = 0;

        if (orgStructList.size() == 0) {
            orgStructureName = setRepresentativeTypeText(2, "");
        } else if (orgStructList.size() == 1) {
            orgStructureName = setRepresentativeTypeText(1, orgStructList.get(0));
        } else {
            String currentOrgStruct = orgStructList.get(0);

            // The flag becomes 1 as soon as any entry differs from the first, and the next line
            // maps 0 (all equal) to type 1 and 1 (mixed) to type 2. Example: two equal entries
            // give "caption: name", two different ones give "caption: ".
            for (String orgStruct : orgStructList) {
                if (!orgStruct.equals(currentOrgStruct)) {
                    whichTypeShouldBeDisplayed = 1;
                }
            }
            whichTypeShouldBeDisplayed = whichTypeShouldBeDisplayed == 0 ? 1 : 2;
            orgStructureName = setRepresentativeTypeText(whichTypeShouldBeDisplayed, currentOrgStruct);
        }
        return orgStructureName;
    }

    /**
     * Type 1 appends the name after the caption and ": ", type 2 stops after ": ", and any other
     * value gives an empty string.
     */
    private String setRepresentativeTypeText(int whichTypeShouldBeDisplayed, String orgStructureName) {
        switch (whichTypeShouldBeDisplayed) {
            case 1:
                return getString(R.string.svm_mars_event_add_org_structure_caption).concat(": ").concat(orgStructureName);
            case 2:
                return getString(R.string.svm_mars_event_add_org_structure_caption).concat(": ");
        }
        return "";
    }

    /**
     * Updates the chevron first, then either animates the height change or switches visibility at
     * once.
     */
    private void showSessionsList(boolean toExpand, boolean animate) {

        edit.setBackgroundResource(toExpand ? R.drawable._chevron_up : R.drawable._chevron_down);

        if (animate) {
            if (toExpand) {
                expandView(mSessionsLayout);
            } else {
                collapseView(mSessionsLayout);
            }
        } else {
            mSessionsLayout.setVisibility(toExpand ? View.VISIBLE : View.GONE);
        }
    }


    /**
     * Measures the view at the parent's exact width with unbounded height to get its full content
     * height, then grows it from 1 pixel to that height.
     */
    private void expandView(final View view) {

        final int widthSpec = View.MeasureSpec.makeMeasureSpec(((View) view.getParent()).getWidth(), View.MeasureSpec.EXACTLY);
        final int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(widthSpec, heightSpec);
        final int targetHeight = view.getMeasuredHeight();
        view.getLayoutParams().height = 1;
        view.setVisibility(View.VISIBLE);
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // At the last frame the height becomes WRAP_CONTENT so the panel can still resize
                // when its content changes later.
                view.getLayoutParams().height = interpolatedTime == 1 ? ViewGroup.LayoutParams.WRAP_CONTENT : (int) (targetHeight * interpolatedTime);
                view.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // The duration is the height in dp as milliseconds: 300 px at density 2.0 gives 150 ms.
        a.setDuration((int) (targetHeight / view.getContext().getResources().getDisplayMetrics().density));
        view.startAnimation(a);
    }

    /**
     * Shrinks the view from its measured height to 0 and sets it GONE at the end, with the same 1
     * ms per dp duration; expandView resets the height when the panel reopens.
     */
    private void collapseView(final View view) {
        final int initialHeight = view.getMeasuredHeight();
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if (interpolatedTime == 1) {
                    view.setVisibility(View.GONE);
                } else {
                    view.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                    view.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        a.setDuration((int) (initialHeight / view.getContext().getResources().getDisplayMetrics().density));
        view.startAnimation(a);
    }


    /**
     * Dismisses the GPS prompt and, in the outlet modes, records which tree groups are expanded;
     * mAdapter is set there by initOutletList.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mGpsDialog != null) {
            mGpsDialog.dismiss();
        }
        if (mEventMode == OUTLETS_AND_ATTENDEES_MODE || mEventMode == OUTLETS_MODE) {
            int cCount = mAdapter.getGroupCount();
            mCollapseGroup = new boolean[cCount];
            for (int i = 0; i < cCount; i++) {
                mCollapseGroup[i] = mListView.isGroupExpanded(i);
            }
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        if (mMenu == null) {
            // the toolbar menu may not have been created yet
            return;
        }

        // Works on the stored mMenu rather than on the parameter.
        super.onPrepareOptionsMenu(mMenu);
        MenuItem editItem = mMenu.findItem(R.id.info_event_menu_action_bar_edit);
        if (editItem != null) {
            boolean isEventExecuted = DbSession.isEventExecuted(mEventModel.mEventId);
            boolean isEventExecutedEmpty = DbSession.isEventExecutedEmpty(mEventModel.mEventId);
            boolean isEventInPast = isEventInPast(mEventModel.getDateEnd());
            int warehouseCount = DbEventInfoItems.getNoWarehousesAddedForEventCategoryWarehouse(mEventModel.getCategoryId());
            // Edit stays visible until the end day has passed and then needs one of: not executed,
            // executed without data, multi-select, an optional outlets or attendees list still
            // empty, or no warehouses yet while the category has some.
            boolean isEnableEdit = !isEventInPast && (!isEventExecuted || isEventExecutedEmpty || mIsMultiSelect || canEditOptionalOutletsAttendeesEvent() || (mEventModel.getWarehouses().size() == 0 && warehouseCount > 0));

            editItem.setVisible(isEnableEdit);
        }
    }

    /**
     * Adds mode-dependent actions after the inherited items. The footer rule at the end disables
     * every item, including those added by the base class.
     */
    @Override
    protected void onCreateToolbarMenu(Menu menu, MenuInflater inflater) {
        mMenu = menu;

        switch (mEventMode) {
            case OUTLETS_MODE:
            case OUTLETS_AND_ATTENDEES_MODE:
                // The "more" item shows the compact-list icon while the full list is on and the
                // full-list icon otherwise; onMenuItemClick invalidates the menu after toggling so
                // the icon changes.
                if (mIsShowMore) {
                    MenuItemCompat.setShowAsAction(menu.add(0, R.id.info_event_menu_action_bar_more, 0, R.string.label_svm_event_actionbar_more)
                            .setIcon(R.drawable.icon_compact_list), MenuItem.SHOW_AS_ACTION_ALWAYS);
                } else {
                    MenuItemCompat.setShowAsAction(menu.add(0, R.id.info_event_menu_action_bar_more, 0, R.string.label_svm_event_actionbar_more)
                            .setIcon(R.drawable.icon_full_list), MenuItem.SHOW_AS_ACTION_ALWAYS);
                }
                MenuItemCompat.setShowAsAction(menu.add(0, R.id.info_event_menu_action_bar_map, 0, R.string.label_svm_event_actionbar_map)
                        .setIcon(R.drawable._ic_ab_map), MenuItem.SHOW_AS_ACTION_IF_ROOM);
                break;
            case WAREHOUSES_MODE:
                // Warehouses mode keeps search and sort but drops the filter item; initFiltersList
                // adds no filters for it.
                menu.removeItem(R.id.menu_filter);
                break;
        }

        // The detail-panel mode has no list to search, sort or filter; every other mode gets the
        // details item.
        if (mEventMode == NO_OUTLETS_AND_NO_ATTENDEES_MODE) {
            menu.removeItem(R.id.menu_filter);
            menu.removeItem(R.id.menu_search);
            menu.removeItem(R.id.menu_sort);
        } else {
            MenuItemCompat.setShowAsAction(menu.add(0, R.id.info_event_menu_action_bar_info, 0, R.string.label_svm_event_actionbar_details)
                    .setIcon(R.drawable.icon_info), MenuItem.SHOW_AS_ACTION_ALWAYS);
        }

        // Edit is added only while the end day is not past; onPrepareOptionsMenu can still hide
        // it.
        if (!isEventInPast(mEventModel.getDateEnd())) {
            MenuItemCompat.setShowAsAction(menu.add(0, R.id.info_event_menu_action_bar_edit, 0, R.string.label_svm_event_actionbar_edit)
                 .setIcon(R.drawable._ic_ab_edit), mEventMode == NO_OUTLETS_AND_NO_ATTENDEES_MODE ? MenuItem.SHOW_AS_ACTION_NEVER : MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }

        MenuItemCompat.setShowAsAction(menu.add(0, R.id.info_event_menu_action_bar_copy, 0, R.string.label_svm_event_actionbar_copy)
             .setIcon(R.drawable._ic_ab_copy), mEventMode == NO_OUTLETS_AND_NO_ATTENDEES_MODE ? MenuItem.SHOW_AS_ACTION_NEVER : MenuItem.SHOW_AS_ACTION_IF_ROOM);
        // Delete is offered only for events that are neither executed nor scheduled.
        if (!DbSession.isEventExecuted(mEventModel.mEventId) && !mEventModel.mIsScheduled) {
            MenuItemCompat.setShowAsAction(menu.add(0, R.id.info_event_menu_action_bar_delete, 0, R.string.label_svm_event_actionbar_delete)
                 .setIcon(R.drawable._ic_ab_delete), mEventMode == NO_OUTLETS_AND_NO_ATTENDEES_MODE ? MenuItem.SHOW_AS_ACTION_NEVER : MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }

        if (Preferences.getObj().getMMMode() == MobileModuleMode.Supervisor) {
            MenuItemCompat.setShowAsAction(menu.add(0, R.id.info_event_menu_action_bar_leader_profile, 0, R.string.label_svm_event_actionbar_leader_profile), MenuItem.SHOW_AS_ACTION_NEVER);
        }

        // Same owner-supervisor rule as in setAddOutletsButtonVisibility; here it disables the
        // whole menu.
        boolean isFooter = ((int) UserPrefs.getObj().VIEWING_SUPERVISOR_EVENTS.get()) < 2 && mEventModel.mIsEventOwnerSupervisor;

        if (mEventMode == NO_OUTLETS_AND_NO_ATTENDEES_MODE) {
            // The execute action exists only in the detail-panel mode. It gets the start icon when
            // the event is today, ready and not a footer; when the event is today but not ready it
            // stays enabled so the click can show a hint; in the remaining cases it is disabled.
            MenuItem executeItem = menu.add(0, R.id.info_event_menu_action_bar_execute, 0, R.string.svm_event_execute_label);
            MenuItemCompat.setShowAsAction(executeItem, MenuItem.SHOW_AS_ACTION_IF_ROOM);
            if (mIsTodayEvent && mEventModel.isReadyToExecute && !isFooter) {
                executeItem.setIcon(R.drawable.ic_start);
            } else {
                executeItem.setIcon(mIsTodayEvent && !mEventModel.isReadyToExecute ? R.drawable.ic_start_disabled : R.drawable.ic_start_disabled);
                if (!(mIsTodayEvent && !mEventModel.isReadyToExecute)) executeItem.setEnabled(false);
            }
        }

        if (isFooter) {
            for (int i = 0; i < menu.size(); i++) {
                menu.getItem(i).setEnabled(false);
            }
        }
    }


    /**
     * Edit and delete open a recurrence chooser when the event recurs and act directly otherwise.
     * Every click, handled or not, is also passed to the base class.
     */
    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.info_event_menu_action_bar_edit:
                Logger.log(Event.EventInfoEdit, Activity.Click);
                if (mEventModel.getRecurrence() != null) {
                    mEditEventDialog = (RecurrenceModeChooserDialog) getFragmentManager().findFragmentByTag("delete_event_dialog_tag");
                    if (mEditEventDialog == null) {
                        mEditEventDialog = RecurrenceModeChooserDialog.newInstance(R.string.recurrence_edit_event_title);
                    }
                    mEditEventDialog.setOnSelectionCompletedListener(mEditEventAction);
                    mEditEventDialog.show(getFragmentManager(), "edit_event_dialog_tag");
                } else {
                    startActivityForResult(EditEventActivity.createEditEventIntent(getActivity(), mEventModel, false), REQUEST_CODE_EDIT_EVENT);
                }
                break;

            case R.id.info_event_menu_action_bar_delete:
                if (mEventModel.getRecurrence() != null) {
                    mDeleteEventDialog = (RecurrenceModeChooserDialog) getFragmentManager().findFragmentByTag("delete_event_dialog_tag");
                    if (mDeleteEventDialog == null) {
                        mDeleteEventDialog = RecurrenceModeChooserDialog.newInstance(R.string.recurrence_delete_event_title);
                    }
                    mDeleteEventDialog.setOnSelectionCompletedListener(mDeleteEventAction);
                    mDeleteEventDialog.show(getFragmentManager(), "delete_event_dialog_tag");
                } else {
                    showDeleteDialog();
                }
                break;

            case R.id.info_event_menu_action_bar_map:
                // When the permission is already granted, the map opens at once; otherwise the
                // answer arrives in onRequestPermissionsResult.
                Permissions permissions = Permissions.getPermissionToLocation();
                permissions.setToSnackBarView(mMainContainer.getId());
                if (Permissions.checkPermission(this, permissions, CODE_PERMISSION_LOCATION)) {
                    startGMapsActivity();
                }
                break;

            case R.id.info_event_menu_action_bar_more:
                // Flips the row mode in the adapter and rebuilds the menu so the "more" icon
                // matches.
                mIsShowMore = !mIsShowMore;
                mAdapter.setShowMore(mIsShowMore);
                getActivity().invalidateOptionsMenu();
                mAdapter.notifyDataSetChanged();
                break;

            case R.id.info_event_menu_action_bar_copy:
                Logger.log(Event.EventInfoCopy, Activity.Click);
                startActivity(EditEventActivity.createCopyEventIntent(getActivity(), mEventModel));
                // The copy editor replaces this screen, so the activity is finished.
                getActivity().finish();
                break;

            case R.id.info_event_menu_action_bar_info:
                EventInfoDetailFragmentDialog.newInstance(mEventModel).show(getFragmentManager(), "event_details");
                break;
            case R.id.info_event_menu_action_bar_leader_profile:
                startActivity(new Intent(getContext(), QuestionnairesForMerchActivity.class));
                break;
            case R.id.info_event_menu_action_bar_execute:

                // Same condition that gives the item its enabled start icon. Without it, the toast
                // names what to add first: outlets when the category has outlets, otherwise
                // warehouses.
                if (mIsTodayEvent && mEventModel.isReadyToExecute) {
                    Logger.log(Event.EventInfoExecution, Activity.Click);
                    Intent intent = new Intent(EventInfoFragment.this.getActivity(), EventExecuteActivity.class);
                    intent.putExtra(EXTRA_EVENT_ID, mEventModel.mEventId);
                    intent.putExtra("EXTRA_EVENT_TITLE", mEventModel.mName);
                    intent.putExtra("EXTRA_OUTLETS_ID", mSelectedOutlets);
                    // Sends the first selected outlet's checked attendees, or an empty list when
                    // nothing is selected or that outlet has no entry.
                    intent.putExtra("EXTRA_ATTENDEES_ID", mSelectedOutletWithAttendesMap.isEmpty() || mSelectedOutlets.isEmpty() || mSelectedOutletWithAttendesMap.get(mSelectedOutlets.get(0)) == null ? new ArrayList<String>() : mSelectedOutletWithAttendesMap.get(mSelectedOutlets.get(0)));
                    intent.putExtra("EXTRA_KEY_EDIT_AVAILABILITY", true);
                    startActivityForResult(intent, REQUEST_CODE_EVENT);
                } else if (!TextUtils.isEmpty(mEventModel.getCategoryId())) {
                    if (mEventItemCategoryModels.get(DbEventCategoryType.ITEM_TYPE_OUTLETS_ID) != null) {
                        Toast.makeText(getContext(), R.string.svm_event_execution_add_outlet, Toast.LENGTH_LONG).show();
                    } else if (mEventItemCategoryModels.get(DbEventCategoryType.ITEM_TYPE_WAREHOUSES_ID) != null) {
                        Toast.makeText(getContext(), R.string.svm_event_execution_add_warehouse, Toast.LENGTH_LONG).show();
                    }
                }
                break;
        }

        return super.onMenuItemClick(menuItem);
    }

    @Override
    public Integer getFragmentNameId() {
        return R.string.label_event_info;
    }

    /**
     * True when the category allows outlets but the event has a non-null empty outlet map, or the
     * same holds for attendees; such events stay editable after execution.
     */
    private boolean canEditOptionalOutletsAttendeesEvent() {
        return (mEventItemCategoryModels.get(DbEventCategoryType.ITEM_TYPE_OUTLETS_ID) != null && mEventModel.getOutlets() != null && mEventModel.getOutlets().isEmpty()) || (mEventItemCategoryModels.get(DbEventCategoryType.ITEM_TYPE_ATTENDEES_ID) != null && mEventModel.getAttendees() != null && mEventModel.getAttendees().isEmpty());
    }

    /**
     * Collects outlet ids from the current outlet query (column 0 id, column 1 name) and passes
     * them comma-separated. Example: keys 12 and 40 print as "[12, 40]" and are trimmed to "12,
     * 40"; an empty map gives "". The map item exists only in the outlet modes, where
     * dbOutletsListCmd has been created.
     */
    private void startGMapsActivity() {
        Intent intent = new Intent(getActivity(), GoogleMapEventActivity.class);

        HashMap<Long, String> outletNames = new HashMap<>();
        try (Cursor cursor = MainDbProvider.query(dbOutletsListCmd.getSqlCmd())) {
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    outletNames.put(cursor.getLong(0), cursor.getString(1));
                }
            }
        }
        String mOutletNames = outletNames.keySet().toString();
        intent.putExtra("OUTLET_LIST", mOutletNames.substring(1, mOutletNames.length() - 1));

        // Audit events pass their audit outlets; other events switch the route arrows off.
        if (!TextUtils.isEmpty(mEventModel.getAuditMerch()) && mEventModel.getAuditDate() != null) {
            intent.putExtra("AUDIT_TA_OUTLETS_LIST", mEventModel.getAuditOutlets());
        } else {
            intent.putExtra("SHOW_ROUTE_ARROWS", 0);
        }
        intent.putExtra("EVENT_ID", mEventModel.mEventId);
        startActivity(intent);
    }

    /**
     * OK results are dispatched by request code. A non-OK result from an execution clears the
     * selected outlet and reloads sessions without rebuilding the view.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == android.app.Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_EDIT_EVENT:
                    // When the editor reports a recurrent edit, the screen closes instead of
                    // refreshing.
                    if (data.getBooleanExtra("EXTRA_EVENT_EDIT_RECURRENT", false)) {
                        getActivity().finish();
                    } else {
                        refreshView();
                    }
                    break;
                case REQUEST_CODE_EDIT_RECURRENT_EVENT:
                    getActivity().finish();
                    break;
                case REQUEST_CODE_EVENT:
                    // The GPS request is restored only when GPS use is on, the start timeout is
                    // positive, and an outlets-mode event has outlets; the session id may stay
                    // null if the result has no extras.
                    if ((boolean) UserPrefs.getObj().USE_GPS.get()) {
                        if (((int) UserPrefs.getObj().ON_VISIT_START_GPS_TIMEOUT.get()) > 0) {
                            if (mEventMode == OUTLETS_MODE && mEventModel.getOutlets().size() > 0) {
                                String sessionId = null;
                                if (data != null && data.getExtras() != null) {
                                    sessionId = data.getExtras().getString("EXTRAS_SESSION_ID");
                                }
                                SupervisorCoordinatesLogic.restoreGpsRequest(getActivity(), sessionId);
                            }
                        }
                    }
                    // Sessions are reloaded before refreshOutletsList so the adapter gets the new
                    // list; refreshView then rebuilds the whole screen from the database.
                    mSessionsList = DbSession.getOutletsSessionList(mEventModel.mEventId, mEventMode);
                    refreshOutletsList();
                    refreshView();
                    break;
                case REQUEST_CODE_OUTLETS:
                    // The picker's selection replaces the event's outlets, is saved, and the event
                    // is marked as updated.
                    mOutlets = (HashMap<Long, String>) data.getSerializableExtra("OutletsListFragment.EXTRAS_SELECTED_OUTLETS");
                    mEventModel.setOutlets(mOutlets);
                    DbOutlets.saveOutlets(mEventModel);
                    DbEvent.setEventAsUpdated(mEventModel.mEventId);
                    refreshOutletsList();
                    refreshView();
                    break;
                case REQUEST_CODE_EVENT_ITEMS:
                    // All three item maps are replaced, but only warehouses are saved here, and
                    // only when non-null.
                    mEventModel.setOutlets((HashMap<Long, String>) data.getSerializableExtra("EditEventItemsActivity.EXTRAS_EVENT_OUTLETS_TAG"));
                    mEventModel.setAttendees((HashMap) data.getSerializableExtra("EditEventItemsActivity.EXTRAS_EVENT_ATTENDEES_TAG"));
                    mEventModel.setWarehouses((HashMap) data.getSerializableExtra("EditEventItemsActivity.EXTRAS_EVENT_WAREHOUSES_TAG"));
                    if (mEventModel.getWarehouses() != null) {
                        DbEventItems.saveWarehouses(mEventModel);
                    }
                    refreshView();
            }
        } else if (requestCode == REQUEST_CODE_EVENT) {
            // The adapter keeps its rows; only the selection and the session list are passed
            // again.
            mSelectedOutlets.clear();
            mSessionsList = DbSession.getOutletsSessionList(mEventModel.mEventId, mEventMode);

            if (mAdapter != null) {
                mAdapter.setSelectedAttendeesAndSessions(mSelectedOutletWithAttendesAndSessionsMap);
                mAdapter.setSessionsList(mSessionsList);
            }
        }
    }

    /**
     * Retries a pending distance sort, reopens the delete dialog that was open before, and hooks
     * the add button to list scrolling.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mSortByDistance) {
            onSortChanged(mSortByDistanceModel);
        }
        if (mDeleteDialogVisible) {
            showDeleteDialog();
        }

        if (mAddOutletsButton != null && mListView != null) {
            // The margin is read once; the button slides down by its height plus this margin to
            // leave the screen.
            int bottomMargin = ((FrameLayout.LayoutParams) mAddOutletsButton.getLayoutParams()).bottomMargin;
            mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
                private int lastVisibleItem = 0;
                private int lastY = 0;

                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {

                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    // The top of the first child catches scrolling within the same item. Scrolling
                    // down (a higher first index or a smaller top) hides the button; scrolling up
                    // brings it back. Example: margin 16 px and height 56 px give translationY 72.
                    int y = 0;
                    if (view.getChildAt(0) != null) {
                        y = view.getChildAt(0).getTop();
                    }

                    if (firstVisibleItem > lastVisibleItem) {
                        startButtonAnimations(bottomMargin + mAddOutletsButton.getHeight());
                    } else if (firstVisibleItem < lastVisibleItem) {
                        startButtonAnimations(0);
                    } else if (y < lastY) {
                        startButtonAnimations(bottomMargin + mAddOutletsButton.getHeight());
                    } else if (y > lastY) {
                        startButtonAnimations(0);
                    }

                    lastVisibleItem = firstVisibleItem;
                    lastY = y;
                }
            });
        }
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Each call starts a new one-second animator towards y and keeps it in the field.
     */
    private void startButtonAnimations(float y) {
        mFloatingButtonAnimation = ObjectAnimator.ofFloat(mAddOutletsButton, View.TRANSLATION_Y, y);
        mFloatingButtonAnimation.setDuration(1000);
        mFloatingButtonAnimation.start();
    }

    /**
     * Filters are built on the first call only; after that hasFilters is true and the base list is
     * returned as is.
     */
    @Override
    protected SparseArray<Filter> getFiltersList() {
        SparseArray<Filter> filterList = super.getFiltersList();
        if (!hasFilters())
            initFiltersList(filterList);
        return filterList;
    }

    /**
     * Session status, date and outlet filters are stored here; every other id goes to
     * OutletFilters. The matching list is then requeried, except in warehouses mode, which has no
     * filters.
     */
    @Override
    public void onFilterSelected(Filter filter) {
        super.onFilterSelected(filter);
        switch (filter.getFilterId()) {
            case FILTER_SESSION_STATUS_ID:
                // A deselected filter clears the status restriction with null.
                mFiltersParams.sessionStatus = filter.isSelected() ? (MultiSelectValue) filter.getFilterValue() : null;
                break;

            case FILTER_DATE_ID:
                mBirthdayFilter = filter.getFilterValue() != null ? ((CustomFilter) filter).getCalendarArrayValue() : null;
                break;

            case FILTER_OUTLET_ID:
                // The chosen list item's filterStringId is parsed as the outlet id; deselecting
                // gives -1.
                mFilterOutletId = filter.isSelected() ? Long.parseLong(((ListItemValueModel) filter.getFilterValue()).filterStringId) : -1;
                break;

            default:
                mFiltersParams.onFilterSelected(filter, getFiltersList(), getContext());
                break;
        }
        switch (mEventMode) {
            case WAREHOUSES_MODE:
                break;
            case OUTLETS_AND_ATTENDEES_MODE:
            case OUTLETS_MODE:
                refreshOutletsList();
                break;
            case ATTENDEES_MODE:
                refreshAttendeeList();
                break;

        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mFloatingButtonAnimation != null) {
            mFloatingButtonAnimation.cancel();
        }
    }

    @Override
    public void onDestroy() {
        Notifier.VISIT_COORD.unobserve(mVisitCoordinatesUpdate);

        super.onDestroy();
    }

    /**
     * Attendees mode clears its local date and outlet filters; the outlet modes refill the route
     * and network lists, which depend on other filters, before requerying.
     */
    @Override
    public void onFiltersReset() {
        super.onFiltersReset();
        mFiltersParams.clean();
        if(mEventMode == ATTENDEES_MODE) {
            mBirthdayFilter = null;
            mFilterOutletId = -1;
            refreshAttendeeList();
        }else if(mEventMode == OUTLETS_MODE ||mEventMode == OUTLETS_AND_ATTENDEES_MODE) {
            mFiltersParams.clean();
            mFiltersParams.refreshRouteList(getFilter(OutletFilters.FILTER_RESPONSIBLE_PERSON_ID),
                    getFilter(OutletFilters.FILTER_ROUTE_ID));
            mFiltersParams.refreshNetworkList(getFilter(OutletFilters.FILTER_NETWORK_ID));
            refreshOutletsList();
        }
    }

    /**
     * Validates a custom SQL filter by putting it into mFiltersParams for a throwaway outlet query
     * and then restoring the old SQL, so the params are unchanged whatever the result. Null or
     * unchanged SQL returns true without a query.
     */
    @Override
    public boolean filterValidate(String sql) {
        final String oldSql = mFiltersParams.customFilterSQL;
        boolean retVal = true;

        if (sql != null && !TextUtils.equals(sql, oldSql)) {
            mFiltersParams.customFilterSQL = sql;
            retVal = DbOutlets.getOutlets(mAttendeesId, mFiltersParams, null).validateSql();
            mFiltersParams.customFilterSQL = oldSql;
        }
        return retVal;
    }

    /**
     * Null until the outlet list has been built, for example in attendees or warehouses mode.
     */
    @Override
    public String getFilterSqlExpression() {
        return dbOutletsListCmd != null
                ? dbOutletsListCmd.getFilter()
                : null;
    }

    /**
     * Returning true consumes group taps, so a tap on a group does not expand or collapse it.
     */
    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        return true;
    }

    /**
     * Selects the tapped child's outlet in place of any other, toggles the tapped attendee, and
     * rebuilds the checked id list for that outlet. Example: children A (checked) and B
     * (unchecked); tapping B gives [A, B].
     */
    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        Long parentOutletId = mAdapter.getGroup(groupPosition).getOutletId();
        EventAttendeesAndSessionsModel child = mAdapter.getChild(groupPosition, childPosition);
        int groupCount = mAdapter.getChildrenCount(groupPosition);
        ArrayList<String> attendeesId = new ArrayList<>();

        if (mSelectedOutlets.size() == 0) {
            mSelectedOutlets.add(parentOutletId);
        } else if (!mSelectedOutlets.get(0).equals(parentOutletId)) {
            mSelectedOutlets.clear();
            mSelectedOutlets.add(parentOutletId);
        }

        for (int i = 0; i < groupCount; i++) {
            EventAttendeesAndSessionsModel attendeesModel = mAdapter.getChild(groupPosition, i);
            if (child.attendeeId.equals(attendeesModel.attendeeId)) {
                attendeesModel.isChecked = !attendeesModel.isChecked;
            }

            if (attendeesModel.isChecked && !attendeesId.contains(attendeesModel.attendeeId)) {
                attendeesId.add(attendeesModel.attendeeId);
            } else if (!attendeesModel.isChecked && attendeesId.contains(attendeesModel.attendeeId)) {
                attendeesId.remove(attendeesModel.attendeeId);
            }
        }
        // Only the sessions map is written here; mSelectedOutletWithAttendesMap, which feeds
        // EXTRA_ATTENDEES_ID, keeps its values from the last addOutletsAndAttendeesMap run.
        mSelectedOutletWithAttendesAndSessionsMap.remove(parentOutletId);
        mSelectedOutletWithAttendesAndSessionsMap.put(parentOutletId, attendeesId);
        mAdapter.setSelectedAttendeesAndSessions(mSelectedOutletWithAttendesAndSessionsMap);
        mAdapter.notifyDataSetChanged();
        return true;
    }

    /**
     * Selects the outlet in the outlet modes, then opens the edit dialog for an active session,
     * starts execution when the GPS rules allow it, or shows the GPS-disabled alert.
     */
    @Override
    public void onStartVisitSelected(long outletId, int pos) {

        if (mEventMode == OUTLETS_MODE || mEventMode == OUTLETS_AND_ATTENDEES_MODE) {
            if (mSelectedOutlets.size() > 0 && !mSelectedOutlets.get(0).equals(outletId)) {
                mSelectedOutlets.clear();
                mSelectedOutlets.add(outletId);
            } else if (mSelectedOutlets.size() == 0) {
                mSelectedOutlets.add(outletId);
            }
        }
        AtomicBoolean isSessionActive = new AtomicBoolean(false);
        String sessionId = "";

        // Requires an entry for this outlet, which addOutletsAndAttendeesMap creates for every
        // tree group. A session counts as active when it belongs to this outlet, has sync status 1
        // and can be edited; when several match, the last one wins.
        if (!mSelectedOutletWithAttendesAndSessionsMap.get(outletId).isEmpty()) {
            for (int i = 0; i < mSessionsList.size(); i++) {
                if (mSessionsList.get(i).mItemId.equals(String.valueOf(outletId)) && mSessionsList.get(i).mSyncStatus == 1 && mSessionsList.get(i).mCanEditSession) {
                    isSessionActive.set(true);
                    sessionId = mSessionsList.get(i).mSessionId;
                }
            }
        }

        if (isSessionActive.get()) {
            EventInfoSessionEditDialogFragment fragment = EventInfoSessionEditDialogFragment.newInstance(isSessionActive.get(), String.valueOf(outletId), sessionId);
            mIsEventInfoSessionEditDialogCreated = true;
            fragment.setOnEditSessionClickListener(this);
            fragment.show(getActivity().getSupportFragmentManager(), SESSION_EDIT_DIALOG);
        } else if (validateGpsStatus(sessionId)) {
            Logger.log(Event.EventInfoExecution, Activity.Click);
            Intent intent = new Intent(getActivity(), EventExecuteActivity.class);
            intent.putExtra(EXTRA_EVENT_ID, mEventModel.mEventId);
            intent.putExtra("EXTRA_OUTLET_ID", outletId);
            intent.putExtra("EXTRA_EVENT_TITLE", mEventModel.mName);
            intent.putExtra("EXTRA_OUTLETS_ID", mSelectedOutlets);
            intent.putExtra("EXTRA_ATTENDEES_ID", mSelectedOutletWithAttendesMap.get(mSelectedOutlets.get(0)) == null ? new ArrayList<String>() : mSelectedOutletWithAttendesMap.get(mSelectedOutlets.get(0)));
            intent.putExtra("EXTRA_KEY_EDIT_AVAILABILITY", true);
            startActivityForResult(intent, REQUEST_CODE_EVENT);
        } else {
            GPSDisabledAlert fragment = new GPSDisabledAlert();
            fragment.show(getFragmentManager(), null);
        }
    }

    /**
     * Opens an existing session when the GPS rules allow it; in outlets-and-attendees mode the
     * adapter is first told to refresh that outlet. No result is requested.
     */
    @Override
    public void onSessionSelected(long outletId, String sessionId) {
        if (validateGpsStatus(sessionId)) {

            if (mEventMode == OUTLETS_AND_ATTENDEES_MODE)
                mAdapter.needSessionRefresh(outletId);

            Logger.log(Event.EventInfoExecution, Activity.Click);
            Intent intent = new Intent(getActivity(), EventExecuteActivity.class);
            intent.putExtra("EXTRA_OUTLET_ID", Long.valueOf(outletId));
            intent.putExtra(EXTRA_EVENT_ID, mEventModel.mEventId);
            intent.putExtra("EXTRA_EVENT_TITLE", mEventModel.mName);
            intent.putExtra("EXTRAS_SESSION_ID", sessionId);
            startActivity(intent);
        }
    }


    /**
     * Reloads sessions, copies those whose mItemId matches into new Session objects, and shows the
     * session dialog. When the tree adapter exists, the outlet's coordinates are looked up by item
     * id and passed along.
     */
    private void startSessionsDialog(String outletItemId) {
        mSessionsList = DbSession.getOutletsSessionList(mEventModel.mEventId, mEventMode);
        ArrayList<Session> sessionsList = new ArrayList<>();
        for (int i = 0; i < mSessionsList.size(); i++) {
            if (outletItemId.equals(mSessionsList.get(i).mItemId)) {
                Session session = new Session();
                session.mBeginDateTime = mSessionsList.get(i).mBeginDateTime;
                session.mSessionId = mSessionsList.get(i).mSessionId;
                session.mItemName = mSessionsList.get(i).mItemName;
                session.mItemId = mSessionsList.get(i).mItemId;
                session.itemType = mSessionsList.get(i).itemType;
                session.hasEventGpsData = mSessionsList.get(i).hasEventGpsData;
                session.hasOutletGpsData = mSessionsList.get(i).hasOutletGpsData;
                session.mSessionLatitude = mSessionsList.get(i).mSessionLatitude;
                session.mSessionLongitude = mSessionsList.get(i).mSessionLongitude;
                session.mInaccessible = mSessionsList.get(i).mInaccessible;
                session.mCanEditSession = mSessionsList.get(i).mCanEditSession;
                sessionsList.add(session);
            }
        }

        if (mAdapter != null) {
            int positionOfGroupInTree = mAdapter.getGroupPositionByOLId(outletItemId);
            OutletInfoModel outletInfoModel = mAdapter.getGroup(positionOfGroupInTree);

            EventInfoSessionDialogFragment.newInstance(sessionsList, mEventModel.mEventId, mEventModel.mName, outletInfoModel.mOutletLatitude, outletInfoModel.mOutletLongitude, Long.valueOf(outletItemId)).show(getActivity().getSupportFragmentManager(), "session_dialog");
        } else {
            EventInfoSessionDialogFragment.newInstance(sessionsList, mEventModel.mEventId, mEventModel.mName).show(getActivity().getSupportFragmentManager(), "session_dialog");
        }
    }

    /**
     * Opens the outlet card for the given id.
     */
    @Override
    public void onOutletInfoSelected(long outletId) {
        Intent intent = new Intent(getActivity(), TerritoryOutletActivity.class);
        intent.putExtra("TerritoryOutletActivity.EXTRAS_OUTLET_ID", outletId);
        startActivity(intent);
    }

    /**
     * Saves all state that onCreate and initOutletList read back; keys and types must match on
     * both sides.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putSerializable(BUNDLE_KEY_MODEL, mEventModel);
        outState.putInt(BUNDLE_KEY_EVENT_MODE, mEventMode);
        outState.putStringArrayList(BUNDLE_KEY_OUTLETS_LIST, mEventOutletsList);
        outState.putParcelable(BUNDLE_KEY_FILTERS_VALUE, mFiltersParams);
        outState.putLong(BUNDLE_SELECTED_OUTLET, mFilterOutletId);
        outState.putSerializable(BUNDLE_SELECTED_DATE, mBirthdayFilter);
        outState.putBoolean(BUNDLE_KEY_DELETE_DIALOG_VISIBLE, mDeleteDialogVisible);
        outState.putSerializable(BUNDLE_KEY_SELECTED_OUTLET, mSelectedOutlets);
        outState.putBoolean(BUNDLE_KEY_SORT_BY_DISTANCE, mSortByDistance);
        outState.putSerializable(BUNDLE_KEY_OUTLET_AND_ATTENDEES_MAP, mSelectedOutletWithAttendesMap);
        outState.putBooleanArray(BUNDLE_KEY_GROUP_EXPANDED, mCollapseGroup);
        outState.putBoolean(BUNDLE_KEY_SHOW_MORE, mIsShowMore);
        outState.putString(BUNDLE_KEY_ATTENDEES_ID, mAttendeesId);
        // The cast requires the stored list's runtime class to implement Serializable.
        outState.putSerializable(BUNDLE_SESSION_LIST, (Serializable) mSessionsList);
        outState.putBoolean(BUNDLE_KEY_IS_TODAY_EVENT, mIsTodayEvent);
        outState.putSerializable(BUNDLE_KEY_ATTENDEES_AND_SESSIONS_MAP, mSelectedOutletWithAttendesAndSessionsMap);
        outState.putSerializable(BUNDLE_KEY_SESSIONS_COUNTER, mSelectedOutletWithAttendeesCounterMap);
        outState.putBoolean(BUNDLE_SESSION_LIST_TO_EXPAND, mToExpand);
        outState.putBoolean(BUNDLE_KEY_SESSIONS_EDIT_DIALOG_SHOWN, mIsEventInfoSessionEditDialogCreated);
        outState.putString(BUNDLE_KEY_CHOSEN_WAREHOUSE_ID, mChosenWarehouseId);
        super.onSaveInstanceState(outState);
    }

    /**
     * The outlet and attendee modes turn the text into a SQL search over their projections with
     * Utils.genSearchStr; warehouses mode stores the raw text for its adapter.
     */
    @Override
    public void onSearchChanged(String searchStr) {
        super.onSearchChanged(searchStr);
        switch (mEventMode) {
            case OUTLETS_AND_ATTENDEES_MODE:
            case OUTLETS_MODE:
                mFiltersParams.search = Utils.genSearchStr(DbOutlets.getFilterProjection(), searchStr);
                refreshOutletsList();
                break;
            case ATTENDEES_MODE:
                mFiltersParams.search = Utils.genSearchStr(DbAttendees.getSearchProjection(), searchStr);
                refreshAttendeeList();
                break;
            case WAREHOUSES_MODE:
                mFiltersParams.search = searchStr;
                refreshWarehousesList();
                break;
        }
    }

    /**
     * Stores the chosen sort clause and requeries. A distance sort first needs GPS switched on and
     * known coordinates: when GPS is off the prompt is shown and mSortByDistance is set for a
     * retry; when coordinates are missing a toast is shown and the selection is cancelled.
     */
    @Override
    public void onSortChanged(SortHelper.SortModel model) {
        super.onSortChanged(model);
        switch (mEventMode) {
            case OUTLETS_AND_ATTENDEES_MODE:
            case OUTLETS_MODE:
                if (model.mId == R.id.outletlist_sort_by_distance) {
                    if (!checkGpsConection()) {
                        mSortByDistance = true;
                        return;
                    }
                    if (!hasGpsCoordinates()) {
                        Toast.makeText(getContext(), getString(R.string.label_dialog_visgps_warning_body), Toast.LENGTH_LONG).show();
                        cancelSortSelection();
                        return;
                    }
                }
                mFiltersParams.sortOrder = model.mSortStr;
                refreshOutletsList();
                break;
            case ATTENDEES_MODE:
                mFiltersParams.sortOrder = model.mSortStr;
                refreshAttendeeList();
                break;
            case WAREHOUSES_MODE:
                mFiltersParams.sortOrder = model.mSortStr;
                refreshWarehousesList();
                break;
        }
    }

    /**
     * Ids 1000 to 1002 are shared by all modes; the default entry has a null clause. Only the
     * outlet modes get the distance sort.
     */
    @Override
    protected ArrayList<SortHelper.SortModel> getSortList() {
        ArrayList<SortHelper.SortModel> modelList = new ArrayList<>();
        switch (mEventMode) {
            case OUTLETS_AND_ATTENDEES_MODE:
            case OUTLETS_MODE:
                modelList.add(new SortHelper.SortModel(1000, R.string.svm_sort_default, null));
                modelList.add(new SortHelper.SortModel(1001, R.string.svm_sort_asc, " OLName COLLATE LOCALIZED ASC "));
                modelList.add(new SortHelper.SortModel(1002, R.string.svm_sort_desc, " OLName COLLATE LOCALIZED DESC "));
                modelList.add(mSortByDistanceModel);
                break;
            case ATTENDEES_MODE:
            case WAREHOUSES_MODE:
                modelList.add(new SortHelper.SortModel(1000, R.string.svm_sort_default, null));
                modelList.add(new SortHelper.SortModel(1001, R.string.svm_sort_asc, " Name COLLATE LOCALIZED ASC "));
                modelList.add(new SortHelper.SortModel(1002, R.string.svm_sort_desc, " Name COLLATE LOCALIZED DESC "));
                break;
        }
        return modelList;
    }

    /**
     * Attendees mode returns null for the form id; every other mode uses FORM_UUID.
     */
    @Override
    protected String getFormUIID() {
        return mEventMode == ATTENDEES_MODE ? null : FORM_UUID;
    }

    /**
     * Cancelling the GPS prompt cancels the distance sort and stops onResume from retrying it.
     */
    @Override
    public void onCancellClick() {
        cancelSortSelection();
        mSortByDistance = false;
    }

    /**
     * Only the sessions chevron uses this fragment as a click listener; the new state is the
     * opposite of the panel's current visibility.
     */
    @Override
    public void onClick(View v) {
        mToExpand = mSessionsLayout.getVisibility() != View.VISIBLE;
        showSessionsList(mToExpand, true);
    }

    /**
     * Opens the map once the location permission requested for it has been granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == CODE_PERMISSION_LOCATION) {
            if (Permissions.validatePermission((grantResults))) {
                startGMapsActivity();
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Returns true when there is no activity to show a prompt in. Otherwise returns false and
     * shows the GPS prompt when the GPS provider is off or no LocationManager is available.
     */
    private boolean checkGpsConection() {
        if (getActivity() == null) {
            return true;
        }
        LocationManager lm = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        if (lm == null || !lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            mGpsDialog = GpsInfoDialog.newInstance();
            mGpsDialog.setOnCancellClickListener(this);
            mGpsDialog.show(getActivity().getSupportFragmentManager(), "gpsInfo");
            return false;
        } else {
            return true;
        }
    }

    /**
     * Compares calendar days only, not times. Example: an end on day 61 with today day 62 of the
     * same year gives true; an end earlier today gives false; an end in an earlier year gives
     * true; an end in a later year gives false.
     */
    private boolean isEventInPast(long dateEnd) {
        // event end date
        Calendar dateStart = Calendar.getInstance();
        dateStart.setTime(new Date(dateEnd));
        // current time
        Date dateCurrent = new Date(System.currentTimeMillis());
        Calendar calendarCurrent = Calendar.getInstance();
        calendarCurrent.setTime(dateCurrent);

        boolean result = false;
        if (dateStart.get(Calendar.YEAR) <= calendarCurrent.get(Calendar.YEAR)) {
            result = dateStart.get(Calendar.YEAR) < calendarCurrent.get(Calendar.YEAR) || dateStart.get(Calendar.DAY_OF_YEAR) < calendarCurrent.get(Calendar.DAY_OF_YEAR);
        }
        return result;
    }

    /**
     * The first call builds the query, the adapter and the list, and takes the selection maps from
     * the bundle when restoring or from the adapter otherwise; later calls only refresh.
     */
    private void initOutletList(FrameLayout mainLayout, Bundle savedInstanceState) {
        if (dbOutletsListCmd == null) {
            if (mEventMode == OUTLETS_MODE) {
                // Outlets mode replaces the ALL_OUTLETS selector with null before querying.
                mAttendeesId = null;
            }
            dbOutletsListCmd = DbOutlets.getOutlets(mAttendeesId, mFiltersParams, mEventOutletsList, true);
            mAdapter = new TreeViewEventOutletsAdapter(getContext(), dbOutletsListCmd.getInfoList(), mEventMode, mEventModel, mIsShowMore);
            mAdapter.setOnStartVisitSelectorListener(this);
            mAdapter.setOnSessionSelectorListener(this);
            mAdapter.setOnOutletInfoSelectorListener(this);
            if (savedInstanceState != null) {
                mSelectedOutletWithAttendesMap = (HashMap<Long, ArrayList<String>>) savedInstanceState.getSerializable(BUNDLE_KEY_OUTLET_AND_ATTENDEES_MAP);
                mSelectedOutletWithAttendesAndSessionsMap = (HashMap<Long, ArrayList<String>>) savedInstanceState.getSerializable(BUNDLE_KEY_ATTENDEES_AND_SESSIONS_MAP);
                mSelectedOutletWithAttendeesCounterMap = (HashMap<Long, Integer>) savedInstanceState.getSerializable(BUNDLE_KEY_SESSIONS_COUNTER);
                mCollapseGroup = savedInstanceState.getBooleanArray(BUNDLE_KEY_GROUP_EXPANDED);
            } else {
                addOutletsAndAttendeesMap();
            }
            mAdapter.setSelectedAttendeesAndSessions(mSelectedOutletWithAttendesAndSessionsMap);
            mAdapter.setSessionsList(mSessionsList);
            mAdapter.setSelectedAttendeesCounter(mSelectedOutletWithAttendeesCounterMap);
            // Highlights the outlet that was selected for execution.
            if (mSelectedOutlets.size() > 0) {
                mAdapter.setSelectedOutletId(mSelectedOutlets.get(0));
            }
            mListView.setId(R.id.list_outlets);
            mListView.setAdapter(mAdapter);
            mListView.setId(R.id.list_outlets);
            mListView.setOnChildClickListener(this);
            mListView.setGroupIndicator(null);
            restoreListState();
            mainLayout.addView(mListView);
        } else {
            refreshOutletsList();
        }
    }

    /**
     * Re-evaluates visibility, then adds a bottom-right button that opens the outlet picker with
     * REQUEST_CODE_OUTLETS.
     */
    private void initAddOutletsButton(FrameLayout mainLayout) {
        mAddOutletsButtonVisible = true;
        setAddOutletsButtonVisibility();
        if (mAddOutletsButtonVisible) {
            mAddOutletsButton = new AddFloatingActionButton(getActivity());
            mAddOutletsButton.setColorNormalResId(R.color._color_brand);
            mAddOutletsButton.setColorPressedResId(R.color._color_status_bar);
            mAddOutletsButton.setTitle(mainLayout.getResources().getString(R.string.svm_event_outlets_add));
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.BOTTOM | Gravity.RIGHT;
            int bottomPadding = (int) mainLayout.getResources().getDimension(R.dimen._base_padding_tb);
            int rightPadding = (int) mainLayout.getResources().getDimension(R.dimen._base_padding_lr);
            lp.setMargins(0, 0, rightPadding, bottomPadding);
            mAddOutletsButton.setLayoutParams(lp);
            // Seeds the picker map from the current outlet ids, id to the same id as text.
            for (String selectedItem : mEventOutletsList) {
                long id = Long.parseLong(selectedItem);
                mOutlets.put(id, selectedItem);
            }
            // Rebuilds both outlet collections from the current model, so the picker starts from
            // the saved outlets and not from a filtered list.
            mAddOutletsButton.setOnClickListener(b->{
                    Logger.log(Event.EventInfo, Activity.Click);
                    mEventOutletsList.clear();
                    mOutlets.clear();
                    Set<Long> set = mEventModel.getSortedOutlets().keySet();
                    for (long outlet : set) {
                        mEventOutletsList.add(String.valueOf(outlet));
                        mOutlets.put(outlet, Long.toString(outlet));
                    }
                    // Only sessions with an item id and the outlet item type mark an outlet as
                    // executed.
                    for (int i = 0; i < mSessionsList.size(); i++) {
                        if (mSessionsList.get(i).mItemId != null && mSessionsList.get(i).itemType == DbEventCategoryType.ITEM_TYPE_OUTLETS_ID) {
                            mSessionExecutedOutletList.put(Long.parseLong(mSessionsList.get(i).mItemId), mSessionsList.get(i).mItemId);
                        }
                    }
                    Intent intent = new Intent(getActivity(), OutletsListActivity.class);
                    intent.putExtra("OutletsListFragment.EXTRAS_SELECTED_OUTLETS", mOutlets);
                    intent.putExtra("OutletsListFragment.EXTRAS_MULTI_SELECT", mIsMultiSelect);
                    intent.putExtra("OutletsListFragment.EXTRAS_IS_CLONE", !TextUtils.isEmpty(mEventModel.mLinkedToOrgStructureID));
                    intent.putExtra("OutletsListFragment.EXTRAS_KEY_INITIAL_OUTLETS_FOR_EVENT", mOutlets);
                    intent.putExtra("OutletsListFragment.EXTRAS_EVENT_EXECUTED_OUTLETS", mSessionExecutedOutletList);
                    startActivityForResult(intent, REQUEST_CODE_OUTLETS);
            });

            mainLayout.addView(mAddOutletsButton);
        }
    }

    /**
     * Adds a bottom-right button that opens EditEventItemsActivity with the event's outlets,
     * warehouses and attendees and the category's multi-select and add rules; the result comes
     * back with REQUEST_CODE_EVENT_ITEMS.
     */
    private void initAddWarehousesButton(FrameLayout mainLayout) {
        setmAddWarehousesButtonVisibility();
        if (mAddWarehousesButtonVisible) {
            mAddWarehousesButton = new AddFloatingActionButton(getActivity());
            mAddWarehousesButton.setColorNormalResId(R.color._color_brand);
            mAddWarehousesButton.setColorPressedResId(R.color._color_status_bar);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.BOTTOM | Gravity.RIGHT;
            int bottomPadding = (int) mainLayout.getResources().getDimension(R.dimen._base_padding_tb);
            int rightPadding = (int) mainLayout.getResources().getDimension(R.dimen._base_padding_lr);
            lp.setMargins(0, 0, rightPadding, bottomPadding);
            mAddWarehousesButton.setLayoutParams(lp);
            mAddWarehousesButton.setOnClickListener(b -> {
                    Logger.log(Event.EventInfo, Activity.Click);
                    Intent intent = new Intent(getActivity(), EditEventItemsActivity.class);
                    intent.putExtra("EditEventItemsActivity.EXTRAS_EVENT_OUTLETS_TAG", mEventModel.getOutlets());
                    intent.putExtra("EditEventItemsActivity.EXTRAS_EVENT_WAREHOUSES_TAG", mEventModel.getWarehouses());
                    intent.putExtra("EditEventItemsActivity.EXTRAS_EVENT_ATTENDEES_TAG", mEventModel.getAttendees());
                    intent.putExtra("EditEventItemsActivity.EXTRAS_OUTLETS_MULTI_SELECT_TAG", mOutletsModel != null && mOutletsModel.isMultiSelect());
                    intent.putExtra("EditEventItemsActivity.EXTRAS_ATTENDEES_MULTI_SELECT_TAG", mAttendeesModel != null && mAttendeesModel.isMultiSelect());
                    intent.putExtra("EditEventItemsActivity.EXTRAS_WAREHOUSES_MULTI_SELECT_TAG", mWarehousesModel != null && mWarehousesModel.isMultiSelect());
                    intent.putExtra("EditEventItemsActivity.EXTRAS_OUTLETS_ADD_ABILITY_TAG", mOutletsModel != null);
                    intent.putExtra("EditEventItemsActivity.EXTRAS_ATTENDEES_ADD_ABILITY_TAG", mAttendeesModel != null);
                    intent.putExtra("EditEventItemsActivity.EXTRAS_EVENT_ID_TAG", mEventModel.mEventId);
                    intent.putExtra("EditEventItemsActivity.EXTRAS_IS_AUDIT_TAG", mEventModel.getAuditMerch() != null && mEventModel.getAuditDate() != null);
                    intent.putExtra("EditEventItemsActivity.EXTRAS_IS_WAREHOUSE_TAG", isWarehouse());
                    intent.putExtra("EditEventItemsActivity.EXTRAS_IS_SUBORDINATE_EVENT_TAG", mIsSubordinateEvent);
                    intent.putExtra("EditEventItemsActivity.EXTRAS_IS_CLONE_TAG", !TextUtils.isEmpty(mEventModel.mLinkedToOrgStructureID));
                    startActivityForResult(intent, REQUEST_CODE_EVENT_ITEMS);
            });
            mainLayout.addView(mAddWarehousesButton);
        }
    }

    /**
     * Does nothing without a category, leaving the three models null.
     */
    private void loadCategoryItems() {
        if (!TextUtils.isEmpty(mEventModel.getCategoryId())) {
            SparseArray<EventCategoryItem> eventCategoryItems = DbEventCategoryType.getEventCategoryItems(mEventModel.getCategoryId());
            mOutletsModel = eventCategoryItems.get(DbEventCategoryType.ITEM_TYPE_OUTLETS_ID);
            mAttendeesModel = eventCategoryItems.get(DbEventCategoryType.ITEM_TYPE_ATTENDEES_ID);
            mWarehousesModel = eventCategoryItems.get(DbEventCategoryType.ITEM_TYPE_WAREHOUSES_ID);
        }
    }

    /**
     * True for categories with warehouses but no outlets and no attendees, and only for events
     * without audit merch.
     */
    private boolean isWarehouse() {
        return mAttendeesModel == null && mOutletsModel == null && mEventModel.getAuditMerch() == null && mWarehousesModel != null;
    }

    /**
     * Reloads the event from the database with the stored org-structure map, recomputes the mode
     * and rebuilds the container for it; mIsTodayEvent is not recomputed.
     */
    private void refreshView() {
        getActivity().supportInvalidateOptionsMenu();
        mMainContainer.removeAllViews();
        mEventModel = DbEvent.getFullEventModel(mEventModel.mEventId, mEventModel.getDateStart(), mEventModel.getDateEnd(), null, mEventModel.getOrgStructureMap());
        mFragmentToolbar.setTitle(mEventModel.mName);
        mEventMode = DbVisitOutlets.checkMode(mEventModel.mEventId);
                if (mEventMode == WAREHOUSES_MODE) {
                    if (mPosCategoryChosenListener == null) {
                        mPosCategoryChosenListener = new ViewModelProvider(this).get(POSEquipmentCategoryChooserDialog.POSEquipmentCategoryDialogCallBackViewModel.class);
                    }
                    // Clearing the command makes initWarehousesList do a full rebuild instead of a
                    // refresh.
                    eventWarehousesCmd = null;
                    initWarehousesList(mMainContainer);
                    initAddWarehousesButton(mMainContainer);
                } else {
                    if (mEventMode == OUTLETS_MODE) {
                        mAttendeesId = null;
                    }

                    switch (mEventMode) {
                        case OUTLETS_MODE:
                        case OUTLETS_AND_ATTENDEES_MODE:
                            mListView = new ExpandableListView(getActivity());
                            mListView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
                            // Outlet ids and selection maps are cleared and rebuilt from the
                            // reloaded model, so outlets that were removed drop out.
                            mEventOutletsList.clear();
                            mSelectedOutletWithAttendesAndSessionsMap.clear();
                            mSelectedOutletWithAttendeesCounterMap.clear();
                            Set<Long> set = mEventModel.getSortedOutlets().keySet();
                            for (long outlet : set) {
                                mEventOutletsList.add(String.valueOf(outlet));
                            }

                            mFiltersParams.mInitialOutletsScope = TextUtils.join(",", mEventOutletsList);

                            dbOutletsListCmd = DbOutlets.getOutlets(mAttendeesId, mFiltersParams, mEventOutletsList, true);
                            mAdapter = new TreeViewEventOutletsAdapter(getContext(), dbOutletsListCmd.getInfoList(), mEventMode, mEventModel, mIsShowMore);
                            mAdapter.setOnStartVisitSelectorListener(this);
                            mAdapter.setOnSessionSelectorListener(this);
                            mAdapter.setOnOutletInfoSelectorListener(this);
                            addOutletsAndAttendeesMap();
                            mAdapter.setSelectedAttendeesAndSessions(mSelectedOutletWithAttendesAndSessionsMap);
                            mAdapter.setSessionsList(mSessionsList);
                            mAdapter.setSelectedAttendeesCounter(mSelectedOutletWithAttendeesCounterMap);
                            if (mSelectedOutlets.size() > 0) {
                                mAdapter.setSelectedOutletId(mSelectedOutlets.get(0));
                            }
                            mListView.setId(R.id.list_outlets);
                            mListView.setAdapter(mAdapter);
                            mListView.setOnChildClickListener(this);
                            mListView.setGroupIndicator(null);
                            if (mEventMode == OUTLETS_AND_ATTENDEES_MODE) {
                                restoreListState();
                            }
                            mMainContainer.addView(mListView);
                            initAddOutletsButton(mMainContainer);
                            break;
                        case ATTENDEES_MODE:
                            ListViewEmpty listView = new ListViewEmpty(getActivity());
                            eventAttendeesCmd = DbAttendees.getEventAttendeesList(mFiltersParams.search, mFiltersParams.sortOrder, mEventModel.mEventId, mFilterOutletId, mBirthdayFilter, mFiltersParams.customFilterSQL, mFiltersParams.favoritesFilterSQL);
                            mAttendeeAdapter = new EventAttendeesAdapter(getContext(), eventAttendeesCmd.getItems());
                            listView.setAdapter(mAttendeeAdapter);
                            mMainContainer.addView(listView);
                            break;
                        // A warehouse-only category gets the warehouses button; any other gets the
                        // outlets button, subject to its visibility rules.
                        case NO_OUTLETS_AND_NO_ATTENDEES_MODE:
                            mEventJoinsHelper = new EventJoinsHelper(getContext(), mEventModel);
                            mEventJoinsHelper.initInfoPanel(null);
                            addInfoForAnotherEvent(getLayoutInflater().inflate(R.layout.dialog_event_details, null));
                            if (isWarehouse()) {
                                initAddWarehousesButton(mMainContainer);
                            } else {
                                initAddOutletsButton(mMainContainer);
                            }
                            break;
                    }
                }
    }

    /**
     * Builds the attendee query, adapter and list on the first call; later calls only refresh.
     */
    private void initAttendeeList(FrameLayout mainLayout) {
        ListViewEmpty listView = new ListViewEmpty(getActivity());
        if (eventAttendeesCmd == null) {
            eventAttendeesCmd = DbAttendees.getEventAttendeesList(mFiltersParams.search, mFiltersParams.sortOrder, mEventModel.mEventId, mFilterOutletId, mBirthdayFilter, mFiltersParams.customFilterSQL, mFiltersParams.favoritesFilterSQL);
            mAttendeeAdapter = new EventAttendeesAdapter(getContext(), eventAttendeesCmd.getItems());
            listView.setAdapter(mAttendeeAdapter);
            mainLayout.addView(listView);
        } else {
            refreshAttendeeList();
        }
    }

    /**
     * Does nothing until the warehouse list has been built.
     */
    private void refreshWarehousesList() {
        if (eventWarehousesCmd != null) {
            mWarehousesAdapter.update(mEventModel.mEventId, mFiltersParams.search, mFiltersParams.sortOrder);
        }
    }

    private void restoreListState() {
        if (mCollapseGroup != null) {
            mCollapseGroup = new boolean[mAdapter.getGroupCount()];
            for (int i = 0; i < mAdapter.getGroupCount(); i++) {
                if (mCollapseGroup[i]) {
                    mListView.expandGroup(i);
                }
            }
        }
    }

    /**
     * Requeries with the current filters, swaps the adapter rows and rebuilds the selection maps
     * from the new rows before passing them back.
     */
    private void refreshOutletsList() {
        if (dbOutletsListCmd != null) {
            dbOutletsListCmd.update(mAttendeesId, mFiltersParams, true);
            mAdapter.setItems(dbOutletsListCmd.getInfoList());
            mSelectedOutletWithAttendesAndSessionsMap.clear();
            addOutletsAndAttendeesMap();
            mAdapter.setSelectedAttendeesAndSessions(mSelectedOutletWithAttendesAndSessionsMap);
            mAdapter.setSessionsList(mSessionsList);
            mAdapter.setSelectedAttendeesCounter(mSelectedOutletWithAttendeesCounterMap);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Does nothing until the attendee list has been built.
     */
    private void refreshAttendeeList() {
        if (eventAttendeesCmd != null) {
            eventAttendeesCmd.update(mFiltersParams.search, mFiltersParams.sortOrder, mEventModel.mEventId, mFilterOutletId, mBirthdayFilter, mFiltersParams.customFilterSQL, mFiltersParams.favoritesFilterSQL);
            mAttendeeAdapter.setItems(eventAttendeesCmd.getItems());
        }
    }


    /**
     * Reads mEventMode, so it must run after the mode is set.
     */
    private String getAttendeesId() {
        if (mEventMode == OUTLETS_MODE) {
            return ALL_OUTLETS;
        }
        if (mEventMode == OUTLETS_AND_ATTENDEES_MODE) {
            return OUTLETS_ONLY_WITH_ATTENDEES;
        }
        return null;
    }

    /**
     * Walks every group and child of the adapter. Checked children with a non-null id not yet
     * listed go into both the attendee and the sessions list and raise the counter; other
     * children, unless already listed and unchecked, go into the sessions list only. Example: A
     * checked, B unchecked, a row with a null id give attendees [A], sessions [A, B, null] and
     * count 1.
     */
    private void addOutletsAndAttendeesMap() {
        int cCount = mAdapter.getGroupCount();
        for (int i = 0; i < cCount; i++) {
            OutletInfoModel groupModel = mAdapter.getGroup(i);
            int subcCount = mAdapter.getChildrenCount(i);
            ArrayList<String> attendeesId = new ArrayList<>();
            ArrayList<String> attendeesAndSessionsId = new ArrayList<>();
            int counter = 0;
            for (int j = 0; j < subcCount; j++) {
                EventAttendeesAndSessionsModel childeseModel = mAdapter.getChild(i, j);
                if (childeseModel.isChecked && !attendeesId.contains(childeseModel.attendeeId) && childeseModel.attendeeId != null) {

                    attendeesId.add(childeseModel.attendeeId);
                    attendeesAndSessionsId.add(childeseModel.attendeeId);

                    counter++;
                } else if (!childeseModel.isChecked && attendeesId.contains(childeseModel.attendeeId)) {
                    attendeesId.remove(childeseModel.attendeeId);
                } else
                    attendeesAndSessionsId.add(childeseModel.attendeeId);
            }
            long groupId = groupModel.getOutletId();
            mSelectedOutletWithAttendesMap.put(groupId, attendeesId);
            mSelectedOutletWithAttendesAndSessionsMap.put(groupId, attendeesAndSessionsId);
            // The counter equals the attendee list's size, so this stores 0 for an empty list and
            // the count otherwise.
            mSelectedOutletWithAttendeesCounterMap.put(groupId, mSelectedOutletWithAttendesMap.get(groupId).isEmpty() ? 0 : counter);
        }
    }

    /**
     * Blocks only when GPS use and B_DENY_WORK_WITHOUT_GPS are both on, the provider is off, the
     * session has no previous GPS data and the start timeout is positive. Example: provider off
     * with timeout 0 still returns true.
     */
    private boolean validateGpsStatus(String sessionId) {

        if ((boolean) UserPrefs.getObj().USE_GPS.get()) {
            if (Preferences.getObj().B_DENY_WORK_WITHOUT_GPS.get()) {
                if (!CoordinatesUtils.isProviderEnabled()) {
                    if (OutletCardGPSDBUnit.checkPreviousGPS(sessionId) || ((int) UserPrefs.getObj().ON_VISIT_START_GPS_TIMEOUT.get()) <= 0)
                        return true;
                    else
                        return false;
                } else
                    return true;
            } else
                return true;
        } else
            return true;
    }

    /**
     * Shows a delete confirmation that cannot be dismissed by touching outside it; the flag is set
     * after show and cleared by the dismiss listener.
     */
    private void showDeleteDialog() {
        AlertDialog dialog = new AlertDialog.Builder(getActivity(), R.style._AlertDialogThemeRounded)
                .setMessage(R.string.svm_event_info_delete)
                .setPositiveButton(R.string.label_ok, this.mDeleteNormalDialogListener)
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        dialog.setOnDismissListener(mOnDismissListener);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        mDeleteDialogVisible = true;
    }

    /**
     * Converts the Julian-day start and end to dates, drops the time of day, and returns true when
     * today's midnight falls in the range, both ends included. Example: for an event spanning
     * three days, each of those days gives true.
     */
    private boolean isTodayEvent() {
        boolean isTodayEvent = false;
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);

        Date todayDate = cal.getTime();

        cal.setTime(JulianDay.julianDayToDate(mEventModel.mDateStart));
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        Date eventStartDate = cal.getTime();

        cal.setTime(JulianDay.julianDayToDate(mEventModel.mDateEnd));
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        Date eventEndDate = cal.getTime();
        if (todayDate.compareTo(eventStartDate) >= 0 && todayDate.compareTo(eventEndDate) <= 0) {
            isTodayEvent = true;
        }

        return isTodayEvent;
    }

    /**
     * Filters are stored under the OutletFilters ids; onFiltersReset reads the responsible-person,
     * route and network filters by them.
     */
    private void initFiltersList(SparseArray<Filter> filterList) {
        // The list is cleared and rebuilt for the mode; warehouses mode gets no filters.
        filterList.clear();
        switch (mEventMode) {
            case OUTLETS_AND_ATTENDEES_MODE:
            case OUTLETS_MODE:
                boolean isApply = false;
                Filter geographyMultiLevelFilter = mFiltersParams.initGeographyMultiLevelFilter(getActivity());
                filterList.put(OutletFilters.FILTER_GEOGRAPHY_ID, geographyMultiLevelFilter);
                filterList.put(OutletFilters.FILTER_CLASSIFICATION_ID, mFiltersParams.initClassificationFilter(getActivity()));
                filterList.put(OutletFilters.FILTER_ALT_CLASSIFICATION_ID, mFiltersParams.initAltClassificationFilter(getActivity()));
                filterList.put(OutletFilters.FILTER_CUST_ID, mFiltersParams.initCustFilter(getActivity()));
                // The route filter depends on the responsible-person filter and the network filter
                // on the network-type filter, so each receives its parent.
                Filter respPersonFilter = mFiltersParams.initResponsiblePersonFilter(getActivity(), true);
                filterList.put(OutletFilters.FILTER_RESPONSIBLE_PERSON_ID, respPersonFilter);
                filterList.put(OutletFilters.FILTER_ROUTE_ID, mFiltersParams.initRouteFilter(getActivity(), respPersonFilter));

                Filter networkTypeFilter = mFiltersParams.initNetworkTypeFilter(getActivity());
                filterList.put(OutletFilters.FILTER_NETWORK_TYPE_ID, networkTypeFilter);
                filterList.put(OutletFilters.FILTER_NETWORK_ID, mFiltersParams.initNetworkFilter(getActivity(), networkTypeFilter));

                filterList.put(OutletFilters.FILTER_FORMAT_ID, mFiltersParams.initFormatFilter(getActivity()));
                filterList.put(OutletFilters.FILTER_STATUS_ID, mFiltersParams.initStatusFilter(getActivity()));
                filterList.put(FILTER_SESSION_STATUS_ID, initSessionStatusFilter());
                if (Preferences.getObj().B_MARS_MODE.get()) {
                    filterList.put(OutletFilters.FILTER_SEGMENTS_ID, mFiltersParams.initSegmentsFilter(getActivity()));
                }

                filterList.put(OutletFilters.FILTER_NETWORK_EXTERNAL_FORMATS_ID, mFiltersParams.initNetworkExtFormatsFilter(getActivity()));
                // A custom filter is offered only when saved filters exist; if one is marked as
                // default, its SQL is applied at once and the list is requeried below.
                if (DbCustomFilters.haveCustomFilters("svmOutletsList")) {
                    Filter customFilter = new Filter.FilterBuilder(Filter.Type.CUSTOM_VIEW, OutletFilters.FILTER_CUSTOM_FILTER_ID, FILTER_TAG).setFilterName(getString(R.string.label_outlet_custom_filter)).setFilterExtraData(CustomFilters.getInstance("svmOutletsList")).build();
                    isApply = CustomFilter.hasDefaultFilter("svmOutletsList", this, getToolbarActivity(), true);
                    if (isApply) {
                        ((CustomFilter) customFilter).initDefaultFilter("svmOutletsList");
                        mFiltersParams.customFilterSQL = ((CustomFilter) customFilter).getPreparedSql();
                    }
                    filterList.put(OutletFilters.FILTER_CUSTOM_FILTER_ID, customFilter);
                }

                // The last-sold filter is added only when B_SELECT_GOODS_IN_ORDER is on and the
                // filter has data.
                if (Preferences.getObj().B_SELECT_GOODS_IN_ORDER.get()) {
                    LastSoldOutletFilter lastSoldOutletFilter = LastSoldOutletFilter.getInstance();
                    if (lastSoldOutletFilter.hasData()) {
                        int id = OutletFilters.FILTER_LAST_SOLD;
                        filterList.put(id, new Filter.FilterBuilder(Filter.Type.CUSTOM_VIEW, id, FILTER_TAG)
                                .setFilterName(R.string.label_order_filter_focus_outlet)
                                .setFilterExtraData(lastSoldOutletFilter)
                                .build());
                    }
                }

                // Requeries only when a default custom filter changed customFilterSQL.
                if (isApply) {
                    refreshOutletsList();
                }

                break;
            // Attendees mode gets only the date and outlet filters.
            case ATTENDEES_MODE:
                filterList.put(FILTER_DATE_ID, initDataFilter());
                filterList.put(FILTER_OUTLET_ID, initOutletFilter());
                break;
        }
    }

    /**
     * Multi-select list of session statuses from DbOutlets, shown as the start of a new group.
     */
    private Filter initSessionStatusFilter() {
        MultiSelectListAdapter adapter = new MultiSelectListAdapter(getActivity(), DbOutlets.getSessionStatusId());
        return new Filter.FilterBuilder(Filter.Type.MULTISELECTLIST, FILTER_SESSION_STATUS_ID, FILTER_TAG).setFilterExtraData(adapter).setFilterName(getString(R.string.label_filter_session_status)).setIsStartOfNewGroup(true).build();
    }

    private Filter initDataFilter() {
        return new Filter.FilterBuilder(Filter.Type.CUSTOM_VIEW, FILTER_DATE_ID, FILTER_TAG).setFilterExtraData(new AttendeesDataFilter()).setFilterName(getResources().getString(R.string.svm_attendee_filter_date_name)).build();
    }

    /**
     * Builds the outlet list filter for attendees and resets mFilterOutletId to -1 each time it is
     * built.
     */
    private Filter initOutletFilter() {
        ListAdapter adapter = new ListAdapter<>(getActivity(), DbAttendees.getFilterOutletList());
        mFilterOutletId = ALL_ATTENDEES;
        return new Filter.FilterBuilder(Filter.Type.LIST, FILTER_OUTLET_ID, FILTER_TAG).setFilterExtraData(adapter).setFilterName(getResources().getString(R.string.svm_attendee_filter_outlets)).build();
    }


    /**
     * The id arrives as text; the warehouse path passes "0", which becomes outlet id 0.
     */
    @Override
    public void onEditSessionClickListener(String outletId, String sessionId) {
        onSessionSelected(Long.valueOf(outletId), sessionId);
    }

}
