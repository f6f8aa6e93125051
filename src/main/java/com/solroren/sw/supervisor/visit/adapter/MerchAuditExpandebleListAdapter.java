/*
 * Feeds an expandable list in which each group is a merchandiser and its children are audited
 * outlets. Group rows show the name and event, in the emphasis color when the merchandiser is
 * delegated, and child rows show a pin tinted by visit state. A group's outlets are loaded from
 * the database the first time getChildrenCount or getChild asks for them, then cached by group
 * position in a sparse array. The overridden notifyDataSetChanged empties that cache before
 * refreshing, so setItems and any other refresh reload outlets for the current list using the held
 * list state.
 */
package com.solroren.sw.supervisor.visit.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solroren.dbProviders.mainDb.supervisor.visit.AuditMerchModel;
import com.solroren.dbProviders.mainDb.supervisor.visit.AuditOutletModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.visit.navigation.ordering.LastSoldDrawable;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.general.adapters.EntityListAdapter;
import com.solroren.sw.supervisor.visit.db.DbSvmVisit;
import com.solroren.sw.supervisor.visit.db.ListState;

import java.util.List;

/**
 * Expandable adapter for merchandisers and their audited outlets
 * 
 */
public class MerchAuditExpandebleListAdapter extends BaseExpandableListAdapter
{
    private Context mContext;
    private List<AuditMerchModel> mMerchList;
    /**
     * Outlet lists keyed by group position. An entry exists only after getChildrenCount or
     * getChild has run for that group, and the whole map is cleared on every notifyDataSetChanged.
     */
    private SparseArray<List<AuditOutletModel>> mChildren;
    /**
     * Default title colors of a child row, taken from the first inflated child and used again for
     * rows without a session, because recycled rows may still carry the blue session color.
     */
    private ColorStateList mChildColorState;
    /**
     * Passed along with each merchandiser to the database query that loads its outlets.
     */
    private ListState mListState;

    public MerchAuditExpandebleListAdapter(Context context, List<AuditMerchModel> merchList, ListState state)
    {
        mMerchList = merchList;
        mContext = context;
        mChildren = new SparseArray<>();
        mListState = state;
    }

    /*
     * (non-Javadoc)
     * @see android.widget.ExpandableListAdapter#getGroupCount()
     */
    @Override
    public int getGroupCount()
    {
        return mMerchList.size();
    }

    /**
     * Replacing the list goes through notifyDataSetChanged, so outlet lists cached under the old
     * positions are dropped.
     */
    public void setItems(List<AuditMerchModel> lm)
    {
        mMerchList = lm;
        notifyDataSetChanged();
    }

    /*
     * (non-Javadoc)
     * @see android.widget.ExpandableListAdapter#getChildrenCount(int)
     */
    @Override
    public int getChildrenCount(int groupPosition)
    {
        // On a cache miss for this position the outlets are queried once and stored; later calls
        // for the same group return the cached size until the next refresh.
        List<AuditOutletModel> outlets = mChildren.get(groupPosition);
        if (outlets == null)
        {
            outlets = DbSvmVisit.getOutletByMerchList(mMerchList.get(groupPosition), mListState);
            mChildren.put(groupPosition, outlets);
        }
        return outlets.size();
    }

    /*
     * (non-Javadoc)
     * @see android.widget.ExpandableListAdapter#getGroup(int)
     */
    @Override
    public AuditMerchModel getGroup(int groupPosition)
    {
        return mMerchList.get(groupPosition);
    }

    /*
     * (non-Javadoc)
     * @see android.widget.ExpandableListAdapter#getChild(int, int)
     */
    @Override
    public AuditOutletModel getChild(int groupPosition, int childPosition)
    {
        List<AuditOutletModel> outlets = mChildren.get(groupPosition);
        if (outlets == null)
        {
            // getChildrenCount fills the cache as a side effect, so its return value is not needed
            // here.
            getChildrenCount(groupPosition);
            outlets = mChildren.get(groupPosition);
        }
        return outlets.get(childPosition);
    }

    /*
     * (non-Javadoc)
     * @see android.widget.ExpandableListAdapter#getGroupId(int)
     */
    @Override
    public long getGroupId(int groupPosition)
    {
        // The group id is the hash of the group's id string, so two different ids can produce the
        // same value; hasStableIds returns false in any case.
        return mMerchList.get(groupPosition).mGroupId.hashCode();
    }

    /*
     * (non-Javadoc)
     * @see android.widget.ExpandableListAdapter#getChildId(int, int)
     */
    @Override
    public long getChildId(int groupPosition, int childPosition)
    {
        // Reads the cache directly, so the group's outlets must already have been loaded by
        // getChildrenCount or getChild.
        return mChildren.get(groupPosition).get(childPosition).mChildId.hashCode();
    }

    /*
     * (non-Javadoc)
     * @see android.widget.ExpandableListAdapter#hasStableIds()
     */
    @Override
    public boolean hasStableIds()
    {
        return false;
    }

