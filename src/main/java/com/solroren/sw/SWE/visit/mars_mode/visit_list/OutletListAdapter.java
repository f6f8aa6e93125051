/*
 * Renders a list of outlets as rows, with visit status, GPS distances, order markers and,
 * optionally, route-selection checkboxes. The constructor takes the selected-outlet id set from
 * OutletSelectorViewModel and publishes a copy of the item list back to it, and setItems publishes
 * again on each replacement. newView inflates a row once and caches its child views in a
 * ViewHolder stored as the row's tag. bindView then refills every child for the row's position,
 * reading Preferences and UserPrefs on each bind. Remove clicks go to one shared listener that is
 * read at bind time, so it must be set before rows are bound to take effect on them.
 */
package com.solroren.sw.SWE.visit.mars_mode.visit_list;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.solroren.dbProviders.mainDb.pos.requests.OutletListModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.utils.Location;
import com.solroren.sw.SWE.utils.Round;
import com.solroren.sw.SWE.visit.mars_mode.OutletSelectorViewModel;
import com.solroren.sw.SWE.visit.navigation.ordering.LastSoldDrawable;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.general.adapters.EntityListAdapter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

/**
 * Builds on EntityListAdapter, which supplies mContext and the backing mCollection used
 * throughout.
 */
public class OutletListAdapter extends EntityListAdapter<OutletListModel> {
    /**
     * Holds the set object the view model held at construction time, not a copy. Later changes to
     * that same set show on the next bind, but a new set given to the view model afterwards is not
     * seen here.
     */
    private final HashSet<Long> mSelectedIdsSet;
    /**
     * When true, shows the status icon layout, the event and supervisor lines, and possibly the
     * last-row spacer.
     */
    private final boolean mStartFromVisit;
    /**
     * When true, each row gets a checkbox image and a background chosen from route and selection
     * state.
     */
    private final boolean mSelectingEnabled;
    /**
     * Read during bindView, so rows bound before setOnRemoveItemListener keep the old listener
     * until they are bound again.
     */
    private View.OnClickListener mOnRemoveListener;
    /**
     * Compared against each row position in bindView, so a value that matches no position shows no
     * selected indicator.
     */
    private int mSelectedItemPos;

    public OutletListAdapter(Fragment context, List<OutletListModel> items, int selectedItemPos,
                             boolean startFromVisit, boolean selectingEnabled) {
        super(context.getContext(), items);
        mSelectedItemPos = selectedItemPos;
        mStartFromVisit = startFromVisit;
        mSelectingEnabled = selectingEnabled;
        mSelectedIdsSet = OutletSelectorViewModel.getInstance(context).getSelectedOutlets().getValue();
        // A new ArrayList is published so later structural changes to the caller's list do not
        // alter the view model's list.
        OutletSelectorViewModel.getInstance(context).getOutletList().setValue(new ArrayList<>(items));
    }

