/*
 * List adapter that renders MovementModel rows for relocation requests and keeps their selection
 * state. newView inflates a row once, caches its child views in a MovementViewHolder stored as the
 * view's tag, and registers the adapter itself as click and long-click listener. bindView reads
 * that holder back, fills it from mCollection, and picks one of four status stylings (statusNew,
 * changeOld, createNew, disableAll) from RelocationStatusMatrix checks. toggleItem and selectAll
 * update the inherited mSelectedItems and mSelectedItemsStatuses, skipping exported rows, then
 * call notifyDataSetChanged so every row is rebound.
 */
package com.solroren.sw.supervisor.requests.relocation.movement;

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
import com.solroren.dbProviders.mainDb.supervisor.requests.relocation.MovementModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.supervisor.requests.relocation.DetailsActivity;
import com.solroren.sw.supervisor.requests.relocation.RelocationStatusMatrix;
import com.solroren.sw.supervisor.requests.relocation.base.BaseRelocationAdapter;
import com.solroren.sw.supervisor.requests.relocation.listeners.OnExpandAllListener;
import com.solroren.sw.supervisor.requests.relocation.listeners.OnMultiSelectListener;

import java.util.List;
import java.util.Objects;

public class MovementAdapter extends BaseRelocationAdapter<MovementModel> {

    public MovementAdapter(Context context, List<MovementModel> collection, Bundle mCurrState, OnMultiSelectListener onMultiSelectListener, OnExpandAllListener onExpandAllListener) {
        super(context, collection, mCurrState, onMultiSelectListener, onExpandAllListener);
    }

    @Override
    protected View newView(ViewGroup parent, int type) {
        // Inflating with a null root means the view is not attached here and its root layout_*
        // attributes get no parent LayoutParams at this point.
        View v = LayoutInflater.from(mContext).inflate(R.layout.item_request_relocation_confirmation_row, null);
        final MovementViewHolder holder = new MovementViewHolder();

        holder.selectionIndicator = v.findViewById(R.id.item_request_relocation_confirmation_row_selection_indicator);
        holder.row = (LinearLayout) v.findViewById(R.id.item_request_relocation_confirmation_row_id);
        holder.repairIco = (ImageView) v.findViewById(R.id.item_request_relocation_confirmation_row_repair_ico);
        // The click target is this adapter, so the base class handlers receive taps on the icon,
        // chevron, flag and row; bindView puts a tag on each so a handler can read back the model
        // or id.
        holder.repairIco.setOnClickListener(this);
        holder.serialNo = (TextView) v.findViewById(R.id.item_request_relocation_confirmation_row_number);
        holder.posType = (TextView) v.findViewById(R.id.item_request_relocation_confirmation_row_pos_type);
        holder.relocationStatus = (TextView) v.findViewById(R.id.item_request_relocation_confirmation_row_status);
        holder.relocationDate = (TextView) v.findViewById(R.id.item_request_relocation_confirmation_row_date);
        holder.orgStructure = (TextView) v.findViewById(R.id.item_request_relocation_confirmation_row_org_structure);

        holder.additionInfoHolder = (LinearLayout) v.findViewById(R.id.item_request_relocation_confirmation_row_addition_info_holder);
        holder.expectedDate = (TextView) v.findViewById(R.id.item_request_relocation_confirmation_row_expected_date);
        holder.warehouse = (TextView) v.findViewById(R.id.item_request_relocation_confirmation_row_warehouse);
        holder.exportStatus = (TextView) v.findViewById(R.id.item_request_relocation_confirmation_row_export_status);

        holder.olLegalNameFrom = (TextView) v.findViewById(R.id.item_request_relocation_confirmation_row_outlet_name_from);
        holder.olLegalNameTo = (TextView) v.findViewById(R.id.item_request_relocation_confirmation_row_outlet_name_to);

        holder.hasDocsHolder = (LinearLayout) v.findViewById(R.id.item_request_relocation_confirmation_row_has_docs_holder);
        holder.hasDocs = (TextView) v.findViewById(R.id.item_request_relocation_confirmation_row_has_docs);

        holder.flag = (ImageView) v.findViewById(R.id.item_request_relocation_confirmation_row_flag);
        holder.chevron = (ImageView) v.findViewById(R.id.item_request_relocation_confirmation_row_chevron);
        holder.chevron.setOnClickListener(this);

        holder.row.setOnLongClickListener(this);
        // bindView depends on this tag: it casts view.getTag() to MovementViewHolder, so every
        // view it binds must come from this method.
        v.setTag(holder);
        return v;
    }

