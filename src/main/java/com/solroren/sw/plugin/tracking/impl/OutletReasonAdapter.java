/*
 * Lists outlets, each row with a name, an address and a spinner for choosing an inaccessibility
 * reason. Every row's spinner shares one adapter built once from the database reasons. Position 0
 * of that adapter stands for "no reason". Binding a row sets its spinner from the model's current
 * reason. A user selection writes the parsed reason id back into the model and runs the change
 * callback, but only if the value actually changed.
 */
package com.solroren.sw.plugin.tracking.impl;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import com.solroren.dbProviders.mainDb.SWE.spinner.SpinnerItemModel;
import com.solroren.sw.corelib.general.adapters.DbCollectionSpinnerAdapter;
import com.solroren.sw.corelib.general.adapters.EntityListAdapter;
import com.solroren.sw.plugin.tracking.R;
import com.solroren.sw.plugin.tracking.impl.db.DbTimeLocation;

import java.util.List;
import java.util.Objects;

public class OutletReasonAdapter extends EntityListAdapter<OutletReasonModel> {

    /** Spinner position that means no reason is selected. */
    private final static int POS_NULL_ITEM = 0;

    /**
     * Callback that is called when a reason is changed.
     */
    private final Runnable mReasonChangeCallback;
    /**
     * Built once in the constructor and set on every row's spinner, so all rows show the same
     * reason list.
     */
    private final DbCollectionSpinnerAdapter mReasonSpinnerAdapter;

    private static class ViewHolder {
        TextView mOutletName;
        TextView mOutletAddress;
        Spinner mOutletReason;
    }

    public OutletReasonAdapter(Context context, List<OutletReasonModel> outletReasons,
                               Runnable reasonChangeCallback) {
        super(context, outletReasons);
        mReasonChangeCallback = reasonChangeCallback;

        List<SpinnerItemModel> reasons = DbTimeLocation.getReasons();
        mReasonSpinnerAdapter = new DbCollectionSpinnerAdapter(context, reasons);
    }

    @Override
    protected View newView(ViewGroup parent, int viewType) {
        // Rows use a ViewHolder stored in the view tag, so bindView can skip repeated findViewById
        // lookups.
        final View view = LayoutInflater.from(mContext).inflate(R.layout.r_outlet_list_item, null);
        final ViewHolder holder = new ViewHolder();
        holder.mOutletName = view.findViewById(R.id.item_outlet_list_name);
        holder.mOutletAddress = view.findViewById(R.id.item_outlet_list_address);
        holder.mOutletReason = view.findViewById(R.id.item_outlet_list_reason);
        view.setTag(holder);
        return view;
    }

    @Override
    protected void bindView(View view, int position) {
        final ViewHolder holder = (ViewHolder)view.getTag();

        final OutletReasonModel model = mCollection.get(position);
        holder.mOutletName.setText(model.outletName);
        holder.mOutletAddress.setText(model.outletAddress);

        // The selection is restored before the listener is attached, so that restore does not
        // reach the callback through this row's new listener.
        holder.mOutletReason.setAdapter(mReasonSpinnerAdapter);
        updateSpinnerSelection(holder.mOutletReason, model.inaccessibilityReason);
        holder.mOutletReason.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int pos, long id) {
                // Reason ids are stored as strings in the spinner items and parsed to Integer
                // here. A null selected item maps to a null reason.
                Integer reason = null;
                Object selectedItem = parent.getSelectedItem();
                if (selectedItem != null)
                    reason = Integer.parseInt(((SpinnerItemModel) selectedItem).mId);

                // Objects.equals handles null on both sides. Re-selecting the current reason, or
                // reaching the same value after a rebind, changes nothing and does not run the
                // callback.
                if (!Objects.equals(model.inaccessibilityReason, reason)) {
                    model.inaccessibilityReason = reason;
                    mReasonChangeCallback.run();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // do nothing
            }
        });
    }

    @Override
    public long getItemId(int position) {
        // Row ids are the outlet ids, not the list positions.
        return getItem(position).outletId;
    }

    private void updateSpinnerSelection(Spinner spinner, Integer reason) {
        DbCollectionSpinnerAdapter adapter = (DbCollectionSpinnerAdapter) spinner.getAdapter();
        // With no reason or no adapter yet, the spinner shows position 0, the empty choice.
        if (reason == null || adapter == null) {
            spinner.setSelection(POS_NULL_ITEM);
        }
        else {
            int count = adapter.getCount();
            // Searches from position 1, skipping the empty item. For example, reason 5 with items
            // "3" at 1 and "5" at 2 selects 2. If nothing matches, the spinner keeps its current
            // selection.
            for (int i = POS_NULL_ITEM + 1; i < count; i++) {
                SpinnerItemModel spinnerItemModel = adapter.getItem(i);
                if (Integer.parseInt(spinnerItemModel.mId) == reason) {
                    spinner.setSelection(i);
                    return;
                }
            }
        }
    }
}
