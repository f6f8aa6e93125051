/*
 * Shows repair requests as list rows and keeps several kinds of row state keyed by repairId rather
 * than by position: which rows are expanded, which are checked in multi-select mode, and which row
 * was last opened. bindView reads those sets on every redraw. The click handlers change the sets
 * and call notifyDataSetChanged. Row views carry their repairId, or the whole model, as a tag so
 * the handlers can tell which request was touched. getAdapterState packs the sets into a Bundle,
 * and the constructor rebuilds them from one. Status changes made in StatusDialog come back
 * through save, which writes them to the database and passes them on to the outer callback.
 */
package com.solroren.sw.supervisor.requests.repairs.confirmation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solroren.dbProviders.mainDb.converters.JulianDay;
import com.solroren.dbProviders.mainDb.supervisor.requests.repairs.RepairRequestModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.core.numpad.TouchDelegateComposite;
import com.solroren.sw.corelib.general.adapters.EntityListAdapter;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.toolbar.ToolbarActivity;
import com.solroren.sw.supervisor.requests.repairs.confirmation.db.DbRepairsList;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.apache.commons.lang3.ArrayUtils;

public class RequestRepairsListAdapter extends EntityListAdapter<RepairRequestModel> implements View.OnClickListener, View.OnLongClickListener, StatusDialog.IOnSaveCallBack {

    /**
     * The pattern and locale are fixed, so dates look the same on every device, for example
     * 05.03.2021.
     */
    private final SimpleDateFormat mDateFormat = new SimpleDateFormat("dd.MM.yyyy", Locale.US);

    private static final String BUNDLE_EXPANDED_ROWS = "BUNDLE_EXPANDED_ROWS";
    private static final String BUNDLE_SELECTED_ROWS = "BUNDLE_SELECTED_ROWS";

    private static final String BUNDLE_SELECTED_ID = "BUNDLE_SELECTED_ID";
    private static final String DIALOG_TAG = "DIALOG_TAG";

    /**
     * These ids survive rebinding and reordering because they are repairIds, and they go into the
     * saved-state Bundle.
     */
    private final Set<Long> mExpandedRows;
    /**
     * The getter hands out this live set, so changes made by callers reach the adapter directly.
     */
    private final Set<Long> mSelectedItems;

    private final StatusMatrix mStatusMatrix = StatusMatrix.getInstance();

    /**
     * Long.MIN_VALUE means no row has been opened yet. In that case bindView marks the first row
     * instead.
     */
    private long mSelectedRequesId;
    private boolean mIsMultiSelectEnabled;
    private final RequestRepairsListFragment mFragment;

    private OnItemSelectedListener mOnItemSelectedListener;
    private StatusDialog.IOnSaveCallBack mCallBack;

    public interface OnItemSelectedListener {
        void onItemSelected();
    }

    /**
     * state should be a Bundle made by getAdapterState, because both array keys are read as
     * present. A null state starts with empty sets and no opened row.
     */
    public RequestRepairsListAdapter(Context context, List<RepairRequestModel> data, RequestRepairsListFragment fragment, StatusDialog.IOnSaveCallBack callBack, Bundle state) {
        super(context, data);
        this.mCallBack = callBack;
        this.mFragment = fragment;

        if (state != null) {
            long[] expanded = state.getLongArray(BUNDLE_EXPANDED_ROWS);
            mExpandedRows = new HashSet<>(Arrays.asList(ArrayUtils.toObject(expanded)));

            long[] selected = state.getLongArray(BUNDLE_SELECTED_ROWS);
            mSelectedItems = new HashSet<>(Arrays.asList(ArrayUtils.toObject(selected)));

            mSelectedRequesId = state.getLong(BUNDLE_SELECTED_ID);
        } else {
            mExpandedRows = new HashSet<>();
            mSelectedItems = new HashSet<>();
            mSelectedRequesId = Long.MIN_VALUE;
        }
        // A StatusDialog left open when the activity was recreated is found again by DIALOG_TAG
        // and attached to this adapter. mContext must be a ToolbarActivity for this cast.
        StatusDialog frag = (StatusDialog) ((ToolbarActivity) mContext).getSupportFragmentManager().findFragmentByTag(DIALOG_TAG);
        if (frag != null) {
            frag.setSaveCallBack(this);
        }
    }

