/*
 * Binds installation requests to list rows. For each row it picks the status text colour, the flag
 * icon and an optional missing-documents hint, according to RelocationStatusMatrix. It also
 * handles multi-selection of rows. newView inflates a row once, caches its children in a holder
 * kept in the view tag, and registers this adapter as the click listener. bindView then fills the
 * cached views for each position from the model. The selection, expansion and selected-request
 * state come from the base adapter; toggleItem and selectAll change that state and then call
 * notifyDataSetChanged so rows are drawn again.
 */
package com.solroren.sw.supervisor.requests.relocation.installation;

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
import com.solroren.dbProviders.mainDb.supervisor.requests.relocation.InstallationModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.supervisor.requests.relocation.DetailsActivity;
import com.solroren.sw.supervisor.requests.relocation.RelocationStatusMatrix;
import com.solroren.sw.supervisor.requests.relocation.base.BaseRelocationAdapter;
import com.solroren.sw.supervisor.requests.relocation.listeners.OnExpandAllListener;
import com.solroren.sw.supervisor.requests.relocation.listeners.OnMultiSelectListener;

import java.util.List;
import java.util.Objects;

public class InstallationAdapter extends BaseRelocationAdapter<InstallationModel> {

    /**
     * Caches the row's child views so that rebinding a recycled row does not have to call
     * findViewById again.
     */
    public static class InstallationViewHolder {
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
        TextView exportStatus;
        TextView olName;
        LinearLayout hasDocsHolder;
        TextView hasDocs;
        ImageView flag;
        ImageView chevron;
    }

    public InstallationAdapter(Context context, List<InstallationModel> collection, Bundle bundle, OnMultiSelectListener multiSelectListener, OnExpandAllListener expandAllListener) {
        super(context, collection, bundle, multiSelectListener, expandAllListener);
    }

