/*
 * Shows outlets as rows with a name and an address, using the newView and bindView split of
 * EntityListAdapter. newView inflates the row layout and keeps its two TextViews in a ViewHolder
 * set as the view's tag. bindView reads that tag back and copies the name and address of the model
 * at the given position.
 */
package com.solroren.sw.supervisor.territory;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solroren.dbProviders.mainDb.supervisor.territory.OutletModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.general.adapters.EntityListAdapter;

import java.util.List;

/**
 * Adapter for showing Outlets without coordinates
 */

public class OutletWithoutCoordinatesAdapter extends EntityListAdapter<OutletModel> {

    public OutletWithoutCoordinatesAdapter(Context context, List<OutletModel> list) {
        super(context, list);
    }

    @Override
    protected View newView(ViewGroup parent, int position) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.outlet_without_coordinates_layout, parent, false);

        ViewHolder viewHolder = new ViewHolder();
        viewHolder.mOutletName = view.findViewById(R.id.outlet_coordinates_name);
        viewHolder.mOutletAddress = view.findViewById(R.id.outlet_coordinates_address);
        view.setTag(viewHolder);
        return view;
    }

    @Override
    protected void bindView(View view, int position) {
        // The cast requires that the view was created by newView, the only place that sets the
        // ViewHolder tag.
        final ViewHolder holder = (ViewHolder) view.getTag();
        holder.mOutletName.setText(getItem(position).getName());
        holder.mOutletAddress.setText(getItem(position).getAddress());
    }

    @Override
    public long getItemId(int position) {
        // Every row reports the same id of -1, so ids cannot tell outlets apart.
        return -1;
    }

    /**
     * Caches the row's text views so binding skips repeated findViewById lookups.
     */
    static class ViewHolder{
        public TextView mOutletName;
        public TextView mOutletAddress;
    }
}
