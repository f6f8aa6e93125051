/*
 * Lets the user edit the outlets and attendees attached to one event. It keeps them as two maps,
 * keyed by outlet id and by attendee id, which start from the launching intent or from saved
 * state. Every change passes through refreshList, which rebuilds the DbEventItems command's items
 * and hands them to the EventItemsAdapter. Additions go through the outlets or attendees picker
 * started for a result; onActivityResult replaces the matching map and then prunes the two maps
 * against each other. done returns both maps to the calling activity and finishes it.
 */
package com.solroren.sw.supervisor.calendar.event.edit;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Space;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.solroren.dbProviders.mainDb.supervisor.calendar.EventItemModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.supervisor.attendees.AttendeesListActivity;
import com.solroren.sw.supervisor.calendar.db.DbEventItems;
import com.solroren.sw.supervisor.calendar.event.edit.adapters.EventItemsAdapter;
import com.solroren.sw.supervisor.calendar.event.execute.db.DbSession;
import com.solroren.sw.supervisor.outlets.OutletsListActivity;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import net.i2p.android.ext.floatingactionbutton.FloatingActionButton;
import net.i2p.android.ext.floatingactionbutton.FloatingActionsMenu;

public class EditEventItemsFragment extends BaseEditEventItemsFragment implements View.OnClickListener
{
    /**
     * Sentinel for requestToOutlets meaning no attendee filter; ALL_ATTENDEES plays the same role
     * for requestToAttendees and means no outlet filter.
     */
    private static final String ALL_OUTLETS = "-1";
    private static final int ALL_ATTENDEES = -1;
    /**
     * Passed to requestToOutlets as if it were an attendee id; since it differs from ALL_OUTLETS,
     * it is sent to the picker as the attendee-filter extra with the value "-2".
     */
    public static final String OUTLETS_ONLY_WITH_ATTENDEES = "-2";

    /**
     * Keys for the saved-instance bundle; onSaveInstanceState writes each one and onCreate or
     * onCreateView reads it back.
     */
    public static final String BUNDLE_EVENT_ID_TAG = "EditEventItemsFragment.BUNDLE_EVENT_ID_TAG";
    public static final String BUNDLE_EVENT_OUTLETS_TAG = "EditEventItemsFragment.BUNDLE_EVENT_OUTLETS_TAG";
    public static final String BUNDLE_EVENT_ATTENDEES_TAG = "EditEventItemsFragment.BUNDLE_EVENT_ATTENDEES_TAG";
    public static final String BUNDLE_OUTLETS_MULTI_SELECT_TAG = "EditEventItemsFragment.BUNDLE_OUTLETS_MULTI_SELECT_TAG";
    public static final String BUNDLE_ATTENDEES_MULTI_SELECT_TAG = "EditEventItemsFragment.BUNDLE_ATTENDEES_MULTI_SELECT_TAG";
    public static final String BUNDLE_OUTLETS_ADD_ABILITY_TAG = "EditEventItemsFragment.BUNDLE_OUTLETS_ADD_ABILITY_TAG";
    public static final String BUNDLE_ATTENDEES_ADD_ABILITY_TAG = "EditEventItemsFragment.BUNDLE_ATTENDEES_ADD_ABILITY_TAG";
    public static final String BUNDLE_ADD_MENU_STATE_TAG = "EditEventItemsFragment.BUNDLE_ADD_MENU_STATE_TAG";
    public static final String BUNDLE_IS_AUDIT_TAG = "EditEventItemsFragment.BUNDLE_IS_AUDIT_TAG";
    public static final String BUNDLE_IS_CLONE = "EditEventItemsFragment.BUNDLE_IS_CLONE";
    public static final String BUNDLE_INITIAL_OUTLETS_FOR_EVENT = "EditEventItemsFragment.BUNDLE_INITIAL_OUTLETS_FOR_EVENT";

    /**
     * Request codes that onActivityResult uses to tell which picker answered.
     */
    public static final int REQUEST_CODE_OUTLETS = 100;
    public static final int REQUEST_CODE_ATTENDEES = 101;

    private String mEventId;
    private HashMap<Long, String> mOutlets;
    /**
     * Filled from the launch outlets only in clone mode, otherwise left empty unless restored. It
     * is sent to the outlets picker and queried through isInInitialOutlets.
     */
    private HashMap<Long, String> mInitialOutletsForEvent = new HashMap<>();

