/*
 * Binds outlet models to rows for EntityListAdapter, which calls newView to inflate a row and
 * bindView to fill it. Each row shows the outlet's name, its address and a pin tinted by visit
 * status and route membership, plus a last-sold indicator controlled by a preference.
 */
package com.solroren.sw.supervisor.visit.adapter;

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

public class EditMerchAuditOutletsAdapter extends EntityListAdapter<MerchAuditOutletsModel> {

    public EditMerchAuditOutletsAdapter(Context context, List<MerchAuditOutletsModel> viewModels) {
        super(context, viewModels);
    }

    @Override
    protected View newView(ViewGroup parent, int position) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.edit_visit_item_merch_audit, null);
        ViewHolder holder = new ViewHolder();
        holder.mOlNameTextView = view.findViewById(R.id.item_merch_audit_outlet_name);
        holder.mOlAddressTextView = view.findViewById(R.id.item_merch_audit_address);
        holder.mOlIcon = view.findViewById(R.id.item_merch_audit_outlet_icon);
        holder.mLastSoldIndicator = view.findViewById(R.id.item_merch_audit_last_sold_indicator);
        view.setTag(holder);
        return view;
    }

    @Override
    protected void bindView(View view, int position) {
        MerchAuditOutletsModel model = getItem(position);
        EditMerchAuditOutletsAdapter.ViewHolder holder = (EditMerchAuditOutletsAdapter.ViewHolder) view.getTag();
        holder.mOlNameTextView.setText(model.mName);
        holder.mOlAddressTextView.setText(model.mOlAddress);
        // mutate gives this drawable its own state, so the tint below does not spread to other
        // drawables loaded from the same resource.
        Drawable myIcon = mContext.getResources().getDrawable(R.drawable._ic_pin_small_white);
        int colorId;
        // Visited outlets in the route are green and visited ones outside it are brown; unvisited
        // outlets are red whether or not they are in the route.
        if (model.mWasVisited) {
            colorId = model.mIsInRoute ? R.color._color_audit_green : R.color._color_audit_brown_marker;
        } else {
            colorId = R.color._color_audit_red_marker;
        }
        // MULTIPLY over the white pin yields the chosen color itself.
        myIcon.mutate().setColorFilter(new PorterDuffColorFilter(mContext.getResources().getColor(colorId), PorterDuff.Mode.MULTIPLY));
        holder.mOlIcon.setImageDrawable(myIcon);
        // With the preference on, the indicator keeps its space but shows only when mLastSold is
        // above 0; with it off, the view is removed from the layout.
        if (Preferences.getObj().B_SELECT_GOODS_IN_ORDER.get()) {
            holder.mLastSoldIndicator.setImageDrawable(LastSoldDrawable.drawLastSoldIndicator4(model.mLastSold, R.dimen._last_sold_image_size));
            holder.mLastSoldIndicator.setVisibility(model.mLastSold > 0 ? View.VISIBLE : View.INVISIBLE);
        } else {
            holder.mLastSoldIndicator.setVisibility(View.GONE);
        }

    }

    @Override
    public long getItemId(int position) {
        // Every row reports the same id, -1.
        return -1;
    }

    static class ViewHolder {
        public TextView mOlNameTextView;
        public TextView mOlAddressTextView;
        public ImageView mOlIcon;
        public ImageView mLastSoldIndicator;
    }
}
