/*
 * Shows the pre-visit form for one outlet or warehouse of a supervisor calendar event, where the
 * user picks an inaccessibility reason before the visit starts. onCreate takes the event, session,
 * item and type from saved state or from arguments. On first creation it opens or creates a
 * session through DbSession and collects the outlet, attendee and warehouse id lists.
 * onViewCreated fills the header texts and the reason spinner. Save then either records an
 * inaccessible visit and closes, or hands the collected ids to EventExecuteActivity.
 */
package com.solroren.sw.supervisor.visit;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;

import com.solroren.dbProviders.mainDb.supervisor.attendees.AttendeeModel;
import com.solroren.dbProviders.mainDb.supervisor.calendar.EventType;
import com.solroren.dbProviders.mainDb.supervisor.calendar.event.InaccessibleReasonModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.directory.warehouse.db.DbWarehouses;
import com.solroren.sw.SWE.visit.navigation.biz.db.DbBizOutlet;
import com.solroren.sw.SWE.visit.navigation.comment.CommentActivity;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment;
import com.solroren.sw.module.global.enums.EReportActivity;
import com.solroren.sw.module.reports.ReportActivity;
import com.solroren.sw.supervisor.attendees.db.DbAttendees;
import com.solroren.sw.supervisor.calendar.db.DbEvent;
import com.solroren.sw.supervisor.calendar.db.DbEventCategoryType;
import com.solroren.sw.supervisor.calendar.db.EventModel;
import com.solroren.sw.supervisor.calendar.db.EventWarehouseModel;
import com.solroren.sw.supervisor.calendar.event.adapter.InaccesibleReasonsArrayAdapter;
import com.solroren.sw.supervisor.calendar.event.execute.EventExecuteActivity;
import com.solroren.sw.supervisor.calendar.event.execute.db.DbSession;
import com.solroren.sw.supervisor.distribution.db.DbDistribution;

import java.util.ArrayList;
import java.util.List;

/**
 * Listens to its own availability spinner and finishes its host activity once Save has run.
 */
public class SupervisorVisitPrefFragment extends ToolbarFragment implements AdapterView.OnItemSelectedListener {

    /**
     * The same four keys name both the factory arguments and the saved-state entries, so onCreate
     * reads either source with one set of names.
     */
    public static final String EXTRAS_ITEM_ID = "extras_item_id";
    public static final String EXTRAS_ITEM_TYPE = "extras_item_type";
    public static final String EXTRAS_EVENT_ID = "EXTRAS_EVENT_ID";
    public static final String EXTRAS_SESSION_ID = "EXTRAS_SESSION_ID";

    public static final String EXTRA_AVAILABILITY_SELECTED_ITEM = "EXTRA_AVAILABILITY_SELECTED_ITEM";

    /**
     * These keys are used only for saved state; on first creation the lists are built from the
     * arguments and the database instead.
     */
    private static final String STATE_OUTLETS = "STATE_OUTLETS";
    private static final String STATE_ATTENDEES = "STATE_ATTENDEES";
    private static final String STATE_WAREHOUSES = "STATE_WAREHOUSES";

    private Spinner mSpinnerAvailability;
    private TextView mOutletName;
    private TextView mOutletAddress;
    private TextView mVisitName;
    private TextView mVisitType;

    private String mEventId;
    private String mItemId;
    private Integer mItemType;
    /**
     * Reason id to preselect; it stays 0 unless the session or saved state supplies another value,
     * and 0 is the id Save treats as accessible.
     */
    private int mSelectedItemAvailability;

    private InaccesibleReasonsArrayAdapter mInaccessibleReasonsAdapter;

    /**
     * For a warehouse item, mOutlets and mAttendees stay empty; for an outlet, mWarehouses stays
     * empty.
     */
    private ArrayList<Long> mOutlets = new ArrayList<>();
    private ArrayList<String> mAttendees = new ArrayList<>();
    private ArrayList<String> mWarehouses = new ArrayList<>();

    private String mSessionId;