    @Override
    protected View newView(ViewGroup parent, int position) {
        // Inflating with a null parent means the row's root layout_* attributes are not applied.
        View row = LayoutInflater.from(mContext).inflate(R.layout.item_outletlist_row_new, null);
        ViewHolder holder = new ViewHolder();
        holder.mOutletContainerLayout = row.findViewById(R.id.item_outletlist_container);
        holder.mOutletInfoLayout = row.findViewById(R.id.item_outletlist_info_layout);
        holder.mOutletNameTextView = row.findViewById(R.id.item_outletlist_display_name);
        holder.mAddressTextView = row.findViewById(R.id.item_outletlist_delivery_address);
        holder.mLastVisitDate = row.findViewById(R.id.item_outletlist_last_visit_date);
        holder.mVisitStatus2Group = row.findViewById(R.id.item_outletlist_visit_status_2_group);
        holder.mVisitStatus2 = row.findViewById(R.id.item_outletlist_visit_status_2);
        holder.mOutletAddressTextView = row.findViewById(R.id.item_outletlist_outlet_address);
        holder.mOutletStatusLayout = (LinearLayout) row.findViewById(R.id.item_outletlist_status_layout);
        holder.mVisitStatusImageView = (ImageView) row.findViewById(R.id.item_outletlist_visit_status);
        holder.mContentStatusImageView = (ImageView) row.findViewById(R.id.item_outletlist_content_status);
        holder.mOutletDistanceTextView = row.findViewById(R.id.item_outletlist_outlet_distance);
        holder.mSelectedIndicator = row.findViewById(R.id.item_outlet_selected_indicator);
        holder.mHasOrder = row.findViewById(R.id.item_outletlist_has_order);
        holder.mLastSoldIndicator = row.findViewById(R.id.item_outletlist_last_sold_indicator);
        holder.mRemoveImage = row.findViewById(R.id.item_today_outlet_remove);
        holder.mOutletSelector = row.findViewById(R.id.item_outletlist_ol_selector_checkbox);
        holder.mCurrentDistance = row.findViewById(R.id.item_outletlist_current_distance_label);
        holder.mEventName = row.findViewById(R.id.item_event_name);
        holder.mEventTime = row.findViewById(R.id.item_event_time);
        holder.mSupervisorName = row.findViewById(R.id.item_supervisor);
        holder.mLastItemSpacer = row.findViewById(R.id.item_outletlist_last_item_spacer);
        // The holder travels with the recycled row, so bindView reaches every child without
        // another findViewById.
        row.setTag(holder);
        return row;
    }

