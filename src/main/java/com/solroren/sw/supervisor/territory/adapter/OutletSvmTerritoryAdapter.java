/*
 * Shows each outlet of a territory list as a row and runs the per-outlet actions from that row's
 * popup menu. bindView fills a recycled row from an OutletTerritoryModel, reading display switches
 * from Preferences and expansion and action-mode state from the shared ListState. onClick receives
 * both row buttons: the chevron toggles the outlet id in ListState.mExpandedIdsSet and redraws,
 * while the "more" button builds a PopupMenu. The menu either hands an edit or delete request to
 * the injected listener or opens an event, visit, task, report or add-to-event screen. Every
 * refresh also asks the owning TerritoryFragment to update its menu.
 */
package com.solroren.sw.supervisor.territory.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.requests.ERequestType;
import com.solroren.sw.SWE.requests.creation_form.RequestCreationActivity;
import com.solroren.sw.SWE.territory.adapter.OutletsTerritoryAdapter.RequestInfoModel;
import com.solroren.sw.SWE.visit.navigation.ordering.LastSoldDrawable;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.function.java.Consumer;
import com.solroren.sw.corelib.general.adapters.EntityListAdapter;
import com.solroren.sw.general.outlets_task.edit.DbOutletTaskTemplate;
import com.solroren.sw.general.outlets_task.edit.OutletTaskActivity;
import com.solroren.sw.general.territory.ListState;
import com.solroren.sw.general.territory.db.DbTerritory;
import com.solroren.sw.general.territory.model.OutletTerritoryModel;
import com.solroren.sw.module.global.enums.EReportActivity;
import com.solroren.sw.module.reports.ReportActivity;
import com.solroren.sw.module.reports.db.DbReport;
import com.solroren.sw.supervisor.calendar.event.edit.EditEventActivity;
import com.solroren.sw.supervisor.territory.AddOutletsToEventDialog;
import com.solroren.sw.supervisor.territory.TerritoryFragment;
import com.solroren.sw.supervisor.visit.EditVisitActivity;

import java.util.HashMap;
import java.util.List;

public class OutletSvmTerritoryAdapter extends EntityListAdapter<OutletTerritoryModel> implements View.OnClickListener {
    private static final int MENU_ITEM_EDIT_OUTLET = 0;
    private static final int MENU_ITEM_DELETE_OUTLET = 1;
    private static final int MENU_ITEM_CREATE_EVENT = 2;
    private static final int MENU_ITEM_CREATE_TASK = 3;
    private static final int MENU_ITEM_REPORTS = 4;
    private static final int MENU_ITEM_ADD_TO_EVENT = 5;

    /**
     * Shared with the fragment; expanded outlet ids and the action-mode flag live here, so the
     * expansion of a row follows its outlet id rather than its position.
     */
    private ListState mListState;
    /**
     * Position of the highlighted row, or -1 when no row is selected.
     */
    private int mSelectedOutletPosition;
    /**
     * Read once at construction; it controls whether the edit and delete menu items appear and how
     * type rows are labelled.
     */
    private boolean mIsMarsMode;
    private TerritoryFragment mFragment;
    private Consumer<RequestInfoModel> mRequestCreationListener;
    private boolean mIsPossibleAddToEvent = true;

    public OutletSvmTerritoryAdapter(Context context, List<OutletTerritoryModel> collection, ListState listState,
                                     TerritoryFragment fragment,
                                     Consumer<RequestInfoModel> onRequestCreationListener) {
        super(context, collection);
        mListState = listState;
        mSelectedOutletPosition = -1;
        mIsMarsMode = Preferences.getObj().B_MARS_MODE.get();
        mFragment = fragment;
        mRequestCreationListener = onRequestCreationListener;
        // Checked only here, so an event created after the adapter is built does not reveal the
        // add-to-event menu item until a new adapter is made.
        mIsPossibleAddToEvent = DbTerritory.hasEvents();
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        // Every refresh of the list, including expand toggles and selection changes, also
        // refreshes the fragment's options menu, so mFragment must not be null.
        mFragment.updateMenu();
    }

    @Override
    protected View newView(ViewGroup parent, int position) {
        // Create view
        View v = LayoutInflater.from(mContext).inflate(R.layout.item_outlet_territory_dictionary, null);
        // The holder caches the child views so bindView can skip the lookups on recycled rows.
        v.setTag(new ViewHolder(v));

        return v;
    }