    @Override
    protected View newView(ViewGroup parent, int position) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_request_repair_confirmation_row, null);
        ViewHolder holder = new ViewHolder();

        holder.selectionIndicator = view.findViewById(R.id.item_request_repair_confirmation_row_selection_indicator);
        holder.row = view.findViewById(R.id.item_request_repair_confirmation_row_id);
        holder.repairIco = view.findViewById(R.id.item_request_repair_confirmation_row_repair_ico);
        // Listeners are attached once per inflated view. The row they act on is told apart only by
        // the tags that bindView sets.
        holder.repairIco.setOnClickListener(this);
        holder.serialNo = view.findViewById(R.id.item_request_repair_confirmation_row_number);
        holder.posType = view.findViewById(R.id.item_request_repair_confirmation_row_pos_type);
        holder.repairStatus = view.findViewById(R.id.item_request_repair_confirmation_row_status);
        holder.repairDate = view.findViewById(R.id.item_request_repair_confirmation_row_date);
        holder.orgStructure = view.findViewById(R.id.item_request_repair_confirmation_row_org_structure);

        //Additional info block
        holder.additionInfoHolder = view.findViewById(R.id.item_request_repair_confirmation_row_addition_info_holder);
        holder.serviceCenter = view.findViewById(R.id.item_request_repair_confirmation_row_service_center_name);
        holder.breakage = view.findViewById(R.id.item_request_repair_confirmation_row_breakage);
        holder.warehouse = view.findViewById(R.id.item_request_repair_confirmation_row_warehouse);
        holder.olLegalName = view.findViewById(R.id.item_request_repair_confirmation_row_outlet_legal_name);
        //Additional info block

        holder.flag = view.findViewById(R.id.item_request_repair_confirmation_row_flag);

        holder.chevron = view.findViewById(R.id.item_request_repair_confirmation_row_chevron);
        holder.chevron.setOnClickListener(this);

        holder.row.setOnLongClickListener(this);

        view.setTag(holder);

        //Expand touch-area for important interactive views
        final View activeArea = view.findViewById(R.id.item_request_repair_confirmation_row_active_area);
        // post delays this until after layout, when flag and chevron have real bounds. The
        // composite then lets touches on activeArea reach both small views.
        activeArea.post(() -> {
            TouchDelegateComposite touchDelegateComposite = new TouchDelegateComposite(activeArea);
            touchDelegateComposite.setTouchDelegate(holder.flag, activeArea);
            touchDelegateComposite.setTouchDelegate(holder.chevron, activeArea);
            activeArea.setTouchDelegate(touchDelegateComposite);
        });

        return view;
    }

    @Override
    protected void bindView(View view, int position) {
        RepairRequestModel item = mCollection.get(position);
        ViewHolder holder = (ViewHolder) view.getTag();

        // With no row opened, position 0 shows the indicator whatever its id. Otherwise only the
        // row whose repairId equals mSelectedRequesId shows it.
        if (mSelectedRequesId == Long.MIN_VALUE && position == 0) {
            holder.selectionIndicator.setVisibility(View.VISIBLE);
        } else {
            holder.selectionIndicator.setVisibility(mSelectedRequesId == item.repairId ? View.VISIBLE : View.GONE);
        }
        // The completed icon appears only while multi-select is on. Any ids left in the set are
        // not shown after it is turned off.
        if (mIsMultiSelectEnabled && mSelectedItems.contains(item.repairId)) {
            holder.repairIco.setImageDrawable(mContext.getResources().getDrawable(R.drawable._flag_completed));
        } else {
            holder.repairIco.setImageDrawable(mContext.getResources().getDrawable(R.drawable._ic_btn_request_repair_gray));
        }
        // toggleItem reads this tag as a Long.
        holder.repairIco.setTag(item.repairId);

        holder.serialNo.setText(String.valueOf(item.serialNo));
        holder.posType.setText(item.posTypeName);
        holder.repairStatus.setText(item.statusName);
        // repairDate is stored as a Julian day number. It is converted to a Date before
        // formatting.
        holder.repairDate.setText(mDateFormat.format(JulianDay.julianDayToDate(item.repairDate)));
        holder.orgStructure.setText(item.orgStructureName == null ? "-" : item.orgStructureName);

        // Additional info block
        holder.additionInfoHolder.setVisibility(mExpandedRows.contains(item.repairId) ? View.VISIBLE : View.GONE);
        holder.serviceCenter.setText(item.serviceCenterName == null ? "-" : item.serviceCenterName);
        holder.breakage.setText(item.breakages == null ? "-" : item.breakages);
        holder.warehouse.setText(item.warehouseName == null ? "-" : item.warehouseName);
        holder.olLegalName.setText(item.olLegalName != null ? item.olLegalName : "-");
        // Additional info block

        if (item.statusId == item.synchronizedStatusId && mStatusMatrix.hasAvailableStatuses(item.synchronizedStatusId, item.repairId)) {
            holder.repairStatus.setTextColor(false == item.wasChanged ? mContext.getResources().getColor(R.color._color_blue) : mContext.getResources().getColor(R.color._color_audit_red_marker));
            holder.flag.setColorFilter(false == item.wasChanged ? mContext.getResources().getColor(R.color._color_blue) : mContext.getResources().getColor(R.color._color_audit_red_marker));
            holder.flag.setEnabled(true);
        } else if (item.statusId != item.synchronizedStatusId && mStatusMatrix.hasAvailableStatuses(item.synchronizedStatusId, item.repairId)) {
            holder.repairStatus.setTextColor(mContext.getResources().getColor(R.color._color_green));
            holder.flag.setColorFilter(mContext.getResources().getColor(R.color._color_green));
            holder.flag.setEnabled(true);
        } else {
            holder.repairStatus.setTextColor(mContext.getResources().getColor(R.color.gray));
            holder.flag.setColorFilter(mContext.getResources().getColor(R.color.gray));
            holder.flag.setEnabled(false);
        }

        holder.chevron.setImageResource(mExpandedRows.contains(item.repairId)
                ? R.drawable._chevron_up
                : R.drawable._chevron_down);
        holder.chevron.setTag(item.repairId);

        holder.row.setTag(item.repairId);

        // The flag carries the whole model because the dialog needs both repairId and
        // synchronizedStatusId.
        holder.flag.setTag(item);
        // In multi-select mode the flag has no listener, so a single-item status dialog cannot
        // open while items are being checked.
        holder.flag.setOnClickListener(mIsMultiSelectEnabled ? null : this);

        holder.row.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Every case depends on the tag that bindView put on the clicked view.
        switch (view.getId()) {
            case R.id.item_request_repair_confirmation_row_repair_ico:
                toggleItem(view);
                break;
            case R.id.item_request_repair_confirmation_row_chevron:
                // Each tap flips membership. The following rebind flips the chevron image and
                // shows or hides the info block.
                Long id = (Long) view.getTag();
                if (mExpandedRows.contains(id)) {
                    mExpandedRows.remove(id);
                } else {
                    mExpandedRows.add(id);
                }
                notifyDataSetChanged();
                break;
            case R.id.item_request_repair_confirmation_row_flag:
                RepairRequestModel item = (RepairRequestModel) view.getTag();
                StatusDialog fragment = StatusDialog.newInstance(item.repairId, item.synchronizedStatusId);
                // The callback is set after show. On recreation the constructor sets it again,
                // because the new adapter instance is a different object.
                fragment.setCancelable(false);
                fragment.show(((ToolbarActivity) mContext).getSupportFragmentManager(), DIALOG_TAG);
                fragment.setSaveCallBack(this);
                break;
            case R.id.item_request_repair_confirmation_row_id:
                Logger.log(Event.RequestRepairsList, Activity.Click);
                // The detail screen is started from the fragment, so the result with request code
                // 101 returns to it. The indicator then moves to the opened row.
                Intent detailIntent = new Intent(mFragment.getActivity(), DetailRequestActivity.class);
                detailIntent.putExtra("BUNDLE_POS_REPAIR_ID", (long) view.getTag());
                mFragment.startActivityForResult(detailIntent, 101);
                mSelectedRequesId = (long) view.getTag();
                notifyDataSetChanged();
                break;
        }
    }

    @Override
    public boolean onLongClick(View view) {
        int id = view.getId();
        // Only a long press on the row itself counts. Returning false for other views leaves the
        // event to default handling.
        if (id != R.id.item_request_repair_confirmation_row_id) {
            return false;
        }
        toggleItem(view);
        return true;
    }

    public Bundle getAdapterState() {
        Bundle state = new Bundle();
        // Set order is not kept. Only membership matters when the constructor rebuilds the sets.
        state.putLongArray(BUNDLE_EXPANDED_ROWS, ArrayUtils.toPrimitive(mExpandedRows.toArray(new Long[mExpandedRows.size()])));
        state.putLongArray(BUNDLE_SELECTED_ROWS, ArrayUtils.toPrimitive(mSelectedItems.toArray(new Long[mSelectedItems.size()])));
        state.putLong(BUNDLE_SELECTED_ID, mSelectedRequesId);
        return state;
    }

    /**
     * Expanding adds only ids currently in mCollection, while collapsing clears every id,
     * including ones no longer listed.
     */
    public void setAllExpended(boolean isExpended) {
        if (isExpended) {
            for (int i = 0, size = mCollection.size(); i < size; i++) {
                mExpandedRows.add(mCollection.get(i).repairId);
            }
        } else {
            mExpandedRows.clear();
        }

        notifyDataSetChanged();
    }

    /**
     * Disabling clears the checked ids and rebinds. Enabling only sets the flag, so icons change
     * on the next rebind.
     */
    public void setMultiSelectEnabled(boolean isMultiSelectEnabled) {
        mIsMultiSelectEnabled = isMultiSelectEnabled;
        if (!isMultiSelectEnabled) {
            mSelectedItems.clear();
            notifyDataSetChanged();
        }
    }

    private void toggleItem(View view) {
        // The flag is checked again after startMultiSelect. The pressed item is toggled only if
        // that call has turned multi-select on by then.
        if (!mIsMultiSelectEnabled) {
            // start multiselect
            mFragment.startMultiSelect();
        }

        Long idItem = (Long) view.getTag();
        if (mIsMultiSelectEnabled) {
            if (mSelectedItems.contains(idItem)) {
                mSelectedItems.remove(idItem);
            } else {
                mSelectedItems.add(idItem);
            }
            // The listener runs after every toggle, when the selection count may have changed.
            if (mOnItemSelectedListener != null) {
                this.mOnItemSelectedListener.onItemSelected();
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Selecting adds every current row's id. Deselecting empties the set entirely.
     */
    public void selectAll(boolean isSelected) {
        if (isSelected) {
            for (int i = 0, size = mCollection.size(); i < size; i++) {
                mSelectedItems.add(mCollection.get(i).repairId);
            }
        } else {
            mSelectedItems.clear();
        }
        notifyDataSetChanged();
    }

    public @Override
    long getItemId(int index) {
        // Every position reports the same id, so item ids cannot tell rows apart.
        return -1;
    }

    public int getSelectedItemsCount() {
        return mSelectedItems.size();
    }

    public Set<Long> getSelectedItems() {
        return mSelectedItems;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener mOnItemSelectedListener) {
        this.mOnItemSelectedListener = mOnItemSelectedListener;
    }

    /**
     * Holds the row's child views, found once in newView and reused on every bindView.
     */
    private static class ViewHolder {
        View selectionIndicator;
        LinearLayout row;
        ImageView repairIco;
        TextView serialNo;
        TextView posType;
        TextView repairStatus;
        TextView repairDate;
        TextView orgStructure;

        LinearLayout additionInfoHolder;
        TextView serviceCenter;
        TextView breakage;
        TextView warehouse;
        TextView olLegalName;

        ImageView flag;
        ImageView chevron;
    }

    @Override
    public void save(HashMap<Long, Integer> itemsForUpdate, int statusId, int reasonId, String comment) {
        Long[] posRepairIds = new Long[itemsForUpdate.size()];
        itemsForUpdate.keySet().toArray(posRepairIds);

        // The database write happens before the outer callback, so that callback runs after the
        // new status has been stored.
        DbRepairsList.saveStatusChanges(posRepairIds, statusId, comment);
        if (mCallBack != null) {
            mCallBack.save(itemsForUpdate, statusId, reasonId, comment);
        }
    }
}
