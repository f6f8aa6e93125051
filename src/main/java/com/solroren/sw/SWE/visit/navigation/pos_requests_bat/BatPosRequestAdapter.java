/*
 * Binds BatPosRequestModel items to list rows of one inflated layout. newView inflates a row and
 * caches its six text views in a ViewHolder stored as the view tag. bindView takes that holder
 * back and fills it from the item at the position, turning the numeric request type into a label.
 */
package com.solroren.sw.SWE.visit.navigation.pos_requests_bat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solroren.dbProviders.mainDb.pos.requests.BatPosRequestModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.general.adapters.EntityListAdapter;

import java.util.List;

public class BatPosRequestAdapter extends EntityListAdapter<BatPosRequestModel> {
    /**
     * Indexed by item.requestType: 0 install, 1 deinstall, 2 movement, 3 repair caption; any other
     * value makes bindView throw ArrayIndexOutOfBoundsException.
     */
    private final int[] mRequestTypes = new int[]{
            R.string.label_pos_request_for_install,
            R.string.label_pos_request_for_deinstall,
            R.string.label_pos_request_for_movement,
            R.string.label_pos_repairment_requests_dialog_caption};

    public BatPosRequestAdapter(Context context, List<BatPosRequestModel> list) {
        super(context, list);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports the same id -1, so clicks must be resolved by position rather than by
        // id.
        return -1;
    }

    @Override
    protected View newView(ViewGroup parent, int position) {
        ViewHolder holder = new ViewHolder();

        View view = LayoutInflater.from(mContext).inflate(R.layout.item_bat_pos_request_row, null);
        // Stores the holder on the view so bindView can reach the text views without searching the
        // layout again.
        view.setTag(holder);

        holder.requestNr = view.findViewById(R.id.item_pos_request_number);
        holder.created = view.findViewById(R.id.item_pos_request_creation_date);
        holder.name = view.findViewById(R.id.item_pos_request_pos_name);
        holder.inventNo = view.findViewById(R.id.item_pos_request_inventory_number);
        holder.serialNo = view.findViewById(R.id.item_pos_request_serial_number);
        holder.requestType = view.findViewById(R.id.item_pos_request_type);

        return view;
    }

    @Override
    protected void bindView(View view, int position) {
        ViewHolder holder = (ViewHolder) view.getTag();
        BatPosRequestModel item = mCollection.get(position);

        holder.requestNr.setText(item.requestNr);
        holder.created.setText(item.created);
        holder.name.setText(item.name);
        holder.inventNo.setText(item.inventNo);
        holder.serialNo.setText(item.serialNo);
        // Example: requestType 2 shows the movement label from mRequestTypes.
        holder.requestType.setText(mRequestTypes[item.requestType]);
    }

    private static class ViewHolder {
        TextView requestNr;
        TextView created;
        TextView name;
        TextView inventNo;
        TextView serialNo;
        TextView requestType;
    }
}
