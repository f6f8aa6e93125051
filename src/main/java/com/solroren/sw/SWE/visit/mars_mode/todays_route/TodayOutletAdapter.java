/*
 * Binds TodayOutletModel items into list rows: newView inflates a row and caches its child views
 * in a ViewHolder tag, and bindView fills them from the item, app preferences and the shared
 * ListStateHolder. Icons and tints follow the added, main, visited, task, draft and sync flags,
 * and GPS distances are shown in meters or kilometers. Type, PSS report and local point sub-rows
 * are rebuilt inside their containers on every bind, so a reused row keeps nothing from its last
 * item. Clicking a row's expand chevron toggles that outlet id in the holder's expanded set and
 * redraws the list. The constructor and setItems also publish a copy of the items to the
 * fragment's OutletSelectorViewModel.
 */
package com.solroren.sw.SWE.visit.mars_mode.todays_route;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.solroren.dbProviders.mainDb.SWE.visit.today_routes.TodayOutletModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.utils.Location;
import com.solroren.sw.SWE.utils.Round;
import com.solroren.sw.SWE.visit.mars_mode.OutletSelectorViewModel;
import com.solroren.sw.SWE.visit.navigation.ordering.LastSoldDrawable;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.general.adapters.EntityListAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class TodayOutletAdapter extends EntityListAdapter<TodayOutletModel> implements View.OnClickListener {

    /**
     * Child views of one row, looked up once when the row is inflated so that bindView can reuse
     * them without repeated findViewById calls.
     */
    private static class ViewHolder {
        private ImageView mOutletIndicator;
        private TextView mCurrentDistance;
        private View mSelectedIndicator;
        private View mAdditionalInfoContainer;
        private LinearLayout mTypeContainer, mPssReportsContainer, mLocalPointsContainer;
        private TextView mName, mAddress, mOutletNetwork, mNetworkFormat, mParentCompany, mDistanceText;
        private ImageView mVisitStatus, mDistance, mRemoveImage, mHasOrder, mCollapseButton;
        private ImageView mLastSoldIndicator;

        public ViewHolder(View view) {
            mOutletIndicator = (ImageView) view.findViewById(R.id.item_today_outlet_task_indicator);
            mCurrentDistance = (TextView) view.findViewById(R.id.item_today_current_distance_label);
            mSelectedIndicator = view.findViewById(R.id.item_today_outlet_selected_indicator);
            mAdditionalInfoContainer = view.findViewById(R.id.item_today_outlet_additional_info_container);
            mTypeContainer = view.findViewById(R.id.item_today_outlet_type_container);
            mName = view.findViewById(R.id.item_today_outlet_name);
            mAddress = view.findViewById(R.id.item_today_outlet_address);
            mOutletNetwork = view.findViewById(R.id.item_today_outlet_network);
            mNetworkFormat = view.findViewById(R.id.item_today_outlet_network_format);
            mParentCompany = view.findViewById(R.id.item_today_outlet_parent_company);
            mVisitStatus = view.findViewById(R.id.item_today_outlet_visit_status);
            mDistanceText = view.findViewById(R.id.item_today_outlet_distance_label);
            mDistance = view.findViewById(R.id.item_today_outlet_distance);
            mRemoveImage = view.findViewById(R.id.item_today_outlet_remove);
            mCollapseButton = view.findViewById(R.id.item_outlet_territory_expand);
            mLocalPointsContainer = view.findViewById(R.id.item_local_points_container);
            mHasOrder = view.findViewById(R.id.item_today_outlet_has_order);
            mLastSoldIndicator = view.findViewById(R.id.item_today_outlet_task_last_sold_indicator);
            mPssReportsContainer = view.findViewById(R.id.outlet_territory_pss_reports_container);
        }
    }

    /**
     * Both the threshold and the divisor in getOutletDistance: values under it print as whole
     * meters, larger ones as kilometers.
     */
    private static final int METERS_PER_ONE_KILOMETER = 1000;

    /**
     * Compared with each row's position in bindView; a value outside the list range shows no
     * selected indicator on any row.
     */
    private int mSelectedItemPos;

    /**
     * Shared with the owner of the adapter; only its expanded-id set is read and changed here.
     */
    private ListStateHolder mListState;
    /**
     * Read once at construction and used for PSS reports and type labels; the collapse button and
     * local points read the preference again on each bind instead.
     */
    private boolean mIsMarsMode;
    /**
     * Attached to every row's remove image on bind; it stays null until setOnRemoveItemListener is
     * called.
     */
    private View.OnClickListener mOnRemoveListener;

    /**
     * Publishes a new ArrayList holding the items to the fragment's OutletSelectorViewModel, so
     * later changes to the caller's list object do not alter the published list.
     */
    public TodayOutletAdapter(Fragment fragment, List<TodayOutletModel> items, int selectedItemPos,
                              ListStateHolder listState) {
        super(fragment.getContext(), items);
        mSelectedItemPos = selectedItemPos;
        mListState = listState;
        mIsMarsMode = Preferences.getObj().B_MARS_MODE.get();
        OutletSelectorViewModel selectorViewModel = OutletSelectorViewModel.getInstance(fragment);
        selectorViewModel.getOutletList().setValue(new ArrayList<>(items));
    }

    @Override
    protected View newView(ViewGroup parent, int position) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.today_outlet_item, null);
        // bindView casts this tag back to ViewHolder, so every view handed to bindView must have
        // been created here.
        view.setTag(new ViewHolder(view));
        return view;
    }

    @Override
    protected void bindView(View view, int position) {
        ViewHolder holder = (ViewHolder) view.getTag();

        TodayOutletModel item = getItem(position);
        // INVISIBLE rather than GONE keeps the indicator's space, so rows do not shift when the
        // selection moves.
        holder.mSelectedIndicator.setVisibility(position == mSelectedItemPos ? View.VISIBLE : View.INVISIBLE);
        // Icon precedence: an added outlet wins; otherwise mIsMain 1 picks _ic_outlet, 0 picks
        // ic_route_substitute and any other value ic_route_my_and_substitute. For example,
        // mIsAdded false with mIsMain 2 gives ic_route_my_and_substitute.
        Drawable visitIndicatorDrawable = mContext.getResources().getDrawable(
                item.mIsAdded ? R.drawable._ic_outlet_added:
                        (item.mIsMain == 1 ? R.drawable._ic_outlet:
                                (item.mIsMain == 0 ? R.drawable.ic_route_substitute: R.drawable.ic_route_my_and_substitute)));
        // Brand color when not visited today; when visited, amber if tasks remain unexecuted, else
        // green.
        int visitIndicatorColor = mContext.getResources().getColor(!item.mWasVisitedToday ? R.color._color_brand:
                (item.mHasNotExecutedTasks ? R.color._color_amber : R.color._color_green));
        // mutate() gives this drawable its own state, so the tint does not spread to other
        // drawables loaded from the same resource.
        visitIndicatorDrawable.mutate().setColorFilter(new PorterDuffColorFilter(visitIndicatorColor, PorterDuff.Mode.SRC_IN));
        holder.mOutletIndicator.setImageDrawable(visitIndicatorDrawable);
        holder.mName.setText(item.mName);
        holder.mAddress.setText(item.mAddress);

        int outletNameAddressShow = Preferences.getObj().I_OUTLET_NAME_ADDRESS_SHOW.get();
        // A setting of 2 hides the parent company; any other value shows it and refreshes its
        // text.
        if (outletNameAddressShow == 2) {
            holder.mParentCompany.setVisibility(View.GONE);
        }
        else {
            holder.mParentCompany.setVisibility(View.VISIBLE);
            holder.mParentCompany.setText(item.mParentCompanyName);
        }

        holder.mOutletNetwork.setText(item.mNetworkName);
        holder.mNetworkFormat.setText(item.mExternalNetworkFormat);

        boolean hasType = !TextUtils.isEmpty(item.mTypeByBU);
        holder.mTypeContainer.setVisibility(hasType ? View.VISIBLE : View.GONE);
        if (hasType)
            bindTypes(holder.mTypeContainer, item);

        // Reports show only in mars mode with a non-empty report field; otherwise the container is
        // cleared so a reused row shows no reports from its last item.
        boolean hasPSSReport = !TextUtils.isEmpty(item.mPssReport);
        if (mIsMarsMode && hasPSSReport)
            bindPSSReports(holder.mPssReportsContainer, item);
        else
            holder.mPssReportsContainer.removeAllViews();

        holder.mVisitStatus.setVisibility(item.mWasVisitedToday ? View.VISIBLE : View.GONE);
        // Status icon precedence is draft, then not synced, then synced; it is only visible for
        // outlets visited today.
        int visitStatusDrawable = item.mIsDraft ? R.drawable._ic_sync_saved_visit_as_draft :
                (item.mHasNotSyncedVisits ? R.drawable._ic_sync_saved_visit_not_synced : R.drawable._ic_sync_saved_visit_synced);
        holder.mVisitStatus.setImageResource(visitStatusDrawable);

        // The visit distance block appears only when GPS use is on and the outlet was visited
        // today; otherwise icon and text are hidden.
        boolean isNeedGps = UserPrefs.getObj().USE_GPS.get();
        if (isNeedGps && item.mWasVisitedToday) {
            Drawable distanceImage;
            String distanceText = "";

            // Only when the outlet has coordinates and at least one visit coordinate is known is
            // the icon green and the distance text set; every other branch gets a brand-colored
            // icon and no new text.
            if (item.mHasOutletGpsData && (item.mHasVisitGpsData || item.mHasVisitFinishGpsData)) {
                distanceImage = mContext.getResources().getDrawable(R.drawable._ic_coordinates);
                int successColor = mContext.getResources().getColor(R.color._color_green);
                distanceImage.mutate().setColorFilter(new PorterDuffColorFilter(successColor, PorterDuff.Mode.SRC_IN));

                if (item.mHasVisitGpsData) {
                    // Distance is rounded to whole meters before formatting.
                    double distance = Round.roundPositive(Location.distanceBetween(item.mOutletLatitude, item.mOutletLongitude, item.mVisitLatitude, item.mVisitLongitude), 0);
                    distanceText = getOutletDistance(distance);
                }

                if (item.mHasVisitFinishGpsData) {
                    double distance = Round.roundPositive(Location.distanceBetween(item.mOutletLatitude, item.mOutletLongitude, item.mVisitFinishLatitude, item.mVisitFinishLongitude), 0);
                    // The finish distance follows a slash; with only finish data the text begins
                    // with "/ ". For example, a 350 m start and 1260 m finish give 350 and the
                    // meters symbol, then "/ 1.3" and the kilometers symbol.
                    distanceText = distanceText + (distanceText.length() > 0 ? " " : "") + "/ " + getOutletDistance(distance);
                }

                holder.mDistanceText.setText(distanceText);
            }
            else if (item.mHasOutletGpsData) {
                distanceImage = mContext.getResources().getDrawable(R.drawable._ic_coordinates_undefined);
                int mainColor = mContext.getResources().getColor(R.color._color_brand);
                distanceImage.mutate().setColorFilter(new PorterDuffColorFilter(mainColor, PorterDuff.Mode.SRC_IN));
            }
            else if (item.mHasVisitGpsData || item.mHasVisitFinishGpsData) {
                distanceImage = mContext.getResources().getDrawable(R.drawable._ic_coordinates);
                int mainColor = mContext.getResources().getColor(R.color._color_brand);
                distanceImage.mutate().setColorFilter(new PorterDuffColorFilter(mainColor, PorterDuff.Mode.SRC_IN));
            }
            else {
                distanceImage = mContext.getResources().getDrawable(R.drawable._ic_coordinates_undefined);
                int mainColor = mContext.getResources().getColor(R.color._color_brand);
                distanceImage.mutate().setColorFilter(new PorterDuffColorFilter(mainColor, PorterDuff.Mode.SRC_IN));
            }

            holder.mDistance.setImageDrawable(distanceImage);

            // With empty distance text the size becomes 0, which hides any text left on a reused
            // row while the view stays VISIBLE.
            float textSize = TextUtils.isEmpty(distanceText) ? 0
                    : mContext.getResources().getDimensionPixelSize(R.dimen.outlet_distance_text_size);

            holder.mDistanceText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

            holder.mDistanceText.setVisibility(View.VISIBLE);
            holder.mDistance.setVisibility(View.VISIBLE);
        }
        else {
            holder.mDistanceText.setVisibility(View.GONE);
            holder.mDistance.setVisibility(View.GONE);
        }

        // Current distance does not depend on the visit: it shows whenever GPS is on and the model
        // carries a value, rounded to whole meters.
        if (isNeedGps && item.mCurrentDistance != null) {
            double distance = Round.roundPositive(item.mCurrentDistance, 0);
            String distanceText = getOutletDistance(distance);
            holder.mCurrentDistance.setText(distanceText);
            holder.mCurrentDistance.setVisibility(View.VISIBLE);
        }
        else {
            holder.mCurrentDistance.setVisibility(View.GONE);
        }

        // image for removing an added outlet from todays_route
        Drawable drawable = mContext.getResources().getDrawable(R.drawable._ic_remove);
        int color = mContext.getResources().getColor(R.color._color_brand);
        drawable.mutate().setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        holder.mRemoveImage.setImageDrawable(drawable);
        // Removal is offered only for added outlets not visited today and without orders; the tag
        // below lets the shared listener tell which outlet was tapped.
        holder.mRemoveImage.setVisibility(item.mIsAdded && !item.mWasVisitedToday && !item.mHasOrders ? View.VISIBLE: View.GONE);
        holder.mRemoveImage.setTag(item.mId); // save item Id
        holder.mRemoveImage.setOnClickListener(mOnRemoveListener);

        boolean isOutletHasOrder = item.mHasOrders;
        holder.mHasOrder.setVisibility(isOutletHasOrder ? View.VISIBLE : View.GONE);

        // Always called, so the container is cleared even outside mars mode.
        bindLocalPoints(holder.mLocalPointsContainer, item.getLocalPoints());

        // onClick reads this id tag to know which outlet to toggle.
        holder.mCollapseButton.setOnClickListener(this);
        holder.mCollapseButton.setTag(item.mId);
        holder.mCollapseButton.setVisibility(Preferences.getObj().B_MARS_MODE.get() ? View.VISIBLE : View.GONE);

        // Expansion is looked up by outlet id in the holder, so a reused row shows the state of
        // its current item, not of the one it showed before.
        boolean isExpand = mListState.mExpandedIdsSet.contains(item.mId);
        holder.mAdditionalInfoContainer.setVisibility(isExpand ? View.VISIBLE : View.GONE);
        holder.mLocalPointsContainer.setVisibility(isExpand ? View.VISIBLE : View.GONE);
        holder.mCollapseButton.setImageResource(isExpand ? R.drawable._chevron_up :  R.drawable._chevron_down);

        // When the preference is off the indicator is GONE; when on, an mLastSold of zero or less
        // makes it INVISIBLE so its space stays.
        boolean lastSold = Preferences.getObj().B_SELECT_GOODS_IN_ORDER.get();
        if (lastSold) {
            holder.mLastSoldIndicator.setImageDrawable(
                    LastSoldDrawable.drawLastSoldIndicator4(item.mLastSold, R.dimen._last_sold_image_size));
            holder.mLastSoldIndicator.setVisibility(item.mLastSold > 0 ? View.VISIBLE : View.INVISIBLE);
        }
        else {
            holder.mLastSoldIndicator.setVisibility(View.GONE);
        }

    }

    /**
     * Under 1000 prints whole meters, with the fraction cut by the long cast; otherwise kilometers
     * with one decimal. Locale.US fixes the decimal point. For example, 999 gives "999" plus the
     * meters symbol and 1260 gives "1.3" plus the kilometers symbol.
     */
    private String getOutletDistance(double distance) {
        return distance < METERS_PER_ONE_KILOMETER
                    ? String.format(Locale.US, "%d %s", (long) distance, mContext.getString(R.string.symbol_meters))
                    : String.format(Locale.US, "%.1f %s", distance / METERS_PER_ONE_KILOMETER, mContext.getString(R.string.symbol_kilometers));
    }

    /**
     * Clears the container first; outside mars mode it stays empty, and in mars mode exactly one
     * label and value row is added.
     */
    private void bindLocalPoints(LinearLayout container, ArrayList<TodayOutletModel.LocalPoint> list) {
        container.removeAllViews();

        if (!Preferences.getObj().B_MARS_MODE.get()) // no need to add to the list
            return;

        // NOTE: should always be one local outlet row
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_outlet_type_row, null);
        ((TextView) view.findViewById(R.id.item_outlet_type_label))
                .setText(R.string.outlet_info_general_local_outlet);

        TextView textView = view.findViewById(R.id.item_outlet_type_value);

        String localPoints = "";
        // Joins points as "code, name" with a newline between entries and none after the last one.
        if (list != null && !list.isEmpty()) {
            for(TodayOutletModel.LocalPoint item: list) {
                localPoints += item.mLocalCode + ", " + item.mName;
                if (list.indexOf(item) < list.size() - 1)
                    localPoints += "\n";
            }
        }

        // A null or empty list, or one that built no text, shows the empty-list message instead.
        if (localPoints.isEmpty())
            localPoints = mContext.getString(R.string.outlet_info_general_empty_local_outlets_list);

        textView.setText(localPoints);
        container.addView(view);
    }

    /**
     * Adds one label and value row per entry of getTypeList; bindView calls this only when
     * mTypeByBU is non-empty. In mars mode the label is formatted with the entry's BU, otherwise a
     * fixed subtype label is used.
     */
    private void bindTypes(LinearLayout container, TodayOutletModel model) {
        container.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(mContext);
        for (TodayOutletModel.TypeModel item: model.getTypeList()) {
            View view = inflater.inflate(R.layout.item_outlet_type_row, null);
            ((TextView) view.findViewById(R.id.item_outlet_type_label))
                    .setText(mIsMarsMode ? String.format(mContext.getString(R.string.label_territory_type_by), item.mBU) :
                            mContext.getString(R.string.label_territory_subtype));
            ((TextView) view.findViewById(R.id.item_outlet_type_value)).setText(item.mType);
            container.addView(view);
        }
    }

    /**
     * Adds one text row per report, its text parsed as HTML from the formatted name and visit
     * date. A positive comparison shows an up-right arrow, a negative one a down-right arrow, and
     * zero a forward arrow.
     */
    private void bindPSSReports(LinearLayout container, TodayOutletModel model) {
        container.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(mContext);
        for (TodayOutletModel.PssReportModel item: model.getPssReportsList()) {
            TextView view = (TextView) inflater.inflate(R.layout.item_pss_report_territory, null);
            String text = String.format(mContext.getString(R.string.label_pss_report_in_visit),
                    item.mPssName, item.mVisitDate);
            view.setText(Html.fromHtml(text));

            if (item.mComparisonToPreviousVisit > 0)
                view.setCompoundDrawablesWithIntrinsicBounds(R.drawable._ic_arrow_up_right, 0, 0, 0);
            else if (item.mComparisonToPreviousVisit < 0)
                view.setCompoundDrawablesWithIntrinsicBounds(R.drawable._ic_arrow_down_right, 0, 0, 0);
            else
                view.setCompoundDrawablesWithIntrinsicBounds(R.drawable._ic_arrow_forward, 0, 0, 0);
            container.addView(view);
        }
    }

    public int getSelectedItemPos() {
        return mSelectedItemPos;
    }

    /**
     * Redraws the whole list so both the old and the new selected rows update their indicators.
     */
    public void setSelectedItemPos(int selectedItemPos) {
        mSelectedItemPos = selectedItemPos;
        notifyDataSetChanged();
    }

    public void setOnRemoveItemListener(View.OnClickListener listener) {
        mOnRemoveListener = listener;
    }

    /**
     * Replaces the adapter's items, then publishes a new copy to the view model just as the
     * constructor does.
     */
    public void setItems(List<TodayOutletModel> items, Fragment fragment) {
        setItems(items);
        OutletSelectorViewModel selectorViewModel = OutletSelectorViewModel.getInstance(fragment);
        selectorViewModel.getOutletList().setValue(new ArrayList<>(items));
    }

    /**
     * Only the expand button is handled, and its tag is the Long outlet id set in bindView. The
     * chevron changes at once, and notifyDataSetChanged then rebinds every row so the info
     * containers show or hide.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() ==  R.id.item_outlet_territory_expand) {
            Long tag = (Long) v.getTag();
            long outletId = tag;
            if (mListState.mExpandedIdsSet.contains(outletId)) {
                mListState.mExpandedIdsSet.remove(outletId);
                ((ImageView) v).setImageResource(R.drawable._chevron_down);
            } else {
                mListState.mExpandedIdsSet.add(outletId);
                ((ImageView) v).setImageResource(R.drawable._chevron_up);
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Ids are list positions, not outlet ids, so an outlet's id changes whenever the items are
     * reordered or replaced.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }
}
