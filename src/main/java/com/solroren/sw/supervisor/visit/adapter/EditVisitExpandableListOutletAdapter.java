/*
 * Base adapter that lists visit outlets as expandable groups, each opening onto the sessions
 * recorded for it under one event. Group data comes from mOutletList, whose items are cast to
 * EditVisitOutletModel. getChildrenCount loads session lists lazily per group position and caches
 * them in mSessionList, which getChild, getChildId and getChildView then read. mExpanded maps a
 * key to a group position; getGroupView looks it up by the outlet id as a string. That map drives
 * the expand icons, the child total and the saved Bundle state. Subclasses reuse these protected
 * fields and holders while changing the group source or row layouts.
 */
package com.solroren.sw.supervisor.visit.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solroren.dbProviders.mainDb.supervisor.visit.BaseEditVisitModel;
import com.solroren.dbProviders.mainDb.supervisor.visit.EditVisitOutletModel;
import com.solroren.dbProviders.mainDb.supervisor.visit.EditVisitOutletSession;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.utils.Location;
import com.solroren.sw.SWE.utils.Round;
import com.solroren.sw.SWE.visit.navigation.ordering.LastSoldDrawable;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.supervisor.visit.db.DbVisitOutlets;

import java.util.HashMap;
import java.util.List;

/**
 * Methods here that read mOutletList cast its items to EditVisitOutletModel, so a subclass
 * supplying another T must override them, as the warehouse adapter does.
 */
public class EditVisitExpandableListOutletAdapter<T extends BaseEditVisitModel> extends BaseExpandableListAdapter {
    public static final String EXPANDED_GROUPS = "EXPANDED_GROUPS";

    /**
     * Sentinel for mMaxDisplayItems meaning every outlet is shown; it is also that field's
     * starting value.
     */
    public static final int DISPLAY_WITHOUT_LIMIT = -1;

    private int mMaxDisplayItems = -1;
    protected List<T> mOutletList;
    protected String mSelected = "";
    /**
     * Maps a group key to its group position. Entries are only added for groups that had sessions
     * when expanded.
     */
    protected HashMap<String, Integer> mExpanded = new HashMap<>();
    /**
     * Running count of children under expanded groups. getTotalChildren rebuilds it, and
     * setExpanded reduces it on collapse.
     */
    protected int totalChildren = 0;
    /**
     * Session lists cached by group position. getChildrenCount fills this cache, and nothing in
     * this class clears it.
     */
    protected SparseArray<List<EditVisitOutletSession>> mSessionList;
    protected Context mContext;
    protected boolean mNewVisit = false;
    public String mEventId = "";

    public void setSelected(String itemId) {
        mSelected = itemId;
    }

    public EditVisitExpandableListOutletAdapter(Context context, List<T> outletList, String eventId, boolean isNewVisit) {
        mOutletList = outletList;
        mContext = context;
        mSessionList = new SparseArray<>();
        mEventId = eventId;
        mNewVisit = isNewVisit;
    }

    /**
     * Toggle. Example: key "17" at position 2 with 3 sessions is added on the first call. On the
     * second call, 3 is subtracted from a nonzero total and the key is removed.
     */
    public void setExpanded(String key, int position) {
        if (mExpanded.containsKey(key)) {
            if (totalChildren != 0) {
                totalChildren -= getChildrenCount(mExpanded.get(key));
            }
            mExpanded.remove(key);
        } else if (getChildrenCount(position) > 0 && !mExpanded.containsKey(key)) {
            mExpanded.put(key, position);
        }
    }

    public int isExpanded() {
        return mExpanded.size();
    }

    /**
     * Sums the session counts of the positions stored in mExpanded, loading any list not yet
     * cached.
     */
    public int getTotalChildren() {
        totalChildren = 0;
        for (String key : mExpanded.keySet()) {
            if (getChildrenCount(mExpanded.get(key)) > 0)
                totalChildren += getChildrenCount(mExpanded.get(key));
        }

        return totalChildren;
    }

    public HashMap<String, Integer> getExpandedGroups() {
        return mExpanded;
    }

    @Override
    public int getGroupCount() {
        // Example: a limit of 5 over 8 outlets shows 5 groups, a limit of 10 over 8 shows all 8,
        // and a limit of 0 shows none.
        if (mMaxDisplayItems != DISPLAY_WITHOUT_LIMIT && mMaxDisplayItems < mOutletList.size()) {
            return mMaxDisplayItems;
        }
        return mOutletList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // In a new visit no sessions are read and every group is childless.
        if (!mNewVisit) {
            List<EditVisitOutletSession> childList = mSessionList.get(groupPosition);

            if (childList == null) {
                // The query takes the outlet id as a string plus the event id. The returned list,
                // even if empty, is cached, so later calls skip the database.
                childList = DbVisitOutlets.getCursorAllOutletSesions(String.valueOf(((EditVisitOutletModel) mOutletList.get(groupPosition)).mOL_Id), mEventId);
                mSessionList.put(groupPosition, childList);
            }

            return childList.size();

        } else {
            return 0;
        }
    }

