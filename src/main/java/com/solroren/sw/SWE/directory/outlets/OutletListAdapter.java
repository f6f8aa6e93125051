/*
 * Binds outlet rows from a cursor-backed collection into list item views. newView inflates a row
 * and caches its child views in a ViewHolder stored as the view's tag, and bindView reads that
 * holder back to fill it for a position. Each row's info and status areas get the same click and
 * long-click listeners, tagged with the row's model and an area constant so one listener can tell
 * what was touched. Preferences decide which name and address texts show. When GPS is on and the
 * outlet was visited today, a coordinates icon and the outlet-to-visit distance are added.
 */
package com.solroren.sw.SWE.directory.outlets;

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
import com.solroren.sw.SWE.directory.outlets.db.OutletListModel;
import com.solroren.sw.core.db.collection.DbCollectionAdapter;

public class OutletListAdapter extends DbCollectionAdapter<OutletListModel> {
    /**
     * Stored under outletlist_item_area on the info and status layouts, so the shared listeners
     * know which part of the row was clicked.
     */
    public static final int AREA_INFO = 1;
    public static final int AREA_STATUS = 2;

    private final View.OnClickListener mClickListener;
    private final View.OnLongClickListener mLongClickListener;
    /**
     * Below TEN_KILOMETERS the distance prints in whole meters, and from there on in kilometers
     * with one decimal.
     */
    private static final int METERS_PER_ONE_KILOMETER = 1000;
    private static final int TEN_KILOMETERS = 10000;
    /**
     * Passed unchanged to setVisibility on every row's status layout.
     */
    private final int mVisibleVisitStatus;

    /**
     * Caches a row's child views so bindView does not look them up again on each bind.
     */
    private class ViewHolder {
        LinearLayout mOutletInfoLayout;
        TextView mOutletNameTextView;
        TextView mAddressTextView;
        TextView mOutletAddressTextView;
        LinearLayout mOutletStatusLayout;
        ImageView mVisitStatusImageView;
        TextView mOutletDistanceTextView;
    }

    protected OutletListAdapter(Context context, Cursor cursor, int visibleVisitStatus, View.OnClickListener clickListener,
                                View.OnLongClickListener longClickListener) {
        super(context, cursor);
        mVisibleVisitStatus = visibleVisitStatus;
        mClickListener = clickListener;
        mLongClickListener = longClickListener;
    }

