/*
 * Binds outlet rows from a database collection into list views, showing names and addresses chosen
 * by preferences, a marker for outlets with stored images and a visit status icon. For outlets
 * visited today, when GPS is in use, it also shows the distance between the outlet and visit
 * coordinates. newView inflates a row and caches its child views in a ViewHolder tag, which
 * bindView reads back for each position. The selected position lives in the adapter, and
 * setSelectedItemPos rebinds rows so the indicator moves.
 */
package com.solroren.sw.SWE.outlet.visit_list;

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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.binders.Preferences;
import com.solroren.sw.SWE.content.ContentTypes;
import com.solroren.sw.SWE.content.db.DbContent;
import com.solroren.sw.SWE.directory.outlets.db.OutletListModel;
import com.solroren.sw.core.db.collection.DbBase;
import com.solroren.sw.core.db.collection.DbCollectionAdapter;

import ra.dbengine.CursorOrder;

/**
 * Outlets list Adapter
 */
public class OutletListAdapter extends DbCollectionAdapter<OutletListModel> {

    /**
     * Divisor turning meters into kilometers for distances of TEN_KILOMETERS or more.
     */
    private static final int METERS_PER_ONE_KILOMETER = 1000;

    /**
     * Threshold in meters: shorter distances show as whole meters, longer ones as kilometers.
     */
    private static final int TEN_KILOMETERS = 10000;

    /** View Holder */
    private class ViewHolder {
        LinearLayout mOutletInfoLayout;
        TextView mOutletNameTextView;
        TextView mAddressTextView;
        TextView mOutletAddressTextView;
        LinearLayout mOutletStatusLayout;
        ImageView mVisitStatusImageView;
        ImageView mContentStatusImageView;
        TextView mOutletDistanceTextView;
        View mSelectedIndicator;
    }

    /**
     * Row at this position shows the selected indicator; a value matching no position shows none.
     */
    private int mSelectedItemPos;

    private boolean mStartFromVisit;

    protected OutletListAdapter(Context context, Cursor cursor, int selectedItemPos, boolean startFromVisit) {
        super(context, cursor);
        mSelectedItemPos = selectedItemPos;
        mStartFromVisit = startFromVisit;
    }

    @Override
    protected View newView(final ViewGroup parent, final int position) {
        // Inflated without a parent, so layout params on the XML root are ignored.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_outletlist_row_new, null);
        //Optimisation (Boosting the speed of list handling)
        final ViewHolder holder = new ViewHolder();
        holder.mOutletInfoLayout = view.findViewById(R.id.item_outletlist_info_layout);
        holder.mOutletNameTextView = view.findViewById(R.id.item_outletlist_display_name);
        holder.mAddressTextView = view.findViewById(R.id.item_outletlist_delivery_address);
        holder.mOutletAddressTextView = view.findViewById(R.id.item_outletlist_outlet_address);
        holder.mOutletStatusLayout = view.findViewById(R.id.item_outletlist_status_layout);

        holder.mVisitStatusImageView = view.findViewById(R.id.item_outletlist_visit_status);

        holder.mContentStatusImageView = view.findViewById(R.id.item_outletlist_content_status);
        holder.mOutletDistanceTextView = view.findViewById(R.id.item_outletlist_outlet_distance);
        holder.mSelectedIndicator = view.findViewById(R.id.item_outlet_selected_indicator);

        // bindView casts the tag back, so any view passed to it must come from newView.
        view.setTag(holder);
        return view;
    }

