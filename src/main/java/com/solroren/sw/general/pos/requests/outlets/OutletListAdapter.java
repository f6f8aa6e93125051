/*
 * Turns OutletListModel rows into list items, each with an info area and a status area. Both areas
 * carry the model and an area code as view tags, so the fragment's shared listeners can tell them
 * apart. The name colour, the address lines and the visit-status icon come from model flags and
 * preferences. When GPS use is on and the outlet was visited today, a coordinate icon is shown,
 * plus distances from the outlet to the visit start and finish points. newView stores a ViewHolder
 * as the view tag, and bindView reads it back.
 */
package com.solroren.sw.general.pos.requests.outlets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

import com.solroren.dbProviders.mainDb.pos.requests.OutletListModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.utils.Location;
import com.solroren.sw.SWE.utils.Round;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.general.adapters.EntityListAdapter;

import java.util.List;
import java.util.Locale;

public class OutletListAdapter extends EntityListAdapter<OutletListModel> {

    /**
     * Area codes are stored in each row under R.id.outletlist_item_area, and the fragment's
     * onClick switches on them.
     */
    public static final int AREA_INFO = 1;
    public static final int AREA_STATUS = 2;

    private static final int METERS_PER_ONE_KILOMETER = 1000;

    /**
     * This View visibility value is applied to the status area of every row.
     */
    private final int mVisibleVisitStatus;
    private final View.OnClickListener mClickListener;
    private final View.OnLongClickListener mLongClickListener;

    protected OutletListAdapter(Context ctx,
                                List<OutletListModel> collection,
                                int visibleVisitStatus,
                                View.OnClickListener clickListener,
                                View.OnLongClickListener longClickListener) {
        super(ctx, collection);
        mVisibleVisitStatus = visibleVisitStatus;
        mClickListener = clickListener;
        mLongClickListener = longClickListener;
    }