    @Override
    public T getGroup(int groupPosition) {
        return mOutletList.get(groupPosition);
    }

    @Override
    public EditVisitOutletSession getChild(int groupPosition, int childPosition) {
        // Expects getChildrenCount to have cached this group's list; otherwise the lookup returns
        // null.
        return mSessionList.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Example: outlet id 17 gives "17".hashCode(); hasStableIds still reports false.
        return String.valueOf(((EditVisitOutletModel) mOutletList.get(groupPosition)).mOL_Id).hashCode();
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return mSessionList.get(groupPosition).get(childPosition).sessionId.hashCode();
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View v, ViewGroup viewgroup) {
        GroupViewHolder holder;
        if (v == null) {
            v = LayoutInflater.from(mContext).inflate(R.layout.item_territory_audit_expandable_parent_group, null);
            holder = new GroupViewHolder(v);
            v.setTag(holder);
        } else {
            holder = (GroupViewHolder) v.getTag();
        }
        EditVisitOutletModel outletsModel = (EditVisitOutletModel) mOutletList.get(groupPosition);

        int iconResId = 0;
        int labelColor = android.R.color.black;

        // In a new visit the expand icon's visibility is never set, and the label keeps the black
        // default.
        if (!mNewVisit) {
            // Groups with sessions get a blue label, with a collapse icon when expanded and an
            // expand icon when not.
            if (getChildrenCount(groupPosition) > 0 && mExpanded.containsKey(String.valueOf(outletsModel.mOL_Id))) {
                iconResId = R.drawable.svm_ic_collapse_small;
                labelColor = android.R.color.holo_blue_light;
            } else if (getChildrenCount(groupPosition) > 0 && !mExpanded.containsKey(String.valueOf(outletsModel.mOL_Id))) {
                iconResId = R.drawable.svm_ic_expand_small;
                labelColor = android.R.color.holo_blue_light;
            }

            // INVISIBLE rather than GONE keeps the icon's space in the row layout.
            if (getChildrenCount(groupPosition) != 0) {
                holder.mExpandIcon.setImageResource(iconResId);
                holder.mExpandIcon.setVisibility(View.VISIBLE);
            } else {
                holder.mExpandIcon.setVisibility(View.INVISIBLE);
            }
        }

        holder.mTitle.setTextColor(mContext.getResources().getColor(labelColor));
        holder.mTitle.setText(outletsModel.mName);
        holder.mAddress.setText(outletsModel.mOlAddress);
        // The last-sold indicator depends on the goods-in-order preference. With it on, outlets
        // whose mLastSold is 0 or less keep the space but show nothing. With it off, the view is
        // removed from the layout.
        if (Preferences.getObj().B_SELECT_GOODS_IN_ORDER.get()) {
            holder.mLastSoldIndicator.setImageDrawable(LastSoldDrawable.drawLastSoldIndicator4(outletsModel.mLastSold, R.dimen._last_sold_image_size));
            holder.mLastSoldIndicator.setVisibility(outletsModel.mLastSold > 0 ? View.VISIBLE : View.INVISIBLE);
        } else {
            holder.mLastSoldIndicator.setVisibility(View.GONE);
        }

        return v;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View v, ViewGroup viewgroup) {
        ChildHolder holder;
        if (v == null) {
            v = LayoutInflater.from(mContext).inflate(R.layout.item_territory_audit_expandable_child_group, null);
            holder = new ChildHolder(v);
            v.setTag(holder);
        } else {
            holder = (ChildHolder) v.getTag();
        }

        EditVisitOutletSession session = mSessionList.get(groupPosition).get(childPosition);
        holder.mTitle.setText(session.date);

        Drawable icon;
        String coord = "";

        //Check coordinates
        if (session.mHasOutletCoord && session.mHasVisitCoord) {
            // Both points are known, so the row shows a green icon and the distance between the
            // outlet and the session location.
            icon = mContext.getResources().getDrawable(R.drawable._ic_coordinates);
            icon.mutate().setColorFilter(new PorterDuffColorFilter(mContext.getResources().getColor(R.color._color_green), PorterDuff.Mode.SRC_IN));

            // The distance is rounded by Round.roundPositive, with 0 as its second argument,
            // before a unit is chosen.
            double doubleVal = Round.roundPositive(Location.distanceBetween(session.mOutletLatitude,
                    session.mOutletLongitude, session.mSessionLatitude, session.mSessionLongitude), 0);

            // Example: 850 shows as "850" plus the meters symbol. 1500 becomes 1500 / 1000 = 1.5,
            // shown as "1.5" in the default locale's decimal format plus the kilometers symbol.
            if (doubleVal < METERS_PER_ONE_KILOMETER) {
                //calculating meters
                coord = String.format("%d %s", (long) doubleVal, mContext.getString(R.string.symbol_meters));
            } else {
                //calculating kilometers
                coord = String.format("%.1f %s", doubleVal / METERS_PER_ONE_KILOMETER, mContext.getString(R.string.symbol_kilometers));
            }
            holder.mCoord.setText(coord);
        } else if (session.mHasOutletCoord && !session.mHasVisitCoord) {
            icon = mContext.getResources().getDrawable(R.drawable._ic_coordinates_undefined);
            icon.mutate().setColorFilter(new PorterDuffColorFilter(mContext.getResources().getColor(R.color._color_brand), PorterDuff.Mode.SRC_IN));
        } else if (!session.mHasOutletCoord && session.mHasVisitCoord) {
            icon = mContext.getResources().getDrawable(R.drawable._ic_coordinates);
            icon.mutate().setColorFilter(new PorterDuffColorFilter(mContext.getResources().getColor(R.color._color_brand), PorterDuff.Mode.SRC_IN));
        } else {
            icon = mContext.getResources().getDrawable(R.drawable._ic_coordinates_undefined);
            icon.mutate().setColorFilter(new PorterDuffColorFilter(mContext.getResources().getColor(R.color._color_brand), PorterDuff.Mode.SRC_IN));
        }

        holder.mIcon.setImageDrawable(icon);
        // Runs for every branch, so a reused row loses any earlier distance; coord stays empty
        // unless both points are known.
        holder.mCoord.setText(coord);
        // Empty text gets size 0 so it takes no visible room; otherwise it uses the
        // outlet_distance_text_size dimension, in pixels.
        holder.mCoord.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextUtils.isEmpty(coord) ? 0 : mContext.getResources().getDimension(R.dimen.outlet_distance_text_size));

