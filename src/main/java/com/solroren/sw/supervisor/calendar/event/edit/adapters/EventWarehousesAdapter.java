/*
 * Lists an event's warehouses, each with a checkbox in multi-select mode or a radio button in
 * single-select mode. The selection is kept in a map from warehouse id to name, and each row reads
 * its checked state from that map on every bind. The chained setters are meant to follow
 * construction. setSelectedWarehouses swaps in the caller's map, so taps then change that map
 * directly. update reloads the rows from the DbEventWarehouses source, using the list state helper
 * and the event id.
 */
package com.solroren.sw.supervisor.calendar.event.edit.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.general.adapters.EntityListAdapter;
import com.solroren.sw.supervisor.calendar.db.DbEventItems;
import com.solroren.sw.supervisor.calendar.db.EventWarehouseModel;
import com.solroren.sw.supervisor.calendar.event.edit.adapters.helpers.WarehouseListStateHelper;

import java.util.HashMap;

public class EventWarehousesAdapter extends EntityListAdapter<EventWarehouseModel>
{
    private boolean mIsMultiSelect = false;
    /**
     * Only the keys decide which rows are checked; the names are stored alongside the ids as
     * values.
     */
    private HashMap<String, String> mSelectedWarehouseIds;
    private DbEventItems.DbEventWarehouses dbEventWarehouses;
    /**
     * In single-select mode these remember the last tapped position and its radio button, so the
     * old radio button can be cleared at once.
     */
    private int mSelectedPosition;
    private RadioButton mSelectedRB;
    private WarehouseListStateHelper mListStateHelper;
    private String mEventId;

    public EventWarehousesAdapter(Context context, DbEventItems.DbEventWarehouses items, String eventId)
    {
        super(context, items.getItems());
        this.dbEventWarehouses = items;
        mSelectedWarehouseIds = new HashMap<>();
        mEventId = eventId;
    }

    public EventWarehousesAdapter setMultiselect(boolean isMultiSelect)
    {
        mIsMultiSelect = isMultiSelect;
        return this;
    }

    public EventWarehousesAdapter setSelectedWarehouses(HashMap<String, String> selectedWarehouseIds)
    {
        mSelectedWarehouseIds = selectedWarehouseIds;
        return this;
    }

    public EventWarehousesAdapter setListStateHolder(WarehouseListStateHelper listStateHelper)
    {
        mListStateHelper = listStateHelper;
        return this;
    }

    @Override
    protected View newView(ViewGroup viewGroup, int i)
    {
        View view = LayoutInflater.from(mContext).inflate(R.layout.svm_event_item_warehouse, null);
        view.setTag(new WarehouseViewHolder(view));
        return view;
    }

    @Override
    protected void bindView(View view, final int position)
    {
        WarehouseViewHolder holder = (WarehouseViewHolder) view.getTag();
        final EventWarehouseModel model = mCollection.get(position);
        holder.mAddress.setText(model.mAddress);
        holder.mName.setText(model.mName);
        holder.mCheckbox.setVisibility(mIsMultiSelect ? View.VISIBLE : View.GONE);
        holder.mRadioBtn.setVisibility(mIsMultiSelect ? View.GONE : View.VISIBLE);
        holder.mCheckbox.setChecked(mSelectedWarehouseIds.keySet().contains(model.mW_Id));
        holder.mRadioBtn.setChecked(mSelectedWarehouseIds.keySet().contains(model.mW_Id));
        // A warehouse that has an execution shows disabled controls, and its tap handler returns
        // at once, so this adapter never changes its selection.
        holder.mCheckbox.setEnabled(!model.hasExecution);
        holder.mRadioBtn.setEnabled(!model.hasExecution);
        holder.mClickableZone.setOnClickListener(v -> {
            if (model.hasExecution) return;
            if(mIsMultiSelect)
            {
                // Multi-select toggles this warehouse's membership and leaves any other selections
                // alone.
                if (mSelectedWarehouseIds.keySet().contains(model.mW_Id))
                    mSelectedWarehouseIds.remove(model.mW_Id);
                else
                    mSelectedWarehouseIds.put(model.mW_Id, model.mName);
            }
            else
            {
                // Single-select clears the map and then puts one entry, so exactly one warehouse
                // stays selected; the rebind that follows redraws every radio button from the map.
                mSelectedWarehouseIds.clear();
                mSelectedWarehouseIds.put(model.mW_Id, model.mName);
                if (position != mSelectedPosition && mSelectedRB != null)
                    mSelectedRB.setChecked(false);

                mSelectedPosition = position;
                // The radio button is looked up inside the tapped zone, so this reference is null
                // unless the radio button lies within that area.
                mSelectedRB = (RadioButton)v.findViewById(R.id.svm_warehouse_item_radio);
            }
            this.notifyDataSetChanged();
        });
    }

    @Override
    public long getItemId(int position)
    {
        return -1;
    }

    public void update()
    {
        // Does nothing when there is no source; otherwise it refreshes the source for this event
        // and then swaps in its new items.
        if (dbEventWarehouses == null) return;
        dbEventWarehouses.update(mListStateHelper, mEventId);
        setItems(dbEventWarehouses.getItems());
    }

    private class WarehouseViewHolder
    {
        View mImg;
        TextView mAddress;
        TextView mName;
        CheckBox mCheckbox;
        RadioButton mRadioBtn;
        View mClickableZone;

        WarehouseViewHolder(View v)
        {
            mImg = v.findViewById(R.id.img);
            mAddress = (TextView) v.findViewById(R.id.svm_warehouse_item_address);
            mName = (TextView) v.findViewById(R.id.svm_warehouse_item_name);
            mCheckbox = (CheckBox) v.findViewById(R.id.svm_warehouse_item_checkbox);
            mRadioBtn = (RadioButton) v.findViewById(R.id.svm_warehouse_item_radio);
            mClickableZone = v.findViewById(R.id.svm_warehouse_item_selector_area);

        }
    }
}
