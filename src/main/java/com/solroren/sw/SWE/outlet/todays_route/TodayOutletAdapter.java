/*
 * Binds cursor-backed TodayOutletModel items to today_outlet_item rows for today's route list.
 * newView inflates a row and caches its child views in a ViewHolder stored as the row's tag;
 * bindView reads that tag and sets every child from the item at the position, so a recycled row
 * does not keep values from its previous item. The adapter keeps a selected position and a
 * remove-click listener, both set from outside, and changing the selection redraws the list.
 * Drawables from resources are mutated before tinting so the color filter stays on this copy
 * instead of the shared resource state.
 */
package com.solroren.sw.SWE.outlet.todays_route;

import android.content.Context;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.binders.Preferences;
import com.solroren.sw.SWE.outlet.todays_route.db.TodayOutletModel;
import com.solroren.sw.core.db.collection.DbCollectionAdapter;

public class TodayOutletAdapter extends DbCollectionAdapter<TodayOutletModel> {

    private final static int METERS_PER_ONE_KILOMETER = 1000;
    /**
     * Distances below this many meters are shown as whole meters, larger ones as kilometers with
     * one decimal.
     */
    private final static int TEN_KILOMETERS = 10000;

    /**
     * Compared directly with the bind position; only the matching row shows the selected
     * indicator.
     */
    private int mSelectedItemPos;
    /**
     * Shared by every row's remove icon; the row's outlet id travels in the icon's tag.
     */
    private View.OnClickListener mOnRemoveListener;

    protected TodayOutletAdapter(Context context, Cursor cursor, int selectedItemPos) {
        super(context, cursor);
        mSelectedItemPos = selectedItemPos;
    }

    @Override
    protected View newView(ViewGroup parent, int position) {
        View newView = LayoutInflater.from(mContext).inflate(R.layout.today_outlet_item, null);
        ViewHolder viewHolder = new ViewHolder(newView);
        // The holder is stored as the tag so bindView can reach the child views without searching
        // the layout again.
        newView.setTag(viewHolder);
        return newView;
    }