    private HashMap<String, String> mAttendees;
    private EventItemsAdapter mAdapter;
    private View mEmptyView;
    private FloatingActionButton mAddSingleButton;
    private FloatingActionsMenu mAddMenu;
    private View mFABView;
    private View mCancelArea;
    private PopupWindow mAttendeePopup;
    /**
     * Created once in onCreate; refreshList updates it in place from the current maps instead of
     * recreating it.
     */
    private DbEventItems.DbEventItemsCmd dbEventItemsCmd;

    private boolean mIsOutletsMultiSelect;
    private boolean mIsAttendeesMultiSelect;
    public boolean mIsOutletsAddAbility;
    public boolean mIsAttendeesAddAbility;
    private boolean mIsAuditTA;
    private boolean mIsClone;

    @Override
    protected View getFABView() {
        return mFABView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setHasOptionsMenu(false);

        mShowCommonMenuToolbar = false;

        // A non-null bundle means the fragment is being recreated, so state comes from
        // onSaveInstanceState rather than from the intent, and the clone adjustments below are not
        // applied again.
        if (savedInstanceState != null){
            mEventId = savedInstanceState.getString(BUNDLE_EVENT_ID_TAG);
            //noinspection unchecked
            mOutlets = (HashMap<Long, String>) savedInstanceState.getSerializable(BUNDLE_EVENT_OUTLETS_TAG);
            //noinspection unchecked
            mAttendees = (HashMap<String, String>) savedInstanceState.getSerializable(BUNDLE_EVENT_ATTENDEES_TAG);
            mIsOutletsMultiSelect = savedInstanceState.getBoolean(BUNDLE_OUTLETS_MULTI_SELECT_TAG);
            mIsAttendeesMultiSelect = savedInstanceState.getBoolean(BUNDLE_ATTENDEES_MULTI_SELECT_TAG);
            mIsOutletsAddAbility = savedInstanceState.getBoolean(BUNDLE_OUTLETS_ADD_ABILITY_TAG);
            mIsAttendeesAddAbility = savedInstanceState.getBoolean(BUNDLE_ATTENDEES_ADD_ABILITY_TAG);
            mIsAuditTA = savedInstanceState.getBoolean(BUNDLE_IS_AUDIT_TAG);
            mIsClone = savedInstanceState.getBoolean(BUNDLE_IS_CLONE);
            //noinspection unchecked
            mInitialOutletsForEvent = (HashMap<Long, String>) savedInstanceState.getSerializable(BUNDLE_INITIAL_OUTLETS_FOR_EVENT);
        }else{

            Bundle b = getActivity().getIntent().getExtras();

            mEventId = b.getString("EditEventItemsActivity.EXTRAS_EVENT_ID_TAG");
            mOutlets = (HashMap<Long, String>) b.getSerializable("EditEventItemsActivity.EXTRAS_EVENT_OUTLETS_TAG");
            mAttendees = (HashMap<String, String>) b.getSerializable("EditEventItemsActivity.EXTRAS_EVENT_ATTENDEES_TAG");
            mIsOutletsMultiSelect = b.getBoolean("EditEventItemsActivity.EXTRAS_OUTLETS_MULTI_SELECT_TAG");
            mIsAttendeesMultiSelect = b.getBoolean("EditEventItemsActivity.EXTRAS_ATTENDEES_MULTI_SELECT_TAG");
            mIsOutletsAddAbility = b.getBoolean("EditEventItemsActivity.EXTRAS_OUTLETS_ADD_ABILITY_TAG");
            mIsAttendeesAddAbility = b.getBoolean("EditEventItemsActivity.EXTRAS_ATTENDEES_ADD_ABILITY_TAG");
            mIsAuditTA = b.getBoolean("EditEventItemsActivity.EXTRAS_IS_AUDIT_TAG");
            mIsClone = b.getBoolean("EditEventItemsActivity.EXTRAS_IS_CLONE_TAG", false);
            // In clone mode the launch outlets are remembered as initial and attendees cannot be
            // added. Outlets stay addable only with multi-select or an empty selection. Example: a
            // single-select clone with one outlet gets false, so onCreateView hides the single add
            // button.
            if(mIsClone) {
                mInitialOutletsForEvent.putAll(mOutlets);
                mIsAttendeesAddAbility = false;
                mIsOutletsAddAbility = mIsOutletsMultiSelect || mOutlets.size() == 0;
            }
        }
        // The adapter is built from the command's items, so both must exist before onCreateView
        // uses mAdapter.
        dbEventItemsCmd = DbEventItems.createEventItems(mEventId, mOutlets, mAttendees);
        mAdapter = new EventItemsAdapter(this, dbEventItemsCmd.getItems(), mIsAuditTA);
        mAdapter.setIsClone(mIsClone);

        String title;
        ActionBar actionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
        // Both abilities give the attributes title and outlets alone give the outlets title. Every
        // other case, including neither flag set, falls to the attendees title; getFragmentNameId
        // follows the same order.
        if (mIsOutletsAddAbility && mIsAttendeesAddAbility) {
            title = getString(R.string.svm_event_attributes);
        }
        else if (mIsOutletsAddAbility) {
            title = getString(R.string.label_outlets_title);
        }
        else{
            title = getString(R.string.svm_event_info_attendees);
        }
        if (actionBar != null) {
            actionBar.setTitle(title);
        } else{
            getActivity().setTitle(title);
        }

        Logger.log(Event.EditEventItems, Activity.Create);
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.log(Event.EditEventItems, Activity.Open);
    }

    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout contentContainer, Bundle savedInstanceState) {

        // The base toolbar and connectivity view are hidden because this screen uses the
        // activity's action bar title set in onCreate.
        mFragmentToolbar.setVisibility(View.GONE);
        hideInetAvailabilityView();

        final View view = inflater.inflate(R.layout.svm_edit_event_item_frg, null);

        mEmptyView = view.findViewById(R.id.svm_edit_event_item_frg_empty_view);
        mEmptyView.setVisibility(mAdapter.isEmpty() ? View.VISIBLE : View.GONE);

        ListView list = (ListView) view.findViewById(R.id.svm_edit_event_frg_list);
        list.setAdapter(mAdapter);

        contentContainer.addView(view);

        // >>> FAB
        mFABView = inflater.inflate(R.layout.edit_event_items_fab, null);
        mAddMenu = (FloatingActionsMenu) mFABView.findViewById(R.id.edit_event_items_add_menu);
        mAddMenu.setOnFloatingActionsMenuUpdateListener(mFABListener);
        // Restores whether the add menu was expanded before the cancel area's visibility is
        // derived from it below.
        if(savedInstanceState != null){
            mAddMenu.onRestoreInstanceState(savedInstanceState.getParcelable(BUNDLE_ADD_MENU_STATE_TAG));
        }

        mCancelArea = mFABView.findViewById(R.id.edit_event_items_cancel);
        mCancelArea.setOnClickListener(this);
        mAddSingleButton = (FloatingActionButton) mFABView.findViewById(R.id.edit_event_items_single_add_button);
        // Set from the current expanded state so the cancel area matches the menu after a restore
        // as well as on first creation.
        mCancelArea.setVisibility(mAddMenu.isExpanded() ? View.VISIBLE : View.GONE);

        // Outside audit mode, with both abilities, the two-choice menu is shown and the single
        // button is hidden. Otherwise the menu is hidden, and the single button is shown only when
        // neither audit mode nor a clone without outlet ability applies.
        if(!mIsAuditTA && mIsOutletsAddAbility && mIsAttendeesAddAbility) {
            mFABView.findViewById(R.id.edit_event_items_add_attendees).setOnClickListener(this);
            mFABView.findViewById(R.id.edit_event_items_add_outlets).setOnClickListener(this);
            mAddSingleButton.setVisibility(View.GONE);
        }else{
            if(mIsAuditTA || (mIsClone && !mIsOutletsAddAbility))
                mAddSingleButton.setVisibility(View.GONE);
            else
                mAddSingleButton.setOnClickListener(this);
            mAddMenu.setVisibility(View.GONE);
        }

        // keep the last list item clear of the single add button
        if(list.getFooterViewsCount() == 0 && mAddSingleButton != null && mAddSingleButton.getVisibility() == View.VISIBLE){
            // The button is measured here because it is not laid out yet; the footer Space takes
            // its measured height.
            Display display = getActivity().getWindowManager().getDefaultDisplay();
            mAddSingleButton.measure(display.getWidth(), display.getHeight());
            Space footer = new Space(getContext());
            footer.setMinimumHeight(mAddSingleButton.getMeasuredHeight());
            list.addFooterView(footer);
            // With divider height zero, the footer adds no extra gap.
            list.setDividerHeight(0);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled, so a cancelled picker leaves both maps unchanged.
        if (resultCode == android.app.Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_OUTLETS: {
                    //noinspection unchecked
                    mOutlets = (HashMap<Long, String>) data.getSerializableExtra("OutletsListFragment.EXTRAS_SELECTED_OUTLETS");
                    // In combined mode, each selected outlet pulls in all of its attendees.
                    if(mIsOutletsAddAbility && mIsAttendeesAddAbility)
                        addAllAttendeesToAllOutlets();
                    break;
                }
                case REQUEST_CODE_ATTENDEES: {
                    //noinspection unchecked
                    mAttendees = (HashMap<String, String>) data.getSerializableExtra("AttendeesListFragment.EXTRAS_SELECTED_ATTENDEES");
                    // First drops outlets none of whose attendees are still selected. In combined
                    // mode it then pulls in every outlet of each selected attendee.
                    removeOutletsWithoutAttendees();
                    if(mIsOutletsAddAbility && mIsAttendeesAddAbility)
                        addAllOutletsToAllAttendees();
                    break;
                }
            }
            // Runs for both request codes. It drops attendees with no selected outlet before the
            // list is rebuilt.
            cleanupAttendees();
            refreshList();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves every value that onCreate restores, plus the menu state that onCreateView
        // restores.
        outState.putParcelable(BUNDLE_ADD_MENU_STATE_TAG, mAddMenu.onSaveInstanceState());
        outState.putSerializable(BUNDLE_EVENT_OUTLETS_TAG, mOutlets);
        outState.putSerializable(BUNDLE_EVENT_ATTENDEES_TAG, mAttendees);
        outState.putBoolean(BUNDLE_OUTLETS_MULTI_SELECT_TAG, mIsOutletsMultiSelect);
        outState.putBoolean(BUNDLE_ATTENDEES_MULTI_SELECT_TAG, mIsAttendeesMultiSelect);
        outState.putBoolean(BUNDLE_OUTLETS_ADD_ABILITY_TAG, mIsOutletsAddAbility);
        outState.putBoolean(BUNDLE_ATTENDEES_ADD_ABILITY_TAG, mIsAttendeesAddAbility);
        outState.putString(BUNDLE_EVENT_ID_TAG, mEventId);
        outState.putBoolean(BUNDLE_IS_AUDIT_TAG, mIsAuditTA);
        outState.putBoolean(BUNDLE_IS_CLONE, mIsClone);
        outState.putSerializable(BUNDLE_INITIAL_OUTLETS_FOR_EVENT, mInitialOutletsForEvent);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.edit_event_items_add_outlets: {
                // In combined mode, the outlets picker receives the "-2" sentinel as its attendee
                // filter; otherwise it receives no filter.
                if(mIsAttendeesAddAbility)
                    requestToOutlets(OUTLETS_ONLY_WITH_ATTENDEES);
                else
                    requestToOutlets(ALL_OUTLETS);
                mAddMenu.collapse();
                break;
            }
            case R.id.edit_event_items_add_attendees: {
                requestToAttendees(ALL_ATTENDEES);
                mAddMenu.collapse();
                break;
            }
            case R.id.edit_event_items_cancel: {
                mAddMenu.collapse();
                break;
            }
            case R.id.edit_event_items_single_add_button: {
                // Outlets take priority when both are addable. If neither ability is set, the
                // click does nothing.
                if(mIsOutletsAddAbility)
                    requestToOutlets(ALL_OUTLETS);
                else if(mIsAttendeesAddAbility)
                    requestToAttendees(ALL_ATTENDEES);
                break;
            }
            // Any id not matched above is treated as the attendee popup's delete button.
            default:{
                // delete button of the attendee popup, tagged with the attendee id
                removeAttendee((String) v.getTag());
                mAttendeePopup.dismiss();
                refreshList();
                break;
            }
        }
    }

    @Override
    public Integer getFragmentNameId() {
        if (mIsOutletsAddAbility && mIsAttendeesAddAbility) {
            return R.string.svm_event_attributes;
        }
        else if (mIsOutletsAddAbility) {
            return R.string.label_outlets_title;
        }
        else{
            return R.string.svm_event_info_attendees;
        }
    }

    /**
     * Every map change must end here so the adapter items and the empty view follow mOutlets and
     * mAttendees.
     */
    public void refreshList() {
        dbEventItemsCmd.update(mEventId, mOutlets, mAttendees);
        mAdapter.setItems(dbEventItemsCmd.getItems());
        mEmptyView.setVisibility(mAdapter.isEmpty() ? View.VISIBLE : View.GONE);
    }

    public void requestToAttendees(long outletId) {
        Logger.log(Event.EditEventItemsAddAttendees, Activity.Click);
        Intent requestIntent = new Intent(getActivity(), AttendeesListActivity.class);
        requestIntent.putExtra("AttendeesListFragment.EXTRAS_SELECTED_ATTENDEES", mAttendees);
        // A long compared with the int sentinel -1; only a real outlet id adds the outlet-filter
        // extra.
        if(outletId != ALL_ATTENDEES)
            requestIntent.putExtra("AttendeesListFragment.EXTRAS_SELECTED_OUTLET", outletId);
        requestIntent.putExtra("AttendeesListFragment.EXTRAS_MULTI_SELECT", mIsAttendeesMultiSelect);
        startActivityForResult(requestIntent, REQUEST_CODE_ATTENDEES);
    }

    public void requestToOutlets(String attendeeId) {
        Logger.log(Event.EditEventItemsAddOutlets, Activity.Click);

        Intent requestIntent = new Intent(getActivity(), OutletsListActivity.class);
        requestIntent.putExtra("OutletsListFragment.EXTRAS_SELECTED_OUTLETS", mOutlets);
        requestIntent.putExtra("OutletsListFragment.EXTRAS_MULTI_SELECT", mIsOutletsMultiSelect);
        // Outlets from the event's last session are sent so the picker can mark them.
        requestIntent.putExtra("OutletsListFragment.EXTAS_HIGHLIGHT_ITEM_LIST", DbSession.getLastSessionOutlets(mEventId));
        requestIntent.putExtra("OutletsListFragment.EXTRAS_IS_CLONE", mIsClone);
        requestIntent.putExtra("OutletsListFragment.EXTRAS_KEY_INITIAL_OUTLETS_FOR_EVENT", mInitialOutletsForEvent);
        // String comparison with "-1"; any other value, including the "-2" sentinel, is sent as
        // the filter.
        if(!attendeeId.equals(ALL_OUTLETS))
            requestIntent.putExtra("OutletsListFragment.EXTRAS_ATTENDEE_FOR_FILTER", attendeeId);
        startActivityForResult(requestIntent, REQUEST_CODE_OUTLETS);
    }

    public boolean isInInitialOutlets(long outletId){
        // Always false outside clone mode, because the map stays empty there unless restored.
        return mInitialOutletsForEvent.containsKey(outletId);
    }

    public void addAllAttendeesToOutlet(long outletId) {
        // putAll merges, so attendees already selected stay, and shared keys take the database
        // value.
        mAttendees.putAll(DbEventItems.getAttendeesIdListByOutlet(outletId));
        refreshList();
    }

    public void addAllOutlets(String attendeeId) {
        mOutlets.putAll(DbEventItems.getOutletsListByAttendee(attendeeId));
        refreshList();
    }

    public void addAllAttendeesToAllOutlets() {
        for (long outletIdKey : mOutlets.keySet()) {
            mAttendees.putAll(DbEventItems.getAttendeesIdListByOutlet(outletIdKey));
        }
        refreshList();
    }

    public void addAllOutletsToAllAttendees() {
        for (String attendeeIdKey : mAttendees.keySet()) {
            mOutlets.putAll(DbEventItems.getOutletsListByAttendee(attendeeIdKey));
        }
        refreshList();
    }

    /**
     * Example: outlet 7 has attendees a and b. Both are removed, then
     * removeOutletsWithoutAttendees drops outlet 7, and also any other outlet whose only attendees
     * were a or b.
     */
    public void removeAllAttendeesByOutlet(long outletId) {
        for (String attendeeId : DbEventItems.getAttendeesIdListByOutlet(outletId).keySet()) {
            mAttendees.remove(attendeeId);
        }
        removeOutletsWithoutAttendees();
        refreshList();
    }

    public void removeOutlet(long outletId) {
        // After the outlet goes, cleanupAttendees drops attendees left with no selected outlet,
        // but only when outlets are addable.
        mOutlets.remove(outletId);
        cleanupAttendees();
        refreshList();
    }

    public void removeAttendee(String attendeeId) {
        mAttendees.remove(attendeeId);
        removeOutletsWithoutAttendees();
        refreshList();
    }


    public void removeOutletsWithoutAttendees() {

        // An explicit iterator is used because iter.remove is the allowed way to delete from the
        // key set while walking it.
        Iterator<Long> iter = mOutlets.keySet().iterator();

        while (iter.hasNext()) {
            boolean noAttendees = true;
            // The loop keeps scanning after a match; one selected attendee is enough to keep the
            // outlet. An outlet with no attendees in the database is always removed.
            for (String attendeeIdKey : DbEventItems.getAttendeesIdListByOutlet(iter.next()).keySet())
                if (mAttendees.containsKey(attendeeIdKey))
                    noAttendees = false;
            if (noAttendees)
                iter.remove();
        }
    }

    private void cleanupAttendees() {

        // When outlets cannot be added, attendees are kept even if none of their outlets is
        // selected.
        if (!mIsOutletsAddAbility) {
            return;
        }

        // Ids are collected first and removed afterwards, because removing from mAttendees inside
        // the keySet loop would throw ConcurrentModificationException.
        Set<String> attendeesToRemove = new HashSet<>();

        for (String attendeeId : mAttendees.keySet()) {

            boolean hasOutlet = false;

            for (long outletId : DbEventItems.getOutletsListByAttendee(attendeeId).keySet()) {

                if (mOutlets.containsKey(outletId)) {
                    hasOutlet = true;
                }
            }

            if (!hasOutlet) {
                attendeesToRemove.add(attendeeId);
            }
        }

        for (String attendeeId : attendeesToRemove) {
            mAttendees.remove(attendeeId);
        }
    }

    /**
     * Keeps the cancel area, which collapses the menu when clicked, visible exactly while the menu
     * is expanded.
     */
    private FloatingActionsMenu.OnFloatingActionsMenuUpdateListener mFABListener = new FloatingActionsMenu.OnFloatingActionsMenuUpdateListener() {
        @Override
        public void onMenuExpanded() {
            mCancelArea.setVisibility(View.VISIBLE);
        }

        @Override
        public void onMenuCollapsed() {
            mCancelArea.setVisibility(View.GONE);
        }
    };

    @Override
    public void onBackPressed() {
        mAddMenu.collapse();
        // The popup exists only after showAttendeePopupWindow has run once, hence the null check.
        if (mAttendeePopup != null) {
            mAttendeePopup.dismiss();
        }
    }

    @Override
    public void enableViews(boolean enableAll) {
        // Disabling hides all add buttons and turns off deletion in the adapter.
        mFABView.setVisibility(enableAll ? View.VISIBLE : View.GONE);
        mAdapter.setDeleteEnabled(enableAll);
    }

    @Override
    public void done() {
        Logger.log(Event.EditEventItems, Activity.Save);
        Intent data = new Intent();
        // The result uses the same extra keys that onCreate reads, so the caller can pass these
        // maps straight back on the next launch.
        data.putExtra("EditEventItemsActivity.EXTRAS_EVENT_OUTLETS_TAG", mOutlets);
        data.putExtra("EditEventItemsActivity.EXTRAS_EVENT_ATTENDEES_TAG", mAttendees);
        getActivity().setResult(android.app.Activity.RESULT_OK, data);
        getActivity().finish();
    }

    @Override
    public boolean isReadyToClose() {
        // Closing is allowed only with the add menu collapsed and no attendee popup showing.
        return !mAddMenu.isExpanded() && (mAttendeePopup == null || !mAttendeePopup.isShowing());
    }

    public void showAttendeePopupWindow(View anchorView, EventItemModel.AttendeeModel attendee) {

        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.svm_event_item_attendee_popup, null);

        TextView name = (TextView) contentView.findViewById(R.id.svm_event_edit_item_popup_name);
        TextView descr = (TextView) contentView.findViewById(R.id.svm_event_edit_item_popup_info);
        ImageView delButton = (ImageView) contentView.findViewById(R.id.svm_event_edit_item_popup_delete_button);

        name.setText(attendee.mName);
        descr.setText(attendee.mNamePosition);
        // The tag carries the attendee id into onClick's default branch, which removes that
        // attendee.
        delButton.setTag(attendee.mId);
        delButton.setOnClickListener(this);

        // A new window replaces any earlier one in the field, so onBackPressed and isReadyToClose
        // see only the latest popup.
        mAttendeePopup = new PopupWindow(getActivity());
        mAttendeePopup.setFocusable(true);
        mAttendeePopup.setContentView(contentView);

        // 85 dp converted to pixels; at density 2.0 this gives 170 px.
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 85, getResources().getDisplayMetrics());
        mAttendeePopup.setHeight(height);
        mAttendeePopup.setWidth(getResources().getDimensionPixelSize(R.dimen.svm_picker_dimen));

        // showAsDropDown places the popup below the anchor. The negative offset lifts it by half
        // the anchor's height, so the popup starts at the anchor's vertical middle.
        mAttendeePopup.showAsDropDown(anchorView, 0, -anchorView.getMeasuredHeight()/2);
    }
}