    @Override
    protected void bindView(View view, int position) {
        // The tag is always a ViewHolder because rows come from newView.
        ViewHolder holder = (ViewHolder) view.getTag();
        OutletListModel item = mCollection.get(position);

        holder.mOutletNameTextView.setText(item.outletDisplayName);
        // The name uses the brand color when the outlet has hibernated merchandising data, and the
        // normal text color otherwise.
        holder.mOutletNameTextView.setTextColor(mContext.getResources().getColor(item.hasMerchHiberData ? R.color._color_brand : R.color.c__text_color_950));

        // Value 2 hides the second address line, 1 shows the legal name, and any other value shows
        // the delivery address.
        if (Preferences.getObj().I_OUTLET_NAME_ADDRESS_SHOW.get() == 2) {
            holder.mOutletAddressTextView.setVisibility(View.GONE);
        } else {
            holder.mOutletAddressTextView.setVisibility(View.VISIBLE);
            holder.mOutletAddressTextView.setText(Preferences.getObj().I_OUTLET_NAME_ADDRESS_SHOW.get() == 1
                    ? item.outletLegalName : item.outletDeliveryAddress);
        }

        holder.mAddressTextView.setText(Preferences.getObj().B_OUTLET_ADDRESS_SHOW.get()
                ? item.outletDeliveryAddress : item.outletAddress);
        // A null or empty last visit date is shown as the not-available label.
        holder.mLastVisitDate.setText(mContext.getString(R.string.outlet_info_general_last_visit_date) + ": "
                + (item.lastVisitDate != null && !item.lastVisitDate.isEmpty() ? item.lastVisitDate : mContext.getString(R.string.label_not_available)));

        // visit status: 3 - on pause, 2 - not visited, 1 - in progress, 0 - finished
        holder.mVisitStatus2.setText(mContext.getString(item.visitStatus == 3 ? R.string.label_on_pause
                : (item.visitStatus == 2 ? R.string.label_not_visited
                : (item.visitStatus == 1 ? R.string.label_in_progress
                : (item.visitStatus == 0 ? R.string.label_finished : R.string.label_not_started)))));

        // Paused (3) and in-progress (1) share one text color and, below, one background color.
        holder.mVisitStatus2.setTextColor(mContext.getResources().getColor(item.visitStatus == 2 ? R.color._color_visit_status_text_not_visited
                : (item.visitStatus == 3 || item.visitStatus == 1 ? R.color._color_visit_status_text_in_progress
                : (item.visitStatus == 0 ? R.color._color_visit_status_text_finished : R.color._color_visit_status_text_not_started))));

        // Visibility is set on every bind because recycled rows may carry state from another item.
        holder.mVisitStatus2Group.setVisibility(View.VISIBLE);
        holder.mVisitStatus2Group.setBackgroundColor(mContext.getResources().getColor(
                item.visitStatus == 2 ? R.color._color_visit_status_back_not_visited
                        : (item.visitStatus == 3 || item.visitStatus == 1 ? R.color._color_visit_status_back_in_progress
                        : (item.visitStatus == 0 ? R.color._color_visit_status_back_finished : R.color._color_visit_status_back_not_started))));

        holder.mOutletStatusLayout.setVisibility(mStartFromVisit ? View.VISIBLE : View.GONE);
        holder.mContentStatusImageView.setVisibility(item.mHasCdbContentRows ? View.VISIBLE : View.GONE);
        // The icon appears when the outlet was visited today or has unsynced visits. A draft takes
        // precedence over unsynced, and unsynced over synced.
        holder.mVisitStatusImageView.setVisibility(item.wasVisitedToday || item.hasNotSyncedVisits ? View.VISIBLE : View.GONE);
        holder.mVisitStatusImageView.setImageResource(item.mIsDraft ? R.drawable._ic_sync_saved_visit_as_draft
                : (item.hasNotSyncedVisits ? R.drawable._ic_sync_saved_visit_not_synced : R.drawable._ic_sync_saved_visit_synced));
        holder.mSelectedIndicator.setVisibility(position == mSelectedItemPos ? View.VISIBLE : View.GONE);
        // The spacer keeps its space (INVISIBLE) only on the last row when started from a visit
        // without selection. For example, with getCount() of 5, only position 4 matches.
        holder.mLastItemSpacer.setVisibility(mStartFromVisit && !mSelectingEnabled && position + 1 == getCount() ? View.INVISIBLE : View.GONE);

        // The coordinate badge appears only with GPS on, a visit today, and not only quick orders.
        if (UserPrefs.getObj().USE_GPS.get()
                && item.wasVisitedToday
                && !item.hasQuickOrderOnly) {
            Drawable background;
            // Stays empty unless both outlet and visit coordinates exist, and an empty result
            // shrinks the text to size 0 below.
            String result = "";
            if (item.hasOutletGpsData && (item.hasVisitGpsData || item.hasVisitFinishGpsData)) {
                background = mContext.getResources().getDrawable(R.drawable._ic_coordinates_nine);
                // mutate() keeps the tint from affecting other drawables loaded from the same
                // resource.
                background.mutate().setColorFilter(new PorterDuffColorFilter(mContext.getResources().getColor(R.color._color_green), PorterDuff.Mode.SRC_IN));
                String startDistance = "";
                String finishDistance = "";
                if (item.hasVisitGpsData) {
                    double distanceFromVisitToOutlet = Location.distanceBetween(item.outletLatitude, item.outletLongitude, item.visitLatitude, item.visitLongitude);
                    // The distance is rounded to whole units, which getOutletDistance treats as
                    // meters.
                    distanceFromVisitToOutlet = Round.roundPositive(distanceFromVisitToOutlet, 0);
                    startDistance = getOutletDistance(distanceFromVisitToOutlet);
                }
                if (item.hasVisitFinishGpsData) {
                    double distanceFromVisitFinishToOutlet = Location.distanceBetween(
                            item.outletLatitude,
                            item.outletLongitude,
                            item.visitFinishLatitude,
                            item.visitFinishLongitude);
                    distanceFromVisitFinishToOutlet = Round.roundPositive(distanceFromVisitFinishToOutlet, 0);
                    finishDistance = getOutletDistance(distanceFromVisitFinishToOutlet);
                    // Start 120 and finish 1549 give "120 m / 1.5 km". With only finish data, the
                    // result is "/ 1.5 km".
                    result = startDistance + (startDistance.length() > 0 ? " " : "") + "/ " + finishDistance;
                } else {
                    result = startDistance;
                }
                holder.mOutletDistanceTextView.setText(result);

            } else if (item.hasOutletGpsData && !item.hasVisitGpsData && !item.hasVisitFinishGpsData) {
                background = mContext.getResources().getDrawable(R.drawable._ic_coordinates_undefined);
                background.mutate().setColorFilter(new PorterDuffColorFilter(mContext.getResources().getColor(R.color._color_brand), PorterDuff.Mode.SRC_IN));
            } else if ((!item.hasVisitGpsData && !item.hasVisitFinishGpsData) || item.hasOutletGpsData) {
                background = mContext.getResources().getDrawable(R.drawable._ic_coordinates_undefined);
                background.mutate().setColorFilter(new PorterDuffColorFilter(mContext.getResources().getColor(R.color._color_brand), PorterDuff.Mode.SRC_IN));
            } else {
                background = mContext.getResources().getDrawable(R.drawable._ic_coordinates);
                background.mutate().setColorFilter(new PorterDuffColorFilter(mContext.getResources().getColor(R.color._color_brand), PorterDuff.Mode.SRC_IN));
            }
            holder.mOutletDistanceTextView.setBackground(background);

            // A size of 0 hides any text still on a recycled view while keeping the tinted icon
            // visible.
            float textSize = TextUtils.isEmpty(result) ? 0 : mContext.getResources().getDimension(R.dimen.outlet_distance_text_size);
            holder.mOutletDistanceTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            holder.mOutletDistanceTextView.setVisibility(View.VISIBLE);
        } else {
            holder.mOutletDistanceTextView.setVisibility(View.GONE);
        }
        final Drawable rdrw = mContext.getResources().getDrawable(R.drawable._ic_remove);
        rdrw.mutate().setColorFilter(new PorterDuffColorFilter(mContext.getResources().getColor(R.color.recommendation_dot_status_high), PorterDuff.Mode.SRC_IN));
        holder.mRemoveImage.setImageDrawable(rdrw);
        // Removal is offered only for added outlets that were neither visited today nor ordered.
        holder.mRemoveImage.setVisibility(item.mIsAdded && !item.wasVisitedToday && !item.mHasOrders? View.VISIBLE : View.GONE);
        // The outlet id is put on the view as its tag, so the shared listener can tell which
        // outlet the click belongs to.
        holder.mRemoveImage.setTag(item.outletId);
        holder.mRemoveImage.setOnClickListener(mOnRemoveListener);
        // With selection off, the container background and selector are left as they are.
        if (mSelectingEnabled) {
            final boolean isSelected = mSelectedIdsSet.contains(item.outletId);
            holder.mOutletContainerLayout.setBackgroundResource(getOutletContainerBgResource(item, isSelected));
            holder.mOutletSelector.setImageResource(getOutletSelectorResId(item, isSelected));
            holder.mOutletSelector.setVisibility(View.VISIBLE);
        }
        holder.mHasOrder.setVisibility(item.mHasOrders ? View.VISIBLE : View.GONE);
        if (Preferences.getObj().B_SELECT_GOODS_IN_ORDER.get()) {
            holder.mLastSoldIndicator.setImageDrawable(LastSoldDrawable.drawLastSoldIndicator4(item.mLastSold, R.dimen._last_sold_image_size));
            // INVISIBLE keeps the indicator's space when nothing was last sold, so row layouts
            // line up.
            holder.mLastSoldIndicator.setVisibility(item.mLastSold > 0 ? View.VISIBLE : View.INVISIBLE);
        } else {
            holder.mLastSoldIndicator.setVisibility(View.GONE);
        }
        // Event and supervisor texts are only refreshed in visit mode. An empty value hides its
        // line.
        if (mStartFromVisit) {
            holder.mEventName.setVisibility(TextUtils.isEmpty(item.mEventTypeName) ? View.GONE : View.VISIBLE);
            holder.mEventName.setText(item.mEventTypeName);
            holder.mEventTime.setVisibility(TextUtils.isEmpty(item.mEventStart) ? View.GONE : View.VISIBLE);
            holder.mEventTime.setText(item.mEventStart);
            holder.mSupervisorName.setVisibility(TextUtils.isEmpty(item.mSupervisorName) ? View.GONE : View.VISIBLE);
            holder.mSupervisorName.setText(item.mSupervisorName);
        }
        if (UserPrefs.getObj().USE_GPS.get()) {
            if (item.mCurrentDistance != null) {
                double currentDistance = Round.roundPositive(item.mCurrentDistance, 0);
                String result = getOutletDistance(currentDistance);
                holder.mCurrentDistance.setText(result);
                holder.mCurrentDistance.setVisibility(View.VISIBLE);
            } else {
                // An unknown current distance keeps the label's space, while GPS off removes it
                // entirely.
                holder.mCurrentDistance.setVisibility(View.INVISIBLE);
            }
        } else {
            holder.mCurrentDistance.setVisibility(View.GONE);
        }
    }