    /**
     * itemType is unboxed by putInt, so it must not be null; sessionId may be null or empty to ask
     * onCreate for a new session.
     */
    public static Fragment getInstance(String eventId, String sessionId, String itemId, Integer itemType) {
        Fragment fragment = new SupervisorVisitPrefFragment();
        Bundle args = new Bundle();
        args.putString(EXTRAS_ITEM_ID, itemId);
        args.putInt(EXTRAS_ITEM_TYPE, itemType);
        args.putString(EXTRAS_EVENT_ID, eventId);
        args.putString(EXTRAS_SESSION_ID, sessionId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mShowCommonMenuToolbar = false;
        mShowNavigationBack = true;
        // On recreation every value comes from the bundle and no DbSession call is made, so the
        // session is neither created nor reopened a second time.
        if (savedInstanceState != null) {
            mEventId = savedInstanceState.getString(EXTRAS_EVENT_ID);
            mItemId = savedInstanceState.getString(EXTRAS_ITEM_ID);
            mItemType = savedInstanceState.getInt(EXTRAS_ITEM_TYPE);
            mSessionId = savedInstanceState.getString(EXTRAS_SESSION_ID);
            // Falls back to 0, the accessible choice, when no reason was saved.
            mSelectedItemAvailability = savedInstanceState.getInt(EXTRA_AVAILABILITY_SELECTED_ITEM, 0);
            // The outlet list is stored as Serializable, so it comes back through an unchecked
            // cast.
            mOutlets = (ArrayList<Long>) savedInstanceState.getSerializable(STATE_OUTLETS);
            mAttendees = savedInstanceState.getStringArrayList(STATE_ATTENDEES);
            mWarehouses = savedInstanceState.getStringArrayList(STATE_WAREHOUSES);
        } else {
            mEventId = getArguments().getString(EXTRAS_EVENT_ID);
            mItemId = getArguments().getString(EXTRAS_ITEM_ID);
            // getInt gives 0 when the argument is missing, and 0 takes the outlet branch below.
            mItemType = getArguments().getInt(EXTRAS_ITEM_TYPE);
            mSessionId = getArguments().getString(EXTRAS_SESSION_ID, "");
            // item type 4 is a warehouse, anything else is an outlet
            if (mItemType == DbEventCategoryType.ITEM_TYPE_WAREHOUSES_ID) {
                mWarehouses = new ArrayList<>();
                // The warehouse id stays a string; only outlet ids are parsed to long.
                mWarehouses.add(mItemId);
                if (TextUtils.isEmpty(mSessionId)) {
                    // Without a session id, a session is created for this warehouse alone, and its
                    // returned id is kept so the execute screen refers to the same session.
                    mSessionId = DbSession.createNewSession(mEventId,
                            new ArrayList<>(), new ArrayList<>(), mWarehouses,
                            0, 0);
                } else {
                    // An existing session is reopened for editing rather than replaced.
                    DbSession.startEditSession(mSessionId);
                }
            } else {
                ArrayList<Long> outletsId = new ArrayList<>();
                // The item id must parse as a long here; a non-numeric id throws
                // NumberFormatException before any session call.
                outletsId.add(Long.parseLong(mItemId));
                if (TextUtils.isEmpty(mSessionId)) {
                    mSessionId = DbSession.createNewSession(mEventId, outletsId,
                            new ArrayList<>(), new ArrayList<>(),
                            0, 0);
                } else {
                    DbSession.startEditSession(mSessionId);
                }
                // Example: item id "57" gives mOutlets [57], plus one attendee id per attendee of
                // the event, in the order the collection returns them.
                mOutlets.add(Long.parseLong(mItemId));
                List<AttendeeModel> attendees = DbAttendees.getAttendeesCollection(mEventId);

                int count = attendees.size();
                for (int i = 0; i < count; i++) {
                    String attendeeId = attendees.get(i).mId;
                    mAttendees.add(attendeeId);
                }
            }

            // -1 means no inaccessibility reason is stored for the session
            if (DbSession.getInaccessibilityReasonIdForCurrentSession() != -1) {
                // A stored reason replaces the default 0, so reopening a session shows the reason
                // that was chosen before.
                mSelectedItemAvailability = DbSession.getInaccessibilityReasonIdForCurrentSession();
            }
        }


        // Runs on both the first and the recreated path, so every creation is logged.
        Logger.log(Event.SupervisorVisitFormParams, Activity.Create);
    }

    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout parent, Bundle savedInstanceState) {
        super.onCreateView(inflater, parent, savedInstanceState);
        mFragmentToolbar.setTitle(R.string.label_visit_title);

        // Inflated with attachToRoot false, then added by hand to the container the toolbar base
        // class supplies.
        View fragView = inflater.inflate(R.layout.frg_supervisor_visit_pref, parent, false);
        mOutletName = fragView.findViewById(R.id.frg_supervisor_visit_preferences_outlet_name);
        mOutletAddress = fragView.findViewById(R.id.frg_supervisor_visit_preferences_outlet_address);
        mVisitName = fragView.findViewById(R.id.frg_supervisor_visit_preferences_visit_name);
        mVisitType = fragView.findViewById(R.id.frg_supervisor_visit_preferences_visit_type);
        mSpinnerAvailability = fragView.findViewById(R.id.frg_supervisor_visit_preferences_availability);
        parent.addView(fragView);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The event and its type name are read from the database each time the view is built, not
        // from saved state.
        EventModel eventModel = DbEvent.getEventModel(mEventId, 0, 0);
        mVisitName.setText(eventModel.mName);
        EventType type = DbEventCategoryType.getEventTypeModel(eventModel.mEventTypeId);
        mVisitType.setText(type.mName);

        initInfoViews();
        // The reason list is loaded fresh, and the adapter is told the stored reason before the
        // spinner gets it.
        mInaccessibleReasonsAdapter = new InaccesibleReasonsArrayAdapter(getActivity(), DbSession.getInaccessibilityReasons());
        mInaccessibleReasonsAdapter.setSelectedPosition(mSelectedItemAvailability);
        // Warehouses hide the spinner, but it still holds a selection, which Save reads.
        mSpinnerAvailability.setVisibility(mItemType == DbEventCategoryType.ITEM_TYPE_WAREHOUSES_ID ? View.GONE : View.VISIBLE);
        mSpinnerAvailability.setAdapter(mInaccessibleReasonsAdapter);
        // getReasonIndex turns the stored reason id into the spinner row to show.
        mSpinnerAvailability.setSelection(mInaccessibleReasonsAdapter.getReasonIndex(mSelectedItemAvailability));
        // The listener is attached last, after the adapter and the first selection are in place.
        mSpinnerAvailability.setOnItemSelectedListener(this);
    }