    @Override
    protected void bindView(final View view, final int position) {
        final ViewHolder holder = (ViewHolder) view.getTag();
        final OutletListModel item = mCollection.getItem(position);

        holder.mOutletNameTextView.setText(item.outletDisplayName);
        // The brand color is used when hasMerchHiberData is set, otherwise the normal text color.
        holder.mOutletNameTextView.setTextColor(mContext.getResources().getColor(item.hasMerchHiberData ? R.color._color_brand : R.color.c__text_color_950));
        // Value 1 shows the legal name here; any other value shows the outlet address.
        holder.mOutletAddressTextView.setText(Preferences.getObj().I_OUTLET_NAME_ADDRESS_SHOW.get() == 1 ? item.outletLegalName : item.outletAddress);
        // Shows the delivery address when B_OUTLET_ADDRESS_SHOW is on, otherwise the outlet
        // address.
        holder.mAddressTextView.setText(Preferences.getObj().B_OUTLET_ADDRESS_SHOW.get() ? item.outletDeliveryAddress : item.outletAddress);

        // One content query runs per bound row. The marker is visible only when the outlet has at
        // least one OutletImages record, and the cursor is closed right after counting.
        final CursorOrder cursor = DbContent.createCdbContentList(String.valueOf(item.outletId), ContentTypes.OutletImages.getValue());
        final Cursor contentCursor = DbBase.open(cursor);
        holder.mContentStatusImageView.setVisibility(contentCursor.getCount() > 0 ? View.VISIBLE : View.GONE);
        contentCursor.close();
        holder.mVisitStatusImageView.setVisibility(item.wasVisitedToday ? View.VISIBLE : View.GONE);
        holder.mVisitStatusImageView.setImageResource(R.drawable._ic_status_visit_synced);
        // Tinted brand color while unsynced visits exist, green once all are synced. It is hidden
        // unless the outlet was visited today.
        holder.mVisitStatusImageView.setColorFilter(item.hasNotSyncedVisits ? new PorterDuffColorFilter(mContext.getResources().getColor(R.color._color_brand), PorterDuff.Mode.SRC_IN) :
                new PorterDuffColorFilter(mContext.getResources().getColor(R.color._color_green), PorterDuff.Mode.SRC_IN));

        // Rebound for every row, so a recycled view drops a stale indicator.
        holder.mSelectedIndicator.setVisibility((position == mSelectedItemPos) ? View.VISIBLE : View.GONE);

        // Stays empty unless both coordinate sets are known, which clears text left on recycled
        // rows.
        String outletDistance = "";

        if (Preferences.getObj().getUseGPS() && item.wasVisitedToday) {
            float[] distanceBetween = new float[1];
            Drawable coordinatesImage;
            // Only this case computes a distance and uses a green icon. The other three use a
            // brand-tinted icon, the undefined one whenever visit coordinates are missing.
            if (item.hasOutletGpsData && item.hasVisitGpsData) {
                coordinatesImage = mContext.getResources().getDrawable(R.drawable._ic_coordinates);
                // mutate() keeps the tint from reaching other users of the same drawable resource.
                coordinatesImage.mutate().setColorFilter(new PorterDuffColorFilter(mContext.getResources().getColor(R.color._color_green), PorterDuff.Mode.SRC_IN));
                Location.distanceBetween(item.outletLatitude, item.outletLongitude, item.visitLatitude, item.visitLongitude, distanceBetween);

                // Example: 9876.5 m shows as 9876 with the meters symbol, since the cast
                // truncates. 12345 m shows as 12.3 km, using the default locale's decimal
                // separator.
                if (distanceBetween[0] < TEN_KILOMETERS) {
                    outletDistance = String.format("%d %s", (long) distanceBetween[0], mContext.getString(R.string.symbol_meters));
                } else {
                    outletDistance = String.format("%.1f %s", distanceBetween[0] / METERS_PER_ONE_KILOMETER, mContext.getString(R.string.symbol_kilometers));
                }
                holder.mOutletDistanceTextView.setText(outletDistance);
            } else if (item.hasOutletGpsData && !item.hasVisitGpsData) {
                coordinatesImage = mContext.getResources().getDrawable(R.drawable._ic_coordinates_undefined);
                coordinatesImage.mutate().setColorFilter(new PorterDuffColorFilter(mContext.getResources().getColor(R.color._color_brand), PorterDuff.Mode.SRC_IN));
            } else if (!item.hasOutletGpsData && item.hasVisitGpsData) {
                coordinatesImage = mContext.getResources().getDrawable(R.drawable._ic_coordinates);
                coordinatesImage.mutate().setColorFilter(new PorterDuffColorFilter(mContext.getResources().getColor(R.color._color_brand), PorterDuff.Mode.SRC_IN));
            } else { // !item.hasOutletGpsData && !item.hasVisitGpsData
                coordinatesImage = mContext.getResources().getDrawable(R.drawable._ic_coordinates_undefined);
                coordinatesImage.mutate().setColorFilter(new PorterDuffColorFilter(mContext.getResources().getColor(R.color._color_brand), PorterDuff.Mode.SRC_IN));

            }

            // Icon goes above the text.
            holder.mOutletDistanceTextView.setCompoundDrawablesWithIntrinsicBounds(null, coordinatesImage, null, null);
            holder.mOutletDistanceTextView.setText(outletDistance);

        } else {
            // Clears both icon and text so a recycled row keeps none of its former values.
            holder.mOutletDistanceTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            holder.mOutletDistanceTextView.setText(outletDistance);
        }
    }

    public Cursor getCursor() {
        return mCollection.getCursor();
    }

    public int getSelectedItemPos() {
        return mSelectedItemPos;
    }

    /**
     * notifyDataSetChanged rebinds rows so both the old and new selected rows update their
     * indicators.
     */
    public void setSelectedItemPos(int selectedItemPos) {
        mSelectedItemPos = selectedItemPos;
        notifyDataSetChanged();
    }
}