    @Override
    protected View newView(ViewGroup parent, int position) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_outletlist_row, null);
        ViewHolder viewHolder = new ViewHolder();

        viewHolder.mOutletInfoLayout = (LinearLayout) view.findViewById(R.id.item_outletlist_info_layout);
        viewHolder.mOutletNameTextView = (TextView) view.findViewById(R.id.item_outletlist_display_name);
        viewHolder.mAddressTextView = (TextView) view.findViewById(R.id.item_outletlist_delivery_address);
        viewHolder.mOutletAddressTextView = (TextView) view.findViewById(R.id.item_outletlist_outlet_address);
        viewHolder.mOutletStatusLayout = (LinearLayout) view.findViewById(R.id.item_outletlist_status_layout);
        viewHolder.mVisitStatusImageView = (ImageView) view.findViewById(R.id.item_outletlist_visit_status);
        viewHolder.mOutletDistanceTextView = (TextView) view.findViewById(R.id.item_outletlist_outlet_distance);

        // bindView casts this tag back to ViewHolder, so every view it binds must come from
        // newView.
        view.setTag(viewHolder);

        return view;
    }

    @Override
    protected void bindView(View view, int position) {
        ViewHolder holder = (ViewHolder) view.getTag();
        final OutletListModel item = mCollection.getItem(position);

        // The tags are set on every bind so they always point at the model of the row now shown,
        // which the listeners read when handling a click.
        holder.mOutletInfoLayout.setTag(R.id.outletlist_item_model, item);
        holder.mOutletInfoLayout.setTag(R.id.outletlist_item_area, AREA_INFO);
        holder.mOutletInfoLayout.setOnClickListener(mClickListener);
        holder.mOutletInfoLayout.setOnLongClickListener(mLongClickListener);

        holder.mOutletStatusLayout.setTag(R.id.outletlist_item_model, item);
        holder.mOutletStatusLayout.setTag(R.id.outletlist_item_area, AREA_STATUS);
        holder.mOutletStatusLayout.setOnClickListener(mClickListener);
        holder.mOutletStatusLayout.setOnLongClickListener(mLongClickListener);

        holder.mOutletNameTextView.setText(item.outletDisplayName);
        // Brand colour when hasMerchHiberData is set, otherwise the default text colour.
        holder.mOutletNameTextView.setTextColor(mContext.getResources().getColor(item.hasMerchHiberData ?
                R.color._color_brand : R.color.c__text_color_950));
        // A preference value of exactly 1 shows the legal name, and any other value shows the
        // outlet address.
        holder.mOutletAddressTextView.setText(Preferences.getObj().I_OUTLET_NAME_ADDRESS_SHOW.get() == 1 ? item.outletLegalName : item.outletAddress);
        // When the flag is true this view shows the delivery address, otherwise the outlet
        // address.
        holder.mAddressTextView.setText(Preferences.getObj().B_OUTLET_ADDRESS_SHOW.get() ? item.outletDeliveryAddress : item.outletAddress);

        holder.mOutletStatusLayout.setVisibility(mVisibleVisitStatus);
        // INVISIBLE keeps the icon's layout space even when it is hidden.
        holder.mVisitStatusImageView.setVisibility(item.wasVisitedToday ? View.VISIBLE : View.INVISIBLE);
        holder.mVisitStatusImageView.setImageResource(R.drawable._ic_status_visit_synced);
        // Brand tint when the row has unsynced visits, green otherwise.
        holder.mVisitStatusImageView.setColorFilter(
                item.hasNotSyncedVisits ?
                        new PorterDuffColorFilter(mContext.getResources().getColor(R.color._color_brand), PorterDuff.Mode.SRC_IN) :
                        new PorterDuffColorFilter(mContext.getResources().getColor(R.color._color_green), PorterDuff.Mode.SRC_IN));

        // Stays empty in every branch except the one where both outlet and visit coordinates are
        // known. Setting it on each bind clears distance text left from an earlier row.
        String outletDistance = "";

        if (Preferences.getObj().getUseGPS() && item.wasVisitedToday) {
            Drawable coordinatesImage;
            // distanceBetween writes the distance in meters into element 0.
            float resultArray[] = new float[1];
            // Both coordinates known gives a green pin and a distance. Only the outlet's or
            // neither gives the undefined icon, only the visit's gives the plain pin, and these
            // three get the brand tint with no distance.
            if (item.hasOutletGpsData && item.hasVisitGpsData) {
                coordinatesImage = mContext.getResources().getDrawable(R.drawable._ic_coordinates);
                // mutate gives this drawable its own state, so the tint does not carry over to
                // other drawables loaded from the same resource.
                coordinatesImage.mutate().setColorFilter(
                        new PorterDuffColorFilter(mContext.getResources().getColor(R.color._color_green), PorterDuff.Mode.SRC_IN));
                Location.distanceBetween(item.outletLatitude, item.outletLongitude, item.visitLatitude, item.visitLongitude,
                        resultArray);
                // For example, 2345.7 m prints as "2345" with the meters symbol because the cast
                // truncates, while 12345 m becomes 12.345 and prints as "12.3" with the kilometers
                // symbol.
                if (resultArray[0] < TEN_KILOMETERS) {
                    outletDistance = String.format("%d %s", (long) resultArray[0], mContext.getString(R.string.symbol_meters));
                }
                else {
                    outletDistance = String.format("%.1f %s", resultArray[0] / METERS_PER_ONE_KILOMETER,
                            mContext.getString(R.string.symbol_kilometers));
                }

                holder.mOutletDistanceTextView.setText(outletDistance);
            }
            else if (item.hasOutletGpsData && !item.hasVisitGpsData) {
                coordinatesImage = mContext.getResources().getDrawable(R.drawable._ic_coordinates_undefined);
                coordinatesImage.mutate().setColorFilter(
                        new PorterDuffColorFilter(mContext.getResources().getColor(R.color._color_brand), PorterDuff.Mode.SRC_IN));
            }
            else if (!item.hasOutletGpsData && item.hasVisitGpsData) {
                coordinatesImage = mContext.getResources().getDrawable(R.drawable._ic_coordinates);
                coordinatesImage.mutate().setColorFilter(
                        new PorterDuffColorFilter(mContext.getResources().getColor(R.color._color_brand), PorterDuff.Mode.SRC_IN));
            }
            else {
                coordinatesImage = mContext.getResources().getDrawable(R.drawable._ic_coordinates_undefined);
                coordinatesImage.mutate().setColorFilter(
                        new PorterDuffColorFilter(mContext.getResources().getColor(R.color._color_brand), PorterDuff.Mode.SRC_IN));
            }

            // Puts the icon above the distance text.
            holder.mOutletDistanceTextView.setCompoundDrawablesWithIntrinsicBounds(null, coordinatesImage, null, null);
            holder.mOutletDistanceTextView.setText(outletDistance);
        }
        else {
            // Clears both the icon and the text, so a reused view keeps nothing from a previous
            // row when GPS is off or the outlet was not visited today.
            holder.mOutletDistanceTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            holder.mOutletDistanceTextView.setText(outletDistance);
        }
    }

    /**
     * Returns the cursor that backs the adapter's collection.
     */
    public Cursor getCursor() {
        return mCollection.getCursor();
    }
}
