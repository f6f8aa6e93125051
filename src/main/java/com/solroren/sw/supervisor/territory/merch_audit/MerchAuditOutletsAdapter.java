/*
 * Fills list rows for merch audit outlets. newView inflates the row layout and stores its child
 * views in a ViewHolder set as the row's tag. bindView reads that tag back, so it relies on
 * newView having run first for the same view, then fills name, address, a tinted pin icon and an
 * optional last-sold indicator.
 */
package com.solroren.sw.supervisor.territory.merch_audit;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solroren.dbProviders.mainDb.supervisor.territory.MerchAuditOutletsModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.visit.navigation.ordering.LastSoldDrawable;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.general.adapters.EntityListAdapter;

import java.util.List;

/**
 * Merch audit outlets adapter
 */
public class MerchAuditOutletsAdapter extends EntityListAdapter<MerchAuditOutletsModel> {
    public MerchAuditOutletsAdapter(Context context, List<MerchAuditOutletsModel> data) {
        super(context, data);
    }

    @Override
    protected View newView(ViewGroup parent, int position) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.item_merch_audit, null);
        ViewHolder holder = new ViewHolder();
        holder.mOlNameTextView = (TextView) v.findViewById(R.id.item_merch_audit_outlet_name);
        holder.mOlAddressTextView = (TextView) v.findViewById(R.id.item_merch_audit_address);
        holder.mIcon = (ImageView) v.findViewById(R.id.item_merch_audit_icon);
        holder.mLastSoldIndicator = (ImageView) v.findViewById(R.id.item_merch_audit_last_sold_indicator);
        v.setTag(holder);
        return v;
    }

    @Override
    protected void bindView(View v, int position) {
        MerchAuditOutletsModel item = getItem(position);
        ViewHolder holder = (ViewHolder) v.getTag();
        holder.mOlNameTextView.setText(item.mName);
        holder.mOlAddressTextView.setText(item.mOlAddress);
        Drawable icon = mContext.getResources().getDrawable(R.drawable._ic_pin_small_white);
        int color;
        // Visited and in route gives green, visited but off route gives brown, and not visited
        // gives red whatever the route flag.
        if(item.mWasVisited)
        {
            if(item.mIsInRoute)
                color = R.color._color_audit_green;
            else
                color = R.color._color_audit_brown_marker;
        }
        else
            color = R.color._color_audit_red_marker;
        // mutate() keeps the filter off other drawables loaded from the same resource; MULTIPLY
        // over the white pin yields the chosen color.
        icon.mutate().setColorFilter(new PorterDuffColorFilter(mContext.getResources().getColor(color), PorterDuff.Mode.MULTIPLY));
        holder.mIcon.setImageDrawable(icon);

        // With the preference off, GONE frees the indicator's space; with it on, a last-sold value
        // of zero or below uses INVISIBLE, which keeps the space so rows stay aligned.
        if (Preferences.getObj().B_SELECT_GOODS_IN_ORDER.get()) {
            holder.mLastSoldIndicator.setImageDrawable(LastSoldDrawable.drawLastSoldIndicator4(item.mLastSold, R.dimen._last_sold_image_size));
            holder.mLastSoldIndicator.setVisibility(item.mLastSold > 0 ? View.VISIBLE : View.INVISIBLE);
        } else {
            holder.mLastSoldIndicator.setVisibility(View.GONE);
        }
    }

    @Override
    public long getItemId(int position) {
        // Every position reports the same id, so ids cannot tell rows apart.
        return -1;
    }

    /**
     * Caches the row's child views so bindView needs no findViewById lookups.
     */
    static class ViewHolder {
        public TextView mOlNameTextView;
        public TextView mOlAddressTextView;
        public ImageView mIcon;
        public ImageView mLastSoldIndicator;
    }
}