        return v;
    }

    /**
     * Protected so that subclasses inflating layouts with these ids can bind through it.
     */
    protected static class GroupViewHolder {
        protected final TextView mTitle;
        protected final ImageView mExpandIcon;
        protected final TextView mAddress;
        protected final ImageView mLastSoldIndicator;

        protected GroupViewHolder(View v) {
            mTitle = (TextView) v.findViewById(R.id.item_merch_audit_expandable_parent_group_title);
            mExpandIcon = (ImageView) v.findViewById(R.id.item_merch_audit_expandable_icon);
            mAddress = (TextView) v.findViewById(R.id.item_merch_audit_expandable_parent_group_adress);
            mLastSoldIndicator = (ImageView) v.findViewById(R.id.item_merch_audit_expandable_parent_group_last_sold_indicator);
        }
    }

    protected static class ChildHolder {
        protected final TextView mTitle;
        private final ImageView mIcon;
        private final TextView mCoord;

        protected ChildHolder(View v) {
            mTitle = (TextView) v.findViewById(R.id.item_merch_audit_expandable_list_child_title);
            mCoord = (TextView) v.findViewById(R.id.item_merch_audit_expandable_list_child_coord);
            mIcon = (ImageView) v.findViewById(R.id.item_merch_audit_expandable_list_child_coord_icon);
        }
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * When clearGroups is true, an empty map is saved so that a restore collapses every group.
     */
    public void onSaveInstanceState(Bundle bundle, boolean clearGroups) {
        if (clearGroups) {
            bundle.putSerializable(EXPANDED_GROUPS, new HashMap<String, Integer>());
        } else {
            bundle.putSerializable(EXPANDED_GROUPS, mExpanded);
        }
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // The bundle should come from onSaveInstanceState, since the value is cast to
        // HashMap<String, Integer>.
        mExpanded = (HashMap<String, Integer>) savedInstanceState.getSerializable(EXPANDED_GROUPS);
    }

    /**
     * Threshold used by getChildView to switch the distance label from meters to kilometers.
     */
    private static final int METERS_PER_ONE_KILOMETER = 1000;

    public void setMaxDisplayItems(int maxDisplayItems) {
        // Pass DISPLAY_WITHOUT_LIMIT to show every outlet. The new value takes effect from the
        // next getGroupCount call, e.g. after notifyDataSetChanged.
        mMaxDisplayItems = maxDisplayItems;
    }
}