    /**
     * Visited today picks one of the two visited icons by route membership, and an unvisited route
     * outlet gets the on-route icon. isSelected matters only for unvisited outlets outside today's
     * route.
     */
    private int getOutletSelectorResId(OutletListModel item, boolean isSelected) {
        return item.wasVisitedToday
                ? item.mInTodaysRoute ? R.drawable.ic_checkbox_on_route_visited : R.drawable.ic_checkbox_added_on_route_visited
                : item.mInTodaysRoute ? R.drawable.ic_checkbox_on_route
                : isSelected ? R.drawable.ic_checkbox_added_on_route : R.drawable.ic_checkbox_off_route;
    }

    /**
     * Route or visited outlets get a fixed dark color. Other outlets show the changed-item color
     * when selected, or the pressable row selector otherwise.
     */
    private int getOutletContainerBgResource(OutletListModel item, boolean selected) {
        return !item.mInTodaysRoute && !item.wasVisitedToday ?
                selected ? R.color._color_changed_item : R.drawable.c__row_selector : R.color._color_black_75;
    }

    /**
     * Example: 999 gives "999 m", 1000 gives "1.0 km", 1549 gives "1.5 km". Locale.US keeps the
     * decimal point as a dot.
     */
    private String getOutletDistance(double distance) {
        String result;
        if (distance < METERS_PER_ONE_KILOMETER)
            result = String.format(Locale.US, "%d %s", (long) distance, mContext.getString(R.string.symbol_meters));
        else {
            distance = distance / METERS_PER_ONE_KILOMETER;
            result = String.format(Locale.US, "%.1f %s", distance, mContext.getString(R.string.symbol_kilometers));
        }
        return result;
    }

