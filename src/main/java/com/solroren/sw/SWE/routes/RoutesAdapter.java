/*
 * Feeds an expandable list in which each group is a route and each child is an outlet row, read
 * from the database through DbOutlets. Outlets are loaded one route at a time, the first time a
 * group's child count is asked for. They are cached by the route id as a decimal string and use
 * whatever search, sort and filter values were last set. The filter setters do not refresh the
 * list; the new values take effect only after notifyDataSetChanged, setGroups or
 * setSelectedPosition clears the cache and the groups are queried again. Route rows show a chevron
 * whose click passes the group position to the GroupIndicatorClickListener. Outlet rows show
 * names, addresses, visit status and GPS distance badges, chosen by preferences and model flags.
 */
package com.solroren.sw.SWE.routes;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solroren.dbProviders.mainDb.SWE.directory.route.RouteListModel;
import com.solroren.dbProviders.mainDb.pos.requests.OutletListModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.utils.Location;
import com.solroren.sw.SWE.utils.Round;
import com.solroren.sw.SWE.visit.mars_mode.visit_list.VerticalTextView;
import com.solroren.sw.SWE.visit.navigation.ordering.LastSoldDrawable;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.outlets.MultiSelectValue;
import com.solroren.sw.general.outlets_task.tasks_list.GroupIndicatorClickListener;
import com.solroren.sw.general.pos.requests.outlets.db.DbOutlets;
import com.solroren.sw.module.content.ContentTypes;
import com.solroren.sw.module.content.db.DbContent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class RoutesAdapter extends BaseExpandableListAdapter {
    /**
     * Passed in place of a real route id by getAllOutletsListCmd.
     */
    private static final int ROUTE_ALL_OUTLETS = -1;
    private static final int CHILD_VIEW_TYPE_ITEM = 1;
    /**
     * ListView requires each value from getChildType to be below this count; getChildType always
     * returns 1, which is below 2.
     */
    private static final int CHILD_VIEW_TYPES_COUNT = 2;
    /**
     * Distances below this many meters are printed in meters; larger ones are printed in
     * kilometers with one decimal.
     */
    private static final int METERS_PER_ONE_KILOMETER = 1000;

    public static final int UNSELECTED_POSITION = -1;

    private List<RouteListModel> mGroupCollection;
    /**
     * Outlets per route, keyed by String.valueOf(route id). Entries are filled by getOutletGroup
     * and all of them are dropped by notifyDataSetChanged.
     */
    private HashMap<String, List<OutletListModel>> mItemCollection;
    private Context mContext;

    /**
     * Written by setSelectedPosition, which also redraws the list.
     */
    private int mSelectedGroup = UNSELECTED_POSITION;
    private int mSelectedChild = UNSELECTED_POSITION;
    /**
     * These values are passed unchanged into every DbOutlets query. Changing one has no effect on
     * routes already cached until the cache is cleared.
     */
    private String mCustomFilter;
    private String mSortOrder;
    private String mSearch;
    private String mFavoritesFilter;
    private String mLastSoldFilter;
    private boolean mOutletsWithRequestsFilter;
    private MultiSelectValue mResponsibleFilter;

    private GroupIndicatorClickListener mGroupIndicatorClickListener;
    /**
     * When true, the last outlet row of the last route shows a spacer.
     */
    private boolean mPagerMode;

    /**
     * The routes list is kept as given, not copied. The outlet cache starts empty, with an initial
     * capacity of 10.
     */
    public RoutesAdapter(Context context, GroupIndicatorClickListener groupIndicatorClickListener, List<RouteListModel> routes, boolean pagerMode) {
        mContext = context;
        mGroupCollection = routes;
        mItemCollection = new HashMap<>(10);
        mGroupIndicatorClickListener = groupIndicatorClickListener;
        mPagerMode = pagerMode;
    }

    /**
     * Goes through the overridden notifyDataSetChanged, so cached outlets are also discarded and
     * reloaded with the current filters.
     */
    public void setGroups(List<RouteListModel> groups) {
        mGroupCollection = groups;
        notifyDataSetChanged();
    }

    @Override
    public int getChildTypeCount() {
        return CHILD_VIEW_TYPES_COUNT;
    }

    @Override
    public int getChildType(int groupPosition, int childPosition) {
        return CHILD_VIEW_TYPE_ITEM;
    }

    @Override
    public int getGroupCount() {
        return mGroupCollection.size();
    }

    /**
     * Returns true only when no list is set; an empty list gives false, and isEmpty covers that
     * case.
     */
    public boolean isGroupEmpty() {
        return mGroupCollection == null;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Loads the route's outlets into the cache if they are missing. getChild and getChildView
        // read the cache directly, so they depend on this call having run for the group.
        String groupId = getGroupIdByPos(groupPosition);
        List<OutletListModel> outlets = getOutletGroup(groupId);
        return outlets.size();
    }

    /**
     * Returns the set of outlet ids across the given route id strings, and an outlet found in
     * several routes counts once. Each route id must parse as a long, and any route not yet cached
     * triggers a database query.
     */
    public Set<Long> getOutletIdSetByGroupList(List<String> groupChildrenList){
        Set<Long> outletList = new HashSet<>();
        List<OutletListModel> groupChildren;
        for (String currentGroupId : groupChildrenList) {
            groupChildren = getOutletGroup(currentGroupId);
            for (OutletListModel currentOutlet : groupChildren) {
                outletList.add(currentOutlet.outletId);
            }
        }
        return outletList;
    }

    /**
     * Returns outlet models across the routes, keeping the first occurrence of each outlet id in
     * route order. Routes A=[1,2] and B=[2,3] give [1,2,3], where outlet 2 is A's model.
     */
    public List<OutletListModel> getExpandedOutlets(List<String> groupChildrenList) {
        Set<Long> outletIdList = new HashSet<>();
        List<OutletListModel> outletList = new ArrayList<>();
        List<OutletListModel> groupChildren;
        for (String currentGroupId : groupChildrenList) {
            groupChildren = getOutletGroup(currentGroupId);
            for (OutletListModel currentOutlet : groupChildren) {
                if(!outletIdList.contains(currentOutlet.outletId)){
                    outletIdList.add(currentOutlet.outletId);
                    outletList.add(currentOutlet);
                }
            }
        }
        return outletList;
    }

    /**
     * Lazy loader behind every cache read. Long.parseLong throws NumberFormatException for a key
     * that is not numeric. The query takes the current filter fields at the moment of loading.
     */
    private List<OutletListModel> getOutletGroup(String groupId) {
        List<OutletListModel> outlets = mItemCollection.get(groupId);
        if (outlets == null) {
            final DbOutlets.DbOutletsGetOutletsListCmd getOutletsListCmd =
                    DbOutlets.createOutletList(Long.parseLong(groupId),
                            2,
                            true, 0,
                            mSearch, mSortOrder,
                            mCustomFilter, mLastSoldFilter, mFavoritesFilter, mOutletsWithRequestsFilter, mResponsibleFilter,
                            false, true);
            outlets = getOutletsListCmd.getItems();
            mItemCollection.put(groupId, outlets);
        }
        return outlets;
    }

    /**
     * Same query as getOutletGroup but built for ROUTE_ALL_OUTLETS, and the command is returned to
     * the caller rather than stored in mItemCollection.
     */
    public DbOutlets.DbOutletsGetOutletsListCmd getAllOutletsListCmd() {
        return DbOutlets.createOutletList(ROUTE_ALL_OUTLETS,
                2,
                true, 0,
                mSearch, mSortOrder,
                mCustomFilter, mLastSoldFilter, mFavoritesFilter, mOutletsWithRequestsFilter, mResponsibleFilter,
                false, true);
    }

    @Override
    public RouteListModel getGroup(int groupPosition) {
        return mGroupCollection.get(groupPosition);
    }

    @Override
    public OutletListModel getChild(int groupPosition, int childPosition) {
        // Called only for its side effect of loading the route into the cache before the map read
        // below.
        getChildrenCount(groupPosition);
        // Builds the same key format as getGroupIdByPos.
        String groupId = String.valueOf(getGroup(groupPosition).id);
        return mItemCollection.get(groupId).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return getGroup(groupPosition).id;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // The child id is the position within the group, not the outlet id.
        return childPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // on top level of route list -> routes
        return getRoutesGroupView(groupPosition, isExpanded, convertView);
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // Always CHILD_VIEW_TYPE_ITEM, so the switch below has only that case.
        int childType = getChildType(groupPosition, childPosition);
        RoutesAdapter.ChildViewHolder holder;
        String groupId = String.valueOf(getGroup(groupPosition).id);
        List<OutletListModel> items;
        OutletListModel model;

        // Read straight from the cache. getChildrenCount for this group must have run since the
        // cache was last cleared.
        items = mItemCollection.get(groupId);
        model = items.get(childPosition);

        switch (childType) {
            case CHILD_VIEW_TYPE_ITEM:
                // A recycled view is reused only if its tag holds a ChildViewHolder; any other
                // view is replaced by a freshly inflated row.
                if (convertView == null || !(convertView.getTag() instanceof ChildViewHolder)) {
                    final LayoutInflater layoutInflater = LayoutInflater.from(mContext);
                    convertView = layoutInflater.inflate(R.layout.item_outletlist_row_new, null);

                    holder = new ChildViewHolder(convertView);
                    convertView.setTag(holder);
                } else {
                    holder = (RoutesAdapter.ChildViewHolder) convertView.getTag();
                }

                holder.mOutletNameTextView.setText(model.outletDisplayName);
                // The outlet name is in the brand color when hasMerchHiberData is set, and in the
                // normal text color otherwise.
                holder.mOutletNameTextView.setTextColor(mContext.getResources().getColor(
                        (model.hasMerchHiberData) ? R.color._color_brand : R.color.c__text_color_950));

                // The setting value 2 hides the second line, 1 shows the legal name, and any other
                // value shows the delivery address.
                if (Preferences.getObj().I_OUTLET_NAME_ADDRESS_SHOW.get() == 2)
                    holder.mOutletAddressTextView.setVisibility(View.GONE);
                else {
                    holder.mOutletAddressTextView.setVisibility(View.VISIBLE);
                    String text = Preferences.getObj().I_OUTLET_NAME_ADDRESS_SHOW.get() == 1 ? model.outletLegalName : model.outletDeliveryAddress;
                    holder.mOutletAddressTextView.setText(text);
                }

                // Chooses between the delivery address and the outlet address for the address
                // line.
                if (Preferences.getObj().B_OUTLET_ADDRESS_SHOW.get())
                    holder.mAddressTextView.setText(model.outletDeliveryAddress);
                else
                    holder.mAddressTextView.setText(model.outletAddress);

                // INVISIBLE keeps the spacer's room and GONE removes it. With 3 routes, the spacer
                // takes room only for the final outlet of route index 2, because 2+1 equals 3.
                holder.mLastItemSpacer.setVisibility(mPagerMode
                        && (groupPosition + 1) == getGroupCount()
                        && (childPosition + 1) == items.size()
                        ? View.INVISIBLE : View.GONE);

                // Falls back to the "not available" label when the date is null or empty.
                holder.mLastVisitDate.setText(mContext.getString(R.string.outlet_info_general_last_visit_date) + ": " + (model.lastVisitDate != null && !model.lastVisitDate.isEmpty() ? model.lastVisitDate : mContext.getString(R.string.label_not_available)));
                // Runs a content lookup in DbContent each time a row is bound.
                holder.mContentStatusImageView.setVisibility(DbContent.hasCdbContentRows(String.valueOf(model.outletId), ContentTypes.OutletImages.getValue()) ? View.VISIBLE : View.GONE);
                // The icon shows for a visit today or for unsynced visits; when there are unsynced
                // visits, the not-synced image is used.
                holder.mVisitStatusImageView.setVisibility(model.wasVisitedToday || model.hasNotSyncedVisits ? View.VISIBLE : View.GONE);
                holder.mVisitStatusImageView.setImageResource(model.hasNotSyncedVisits ? R.drawable._ic_sync_saved_visit_not_synced : R.drawable._ic_sync_saved_visit_synced);

                // Always hidden here, whatever setSelectedPosition stored.
                holder.mSelectedIndicator.setVisibility(View.GONE);
                // A distance badge appears only when the GPS setting is on, the outlet was visited
                // today and the outlet is not quick-order-only.
                if (UserPrefs.getObj().USE_GPS.get()
                        && model.wasVisitedToday
                        && !model.hasQuickOrderOnly) {
                    String distanceText = "";
                    Drawable distanceBackground;
                    // The four branches split on which GPS data exist: outlet plus visit, outlet
                    // only, visit only, or neither. Only this first branch produces text.
                    if (model.hasOutletGpsData && (model.hasVisitGpsData || model.hasVisitFinishGpsData)) {
                        /*
                        Icon for "Distance from outlet GPS": outlet and visit both have GPS data.
                        Text is "<visit start distance> / <visit finish distance>";
                        a part without GPS data is omitted.
                        */
                        distanceBackground = mContext.getResources().getDrawable(R.drawable._ic_coordinates_nine);
                        // mutate() gives this drawable its own state, so the color filter does not
                        // tint other uses of the same resource.
                        distanceBackground.mutate().setColorFilter(new PorterDuffColorFilter(mContext.getResources().getColor(R.color._color_green), PorterDuff.Mode.SRC_IN));
                        if (model.hasVisitGpsData) {
                            // The distance is rounded to 0 decimals, and getOutletDistance treats
                            // the number as meters.
                            double visitDistance = Round.roundPositive(Location.distanceBetween(model.outletLatitude, model.outletLongitude, model.visitLatitude, model.visitLongitude), 0);
                            distanceText = getOutletDistance(visitDistance);
                        }
                        if (model.hasVisitFinishGpsData) {
                            double visitFinishDistance = Round.roundPositive(Location.distanceBetween(model.outletLatitude, model.outletLongitude, model.visitFinishLatitude, model.visitFinishLongitude), 0);
                            String visitFinishDistanceText = getOutletDistance(visitFinishDistance);
                            // A start distance of 350 and a finish of 1200 give "350 <m> / 1.2
                            // <km>". With no start data the result is "/ 1.2 <km>", since the
                            // separating space is added only after existing text.
                            distanceText += (distanceText.length() > 0 ? " " : "") + "/" + " " + visitFinishDistanceText;
                        }
                        // The other branches never call setText, so a recycled row may keep old
                        // text; the text size below hides it.
                        holder.mOutletDistanceTextView.setText(distanceText);
                    } else if (model.hasOutletGpsData && !model.hasVisitGpsData && !model.hasVisitFinishGpsData) {
                        /*
                        Icon for "Undefined location / GPS is OFF": "If destination has GPS data but there is no visit".
                        */
                        distanceBackground = mContext.getResources().getDrawable(R.drawable._ic_coordinates_undefined);
                        distanceBackground.mutate().setColorFilter(new PorterDuffColorFilter(mContext.getResources().getColor(R.color._color_brand), PorterDuff.Mode.SRC_IN));
                    } else if ((model.hasVisitGpsData || model.hasVisitFinishGpsData) && !model.hasOutletGpsData) {
                        /*
                        Icon for "No outlet GPS position": "If destination has no GPS data but visit has".
                        */
                        distanceBackground = mContext.getResources().getDrawable(R.drawable._ic_coordinates);
                        distanceBackground.mutate().setColorFilter(new PorterDuffColorFilter(mContext.getResources().getColor(R.color._color_brand), PorterDuff.Mode.SRC_IN));
                    } else {
                        /*
                        Icon for "Waiting for GPS data...": "If destination has no GPS data and no visit".
                        */
                        distanceBackground = mContext.getResources().getDrawable(R.drawable._ic_coordinates_undefined);
                        distanceBackground.mutate().setColorFilter(new PorterDuffColorFilter(mContext.getResources().getColor(R.color._color_brand), PorterDuff.Mode.SRC_IN));
                    }
                    holder.mOutletDistanceTextView.setBackground(distanceBackground);
                    // A text size of 0 px hides stale or empty text and leaves only the icon
                    // background; otherwise the size comes from the dimension resource, in pixels.
                    holder.mOutletDistanceTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextUtils.isEmpty(distanceText) ? 0 : mContext.getResources().getDimension(R.dimen.outlet_distance_text_size));
                    holder.mOutletDistanceTextView.setVisibility(View.VISIBLE);
                } else {
                    holder.mOutletDistanceTextView.setVisibility(View.GONE);
                }

                holder.mRemoveImage.setVisibility(View.GONE);
                // The row background and the remove icon are reset on every bind, because recycled
                // rows may carry other states.
                holder.mOutletContainerLayout.setBackgroundResource(R.drawable.c__row_selector);
                holder.mHasOrder.setVisibility(model.mHasOrders ? View.VISIBLE : View.GONE);

                if (Preferences.getObj().B_SELECT_GOODS_IN_ORDER.get()) {
                    // The indicator is drawn from mLastSold. INVISIBLE keeps its room when the
                    // value is 0 or less, while GONE removes it when the preference is off.
                    holder.mLastSoldIndicator.setImageDrawable(LastSoldDrawable.drawLastSoldIndicator4(model.mLastSold, R.dimen._last_sold_image_size));
                    holder.mLastSoldIndicator.setVisibility(model.mLastSold > 0 ? View.VISIBLE : View.INVISIBLE);
                } else {
                    holder.mLastSoldIndicator.setVisibility(View.GONE);
                }

                // mCurrentDistance is nullable, and null hides the label just as a disabled GPS
                // setting does.
                if (UserPrefs.getObj().USE_GPS.get() && model.mCurrentDistance != null) {
                    final double roundedDistance = Round.roundPositive(model.mCurrentDistance, 0);
                    final String distanceText = getOutletDistance(roundedDistance);
                    holder.mCurrentDistance.setText(distanceText);
                    holder.mCurrentDistance.setVisibility(View.VISIBLE);
                } else {
                    holder.mCurrentDistance.setVisibility(View.GONE);
                }

                break;
        }
        return convertView;
    }

    private String getOutletDistance(double distance) {
        String distanceText;
        // 850 gives "850 <m>" through the (long) cast, and 1234 gives "1.2 <km>". Locale.US keeps
        // the decimal separator a dot on every device locale.
        if (distance < METERS_PER_ONE_KILOMETER) {
            distanceText = String.format(Locale.US, "%d %s",
                    (long) distance, mContext.getString(R.string.symbol_meters));
        } else {
            distanceText = String.format(Locale.US, "%.1f %s",
                    distance / METERS_PER_ONE_KILOMETER,
                    mContext.getString(R.string.symbol_kilometers));
        }
        return distanceText;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Rows whose outlet id is 0 cannot be selected. This also loads the route into the cache
        // through getChild.
        return getChild(groupPosition, childPosition).outletId != 0;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public void notifyDataSetChanged() {
        // The cache is cleared before the base notification so that redraws requery every route
        // with the current filters instead of showing stale lists.
        mItemCollection.clear();
        super.notifyDataSetChanged();
    }

    /**
     * Stores both positions and redraws, which also discards the cached outlets.
     */
    public void setSelectedPosition(int groupPosition, int childPosition) {
        mSelectedGroup = groupPosition;
        mSelectedChild = childPosition;
        notifyDataSetChanged();
    }

    /**
     * Like the other filter setters, it does not redraw. Call notifyDataSetChanged afterwards to
     * apply the value.
     */
    public void setSearch(String mSearch) {
        this.mSearch = mSearch;
    }

    public void setSortOrder(String mSortOrder) {
        this.mSortOrder = mSortOrder;
    }

    public void setCustomFilter(String mCustomFilter) {
        this.mCustomFilter = mCustomFilter;
    }
    public void setFavoritesFilter (String favoritesFilter) {
        this.mFavoritesFilter = favoritesFilter;
    }
    public void setLastSoldFilter (String lastSoldFilter) {
        this.mLastSoldFilter = lastSoldFilter;
    }

    public void setOutletsWithRequestsFilter(boolean outletsWithRequestsFilter) {
        this.mOutletsWithRequestsFilter = outletsWithRequestsFilter;
    }

    public void setResponsibleFilter(MultiSelectValue responsibleFilter) {
        mResponsibleFilter = responsibleFilter;
    }

    /**
     * Cache key format shared with getChild and getChildView.
     */
    private String getGroupIdByPos(int groupPosition) {
        return String.valueOf(getGroup(groupPosition).id);
    }

    @Override
    public boolean isEmpty() {
        // Emptiness depends only on the number of routes, whatever their outlet counts.
        return getGroupCount() == 0;
    }

    /**
     * One listener is shared by all route rows. The group position comes from the view tag set in
     * getRoutesGroupView, and nothing happens when no GroupIndicatorClickListener was given.
     */
    private View.OnClickListener mExpandGroupClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mGroupIndicatorClickListener != null)
                mGroupIndicatorClickListener.onIndicatorClick((Integer) v.getTag());
        }
    };

    /*
     *   RouteAdapter logic
     */
    private class GroupViewHolder {
        /**
         * Views of one route row, looked up once per inflated view and kept in its tag.
         */
        ImageView orderedIndicatorImageView;
        TextView routeNameTextView;
        TextView visitDateTextView;
        TextView outletsCountTextView;
        ImageView routeDetailImageView;

        public GroupViewHolder(View convertView) {
            orderedIndicatorImageView = (ImageView) convertView.findViewById(R.id.item_route_row_ordered_indicator);
            routeNameTextView = (TextView) convertView.findViewById(R.id.item_route_row_name);
            visitDateTextView = (TextView) convertView.findViewById(R.id.item_route_row_visit_date);
            outletsCountTextView = (TextView) convertView.findViewById(R.id.item_route_row_outlets_count);
            routeDetailImageView = (ImageView) convertView.findViewById(R.id.item_route_row_group_selector);
        }
    }

    /**
     * A non-null convertView is assumed to carry a GroupViewHolder tag, as set when this method
     * inflated it.
     */
    private View getRoutesGroupView(int groupPosition, boolean isExpanded, View convertView) {
        View resView = convertView;
        GroupViewHolder holder;
        RouteListModel routeModel = mGroupCollection.get(groupPosition);

        if (resView == null) {
            final LayoutInflater layoutInflater = LayoutInflater.from(mContext);
            resView = layoutInflater.inflate(R.layout.item_route_row, null);

            holder = new GroupViewHolder(resView);
            resView.setTag(holder);
        } else {
            holder = (GroupViewHolder) resView.getTag();
        }

        // INVISIBLE keeps the indicator's width, so route names stay aligned whether or not a
        // route is ordered.
        holder.orderedIndicatorImageView.setVisibility(routeModel.isOrdered ? View.VISIBLE : View.INVISIBLE);
        holder.routeNameTextView.setText(routeModel.name);
        // The current day's route is drawn in blue and other routes in the normal text color.
        holder.routeNameTextView.setTextColor(mContext.getResources().getColor(routeModel.isCurrentDay ? R.color._color_blue : R.color.c__text_color_950));

        holder.visitDateTextView.setText(routeModel.visitDate);
        holder.visitDateTextView.setVisibility(TextUtils.isEmpty(routeModel.visitDate) ? View.GONE : View.VISIBLE);

        // outletsCount is a numeric string parsed by Integer.valueOf. "1500" shows the "more than
        // thousand" label, and "37" shows as is.
        String outletsCount = Integer.valueOf(routeModel.outletsCount) >= 1000?
            mContext.getResources().getString(R.string.more_than_thousand) :
            routeModel.outletsCount;
        holder.outletsCountTextView.setText(outletsCount);

        // The chevron points up while the group is expanded and down while it is collapsed.
        holder.routeDetailImageView.setImageResource(isExpanded ? R.drawable._chevron_dist_up : R.drawable._chevron_dist_down);
        // The position stored here is what mExpandGroupClick passes to the listener.
        holder.routeDetailImageView.setTag(groupPosition);
        holder.routeDetailImageView.setOnClickListener(mExpandGroupClick);
        return resView;
    }

    /*
     *   OutletListAdapter logic
     */
    private class ChildViewHolder {
        private LinearLayout mOutletContainerLayout;  //list item
        LinearLayout mOutletInfoLayout;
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
        View mSelectedIndicator;
        ImageView mHasOrder;
        ImageView mLastSoldIndicator;
        TextView mCurrentDistance;
        ImageView mRemoveImage;
        TextView mLastItemSpacer;

        /**
         * Looks up every row view once when the row is inflated, so binding avoids repeated
         * findViewById calls.
         */
        public ChildViewHolder(View convertView) {
            mOutletContainerLayout = (LinearLayout) convertView.findViewById(R.id.item_outletlist_container);
            mOutletInfoLayout = (LinearLayout) convertView.findViewById(R.id.item_outletlist_info_layout);
            mOutletNameTextView = (TextView) convertView.findViewById(R.id.item_outletlist_display_name);
            mAddressTextView = (TextView) convertView.findViewById(R.id.item_outletlist_delivery_address);
            mLastVisitDate = (TextView) convertView.findViewById(R.id.item_outletlist_last_visit_date);
            mVisitStatus2Group = (LinearLayout) convertView.findViewById(R.id.item_outletlist_visit_status_2_group);
            mVisitStatus2 = (VerticalTextView) convertView.findViewById(R.id.item_outletlist_visit_status_2);
            mOutletAddressTextView = (TextView) convertView.findViewById(R.id.item_outletlist_outlet_address);
            mOutletStatusLayout = (LinearLayout) convertView.findViewById(R.id.item_outletlist_status_layout);
            mVisitStatusImageView = (ImageView) convertView.findViewById(R.id.item_outletlist_visit_status);
            mContentStatusImageView = (ImageView) convertView.findViewById(R.id.item_outletlist_content_status);
            mOutletDistanceTextView = (TextView) convertView.findViewById(R.id.item_outletlist_outlet_distance);
            mSelectedIndicator = convertView.findViewById(R.id.item_outlet_selected_indicator);
            mHasOrder = (ImageView) convertView.findViewById(R.id.item_outletlist_has_order);
            mLastSoldIndicator = (ImageView) convertView.findViewById(R.id.item_outletlist_last_sold_indicator);
            mCurrentDistance = (TextView) convertView.findViewById(R.id.item_outletlist_current_distance_label);
            mRemoveImage = (ImageView) convertView.findViewById(R.id.item_today_outlet_remove);
            mLastItemSpacer = (TextView) convertView.findViewById(R.id.item_outletlist_last_item_spacer);
        }
    }
}