    @Override
    protected void bindView(View view, int position) {
        ViewHolder holder = (ViewHolder) view.getTag();
        OutletTerritoryModel item = getItem(position);

        // Only the row whose position equals mSelectedOutletPosition shows the marker; with the
        // default -1, no row does.
        holder.mSelectedRowIndicator.setVisibility(position == mSelectedOutletPosition ? View.VISIBLE : View.GONE);

        // Bind title
        holder.mOutletName.setText(item.mName);
        holder.mOutletAddress.setText(item.mAddress);
        // When the setting equals 2 the parent company line is removed; any other value shows it.
        if (Preferences.getObj().I_OUTLET_NAME_ADDRESS_SHOW.get() == 2) {
            holder.mParentComp.setVisibility(View.GONE);
        } else {
            holder.mParentComp.setVisibility(View.VISIBLE);
            holder.mParentComp.setText(item.mParentCompanyName);
        }
        holder.mOutletNetwork.setText(item.mNetworkName);
        holder.mNetworkFormat.setText(item.mExternalNetworkFormat);

        // Refresh collapse button
        holder.mCollapseButton.setOnClickListener(this);
        // The boxed outlet id is stored as the tag; onClick reads it back to toggle expansion.
        holder.mCollapseButton.setTag(item.mId);
        boolean isExpanded = mListState.mExpandedIdsSet.contains(item.mId);
        holder.mAdditionalInfoContainer.setVisibility(isExpanded ? View.VISIBLE : View.GONE);
        holder.mCollapseButton.setImageResource(isExpanded
                ? R.drawable._chevron_up
                : R.drawable._chevron_down);

        // Bind type
        boolean hasType = !TextUtils.isEmpty(item.mTypeByBU);
        holder.mTypeContainer.setVisibility(hasType ? View.VISIBLE : View.GONE);
        // Type rows are rebuilt only for expanded rows, so collapsed rows skip the inflation; a
        // row that is recycled while collapsed keeps its old children but hides them with the
        // collapsed container.
        if (hasType && isExpanded) {
            bindTypes(holder.mTypeContainer, item);
        }

        // Refresh indicator of our store
        holder.mIndicator.setImageResource(item.mIsMain ? R.drawable._ic_outlet_from_our_territory
                : R.drawable._ic_outlet_from_other_territory);

        // Set row selector
        view.setBackgroundResource(R.drawable.c__row_selector);

        holder.mMenuIndicator.setOnClickListener(this);
        // The menu button carries two tags: the outlet id as the default tag and the row position
        // under R.id.selected_position. The menu handler needs both, using the id for intents and
        // the position for getItem.
        holder.mMenuIndicator.setTag(item.mId);
        holder.mMenuIndicator.setTag(R.id.selected_position, position);
        // The menu button is hidden while the list is in action mode.
        holder.mMenuIndicator.setVisibility(mListState.mIsActionMode ? View.GONE : View.VISIBLE);

        if (Preferences.getObj().B_SELECT_GOODS_IN_ORDER.get()) {
            holder.mLastSoldIndicator.setImageDrawable
                    (LastSoldDrawable.drawLastSoldIndicator4(item.mLastSold, R.dimen._last_sold_image_size));
            // With the setting on, an outlet with no sales (mLastSold of 0 or less) keeps the
            // icon's space as INVISIBLE so rows stay aligned; with the setting off, the icon is
            // removed entirely.
            holder.mLastSoldIndicator.setVisibility
                    (item.mLastSold > 0 ? View.VISIBLE : View.INVISIBLE);
        } else {
            holder.mLastSoldIndicator.setVisibility(View.GONE);
        }
    }

