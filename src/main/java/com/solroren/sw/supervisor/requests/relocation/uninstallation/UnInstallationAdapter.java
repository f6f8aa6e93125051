/*
 * Binds uninstallation (DEINSTALL) request rows into a list adapter built on
 * BaseRelocationAdapter. newView inflates the shared relocation confirmation row, hides its
 * outlet-to and has-docs parts, caches the views in an UnInstallationViewHolder and wires the
 * handlers that don't depend on the item. bindView fills that holder from the model at a position
 * and colors the status flag from RelocationStatusMatrix. toggleItem and selectAll edit the
 * inherited mSelectedItems and mSelectedItemsStatuses, skip exported requests, and call
 * notifyDataSetChanged so bindView redraws the selection icons.
 */
package com.solroren.sw.supervisor.requests.relocation.uninstallation;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solroren.dbProviders.mainDb.converters.JulianDay;
import com.solroren.dbProviders.mainDb.supervisor.requests.relocation.UnInstallationModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.supervisor.requests.relocation.DetailsActivity;
import com.solroren.sw.supervisor.requests.relocation.RelocationStatusMatrix;
import com.solroren.sw.supervisor.requests.relocation.base.BaseRelocationAdapter;
import com.solroren.sw.supervisor.requests.relocation.listeners.OnExpandAllListener;
import com.solroren.sw.supervisor.requests.relocation.listeners.OnMultiSelectListener;

import java.util.List;

public class UnInstallationAdapter extends BaseRelocationAdapter<UnInstallationModel> {

    public UnInstallationAdapter(Context context, List<UnInstallationModel> items, Bundle state, OnMultiSelectListener selectListener, OnExpandAllListener inflateListener) {
        super(context, items, state, selectListener, inflateListener);
    }

    @Override
    protected View newView(ViewGroup parent, int viewType) {
        // Inflating with a null root means the row root's layout attributes are not resolved
        // against parent.
        View rowView = LayoutInflater.from(mContext).inflate(R.layout.item_request_relocation_confirmation_row, null);
        UnInstallationViewHolder holder = new UnInstallationViewHolder();
        holder.selectionIndicator = rowView.findViewById(R.id.item_request_relocation_confirmation_row_selection_indicator);
        holder.row = (LinearLayout) rowView.findViewById(R.id.item_request_relocation_confirmation_row_id);
        holder.repairIco = (ImageView) rowView.findViewById(R.id.item_request_relocation_confirmation_row_repair_ico);
        // repairIco and chevron get this adapter as click listener once per created view; only
        // their tags change per item, in bindView.
        holder.repairIco.setOnClickListener(this);
        holder.serialNo = (TextView) rowView.findViewById(R.id.item_request_relocation_confirmation_row_number);
        holder.posType = (TextView) rowView.findViewById(R.id.item_request_relocation_confirmation_row_pos_type);
        holder.relocationStatus = (TextView) rowView.findViewById(R.id.item_request_relocation_confirmation_row_status);
        holder.relocationDate = (TextView) rowView.findViewById(R.id.item_request_relocation_confirmation_row_date);
        holder.orgStructure = (TextView) rowView.findViewById(R.id.item_request_relocation_confirmation_row_org_structure);

        holder.additionInfoHolder = (LinearLayout) rowView.findViewById(R.id.item_request_relocation_confirmation_row_addition_info_holder);
        holder.expectedDate = (TextView) rowView.findViewById(R.id.item_request_relocation_confirmation_row_expected_date);
        holder.warehouse = (TextView) rowView.findViewById(R.id.item_request_relocation_confirmation_row_warehouse);
        holder.exportStatus = (TextView) rowView.findViewById(R.id.item_request_relocation_confirmation_row_export_status);
        holder.olLegalName = (TextView) rowView.findViewById(R.id.item_request_relocation_confirmation_row_outlet_name_from);

        // This adapter fills only the outlet-from field, so the outlet-to and has-docs parts of
        // the shared layout stay hidden on every row.
        rowView.findViewById(R.id.item_request_relocation_confirmation_row_outlet_name_to).setVisibility(View.GONE);
        rowView.findViewById(R.id.item_request_relocation_confirmation_row_has_docs_holder).setVisibility(View.GONE);


        holder.flag = (ImageView) rowView.findViewById(R.id.item_request_relocation_confirmation_row_flag);
        holder.chevron = (ImageView) rowView.findViewById(R.id.item_request_relocation_confirmation_row_chevron);
        holder.chevron.setOnClickListener(this);

        // Long-click on the row goes to this adapter; plain clicks on the row and flag are wired
        // in bindView.
        holder.row.setOnLongClickListener(this);

        // bindView casts getTag back to UnInstallationViewHolder, so every view it binds must come
        // from newView.
        rowView.setTag(holder);
        return rowView;
    }