    public List<OutletListModel> getItems() {
        // Returns the adapter's live backing list, so changes to it affect what the adapter shows.
        return mCollection;
    }

    public void setItems(List<OutletListModel> items, Fragment context) {
        super.setItems(items);
        // Republishes a copy so the view model mirrors the list now shown, as the constructor
        // does.
        OutletSelectorViewModel.getInstance(context).getOutletList().setValue(new ArrayList<>(items));
    }

    public int getSelectedItemPos() {
        return mSelectedItemPos;
    }

    public void setSelectedItemPos(int selectedPos) {
        this.mSelectedItemPos = selectedPos;
        // The whole list is redrawn so the old and new positions both update their indicators.
        notifyDataSetChanged();
    }

    public void setOnRemoveItemListener(View.OnClickListener listener) {
        mOnRemoveListener = listener;
    }

    /**
     * Caches a row's child views once per inflated row.
     */
    private static class ViewHolder {
        View mSelectedIndicator;
        TextView mOutletNameTextView;
        TextView mAddressTextView;
        TextView mLastVisitDate;
        LinearLayout mVisitStatus2Group;
        VerticalTextView mVisitStatus2;
        TextView mOutletAddressTextView;
        LinearLayout mOutletStatusLayout;
        ImageView mVisitStatusImageView;
        ImageView mContentStatusImageView;
        TextView mOutletDistanceTextView;
        ImageView mLastSoldIndicator;
        LinearLayout mOutletInfoLayout;
        LinearLayout mOutletContainerLayout;
        TextView mCurrentDistance;
        TextView mEventName;
        TextView mEventTime;
        TextView mSupervisorName;
        TextView mLastItemSpacer;
        ImageView mOutletSelector;
        ImageView mHasOrder;
        ImageView mRemoveImage;
    }

    @Override
    public long getItemId(int position) {
        // Uses the outlet id as the row id, so outlets with the same id would share one row id.
        return getItem(position).outletId;
    }

    /**
     * Threshold and divisor used by getOutletDistance to switch from meters to kilometers.
     */
    private static final int METERS_PER_ONE_KILOMETER = 1000;
}