    @Override
    protected View newView(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_request_relocation_confirmation_row, null);
        InstallationViewHolder holder = new InstallationViewHolder();
        holder.selectionIndicator = view.findViewById(R.id.item_request_relocation_confirmation_row_selection_indicator);
        holder.row = view.findViewById(R.id.item_request_relocation_confirmation_row_id);
        holder.repairIco = view.findViewById(R.id.item_request_relocation_confirmation_row_repair_ico);
        // The adapter itself handles icon and chevron clicks and row long clicks. The handlers
        // find the item through the tags set in bindView.
        holder.repairIco.setOnClickListener(this);
        holder.serialNo = view.findViewById(R.id.item_request_relocation_confirmation_row_number);
        holder.posType = view.findViewById(R.id.item_request_relocation_confirmation_row_pos_type);
        holder.relocationStatus = view.findViewById(R.id.item_request_relocation_confirmation_row_status);
        holder.relocationDate = view.findViewById(R.id.item_request_relocation_confirmation_row_date);
        holder.orgStructure = view.findViewById(R.id.item_request_relocation_confirmation_row_org_structure);
        holder.additionInfoHolder = view.findViewById(R.id.item_request_relocation_confirmation_row_addition_info_holder);
        holder.expectedDate = view.findViewById(R.id.item_request_relocation_confirmation_row_expected_date);
        holder.warehouse = view.findViewById(R.id.item_request_relocation_confirmation_row_warehouse);
        holder.exportStatus = view.findViewById(R.id.item_request_relocation_confirmation_row_export_status);
        holder.olName = view.findViewById(R.id.item_request_relocation_confirmation_row_outlet_name_from);
        // The destination outlet view is always hidden for installation rows; only olName is
        // filled in.
        view.findViewById(R.id.item_request_relocation_confirmation_row_outlet_name_to).setVisibility(View.GONE);
        holder.hasDocsHolder = view.findViewById(R.id.item_request_relocation_confirmation_row_has_docs_holder);
        holder.hasDocs = view.findViewById(R.id.item_request_relocation_confirmation_row_has_docs);
        holder.flag = view.findViewById(R.id.item_request_relocation_confirmation_row_flag);
        holder.chevron = view.findViewById(R.id.item_request_relocation_confirmation_row_chevron);
        holder.chevron.setOnClickListener(this);
        holder.row.setOnLongClickListener(this);
        view.setTag(holder);
        return view;
    }

    @Override
    protected void bindView(View view, int position) {
        InstallationModel item = mCollection.get(position);
        InstallationViewHolder holder = (InstallationViewHolder) view.getTag();
        // When no request is selected (the id is empty), the first row gets the indicator.
        // Otherwise only the row whose id matches mSelectedRequestId shows it.
        if (mSelectedRequestId.equals("") && position == 0) {
            holder.selectionIndicator.setVisibility(View.VISIBLE);
        } else {
            holder.selectionIndicator.setVisibility(mSelectedRequestId.equals(item.id) ? View.VISIBLE : View.GONE);
        }
        // In multi-select mode, selected rows show the completed-flag drawable in place of the
        // installation icon.
        if (mIsMultiSelectEnabled && mSelectedItems.contains(item.id)) {
            holder.repairIco.setImageDrawable(mContext.getResources().getDrawable(R.drawable._flag_completed));
        } else {
            holder.repairIco.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_installation));
        }
        holder.repairIco.setTag(item);
        holder.serialNo.setText(item.serialNo);
        holder.posType.setText(item.posTypeName);
        holder.relocationStatus.setText(item.statusName);
        holder.relocationDate.setText(mDateFormat.format(JulianDay.julianDayToDate(item.creationDate)));
        holder.orgStructure.setText((item.orgStructureName == null) ? "-" : item.orgStructureName);
        holder.additionInfoHolder.setVisibility(mExpandedRows.contains(item.id) ? View.VISIBLE : View.GONE);
        holder.expectedDate.setText(mDateFormat.format(JulianDay.julianDayToDate(item.expectedDate)));
        holder.warehouse.setText((item.warehouseName == null) ? "-" : item.warehouseName);
        holder.exportStatus.setText(item.isExported ? R.string.label_data_exported : R.string.label_data_not_exported);
        holder.olName.setText(item.olName != null ? item.olName : "-");
        // The order of the branches matters. Outside bat mode, a row without posId whose
        // synchronized status is NEW and still has transitions gets statusNew; a row without posId
        // in any other status is disabled. Otherwise the local statusId is compared with
        // synchronizedStatusId when transitions exist: equal gives changeOld and different gives
        // createNew. Example: posId is set, statusId is 3, synchronizedStatusId is 2 and
        // transitions exist, so the row is drawn green. getType() returns INSTALL, so every branch
        // checks the same request type.
        if (RelocationStatusMatrix.getInstance().checkIfUserCanWorkWithRepairsRequest()) {
            if (!mBatMode && (item.posId == null) && (item.synchronizedStatusId == RelocationStatusMatrix.getInstance().INSTALLATION_STATUS_NEW)
                    && (RelocationStatusMatrix.getInstance().hasAvailableStatuses(getType(), item.synchronizedStatusId, item.hasFlags, item.docsCount > 0))) {
                statusNew(item, holder);
            } else if (!mBatMode && (item.posId == null) && item.synchronizedStatusId != RelocationStatusMatrix.getInstance().INSTALLATION_STATUS_NEW) {
                disableAll(item, holder);
            } else if (item.statusId == item.synchronizedStatusId
                    && RelocationStatusMatrix.getInstance().hasAvailableStatuses(DetailsActivity.RequestType.INSTALL, item.synchronizedStatusId, item.hasFlags, item.docsCount > 0)) {
                changeOld(item, holder);
            } else if (item.statusId != item.synchronizedStatusId
                    && RelocationStatusMatrix.getInstance().hasAvailableStatuses(DetailsActivity.RequestType.INSTALL, item.synchronizedStatusId, item.hasFlags, item.docsCount > 0)) {
                createNew(item, holder);
            } else {
                disableAll(item, holder);
            }
        } else {
            disableAll(item, holder);
        }
        // The chevron tag holds only the id, while the row and flag tags hold the whole model.
        holder.chevron.setImageResource(mExpandedRows.contains(item.id) ? R.drawable._chevron_up : R.drawable._chevron_down);
        holder.chevron.setTag(item.id);
        holder.row.setTag(item);
        holder.flag.setTag(item);
        // Unlike the listeners registered in newView, these are set again on every bind.
        holder.flag.setOnClickListener(this);
        holder.row.setOnClickListener(this);
    }

    /**
     * Applies one colour to both the status text and the flag tint, sets the flag drawable and
     * shows or hides the documents hint.
     */
    private void changeFlagAndRelocationStatus(InstallationViewHolder holder, int color, int flag, int docsVisibility) {
        holder.relocationStatus.setTextColor(color);
        holder.flag.setImageResource(flag);
        holder.flag.setColorFilter(color);
        holder.hasDocsHolder.setVisibility(docsVisibility);
    }

    /**
     * Grey status. The flag is disabled only for items that have not been exported; for an
     * exported item, the flag's enabled state stays as an earlier bind of this recycled view left
     * it.
     */
    private void disableAll(InstallationModel item, InstallationViewHolder holder) {
        changeFlagAndRelocationStatus(holder, mContext.getResources().getColor(R.color.gray), R.drawable._ic_ab_status, View.GONE);
        if (!item.isExported) {
            holder.flag.setEnabled(false);
        }
    }

    /**
     * Blue status with the unavailable-status icon, for new requests that have no POS yet.
     */
    private void statusNew(InstallationModel item, InstallationViewHolder holder) {
        changeFlagAndRelocationStatus(holder, mContext.getResources().getColor(R.color._color_blue), R.drawable._ic_status_unavailable, View.VISIBLE);
        holder.flag.setEnabled(true);
        hasDocsAndEquipment(holder.hasDocsHolder, holder.hasDocs, item);
    }

    /**
     * Uses the red marker colour when the item was changed, and blue otherwise.
     */
    private void changeOld(InstallationModel item, InstallationViewHolder holder) {
        changeFlagAndRelocationStatus(holder, item.wasChanged ? mContext.getResources().getColor(R.color._color_audit_red_marker) :
                mContext.getResources().getColor(R.color._color_blue), R.drawable._ic_ab_status, View.VISIBLE);
        holder.flag.setEnabled(true);
        hasDocsAndEquipment(holder.hasDocsHolder, holder.hasDocs, item);
    }

    /**
     * Green status, used when the local status differs from the synchronized one.
     */
    private void createNew(InstallationModel item, InstallationViewHolder holder) {
        changeFlagAndRelocationStatus(holder, mContext.getResources().getColor(R.color._color_green), R.drawable._ic_ab_status, View.VISIBLE);
        holder.flag.setEnabled(true);
        hasDocsAndEquipment(holder.hasDocsHolder, holder.hasDocs, item);
    }

    /**
     * Exported requests are refused with a toast before the base class handles the toggle. In
     * multi-select mode, the item's membership in the selection is flipped. The item's status is
     * recorded only when it has a posId and available transitions, so mSelectedItemsStatuses can
     * hold fewer entries than mSelectedItems. The listener is told about the change, and then the
     * rows are redrawn.
     */
    @Override
    protected void toggleItem(View view) {
        InstallationModel model = (InstallationModel) view.getTag();
        if (model.isExported) {
            Toast.makeText(mContext, mContext.getString(R.string.msg_can_not_change_status), Toast.LENGTH_SHORT).show();
            return;
        }
        super.toggleItem(view);
        if (mIsMultiSelectEnabled) {
            if (mSelectedItems.contains(model.id)) {
                mSelectedItems.remove(model.id);
                mSelectedItemsStatuses.remove(model.id);
            } else {
                mSelectedItems.add(model.id);
                if ((model.posId != null) && RelocationStatusMatrix.getInstance().
                        hasAvailableStatuses(getType(), model.synchronizedStatusId, model.hasFlags, model.docsCount > 0)) {
                    mSelectedItemsStatuses.put(model.id, model.statusId);
                }
            }
            if (mOnItemSelectedListener != null) {
                mOnItemSelectedListener.onItemSelected();
            }
            notifyDataSetChanged();
        }
    }

    /**
     * When mode is true, every item that has not been exported is added, and its status is stored
     * under the same posId and transition rule as in toggleItem. When mode is false, both
     * selections are cleared.
     */
    @Override
    public void selectAll(boolean mode) {
        if (mode) {
            for (int i = 0, size = mCollection.size(); i < size; i++) {
                InstallationModel model = mCollection.get(i);
                if (!model.isExported) {
                    mSelectedItems.add(String.valueOf(model.id));
                    if ((mCollection.get(i).posId != null) && RelocationStatusMatrix.getInstance().
                            hasAvailableStatuses(getType(), model.synchronizedStatusId, model.hasFlags, model.docsCount > 0)) {
                        mSelectedItemsStatuses.put(model.id, model.statusId);
                    }
                }
            }
        } else {
            mSelectedItems.clear();
            mSelectedItemsStatuses.clear();
        }
        notifyDataSetChanged();
    }

    /**
     * Shows the hint container only when isVisibleHasDocs returns a non-empty message.
     */
    private void hasDocsAndEquipment(LinearLayout holder, TextView message, InstallationModel item) {
        String hasDocsAndEquipment = isVisibleHasDocs(item);
        if (!Objects.equals(hasDocsAndEquipment, "")) {
            holder.setVisibility(View.VISIBLE);
            message.setText(hasDocsAndEquipment);
        } else {
            holder.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a message only for M2 users. The "no documents" label is added when the item has
     * flags and docsCount is 0 or less. The "no POS equipment" label is added under the same
     * no-posId, NEW-status and transitions test that bindView uses for statusNew. When both apply,
     * they are joined with ", "; for other users the message is empty.
     */
    private String isVisibleHasDocs(InstallationModel item) {
        String message = "";
        if (RelocationStatusMatrix.getInstance().checkIfUserIs(RelocationStatusMatrix.UserType.M2)) {
            if (item.hasFlags && item.docsCount <= 0)
                message += mContext.getResources().getString(R.string.label_relocation_request_message_no_documents);
            if ((item.posId == null) && (item.synchronizedStatusId == RelocationStatusMatrix.getInstance().INSTALLATION_STATUS_NEW)
                    && (RelocationStatusMatrix.getInstance().hasAvailableStatuses(getType(), item.synchronizedStatusId, item.hasFlags, item.docsCount > 0))) {
                if (!message.equals(""))
                    message += ", ";
                message += mContext.getResources().getString(R.string.label_relocation_request_message_no_pos_equipment);
            }
        }
        return message;
    }

    /**
     * Passed to RelocationStatusMatrix.hasAvailableStatuses, so transitions are looked up for
     * installation requests.
     */
    @Override
    protected DetailsActivity.RequestType getType() {
        return DetailsActivity.RequestType.INSTALL;
    }
}