    @Override
    public long getItemId(int position) {
        // All rows report the same id of -1, so callers cannot use item ids to tell outlets apart.
        return -1;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Expand or collapse additional outlet info
            case R.id.item_outlet_territory_dictionary_expand: {
                // Expansion is keyed by outlet id. For example, expanding outlet 42 adds 42 to the
                // set, and the row stays expanded after sorting or filtering moves it.
                Long outletId = (Long) view.getTag();
                if (mListState.mExpandedIdsSet.contains(outletId)) {
                    mListState.mExpandedIdsSet.remove(outletId);
                    ((ImageView) view).setImageResource(R.drawable._chevron_down);
                } else {
                    mListState.mExpandedIdsSet.add(outletId);
                    ((ImageView) view).setImageResource(R.drawable._chevron_up);
                }
                // Needed because the chevron icon is set directly, but the additional-info
                // container and type rows only change in bindView.
                notifyDataSetChanged();
            }
            break;
            // Show the outlet popup menu
            case R.id.item_outlet_territory_dictionary_menu_more: {
                showMenu(view);
            }
            break;
        }
    }

    /**
     * @return outlets collection
     */
    public List<OutletTerritoryModel> getCollection() {
        return mCollection;
    }

    /**
     * Sets the position of the selected outlet
     */
    public void setSelectedItemPosition(int position) {
        // Any int is accepted. A position outside the list highlights nothing, and the value is
        // not shifted when the collection changes.
        mSelectedOutletPosition = position;
        notifyDataSetChanged();
    }

    public int getSelectedItemPosition() {
        return mSelectedOutletPosition;
    }

    private void bindTypes(LinearLayout container, OutletTerritoryModel item) {
        // Cleared first because the container may come from a recycled row that still holds
        // another outlet's type rows.
        container.removeAllViews();
        // Create rows
        LayoutInflater inflater = LayoutInflater.from(mContext);
        for (OutletTerritoryModel.TypeModel type : item.getTypeList()) {
            // Set row view
            View row = inflater.inflate(R.layout.item_outlet_type_row, null);
            // Init title
            TextView txtName = row.findViewById(R.id.item_outlet_type_label);
            // In MARS mode each row is labelled with its business unit through the format string;
            // otherwise every row gets the same subtype label.
            txtName.setText(mIsMarsMode ? String.format(mContext.getString(R.string.label_territory_type_by), type.mBU)
                    : mContext.getString(R.string.label_territory_subtype));
            // Init value
            TextView txtType = row.findViewById(R.id.item_outlet_type_value);
            txtType.setText(type.mType);
            // Add to container
            container.addView(row);
        }
    }

    private void showMenu(View view) {
        PopupMenu popupMenu = new PopupMenu(mContext, view);
        Menu menu = popupMenu.getMenu();
        // Outlet edit and delete requests are offered only in MARS mode.
        if (mIsMarsMode) {
            menu.add(Menu.NONE, MENU_ITEM_EDIT_OUTLET, Menu.NONE, R.string.label_outlet_request_menu_edit_outlet);
            menu.add(Menu.NONE, MENU_ITEM_DELETE_OUTLET, Menu.NONE, R.string.label_outlet_request_menu_delete_outlet);
        }
        // A supervisor mode of 1 switches both the create and add labels to route wording, and
        // later sends creation to EditVisitActivity instead of EditEventActivity.
        boolean isSupervisorRoutingMode = Preferences.getObj().I_SUPERVISOR_MODE.get() == 1;
        int addToEventLabel = isSupervisorRoutingMode
                ? R.string.label_svm_territory_menu_option_add_to_route
                : R.string.label_svm_territory_menu_option_add_to_event;
        menu.add(Menu.NONE, MENU_ITEM_CREATE_EVENT, Menu.NONE, isSupervisorRoutingMode
                ? R.string.label_svm_territory_menu_option_create_route
                : R.string.label_svm_territory_menu_create_event);
        menu.add(Menu.NONE, MENU_ITEM_ADD_TO_EVENT, Menu.NONE, addToEventLabel);
        // The add item is always added, but stays hidden when no events existed at construction.
        if (mIsPossibleAddToEvent) {
            menu.findItem(MENU_ITEM_ADD_TO_EVENT).setVisible(true);
        } else {
            menu.findItem(MENU_ITEM_ADD_TO_EVENT).setVisible(false);
        }
        menu.add(Menu.NONE, MENU_ITEM_CREATE_TASK, Menu.NONE, R.string.label_svm_territory_menu_create_task);

        // The reports entry is added only if some report is configured for the outlet-info
        // activity.
        if (DbReport.hasReportForActivity(EReportActivity.act_Outlet_Info.getActValue())) {
            menu.add(Menu.NONE, MENU_ITEM_REPORTS, Menu.NONE, R.string.label_reports);
        }
        popupMenu.setOnMenuItemClickListener(menuItem -> {
            Intent intent = new Intent(mContext, RequestCreationActivity.class);
            switch (menuItem.getItemId()) {
                case MENU_ITEM_EDIT_OUTLET:
                    // Edit and delete start no screen here; they hand the request type and outlet
                    // id to the listener given by the fragment.
                    mRequestCreationListener.accept(new RequestInfoModel(ERequestType.OutletEdit.getId(), (Long) view.getTag()));
                    return true;
                case MENU_ITEM_DELETE_OUTLET:
                    mRequestCreationListener.accept(new RequestInfoModel(ERequestType.OutletDelete.getId(), (Long) view.getTag()));
                    return true;
                case MENU_ITEM_CREATE_EVENT:
                    // Round the start time up to the next half hour
                    Time time = new Time();
                    time.setToNow();
                    // The start time is moved to the next half-hour boundary. For example, 10:45
                    // becomes 11:00 and 10:10 becomes 10:30, while 10:00 and 10:30 stay as they
                    // are; seconds are not cleared.
                    if (time.minute > 30) {
                        time.hour += 1;
                        time.minute = 0;
                    } else if (time.minute > 0 && time.minute < 30) {
                        time.minute = 30;
                    }
                    // The outlet is looked up by the position stored on the button when the row
                    // was bound, so the collection must not have changed since then.
                    OutletTerritoryModel outletTerritoryModel = getItem((Integer) view.getTag(R.id.selected_position));
                    HashMap<Long, String> outlets = new HashMap<>();
                    // The new event is seeded with one outlet, this row's outlet, keyed by id and
                    // mapped to its name.
                    outlets.put(outletTerritoryModel.mId, outletTerritoryModel.mName);

                    if (Preferences.getObj().I_SUPERVISOR_MODE.get() == 1) {
                        // In routing mode the visit is created with identical start and end times,
                        // alongside the fixed arguments 1 and false.
                        mContext.startActivity(EditVisitActivity.createNewEventIntent(mContext, time.toMillis(true),
                                time.toMillis(true), outlets, 1, false));
                    } else {
                        mContext.startActivity(EditEventActivity.createNewEventIntent(
                                mContext,
                                time.toMillis(true),
                                outlets));
                    }
                    return true;
                case MENU_ITEM_CREATE_TASK:
                    Intent taskIntent = new Intent(mContext, OutletTaskActivity.class);
                    // The cast unboxes the Long id tag, which getTag returns as an Object.
                    taskIntent.putExtra("TAG_OUTLET_TASK_OUTLET_ID", (long) view.getTag());
                    taskIntent.putExtra("BUNDLE_KEY_FROM_TERRITORY", true);
                    taskIntent.putExtra("TAG_OUTLET_TASK_SAVE_TO_MAIN_TABLE", true);
                    taskIntent.putExtra("TAG_OUTLET_TASK_TEMPLATE_MODE", 0);
                    // A fresh task template is created in the database before the activity opens,
                    // and its id is passed in the intent.
                    taskIntent.putExtra("TAG_OUTLET_TASK_TEMPLATE_ID", DbOutletTaskTemplate.createOutletTaskTemplate());
                    mContext.startActivity(taskIntent);
                    return true;
                case MENU_ITEM_REPORTS:
                    Intent rIntent = new Intent(mContext, ReportActivity.class);
                    rIntent.putExtra("ReportActivity.REPORT_ACTIVITY_VALUE", EReportActivity.act_Outlet_Info.getValue());
                    rIntent.putExtra("BUNDLE_OUTLET_ID", (long) view.getTag());
                    mContext.startActivity(rIntent);
                    return true;
                case MENU_ITEM_ADD_TO_EVENT:
                    OutletTerritoryModel outlet = getItem((Integer) view.getTag(R.id.selected_position));
                    // The dialog receives the outlet id as a string, with the fixed argument 1.
                    AddOutletsToEventDialog addOutletsToEventDialog = AddOutletsToEventDialog.newInstance(Long.toString(outlet.mId), 1);
                    // Uses the fragment's own manager, so the adapter must be attached to a
                    // fragment that is added to an activity.
                    addOutletsToEventDialog.show(mFragment.getFragmentManager(), "add_to_event_dialog");
                    return true;
            }
            intent.putExtra("BUNDLE_KEY_OUTLET_ID", (long) view.getTag());
            mContext.startActivity(intent);
            return true;
        });
        popupMenu.show();
    }

    /**
     * Reflects the event check made at construction and is not recomputed later.
     */
    public boolean isPossibleAddToEvent() {
        return mIsPossibleAddToEvent;
    }

    /**
     * Caches the views of one row layout; each field is filled once, when newView inflates the
     * row.
     */
    private static class ViewHolder {
        ImageView mIndicator;
        TextView mOutletName;
        TextView mOutletAddress;
        TextView mParentComp;
        TextView mOutletNetwork;
        TextView mNetworkFormat;
        LinearLayout mTypeContainer;
        View mAdditionalInfoContainer;
        ImageView mCollapseButton;
        ImageView mMenuIndicator;
        View mSelectedRowIndicator;
        ImageView mLastSoldIndicator;

        public ViewHolder(View view) {
            mIndicator = view.findViewById(R.id.item_outlet_territory_dictionary_indicator);
            mOutletName = view.findViewById(R.id.item_outlet_territory_dictionary_name);
            mOutletAddress = view.findViewById(R.id.item_outlet_territory_dictionary_address);
            mParentComp = view.findViewById(R.id.item_outlet_territory_dictionary_parent_company);
            mOutletNetwork = view.findViewById(R.id.item_outlet_territory_dictionary_network);
            mNetworkFormat = view.findViewById(R.id.item_outlet_territory_dictionary_network_format);
            mTypeContainer = view.findViewById(R.id.item_outlet_territory_dictionary_type_container);
            mAdditionalInfoContainer = view.findViewById(R.id.item_outlet_territory_dictionary_additional_info_container);
            mCollapseButton = view.findViewById(R.id.item_outlet_territory_dictionary_expand);
            mMenuIndicator = view.findViewById(R.id.item_outlet_territory_dictionary_menu_more);
            mSelectedRowIndicator = view.findViewById(R.id.item_outlet_territory_dictionary_selected_row_indicator);
            mLastSoldIndicator =  view.findViewById(R.id.item_outlet_territory_dictionary_last_sold_indicator);
        }
    }
}