    @Override
    protected void bindView(View v, int position) {
        super.bindView(v, position);
        UnInstallationModel item = mCollection.get(position);

        UnInstallationViewHolder holder = (UnInstallationViewHolder) v.getTag();
        // With no selected request (empty id) the first row shows the indicator as the default
        // selection; otherwise only the row whose id equals mSelectedRequestId does. Example: id
        // "" at position 0 gives VISIBLE, at position 1 the else branch compares "" with the item
        // id and gives GONE.
        if (mSelectedRequestId.equals("") && position == 0) {
            holder.selectionIndicator.setVisibility(View.VISIBLE);
        } else {
            holder.selectionIndicator.setVisibility(mSelectedRequestId.equals(item.id) ? View.VISIBLE : View.GONE);
        }

        // The completed-flag drawable appears only while multi-select is on; outside it every row
        // shows the dismantling icon, even if its id is still in mSelectedItems.
        if (mIsMultiSelectEnabled && mSelectedItems.contains(item.id)) {
            holder.repairIco.setImageDrawable(mContext.getResources().getDrawable(R.drawable._flag_completed));
        } else {
            holder.repairIco.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_dismantling));
        }

        holder.repairIco.setTag(item);
        holder.serialNo.setText(item.serialNo);
        holder.posType.setText(item.posTypeName);

        holder.relocationStatus.setText(item.statusName);
        // creationDate is held as a Julian day and goes through JulianDay before mDateFormat can
        // format it.
        holder.relocationDate.setText(mDateFormat.format(JulianDay.julianDayToDate(item.creationDate)));
        holder.orgStructure.setText(item.orgStructureName == null ? "-" : item.orgStructureName);//org structure

        // Rows whose id is in mExpandedRows show the extra info block; the chevron below reads the
        // same set, so arrow and block stay in step.
        holder.additionInfoHolder.setVisibility(mExpandedRows.contains(item.id) ? View.VISIBLE : View.GONE);//additional info
        holder.expectedDate.setText(mDateFormat.format(JulianDay.julianDayToDate(item.expectedDate)));
        holder.warehouse.setText(item.warehouseName == null ? "-" : item.warehouseName);
        holder.exportStatus.setText(item.isExported ? R.string.label_data_exported : R.string.label_data_not_exported);
        holder.olLegalName.setText(item.olName != null ? item.olName : "-");

        // Flag color: no access gives gray; status equal to synchronized status with available
        // statuses gives changeOld; differing status with available statuses gives createNew; no
        // available statuses gives gray.
        boolean hasAccess = RelocationStatusMatrix.getInstance().checkIfUserCanWorkWithRepairsRequest();
        if (hasAccess) {
            // Example: statusId 3 and synchronizedStatusId 3 with statuses available lead to
            // changeOld, while statusId 4 with synchronizedStatusId 3 leads to createNew.
            if (item.statusId == item.synchronizedStatusId &&
                    RelocationStatusMatrix.getInstance().hasAvailableStatuses(
                            DetailsActivity.RequestType.DEINSTALL,
                            item.synchronizedStatusId,
                            true,
                            true)
            ) {
                changeOld(item, holder);
            } else {
                if (item.statusId != item.synchronizedStatusId &&
                        RelocationStatusMatrix.getInstance().hasAvailableStatuses(
                                DetailsActivity.RequestType.DEINSTALL,
                                item.synchronizedStatusId,
                                true,
                                true)
                ) {
                    createNew(holder);
                } else {
                    disableAll(item, holder);
                }
            }
        } else {
            disableAll(item, holder);
        }


        holder.chevron.setImageResource(mExpandedRows.contains(item.id) ? R.drawable._chevron_up : R.drawable._chevron_down);
        // The chevron carries only the id, while row, flag and repairIco carry the whole model.
        holder.chevron.setTag(item.id);

        holder.row.setTag(item);
        holder.flag.setTag(item);

        // These listeners are set again on every bind, next to the tags they read.
        holder.flag.setOnClickListener(this);
        holder.row.setOnClickListener(this);
    }

    /**
     * Status text and flag share one tint; the flag image is reset on every bind, so a reused view
     * does not keep an earlier item's icon.
     */
    private void changeFlagAndRelocationStatus(UnInstallationViewHolder holder, int color) {
        holder.relocationStatus.setTextColor(color);
        holder.flag.setImageResource(R.drawable._ic_ab_status);
        holder.flag.setColorFilter(color);
    }

    /**
     * Gray marks a request with no further status work; the flag is disabled only when the request
     * is not exported, and for exported items setEnabled is not called, so the flag keeps the
     * enabled state the view already had.
     */
    private void disableAll(UnInstallationModel item, UnInstallationViewHolder holder) {
        changeFlagAndRelocationStatus(holder, mContext.getResources().getColor(R.color.gray));
        if (!item.isExported) {
            holder.flag.setEnabled(false);
        }

    }

    /**
     * Green with the flag enabled, for a request whose local status differs from its synchronized
     * one.
     */
    private void createNew(UnInstallationViewHolder holder) {
        changeFlagAndRelocationStatus(holder, mContext.getResources().getColor(R.color._color_green));
        holder.flag.setEnabled(true);
    }

    /**
     * Blue when wasChanged is false, the audit red marker when it is true; the flag is enabled in
     * both cases.
     */
    private void changeOld(UnInstallationModel item, UnInstallationViewHolder holder) {
        changeFlagAndRelocationStatus(holder, !item.wasChanged
                ? mContext.getResources().getColor(R.color._color_blue)
                : mContext.getResources().getColor(R.color._color_audit_red_marker));
        holder.flag.setEnabled(true);
    }

    @Override
    protected void toggleItem(View v) {
        // The tag must be an UnInstallationModel, as set on row, flag and repairIco in bindView.
        UnInstallationModel item = (UnInstallationModel) v.getTag();
        // Exported requests cannot be toggled: a toast is shown and the method returns before the
        // base toggle runs.
        if (item.isExported) {
            Toast.makeText(mContext, mContext.getString(R.string.msg_can_not_change_status), Toast.LENGTH_SHORT).show();
            return;
        }
        // The base toggle runs first; the selection bookkeeping below happens only in multi-select
        // mode.
        super.toggleItem(v);
        if (mIsMultiSelectEnabled) {
            if (mSelectedItems.contains(item.id)) {
                mSelectedItems.remove(item.id);
                mSelectedItemsStatuses.remove(item.id);
            } else {
                mSelectedItems.add(item.id);

                // A status is stored only when the matrix lists available statuses for the
                // synchronized status, so mSelectedItemsStatuses can hold fewer ids than
                // mSelectedItems.
                if (RelocationStatusMatrix.getInstance().hasAvailableStatuses(getType(),
                        item.synchronizedStatusId, true, true))
                    mSelectedItemsStatuses.put(item.id, item.synchronizedStatusId);
            }
            if (mOnItemSelectedListener != null) {
                mOnItemSelectedListener.onItemSelected();
            }
            // Redraws rows so repairIco switches between the completed flag and the dismantling
            // icon.
            notifyDataSetChanged();
        }
    }

    @Override
    public void selectAll(boolean select) {
        // Selecting adds every non-exported item, each with its synchronized status when the
        // matrix allows one.
        if (select) {
            int size = mCollection.size();
            for (int i = 0; i < size; i++) {
                UnInstallationModel item = mCollection.get(i);
                if (item.isExported)
                    continue;
                mSelectedItems.add(String.valueOf(item.id));
                if (RelocationStatusMatrix.getInstance().hasAvailableStatuses(getType(),
                        item.synchronizedStatusId, true, true))
                    mSelectedItemsStatuses.put(item.id, item.synchronizedStatusId);
            }
        } else {
            // Deselecting empties both collections, exported rows included.
            mSelectedItems.clear();
            mSelectedItemsStatuses.clear();
        }
        notifyDataSetChanged();
    }

    @Override
    protected DetailsActivity.RequestType getType() {
        // toggleItem and selectAll pass this type to the matrix lookups.
        return DetailsActivity.RequestType.DEINSTALL;
    }

    /**
     * Every field is filled once in newView and reused on each bindView for that row.
     */
    public static class UnInstallationViewHolder {
        View selectionIndicator;
        LinearLayout row;
        ImageView repairIco;
        TextView serialNo;
        TextView posType;
        TextView relocationStatus;
        TextView relocationDate;
        TextView orgStructure;

        LinearLayout additionInfoHolder;
        TextView expectedDate;
        TextView warehouse;
        TextView olLegalName;
        TextView exportStatus;

        ImageView flag;
        ImageView chevron;
    }
}
