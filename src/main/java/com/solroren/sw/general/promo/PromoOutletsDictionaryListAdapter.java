/*
 * Shows outlets as expandable groups, with each outlet's promo activities as its children.
 * Children are loaded from DbPromoDictionary the first time a group's child count is asked for,
 * using the current PromoFilter and OutletFilters. They are then cached by outlet id until
 * notifyDataSetChanged clears the cache. A selection is a group/child position pair: it marks
 * either a whole outlet (child unselected) or one activity, and setting it redraws the list.
 * Tapping a group's chevron passes that group's position to the GroupIndicatorClickListener.
 */
package com.solroren.sw.general.promo;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.RelativeLayout;

import androidx.core.content.res.ResourcesCompat;

import com.solroren.dbProviders.mainDb.converters.JulianDay;
import com.solroren.dbProviders.mainDb.promo.PromoActivityModel;
import com.solroren.dbProviders.mainDb.promo.PromoOutletsModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.general.promo.db.DbPromoDictionary;
import com.solroren.sw.general.promo.holder.PromoActivityViewHolder;
import com.solroren.sw.general.promo.holder.PromoOutletViewHolder;
import com.solroren.sw.supervisor.outlets.OutletFilters;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class PromoOutletsDictionaryListAdapter extends BaseExpandableListAdapter {
    /**
     * Child value used when a whole outlet is selected, and the value for both positions when
     * nothing is selected.
     */
    public static final int UNSELECTED_POSITION = -1;
    private final SimpleDateFormat mDateFormat = new SimpleDateFormat("dd.MM.yyyy", Locale.US);
    private Context mContext;
    private List<PromoOutletsModel> mGroupCollection;
    /**
     * Per-outlet cache of promo activities, keyed by String.valueOf of the outlet's mId; an absent
     * key means not yet loaded.
     */
    private HashMap<String, List<PromoActivityModel>> mItemCollection;
    private PromoFilter mFilter;
    private OutletFilters mOutletFilters;
    private int mSelectedGroup = UNSELECTED_POSITION;
    private int mSelectedChild = UNSELECTED_POSITION;

    private GroupIndicatorClickListener mGroupIndicatorClickListener;

    /**
     * The clicked chevron's tag holds its group position, set in fillGroupInfo, so one listener
     * serves every group row.
     */
    private View.OnClickListener mExpandGroupClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (mGroupIndicatorClickListener != null)
                mGroupIndicatorClickListener.onIndicatorClick((Integer) view.getTag());
        }
    };

    public PromoOutletsDictionaryListAdapter(Context context, List<PromoOutletsModel> groups, GroupIndicatorClickListener groupIndicatorClickListener) {
        mContext = context;
        mGroupCollection = groups;
        mItemCollection = new HashMap<>(10);
        mGroupIndicatorClickListener = groupIndicatorClickListener;
        mFilter = new PromoFilter();
        mOutletFilters = new OutletFilters();
    }

    /**
     * Only swaps the list reference; the list is not redrawn until notifyDataSetChanged is called.
     */
    public void setGroups(List<PromoOutletsModel> groups) {
        mGroupCollection = groups;
    }

    @Override
    public int getGroupCount() {
        return mGroupCollection.size();
    }

    /**
     * Loads an outlet's activities at most once per cache lifetime, so later calls and
     * getChild/getChildView read the cached list. Filters changed after loading have no effect on
     * cached groups until the cache is cleared.
     */
    @Override
    public int getChildrenCount(int pos) {
        String groupId = getGroupIdByPos(pos);
        List<PromoActivityModel> childCollection = mItemCollection.get(groupId);
        if (childCollection == null) {
            childCollection = DbPromoDictionary.getPromoActivitiesForOutlet(groupId, mFilter, mOutletFilters).getItems();
            mItemCollection.put(groupId, childCollection);
        }
        return childCollection.size();
    }

    @Override
    public PromoOutletsModel getGroup(int pos) {
        return mGroupCollection.get(pos);
    }

    /**
     * Uses the outlet's own mId, which keeps group ids stable across reordering as hasStableIds
     * declares.
     */
    @Override
    public long getGroupId(int pos) {
        return getGroup(pos).mId;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        return getOutletGroupView(groupPosition, isExpanded, convertView);
    }

    @Override
    public PromoActivityModel getChild(int groupPosition, int childPosition) {
        // Called only to make sure this group's children are loaded into the cache before the
        // lookup below.
        getChildrenCount(groupPosition);
        String groupId = String.valueOf(getGroup(groupPosition).mId);
        return mItemCollection.get(groupId).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // A child's id is just its index inside its group.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean lastChild, View view, ViewGroup parent) {

        // Reads the cache directly, so it expects getChildrenCount to have loaded this group
        // already, as the expandable list does before asking for child views.
        String groupId = String.valueOf(getGroup(groupPosition).mId);
        PromoActivityModel activity = mItemCollection.get(groupId).get(childPosition);

        // A recycled view is reused only if it was built by this method; anything else is inflated
        // fresh with a new holder.
        if (view == null || !(view.getTag() instanceof PromoActivityViewHolder)) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            view = inflater.inflate(R.layout.item_promo_activity_row, null);
            view.setTag(new PromoActivityViewHolder(view));
        }

        PromoActivityViewHolder holder = (PromoActivityViewHolder) view.getTag();

        view.findViewById(R.id.item_promo_activity_container).setBackground(mContext.getResources().getDrawable(R.drawable.expandable_child_row_selector));

        holder.name.setText(activity.mName);
        holder.name.setTypeface(Typeface.DEFAULT);
        holder.name.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen._text_size_body_1));

        // Both ends are stored as Julian day numbers and shown as "dd.MM.yyyy - dd.MM.yyyy".
        holder.datePeriod.setText(
                mDateFormat.format(JulianDay.julianDayToDate(activity.mDateFrom)) + " - " +
                        mDateFormat.format(JulianDay.julianDayToDate(activity.mDateTo))
        );

        holder.mechanic.setText(activity.mMechanicName);

        holder.outletsCount.setVisibility(View.GONE);
        holder.expandIndicator.setVisibility(View.GONE);
        // Highlights the row only when both the selected group and the selected child match this
        // row.
        holder.selectionIndicator.setBackgroundResource(mSelectedGroup == groupPosition && mSelectedChild == childPosition
                ? R.color._color_brand
                : android.R.color.transparent);

        // In special display mode an active activity shows the active marker and hides the planned
        // one with INVISIBLE, which keeps its space. An inactive one shows the planned marker and
        // removes the active one.
        if (Preferences.getObj().B_USE_SPECIAL_PROMO_DISPLAY_MODE.get()) {
            holder.plannedIndicator.setVisibility(activity.mIsActive ? View.INVISIBLE : View.VISIBLE);
            holder.activeIndicator.setVisibility(activity.mIsActive ? View.VISIBLE : View.GONE);
        } else {
            holder.indicatorHolder.setVisibility(View.GONE);
        }

        // Highlight mode 1 shifts the promo block with fixed margins and draws a circle tinted
        // with the activity's own colour.
        if (Preferences.getObj().I_PROMO_HIGHLIGHT_COLOR.get() == 1) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.promoHolder.getLayoutParams();
            layoutParams.setMarginStart((int) mContext.getResources().getDimension(R.dimen._promo_margin));
            layoutParams.setMarginEnd((int) mContext.getResources().getDimension(R.dimen._promo_active_button));
            holder.promoHolder.setLayoutParams(layoutParams);

            holder.colourIndicator.setVisibility(View.VISIBLE);
            // mutate() gives this row its own drawable state, so the colour filter does not tint
            // other users of the same resource.
            Drawable circleDrawable = ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.promo_highlight, mContext.getTheme()).mutate();
            circleDrawable.setColorFilter(new PorterDuffColorFilter(activity.mHighlightColor, PorterDuff.Mode.SRC_IN));
            holder.colourIndicator.setBackground(circleDrawable);
        } else {
            holder.colourIndicator.setVisibility(View.GONE);
        }

        if (Preferences.getObj().B_DISPLAY_STANDALONE_PROMO_COMMENT.get())
            holder.comment.setText(activity.mComment);
        else {
            holder.comment.setVisibility(View.GONE);
            holder.commentLabel.setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    public void notifyDataSetChanged() {
        // Dropping every cached child list makes each group reload from the database on its next
        // getChildrenCount, with the filters current at that moment.
        mItemCollection.clear();
        super.notifyDataSetChanged();
    }

    /**
     * New filters apply only after notifyDataSetChanged clears the cached child lists.
     */
    public void setFilters(PromoFilter filter, OutletFilters outletFilter) {
        mFilter = filter;
        mOutletFilters = outletFilter;
    }

    /**
     * Because the selection change goes through notifyDataSetChanged, every cached child list is
     * also dropped and reloaded.
     */
    public void setSelectedPosition(int groupId, int childId) {
        mSelectedGroup = groupId;
        mSelectedChild = childId;

        notifyDataSetChanged();
    }

    private String getGroupIdByPos(int pos) {
        return String.valueOf(getGroup(pos).mId);
    }

    private View getOutletGroupView(int pos, boolean isExpanded, View convertView) {
        // Group rows are reused without checking the tag type, because only group views are passed
        // back here.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            convertView = inflater.inflate(R.layout.item_promo_outlet_row, null);
            convertView.setTag(new PromoOutletViewHolder(convertView));
        }

        convertView.findViewById(R.id.item_promo_outlet_container).setBackground(mContext.getResources().getDrawable(R.color._color_white));
        fillGroupInfo((PromoOutletViewHolder) convertView.getTag(), mGroupCollection.get(pos), pos, isExpanded);
        return convertView;
    }

    private void fillGroupInfo(PromoOutletViewHolder holder, PromoOutletsModel group, int pos, boolean isExpanded) {
        holder.name.setText(group.mName);
        holder.name.setTypeface(Typeface.DEFAULT);
        holder.name.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen._text_size_subhead));

        holder.address.setText(group.mAddress);

        // Shows the label followed by the outlet's stored promo count, not the size of the loaded
        // child list.
        holder.promoActivitiesCount.setText(
                mContext.getResources().getString(R.string.label_tasks_journal_statistics_all) + ": " + String.valueOf(group.mCountOfPromo)
        );

        holder.expandIndicator.setImageResource(isExpanded ? R.drawable._chevron_dist_up : R.drawable._chevron_dist_down);
        holder.expandIndicator.setTag(pos);
        holder.expandIndicator.setOnClickListener(mExpandGroupClick);
        // A group row is highlighted only when it is the selected group and no child is selected.
        holder.selectionIndicator.setBackgroundResource(mSelectedGroup == pos && mSelectedChild == UNSELECTED_POSITION
                ? R.color._color_brand
                : android.R.color.transparent);
    }
}