    @Override
    protected void bindView(View view, int position) {
        // The base binding runs first; everything after it overrides row-specific parts.
        super.bindView(view, position);

        final MovementModel movementModel = mCollection.get(position);

        MovementViewHolder holder = (MovementViewHolder) view.getTag();
        // mSelectedRequestId must be non-null, since equals is called on it. With an empty
        // selected id, only position 0 shows the indicator; otherwise only the row whose id
        // matches does.
        if (mSelectedRequestId.equals("") && position == 0) {
            holder.selectionIndicator.setVisibility(View.VISIBLE);
        } else {
            holder.selectionIndicator.setVisibility(mSelectedRequestId.equals(movementModel.id) ? View.VISIBLE : View.GONE);
        }

        // The completed-flag drawable marks a row only while multi-select is on and its id is in
        // mSelectedItems; any other case resets to the moving icon, which matters because rows are
        // recycled.
        if (mIsMultiSelectEnabled && mSelectedItems.contains(movementModel.id)) {
            holder.repairIco.setImageDrawable(mContext.getResources().getDrawable(R.drawable._flag_completed));
        } else {
            holder.repairIco.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_moving));
        }
        holder.repairIco.setTag(movementModel);
        holder.serialNo.setText(movementModel.serialNo);
        holder.posType.setText(movementModel.posTypeName);
        holder.relocationStatus.setText(movementModel.statusName);
        // creationDate is held as a Julian day number and converted to a Date before formatting
        // with mDateFormat; expectedDate below is handled the same way.
        holder.relocationDate.setText(mDateFormat.format(JulianDay.julianDayToDate(movementModel.creationDate)));
        // Missing names are shown as "-" rather than left blank.
        holder.orgStructure.setText(movementModel.orgStructureName == null ? "-" : movementModel.orgStructureName);

        // The extra-info block and the chevron image below both follow mExpandedRows, so they
        // always agree for a given id.
        holder.additionInfoHolder.setVisibility(mExpandedRows.contains(movementModel.id) ? View.VISIBLE : View.GONE);
        holder.expectedDate.setText(mDateFormat.format(JulianDay.julianDayToDate(movementModel.expectedDate)));
        holder.warehouse.setText(movementModel.warehouseName == null ? "-" : movementModel.warehouseName);
        holder.exportStatus.setText(!movementModel.isExported ? R.string.label_data_not_exported : R.string.label_data_exported);

        holder.olLegalNameFrom.setText(movementModel.olNameFrom != null ? movementModel.olNameFrom : "-");
        // Visibility is set in both branches so a recycled row that once showed a destination
        // outlet does not keep it.
        if (movementModel.olNameTo != null) {
            holder.olLegalNameTo.setVisibility(View.VISIBLE);
            holder.olLegalNameTo.setText(movementModel.olNameTo);
        } else
            holder.olLegalNameTo.setVisibility(View.GONE);

        // Users that fail this matrix check get the gray disabled styling for every row. Otherwise
        // the branches are tried in order; mBatMode true skips the first two regardless of the
        // destination outlet.
        if (RelocationStatusMatrix.getInstance().checkIfUserCanWorkWithRepairsRequest()) {
            // Example: not batch mode, no destination, synced status INSTALLATION_STATUS_NEW but
            // no available statuses: this branch fails, the next fails because the status is NEW,
            // the two RELOCATE checks fail on hasAvailableStatuses, and the row ends in the final
            // disableAll.
            if (!mBatMode && movementModel.olNameTo == null &&
                    movementModel.synchronizedStatusId == RelocationStatusMatrix.getInstance().INSTALLATION_STATUS_NEW &&
                    RelocationStatusMatrix.getInstance().hasAvailableStatuses(
                            getType(), movementModel.synchronizedStatusId, movementModel.hasFlags, movementModel.docsCount > 0)) {
                //NEW
                //nu este outlet to si user nu bat mode && status este new
                statusNew(holder, movementModel);
            } else if (!mBatMode && movementModel.olNameTo == null &&
                    movementModel.synchronizedStatusId != RelocationStatusMatrix.getInstance().INSTALLATION_STATUS_NEW) {
                //altceva decit New
                //nu este outlet to si user nu batmode si statusul este diff de new
                disableAll(holder, movementModel);
            } else if (movementModel.statusId == movementModel.synchronizedStatusId &&
                    RelocationStatusMatrix.getInstance().hasAvailableStatuses(
                            DetailsActivity.RequestType.RELOCATE, movementModel.synchronizedStatusId, movementModel.hasFlags, movementModel.docsCount > 0)) {
                //OLD
                //status user egal cu status sincronizat si
                //exista stause posibile
                changeOld(holder, movementModel);
            } else if ((movementModel.statusId != movementModel.synchronizedStatusId) &&
                    RelocationStatusMatrix.getInstance().hasAvailableStatuses(
                            DetailsActivity.RequestType.RELOCATE, movementModel.synchronizedStatusId, movementModel.hasFlags, movementModel.docsCount > 0)) {
                //create New
                createNew(holder, movementModel);
            } else {
                // Reached whenever the synced status has no available next statuses under the
                // given flags and document count.
                disableAll(holder, movementModel);
            }
        } else
            disableAll(holder, movementModel);

        holder.chevron.setImageResource(
                mExpandedRows.contains(movementModel.id) ? R.drawable._chevron_up :
                        R.drawable._chevron_down);
        // The chevron carries the id string, while the row, icon and flag carry the whole
        // MovementModel.
        holder.chevron.setTag(movementModel.id);
        holder.row.setTag(movementModel);
        holder.flag.setTag(movementModel);
        // Click listeners for the flag and row are set again on every bind, alongside their fresh
        // tags.
        holder.flag.setOnClickListener(this);
        holder.row.setOnClickListener(this);
    }

    @Override
    protected void toggleItem(View view) {
        // The view's tag must be a MovementModel, as set on the row, repair icon and flag in
        // bindView.
        MovementModel mm = (MovementModel) view.getTag();

        // Exported rows return before super.toggleItem runs, so neither base nor local selection
        // state changes for them.
        if (mm.isExported) {
            Toast.makeText(mContext, mContext.getString(R.string.msg_can_not_change_status), Toast.LENGTH_SHORT).show();
            return;
        }

        super.toggleItem(view);

        // Removing an id also drops its recorded status; adding records the current statusId only
        // when the row has a destination outlet and the matrix offers statuses for its synced
        // status.
        if (mIsMultiSelectEnabled) {
            if (mSelectedItems.contains(mm.id)) {
                mSelectedItems.remove(mm.id);
                if (mSelectedItemsStatuses.containsKey(mm.id))
                    mSelectedItemsStatuses.remove(mm.id);
            } else {
                mSelectedItems.add(mm.id);
                if (mm.olNameTo != null && RelocationStatusMatrix.getInstance().hasAvailableStatuses(
                        getType(), mm.synchronizedStatusId, mm.hasFlags, mm.docsCount > 0))
                    mSelectedItemsStatuses.put(mm.id, mm.statusId);
            }
            // The listener is told about the change before the list is rebound so icons reflect
            // the new selection.
            if (mOnItemSelectedListener != null)
                mOnItemSelectedListener.onItemSelected();
            notifyDataSetChanged();
        }
    }

    @Override
    public void selectAll(boolean isSelect) {
        // Selecting adds every non-exported row's id, and records a status under the same rule as
        // toggleItem; deselecting empties both collections.
        if (isSelect) {
            int listSize = mCollection.size();
            for (int i = 0; i < listSize; i++) {
                MovementModel item = mCollection.get(i);
                if (!item.isExported) {
                    mSelectedItems.add(String.valueOf(item.id));
                    if (mCollection.get(i).olNameTo != null && RelocationStatusMatrix.getInstance().hasAvailableStatuses(
                            getType(), item.synchronizedStatusId, item.hasFlags, item.docsCount > 0))
                        mSelectedItemsStatuses.put(item.id, item.statusId);
                }
            }
        } else {
            mSelectedItems.clear();
            mSelectedItemsStatuses.clear();
        }
        notifyDataSetChanged();
    }

    /**
     * The same color tints both the status text and the flag image; visibility applies to the
     * documents holder.
     */
    private void changeFlagAndRelocationStatus(MovementViewHolder holder, int color, int flagImg, int visibility) {
        holder.relocationStatus.setTextColor(color);
        holder.flag.setImageResource(flagImg);
        holder.flag.setColorFilter(color);
        holder.hasDocsHolder.setVisibility(visibility);
    }

    /**
     * Rows get gray text and tint, and the documents holder is hidden. The flag is disabled only
     * for non-exported rows; for exported rows its enabled state is left as it was.
     */
    private void disableAll(MovementViewHolder holder, MovementModel model) {
        changeFlagAndRelocationStatus(holder, mContext.getResources().getColor(R.color.gray),
                R.drawable._ic_ab_status, View.GONE);
        if (!model.isExported) holder.flag.setEnabled(false);
    }

    /**
     * Blue styling with the unavailable-status icon; the flag stays clickable.
     */
    private void statusNew(MovementViewHolder holder, MovementModel model) {
        changeFlagAndRelocationStatus(holder, mContext.getResources().getColor(R.color._color_blue),
                R.drawable._ic_status_unavailable, View.VISIBLE);
        holder.flag.setEnabled(true);
        // May hide the documents holder again when there is no message, overriding the VISIBLE set
        // just above.
        hasDocsAndEquipment(holder.hasDocsHolder, holder.hasDocs, model);
    }

    /**
     * Blue when the model was not changed, red marker color when wasChanged is true.
     */
    private void changeOld(MovementViewHolder holder, MovementModel model) {
        changeFlagAndRelocationStatus(holder, !model.wasChanged ? mContext.getResources().getColor(R.color._color_blue) :
                        mContext.getResources().getColor(R.color._color_audit_red_marker),
                R.drawable._ic_ab_status, View.VISIBLE);
        holder.flag.setEnabled(true);
        hasDocsAndEquipment(holder.hasDocsHolder, holder.hasDocs, model);
    }

    /**
     * Green styling for rows whose local statusId differs from the synced one.
     */
    private void createNew(MovementViewHolder holder, MovementModel model) {
        changeFlagAndRelocationStatus(holder, mContext.getResources().getColor(R.color._color_green),
                R.drawable._ic_ab_status, View.VISIBLE);
        holder.flag.setEnabled(true);
        hasDocsAndEquipment(holder.hasDocsHolder, holder.hasDocs, model);
    }

    /**
     * The holder is shown only for a non-empty message, so an empty string hides it.
     */
    private void hasDocsAndEquipment(LinearLayout hasDocsHolder, TextView hasDocs, MovementModel model) {
        String visibleString = isVisibleHasDocs(model);
        if (!Objects.equals(visibleString, "")) {
            hasDocsHolder.setVisibility(View.VISIBLE);
            hasDocs.setText(visibleString);
        } else
            hasDocsHolder.setVisibility(View.GONE);
    }

    /**
     * Builds the notice only for M2 users; others always get "". Example: hasFlags true, docsCount
     * 0, synced status NEW, no destination and statuses available gives the no-documents text, ",
     * ", then the no-outlets text. With only the first condition true, just the no-documents text.
     * With only the second condition true, just the no-outlets text.
     */
    private String isVisibleHasDocs(MovementModel model) {
        String result = "";
        if (RelocationStatusMatrix.getInstance().checkIfUserIs(RelocationStatusMatrix.UserType.M2)) {
            String equips = "";
            if ((model.hasFlags && model.docsCount <= 0))
                equips += mContext.getResources().getString(R.string.label_relocation_request_message_no_documents);
            result = model.olNameTo == null &&
                    model.synchronizedStatusId == RelocationStatusMatrix.getInstance().INSTALLATION_STATUS_NEW &&
                    RelocationStatusMatrix.getInstance().hasAvailableStatuses(
                            getType(), model.synchronizedStatusId, model.hasFlags, model.docsCount > 0) ?
                    (!equips.equals("") ? equips + ", " : equips) +
                            mContext.getResources().getString(R.string.label_relocation_request_message_no_outlets) : equips;
        }
        return result;
    }

    @Override
    protected DetailsActivity.RequestType getType() {
        // Every hasAvailableStatuses call in this adapter that uses getType() therefore checks
        // against RELOCATE.
        return DetailsActivity.RequestType.RELOCATE;
    }

    /**
     * Fields are filled once in newView and reused on each bindView of the same row view.
     */
    public static class MovementViewHolder {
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
        TextView olLegalNameFrom;
        TextView olLegalNameTo;
        LinearLayout hasDocsHolder;
        TextView hasDocs;
        ImageView flag;
        ImageView chevron;
    }
}