    @Override
    protected View newView(ViewGroup parent, int position) {
        View newView = LayoutInflater.from(mContext).inflate(R.layout.item_outletlist_row, null);
        // The holder caches the child views, so bindView can skip findViewById on recycled rows.
        ViewHolder holder = new ViewHolder();
        holder.mOutletInfoLayout = newView.findViewById(R.id.item_outletlist_info_layout);
        holder.mOutletNameTextView = newView.findViewById(R.id.item_outletlist_display_name);
        holder.mAddressTextView = newView.findViewById(R.id.item_outletlist_delivery_address);
        holder.mOutletAddressTextView = newView.findViewById(R.id.item_outletlist_outlet_address);
        holder.mOutletStatusLayout = newView.findViewById(R.id.item_outletlist_status_layout);
        holder.mVisitStatusImageView = newView.findViewById(R.id.item_outletlist_visit_status);
        holder.mOutletDistanceTextView = newView.findViewById(R.id.item_outletlist_outlet_distance);
        newView.setTag(holder);
        return newView;
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void bindView(View view, int position) {
        // The view must come from newView, because the tag is cast to ViewHolder.
        ViewHolder holder = (ViewHolder) view.getTag();
        OutletListModel model = mCollection.get(position);

        // Both areas get the same model and listeners, and only the area tag differs, so one
        // listener can route taps by area.
        holder.mOutletInfoLayout.setTag(R.id.outletlist_item_model, model);
        holder.mOutletInfoLayout.setTag(R.id.outletlist_item_area, AREA_INFO);
        holder.mOutletInfoLayout.setOnClickListener(mClickListener);
        holder.mOutletInfoLayout.setOnLongClickListener(mLongClickListener);

        holder.mOutletStatusLayout.setTag(R.id.outletlist_item_model, model);
        holder.mOutletStatusLayout.setTag(R.id.outletlist_item_area, AREA_STATUS);
        holder.mOutletStatusLayout.setOnClickListener(mClickListener);
        holder.mOutletStatusLayout.setOnLongClickListener(mLongClickListener);

        holder.mOutletNameTextView.setText(model.outletDisplayName);

        // The name is drawn in the brand colour when the model has merch data, and in the normal
        // text colour otherwise.
        @ColorInt int outletNameTextColor = mContext.getResources().getColor(
                model.hasMerchHiberData ? R.color._color_brand : R.color.c__text_color_950);
        holder.mOutletNameTextView.setTextColor(outletNameTextColor);

        // A value of 2 hides the second address line, 1 shows the legal name, and any other value
        // shows the delivery address.
        int showOption = Preferences.getObj().I_OUTLET_NAME_ADDRESS_SHOW.get();
        if (showOption == 2) {
            holder.mOutletAddressTextView.setVisibility(View.GONE);
        } else {
            holder.mOutletAddressTextView.setVisibility(View.VISIBLE);
            String name = showOption == 1
                    ? model.outletLegalName
                    : model.outletDeliveryAddress;
            holder.mOutletAddressTextView.setText(name);
        }

        // The main address line shows the delivery address when B_OUTLET_ADDRESS_SHOW is true, and
        // the outlet address otherwise.
        holder.mAddressTextView.setText(Preferences.getObj().B_OUTLET_ADDRESS_SHOW.get()
                ? model.outletDeliveryAddress
                : model.outletAddress);

        holder.mOutletStatusLayout.setVisibility(mVisibleVisitStatus);
        // INVISIBLE rather than GONE keeps the icon's space, so rows stay aligned whether or not a
        // visit is shown.
        holder.mVisitStatusImageView.setVisibility((model.wasVisitedToday || model.hasNotSyncedVisits)
                ? View.VISIBLE : View.INVISIBLE);
        holder.mVisitStatusImageView.setImageResource(R.drawable._ic_status_visit_synced);

        // The same drawable is tinted in the brand colour while visits are still unsynced, and
        // green once everything is synced.
        if (model.hasNotSyncedVisits) {
            @ColorInt int color = mContext.getResources().getColor(R.color._color_brand);
            holder.mVisitStatusImageView.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        } else {
            @ColorInt int color = mContext.getResources().getColor(R.color._color_green);
            holder.mVisitStatusImageView.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        }

        boolean enableGPS = UserPrefs.getObj().USE_GPS.get();
        String outletDistance = "";
        Drawable icon;
        // Distance text and icon are filled only for outlets visited today, with GPS on and not
        // quick-order only. Otherwise they are cleared explicitly, because a recycled row can
        // still hold the previous outlet's icon and text.
        if (enableGPS && model.wasVisitedToday && !model.hasQuickOrderOnly) {

            // There are four cases. With outlet and visit coordinates, the icon is green and
            // distances are shown. With outlet coordinates only, the undefined icon is used. With
            // visit coordinates only, the coordinates icon is used without text. With neither, the
            // undefined icon is used. The last three cases are brand-tinted.
            if (model.hasOutletGpsData && (model.hasVisitGpsData || model.hasVisitFinishGpsData)) {

                icon = mContext.getResources().getDrawable(R.drawable._ic_coordinates);
                // mutate() gives this drawable its own state, so the tint does not spread to other
                // places that use the same resource.
                icon.mutate().setColorFilter(new PorterDuffColorFilter(mContext.getResources().getColor(R.color._color_green), PorterDuff.Mode.SRC_IN));

                if (model.hasVisitGpsData) {
                    // The distance is rounded to a whole number, which getOutletDistance treats as
                    // metres.
                    double distance = Round.roundPositive(Location.distanceBetween(model.outletLatitude,
                            model.outletLongitude,
                            model.visitLatitude,
                            model.visitLongitude),
                            0);
                    outletDistance += getOutletDistance(distance);
                }

                if (model.hasVisitFinishGpsData) {
                    double distance = Round.roundPositive(Location.distanceBetween(model.outletLatitude,
                            model.outletLongitude,
                            model.visitFinishLatitude,
                            model.visitFinishLongitude),
                            0);
                    // The finish distance is appended after "/ ". A start of 350 and a finish of
                    // 1250 give "350" plus the metres symbol, then " / 1.3" plus the kilometres
                    // symbol. With only a finish point, the text starts with "/ ".
                    outletDistance = outletDistance + (outletDistance.length() > 0 ? " " : "") + "/ " + getOutletDistance(distance);
                }
            } else if (model.hasOutletGpsData && !model.hasVisitGpsData && !model.hasVisitFinishGpsData) {
                icon = mContext.getResources().getDrawable(R.drawable._ic_coordinates_undefined);
                icon.mutate().setColorFilter(new PorterDuffColorFilter(mContext.getResources().getColor(R.color._color_brand), PorterDuff.Mode.SRC_IN));
            } else if (!model.hasOutletGpsData && (model.hasVisitGpsData || model.hasVisitFinishGpsData)) {
                icon = mContext.getResources().getDrawable(R.drawable._ic_coordinates);
                icon.mutate().setColorFilter(new PorterDuffColorFilter(mContext.getResources().getColor(R.color._color_brand), PorterDuff.Mode.SRC_IN));
            } else {
                icon = mContext.getResources().getDrawable(R.drawable._ic_coordinates_undefined);
                icon.mutate().setColorFilter(new PorterDuffColorFilter(mContext.getResources().getColor(R.color._color_brand), PorterDuff.Mode.SRC_IN));
            }
            holder.mOutletDistanceTextView.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
            holder.mOutletDistanceTextView.setText(outletDistance);
        } else {
            holder.mOutletDistanceTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            holder.mOutletDistanceTextView.setText("");
        }
    }

    /**
     * Values below 1000 are printed as whole metres, and the rest as kilometres with one decimal.
     * For example, 999 gives "999" and 1250 gives "1.3". Locale.US keeps a dot as the decimal
     * separator on every device.
     */
    private String getOutletDistance(double distance) {
        return distance < METERS_PER_ONE_KILOMETER
                ? String.format(Locale.US, "%d %s", (long) distance, mContext.getString(R.string.symbol_meters))
                : String.format(Locale.US, "%.1f %s", distance / METERS_PER_ONE_KILOMETER, mContext.getString(R.string.symbol_kilometers));
    }

    @NonNull
    public List<OutletListModel> getItems() {
        // Returns mCollection itself, so a caller that changes the list changes the adapter's
        // data.
        return mCollection;
    }

    @Override
    public long getItemId(int position) {
        // Using the outlet id as the row id links each row id to its outlet rather than to its
        // position.
        OutletListModel outlet = getItem(position);
        return outlet.outletId;
    }

    /**
     * Holds a row's child views, filled once in newView and stored as the row's tag.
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
}