    @Override
    protected void bindView(View view, int position) {
        ViewHolder viewHolder = (ViewHolder) view.getTag();
        TodayOutletModel currentItem = getItem(position);



        // selected indicator
        viewHolder.mSelectedIndicator.setVisibility(position == mSelectedItemPos ? View.VISIBLE : View.INVISIBLE);

        { // outlet indicator
            Drawable res;
            int color;

            // Added outlets get their own icon. Tint is brand when not visited today, amber when
            // visited but with unexecuted tasks, and green when visited with none left.
            res = mContext.getResources().getDrawable(currentItem.mIsAdded ? R.drawable._ic_outlet_added : R.drawable._ic_outlet);
            color = !currentItem.mWasVisitedToday ? mContext.getResources().getColor(R.color._color_brand)
                    : currentItem.mHasNotExecutedTasks ? mContext.getResources().getColor(R.color._color_amber)
                    : mContext.getResources().getColor(R.color._color_green);
            res.mutate().setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
            viewHolder.mOutletIndicator.setImageDrawable(res);
        }

        // name
        viewHolder.mName.setText(currentItem.mName);

        // address
        viewHolder.mAddress.setText(currentItem.mAddress);


        // parent company
        viewHolder.mParentCompany.setText(currentItem.mParentCompanyName);

        // visit status
        viewHolder.mVisitStatus.setVisibility(currentItem.mWasVisitedToday ? View.VISIBLE : View.INVISIBLE);
        // The icon is the same for every row; only the tint changes: amber for a draft, otherwise
        // brand while visits are not synced, otherwise green.
        viewHolder.mVisitStatus.setImageResource(R.drawable._ic_status_visit_synced);
        int color = currentItem.mIsDraft ? mContext.getResources().getColor(R.color._color_amber)
                : currentItem.mHasNotSyncedVisits ? mContext.getResources().getColor(R.color._color_brand)
                : mContext.getResources().getColor(R.color._color_green);
        viewHolder.mVisitStatus.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));

        { // distance and coordinates
            String distanceStr = "";
            // Distance and coordinate icon are shown only when GPS use is enabled and the outlet
            // was visited today; otherwise both are cleared.
            if (Preferences.getObj().getUseGPS() && currentItem.mWasVisitedToday) {
                // Location.distanceBetween writes the distance in meters into result[0].
                float[] result = new float[1];
                Drawable drawableCoords;
                // Four cases: both coordinates give a green icon plus distance text; only one side
                // or neither gives a brand-tinted icon and empty text, with the undefined icon
                // when visit coordinates are missing.
                if (currentItem.mHasOutletGpsData && currentItem.mHasVisitGpsData) {
                    drawableCoords = mContext.getResources().getDrawable(R.drawable._ic_coordinates);
                    drawableCoords.mutate().setColorFilter(new PorterDuffColorFilter(mContext.getResources().getColor(R.color._color_green), PorterDuff.Mode.SRC_IN));
                    // distance
                    Location.distanceBetween(currentItem.mOutletLatitude, currentItem.mOutletLongitude, currentItem.mVisitLatitude, currentItem.mVisitLongitude, result);
                    // For 8432.7 m the cast truncates to "8432 m"; for 12345 m, 12345 / 1000 =
                    // 12.345 prints as "12.3 km", using the default locale's decimal separator.
                    if (result[0] < TEN_KILOMETERS) {
                        // The cast to long is needed because %d rejects a float argument at
                        // runtime.
                        distanceStr = String.format("%d %s",
                                (long) result[0], mContext.getString(R.string.symbol_meters));
                    } else {
                        distanceStr = String.format("%.1f %s",
                                result[0] / METERS_PER_ONE_KILOMETER, mContext.getString(R.string.symbol_kilometers));
                    }
                    viewHolder.mDistance.setText(distanceStr);
                } else if (currentItem.mHasOutletGpsData) {
                    drawableCoords = mContext.getResources().getDrawable(R.drawable._ic_coordinates_undefined);
                    drawableCoords.mutate().setColorFilter(new PorterDuffColorFilter(mContext.getResources().getColor(R.color._color_brand), PorterDuff.Mode.SRC_IN));
                } else if (currentItem.mHasVisitGpsData) {
                    drawableCoords = mContext.getResources().getDrawable(R.drawable._ic_coordinates);
                    drawableCoords.mutate().setColorFilter(new PorterDuffColorFilter(mContext.getResources().getColor(R.color._color_brand), PorterDuff.Mode.SRC_IN));
                } else {
                    drawableCoords = mContext.getResources().getDrawable(R.drawable._ic_coordinates_undefined);
                    drawableCoords.mutate().setColorFilter(new PorterDuffColorFilter(mContext.getResources().getColor(R.color._color_brand), PorterDuff.Mode.SRC_IN));
                }
                // Places the coordinate icon above the distance text.
                viewHolder.mDistance.setCompoundDrawablesWithIntrinsicBounds(null, drawableCoords, null, null);
                viewHolder.mDistance.setText(distanceStr);
            } else {
                // clear previous values...
                viewHolder.mDistance.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                viewHolder.mDistance.setText(distanceStr);
            }
        }

        { // remove
            Drawable res = mContext.getResources().getDrawable(R.drawable._ic_remove);
            res.mutate().setColorFilter(new PorterDuffColorFilter(mContext.getResources().getColor(R.color._color_brand), PorterDuff.Mode.SRC_IN));

            viewHolder.mRemoveImage.setImageDrawable(res);
            // Removal is offered only for added outlets not yet visited today; GONE also frees the
            // icon's space.
            viewHolder.mRemoveImage.setVisibility(currentItem.mIsAdded && !currentItem.mWasVisitedToday ? View.VISIBLE : View.GONE);
            // The listener reads this tag to know which outlet to remove.
            viewHolder.mRemoveImage.setTag(currentItem.mId);
            viewHolder.mRemoveImage.setOnClickListener(mOnRemoveListener);
        }

    }

    public int getSelectedItemPos() {
        return mSelectedItemPos;
    }

    /**
     * Redraws all rows so both the previously selected row and the new one update.
     */
    public void setSelectedItemPos(int selectedItemPos) {
        mSelectedItemPos = selectedItemPos;
        notifyDataSetChanged();
    }

    public void setOnRemoveItemListener(View.OnClickListener onRemoveListener) {
        mOnRemoveListener = onRemoveListener;
    }

    /**
     * Caches a row's child views so lookups happen once per inflated row.
     */
    private static class ViewHolder {
        private View mSelectedIndicator;
        private ImageView mOutletIndicator;
        private TextView mName;
        private TextView mAddress;
        private TextView mParentCompany;
        private ImageView mVisitStatus;
        private TextView mDistance;
        private ImageView mRemoveImage;

        public ViewHolder(View view) {
            mOutletIndicator = (ImageView) view.findViewById(R.id.item_today_outlet_task_indicator);
            mSelectedIndicator = view.findViewById(R.id.item_today_outlet_selected_indicator);
            mName = (TextView) view.findViewById(R.id.item_today_outlet_name);
            mAddress = (TextView) view.findViewById(R.id.item_today_outlet_address);
            mParentCompany = (TextView) view.findViewById(R.id.item_today_outlet_parent_company);
            mVisitStatus = (ImageView) view.findViewById(R.id.item_today_outlet_visit_status);
            mDistance = (TextView) view.findViewById(R.id.item_today_outlet_distance);
            mRemoveImage = (ImageView) view.findViewById(R.id.item_today_outlet_remove);
        }
    }

}