    /*
     * (non-Javadoc)
     * @see android.widget.ExpandableListAdapter#getGroupView(int, boolean,
     * android.view.View, android.view.ViewGroup)
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
    {
        GroupViewHolder holder;
        if (convertView == null)
        {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_merch_audit_expandable_list_group, null);
            holder = new GroupViewHolder(convertView);
            convertView.setTag(holder);
        }
        else
        {
            holder = (GroupViewHolder) convertView.getTag();
        }
        AuditMerchModel groupModel = mMerchList.get(groupPosition);
        holder.mTitle.setText(groupModel.mName);
        // Delegated merchandisers are drawn in the shared emphasis color and all others in black;
        // the event line below uses the same rule.
        holder.mTitle.setTextColor(groupModel.mIsDelegated ? EntityListAdapter.mColorEmphasis : EntityListAdapter.mColorBlack);

        holder.mEventTitle.setText(groupModel.mEventName);
        holder.mEventTitle.setTextColor(groupModel.mIsDelegated ? EntityListAdapter.mColorEmphasis : EntityListAdapter.mColorBlack);

        // The chevron points up while the group is expanded and down while it is collapsed.
        holder.mGroupIdicator.setBackgroundResource(isExpanded ? R.drawable._chevron_dist_up : R.drawable._chevron_dist_down);

        return convertView;
    }

    /*
     * (non-Javadoc)
     * @see android.widget.ExpandableListAdapter#isChildSelectable(int, int)
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition)
    {
        return true;
    }

    /*
     * (non-Javadoc)
     * @see
     * android.widget.ExpandableListAdapter#getChildView(int, int, boolean,
     * android.view.View, android.view.ViewGroup)
     */
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
    {
        int color;
        ChildHolder holder;
        if (convertView == null)
        {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_merch_audit_expandable_list_child, null);
            holder = new ChildHolder(convertView);
            // Captured once, from the first inflated row, so it holds the layout's own colors
            // before any session color is applied.
            if (mChildColorState == null)
            {
                mChildColorState = holder.mTitle.getTextColors();
            }
            convertView.setTag(holder);
        }
        else
        {
            holder = (ChildHolder) convertView.getTag();
        }
        // Uses the cached outlet list directly and relies on getChildrenCount having loaded it for
        // this group.
        AuditOutletModel child = mChildren.get(groupPosition).get(childPosition);
        holder.mTitle.setText(child.mName);
        holder.mAddress.setText(child.mOLAddress);

        Drawable markerDrawable = mContext.getResources().getDrawable(R.drawable._ic_pin_small_white);
        // Pin color: visited and in route gives green, visited but off route gives brown, and not
        // visited gives red.
        if (child.mWasVisited)
        {

            color = child.mInRoute ? R.color._color_audit_green : R.color._color_audit_brown_marker;
        }
        else
        {
            color = R.color._color_audit_red_marker;
        }
        // mutate gives this drawable its own state, so the filter does not tint other drawables
        // loaded from the same pin resource. MULTIPLY blends the white pin with the chosen color.
        markerDrawable.mutate().setColorFilter(new PorterDuffColorFilter(mContext.getResources().getColor(color),
                android.graphics.PorterDuff.Mode.MULTIPLY));
        holder.mMarker.setImageDrawable(markerDrawable);
        // Both branches set a color, so a recycled row never keeps the blue of an earlier child
        // that had a session.
        if (child.mHasSession)
        {
            holder.mTitle.setTextColor(mContext.getResources().getColor(R.color._color_blue, mContext.getTheme()));
        }
        else
        {
            holder.mTitle.setTextColor(mChildColorState);
        }

        // When the preference is on, the indicator is drawn from the last-sold value and set
        // INVISIBLE, keeping its space, if that value is zero or less. When the preference is off,
        // the indicator is set GONE and removed from the layout.
        if(Preferences.getObj().B_SELECT_GOODS_IN_ORDER.get())
        {
            holder.mLastSoldIndicator.setImageDrawable(LastSoldDrawable.drawLastSoldIndicator4(child.mLastSold, R.dimen._last_sold_image_size));
            holder.mLastSoldIndicator.setVisibility(child.mLastSold > 0 ? View.VISIBLE : View.INVISIBLE);
        }
        else
        {
            holder.mLastSoldIndicator.setVisibility(View.GONE);
        }

        return convertView;
    }

    /*
     * (non-Javadoc)
     * @see android.widget.BaseExpandableListAdapter#notifyDataSetChanged()
     */
    @Override
    public void notifyDataSetChanged()
    {
        // Clearing before calling super makes the list query outlets again for every group it
        // redraws, since a position may now belong to a different merchandiser.
        mChildren.clear();
        super.notifyDataSetChanged();
    }

    private static class GroupViewHolder
    {
        private final TextView mTitle;
        private final TextView mEventTitle;
        private final ImageView mGroupIdicator;

        private GroupViewHolder(View view)
        {
            mTitle = (TextView) view.findViewById(R.id.item_merch_audit_expandable_list_group_title);
            mEventTitle = (TextView) view.findViewById(R.id.item_merch_audit_expandable_list_group_event_title);
            mGroupIdicator = (ImageView) view.findViewById(R.id.item_merch_audit_expandable_list_group_expand_indicator);
        }
    }

    private static class ChildHolder
    {
        private final TextView mTitle;
        private final TextView mAddress;
        private final ImageView mMarker;
        private final ImageView mLastSoldIndicator;

        private ChildHolder(View view)
        {
            mTitle = (TextView) view.findViewById(R.id.item_merch_audit_expandable_list_child_title);
            mAddress = (TextView) view.findViewById(R.id.item_merch_audit_expandable_list_child_address);
            mMarker = (ImageView) view.findViewById(R.id.item_merch_audit_expandable_list_child_marker);
            mLastSoldIndicator = (ImageView) view.findViewById(R.id.item_merch_audit_expandable_list_child_last_sold_indicator);
        }
    }

}