    @Override
    public Integer getFragmentNameId() {
        return R.string.label_visit_title;
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.log(Event.SupervisorVisitFormParams, Activity.Open);
    }

    private void initInfoViews() {
        // Unboxes mItemType; a type other than these two leaves both header texts as inflated.
        switch (mItemType) {
            case DbEventCategoryType.ITEM_TYPE_OUTLETS_ID: // outlet
                mOutletName.setText(DbBizOutlet.getOutletName(Long.parseLong(mItemId)));
                mOutletAddress.setText(DbBizOutlet.getOutletAddress(Long.parseLong(mItemId)));
                break;
            case DbEventCategoryType.ITEM_TYPE_WAREHOUSES_ID: // warehouse
                EventWarehouseModel whModel = DbWarehouses.getPOSWarehouseByID(mItemId);
                mOutletName.setText(whModel.mName);
                mOutletAddress.setText(whModel.mAddress);
                break;
            default:
        }
    }

    @Override
    protected void onCreateToolbarMenu(Menu menu, MenuInflater inflater) {
        // Save appears in the toolbar when there is room, while the report and comment items
        // always go to the overflow menu.
        MenuItem menuItemSave = menu.add(Menu.NONE, R.id.ab_action_bar_save, Menu.NONE, R.string.visit_pref_menu_save)
                .setIcon(R.drawable._ic_ab_done);
        MenuItemCompat.setShowAsAction(menuItemSave, MenuItem.SHOW_AS_ACTION_IF_ROOM);
        MenuItem menuItem = menu.add(Menu.NONE, R.id.visit_action_bar_report, Menu.NONE, R.string.label_reports)
                .setIcon(R.drawable._ic_ab_html_report);
        MenuItemCompat.setShowAsAction(menuItem, MenuItem.SHOW_AS_ACTION_NEVER);
        MenuItemCompat.setShowAsAction(menu.add(Menu.NONE, R.id.ab_activity_comment, Menu.NONE, R.string.label_comment_comment), MenuItem.SHOW_AS_ACTION_NEVER);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.ab_action_bar_save:
                Logger.log(Event.SupervisorVisitFormParams, Activity.Save);
                // The selected item is cast to InaccessibleReasonModel; reason.mId is read at
                // once, so a spinner with no selection would throw here.
                InaccessibleReasonModel reason = (InaccessibleReasonModel) mSpinnerAvailability.getSelectedItem();
                // a non-zero reason id means the point was inaccessible
                if (reason.mId != 0) {
                    // The inaccessible case records a session with this outlet and its attendees,
                    // no warehouses, flag 1 and the reason id. It then saves the event data and
                    // cancels distribution without opening the execute screen.
                    DbSession.createNewSession(mEventId, mOutlets, mAttendees,
                            new ArrayList<>(), 1, reason.mId);
                    DbSession.saveAll(mEventId, -1L);
                    DbDistribution.cancel();
                } else {
                    // The accessible case passes every id list and the current session id to the
                    // execute screen, so it carries on the session opened in onCreate.
                    Intent intent = new Intent(getContext(), EventExecuteActivity.class);
                    intent.putExtra("EXTRA_EVENT_ID", mEventId);
                    intent.putExtra("EXTRA_EVENT_TITLE", DbEvent.getEventModel(mEventId,0,0).mName);
                    intent.putExtra("EXTRA_OUTLETS_ID", mOutlets);
                    intent.putExtra("EXTRA_OUTLET_ID", DbSession.getOutletIdForCurrentSession());
                    intent.putExtra("EXTRA_ATTENDEES_ID", mAttendees);
                    intent.putExtra("EXTRA_WAREHOUSES_ID", mWarehouses);
                    intent.putExtra(EXTRAS_SESSION_ID, mSessionId);
                    intent.putExtra("EXTRA_SESSION_STARTED", true);
                    // FLAG_ACTIVITY_FORWARD_RESULT makes a result from the execute screen go to
                    // whoever started the host activity, which finishes just after.
                    intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                    // Clears the stored reason before the execute screen starts, so the session is
                    // not left marked inaccessible.
                    DbSession.setAccessibleReasonIdToNull();
                    startActivity(intent);
                }
                // Both Save branches finish the host activity, so this form is never shown again
                // after Save.
                getActivity().finish();
                break;
            case R.id.ab_activity_comment:
                startActivity(new Intent(getContext(), CommentActivity.class));
                break;
            case R.id.visit_action_bar_report:
                Intent intent = new Intent(getActivity(), ReportActivity.class);
                intent.putExtra("ReportActivity.REPORT_ACTIVITY_VALUE", EReportActivity.act_Visit.getValue());
                // The outlet id comes from the current session first, then from the host
                // activity's EXTRA_OUTLET_ID, and is 0 if neither has one.
                long outletIdForCurrentSession = DbSession.getOutletIdForCurrentSession();
                if (outletIdForCurrentSession == 0) {
                    outletIdForCurrentSession = getActivity().getIntent().getLongExtra("EXTRA_OUTLET_ID", 0);
                }
                intent.putExtra("BUNDLE_OUTLET_ID", outletIdForCurrentSession);
                getActivity().startActivity(intent);
                break;
            default:
                // Other items go to the base options handler, and its result is returned instead
                // of true.
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(EXTRAS_EVENT_ID, mEventId);
        outState.putString(EXTRAS_ITEM_ID, mItemId);
        outState.putInt(EXTRAS_ITEM_TYPE, mItemType);
        // Stores the selected reason id under the availability key.
        InaccessibleReasonModel reason = (InaccessibleReasonModel) mSpinnerAvailability.getSelectedItem();
        // Uses the field when the spinner has no selected item, for example when the reason list
        // is empty.
        outState.putInt(EXTRA_AVAILABILITY_SELECTED_ITEM, reason != null ? reason.mId : mSelectedItemAvailability);
        outState.putString(EXTRAS_SESSION_ID, mSessionId);
        // Saving the lists lets onCreate restore them without reloading attendees or touching the
        // session.
        outState.putSerializable(STATE_OUTLETS, mOutlets);
        outState.putStringArrayList(STATE_ATTENDEES, mAttendees);
        outState.putStringArrayList(STATE_WAREHOUSES, mWarehouses);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Only events from the availability spinner update the adapter, which receives the spinner
        // index of the chosen row.
        if (parent.getId() == R.id.frg_supervisor_visit_preferences_availability)
            mInaccessibleReasonsAdapter.setSelectedPosition(position);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
