/*
 * Shows promo activities as the groups of an expandable list, and each group expands to the
 * outlets taking part in that promo. Outlet lists are loaded lazily per promo id from
 * DbPromoDictionary using the current promo and outlet filters, cached in a map, and dropped on
 * every notifyDataSetChanged. Filter changes therefore appear only after that call. One group or
 * child can be marked as selected, and taps on a group's chevron are passed to a
 * GroupIndicatorClickListener rather than handled here. Several preference flags change how group
 * rows look.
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

public class PromoActivitiesDictionaryListAdapter extends BaseExpandableListAdapter {
    /**
     * Marker for "no group" or "no child". A selected group whose mSelectedChild equals this value
     * highlights the group row itself.
     */
    public static final int UNSELECTED_POSITION = -1;

    private Context mContext;
    private PromoFilter mFilter;
    private OutletFilters mOutletFilters;
    private List<PromoActivityModel> mGroupCollection;
    /**
     * Child cache keyed by the promo id as a string. An entry exists only after getChildrenCount
     * has run for that group since the last notifyDataSetChanged.
     */
    private HashMap<String, List<PromoOutletsModel>> mItemCollection;
    private GroupIndicatorClickListener mGroupIndicatorClickListener;

    private int mSelectedGroup = UNSELECTED_POSITION;
    private int mSelectedChild = UNSELECTED_POSITION;
    /**
     * The US locale keeps the digits fixed whatever the device language is; this format is used
     * for the date range under each group.
     */
    private final SimpleDateFormat mDateFormat = new SimpleDateFormat("dd.MM.yyyy", Locale.US);

    public PromoActivitiesDictionaryListAdapter(Context context, List<PromoActivityModel> elements, GroupIndicatorClickListener groupIndicatorClickListener) {
        this.mContext = context;
        this.mGroupCollection = elements;
        this.mItemCollection = new HashMap<String, List<PromoOutletsModel>>(10);
        this.mGroupIndicatorClickListener = groupIndicatorClickListener;
        mFilter = new PromoFilter();
        mOutletFilters = new OutletFilters();
    }

    /**
     * Replaces the group list without notifying, so the caller must call notifyDataSetChanged for
     * the list to redraw.
     */
    public void setGroups(List<PromoActivityModel> elements) {
        mGroupCollection = elements;
    }

    @Override
    public int getGroupCount() {
        return mGroupCollection.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Loads and caches this promo's outlets on the first request, and later calls for the same
        // id reuse that list. An empty result is cached too, because only a missing entry triggers
        // a query.
        String promoId = getGroupIdByPos(groupPosition);
        List<PromoOutletsModel> children;
        if (mItemCollection.get(promoId) == null) {
            children = DbPromoDictionary.getOutletsForPromoActivities(promoId, mFilter, mOutletFilters).getItems();
            mItemCollection.put(promoId, children);
        } else {
            children = mItemCollection.get(promoId);
        }

        return children.size();
    }

    @Override
    public PromoActivityModel getGroup(int groupPosition) {
        return mGroupCollection.get(groupPosition);
    }

    @Override
    public PromoOutletsModel getChild(int groupPosition, int childPosition) {
        // Called only for its side effect of filling the cache, so the lookup below finds an
        // entry.
        getChildrenCount(groupPosition);
        String promotionId = String.valueOf(getGroup(groupPosition).mId);
        return mItemCollection.get(promotionId).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return getGroup(groupPosition).mId;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        return getPromoGroupView(groupPosition, isLastChild, convertView);
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        String promotionId = String.valueOf(getGroup(groupPosition).mId);
        // Reads the cache directly, so it relies on getChildrenCount having loaded this group
        // earlier.
        final PromoOutletsModel child = mItemCollection.get(promotionId).get(childPosition);

        // A convertView whose tag is not an outlet holder is not reused; a new outlet row is
        // inflated in its place.
        if (convertView == null || !(convertView.getTag() instanceof PromoOutletViewHolder)) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            convertView = inflater.inflate(R.layout.item_promo_outlet_row, null);
            convertView.setTag(new PromoOutletViewHolder(convertView));
        }

        convertView.findViewById(R.id.item_promo_outlet_container)
                .setBackground(mContext.getResources()
                        .getDrawable(R.drawable.expandable_child_row_selector));

        PromoOutletViewHolder outletHolder = (PromoOutletViewHolder) convertView.getTag();
        outletHolder.name.setText(child.mName);
        outletHolder.name.setTypeface(Typeface.DEFAULT);
        outletHolder.name.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                mContext.getResources().getDimension(R.dimen._text_size_body_1));
        outletHolder.address.setText(child.mAddress);

        outletHolder.promoActivitiesCount.setVisibility(View.GONE);
        outletHolder.expandIndicator.setVisibility(View.GONE);
        // The brand colour marks a child only when both selected positions match. Otherwise the
        // indicator is set transparent, which also resets recycled rows.
        outletHolder.selectionIndicator.setBackgroundResource(mSelectedGroup == groupPosition && mSelectedChild == childPosition
                ? R.color._color_brand
                : android.R.color.transparent);
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Clearing the cache here makes every refresh, including setSelectedPosition, reload outlets
     * with whatever filters are current at that moment.
     */
    @Override
    public void notifyDataSetChanged() {
        mItemCollection.clear();

        super.notifyDataSetChanged();
    }

    /**
     * New filters take effect only when notifyDataSetChanged next clears the cache.
     */
    public void setFilters(PromoFilter filter, OutletFilters outletFilters) {
        mFilter = filter;
        mOutletFilters = outletFilters;
    }

    /**
     * Pass UNSELECTED_POSITION as the child to select a group row, or pass it for both to clear
     * the selection.
     */
    public void setSelectedPosition(int group, int child) {
        mSelectedGroup = group;
        mSelectedChild = child;
        notifyDataSetChanged();
    }

    private String getGroupIdByPos(int groupPosition) {
        return String.valueOf(getGroup(groupPosition).mId);
    }

    /**
     * The group position travels in the chevron's tag, set in fillGroupInfo; it is unboxed here
     * and forwarded to the listener.
     */
    private View.OnClickListener mExpandGroupClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mGroupIndicatorClickListener != null) {
                mGroupIndicatorClickListener.onIndicatorClick((int) v.getTag());
            }
        }
    };

    private View getPromoGroupView(int groupPosition, boolean isLastChild, View convertView) {
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            convertView = inflater.inflate(R.layout.item_promo_activity_row, null);
            convertView.setTag(new PromoActivityViewHolder(convertView));
        }

        convertView.findViewById(R.id.item_promo_activity_container)
                .setBackground(mContext.getResources().getDrawable(R.color._color_white));
        PromoActivityModel promoGroup = mGroupCollection.get(groupPosition);
        fillGroupInfo((PromoActivityViewHolder) convertView.getTag(), promoGroup, groupPosition, isLastChild);
        return convertView;
    }

    private void fillGroupInfo(PromoActivityViewHolder groupHolder, PromoActivityModel promoGroup, int groupPosition, boolean isLastChild) {
        groupHolder.name.setText(promoGroup.mName);
        groupHolder.name.setTypeface(Typeface.DEFAULT);
        groupHolder.name.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                mContext.getResources().getDimension(R.dimen._text_size_subhead));
        // mDateFrom and mDateTo are Julian day numbers converted to dates and shown as "dd.MM.yyyy
        // - dd.MM.yyyy".
        String dates = mDateFormat.format(JulianDay.julianDayToDate(promoGroup.mDateFrom)) + " - "
                + mDateFormat.format(JulianDay.julianDayToDate(promoGroup.mDateTo));
        groupHolder.datePeriod.setText(dates);
        groupHolder.mechanic.setText(promoGroup.mMechanicName);
        groupHolder.outletsCount.setText(mContext.getResources().getString(R.string.label_tasks_journal_statistics_all)
                + ": " + String.valueOf(promoGroup.mCountOfOutlets));

        // isLastChild receives the second argument of getGroupView, which the expandable list
        // framework passes as the group's expanded state. An expanded group shows the up chevron.
        groupHolder.expandIndicator.setImageResource(isLastChild
                ? R.drawable._chevron_dist_up
                : R.drawable._chevron_dist_down);
        groupHolder.expandIndicator.setTag(groupPosition);
        groupHolder.expandIndicator.setOnClickListener(mExpandGroupClick);
        // The group row is marked only while no child of it is selected.
        groupHolder.selectionIndicator.setBackgroundResource(mSelectedGroup == groupPosition && mSelectedChild == UNSELECTED_POSITION
                ? R.color._color_brand
                : android.R.color.transparent);

        if (Preferences.getObj().B_USE_SPECIAL_PROMO_DISPLAY_MODE.get()) {
            // INVISIBLE keeps the planned marker's space on active promos, while GONE removes the
            // active marker from the layout on planned ones.
            groupHolder.plannedIndicator.setVisibility(promoGroup.mIsActive ? View.INVISIBLE : View.VISIBLE);
            groupHolder.activeIndicator.setVisibility(promoGroup.mIsActive ? View.VISIBLE : View.GONE);
        } else {
            groupHolder.indicatorHolder.setVisibility(View.GONE);
        }

        // Highlight mode 1 shifts the promo block by the _promo_margin dimension and shows a
        // colour strip tinted with the promo's mHighlightColor.
        if (Preferences.getObj().I_PROMO_HIGHLIGHT_COLOR.get() == 1) {
            RelativeLayout.LayoutParams borderNamePromoLayoutParams = (RelativeLayout.LayoutParams) groupHolder.promoHolder.getLayoutParams();
            borderNamePromoLayoutParams.setMarginStart((int) mContext.getResources().getDimension(R.dimen._promo_margin));
            groupHolder.promoHolder.setLayoutParams(borderNamePromoLayoutParams);

            groupHolder.colourIndicator.setVisibility(View.VISIBLE);
            // mutate() gives this row its own drawable state, so the tint does not change other
            // drawables loaded from the same resource.
            Drawable promoColorDrawable = ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.promo_highlight,
                    mContext.getTheme()).mutate();
            promoColorDrawable.setColorFilter(
                    new PorterDuffColorFilter(promoGroup.mHighlightColor, PorterDuff.Mode.SRC_IN));
            groupHolder.colourIndicator.setBackground(promoColorDrawable);
        } else {
            groupHolder.colourIndicator.setVisibility(View.GONE);
        }

        // When the flag is off, both the comment and its label are hidden.
        if (Preferences.getObj().B_DISPLAY_STANDALONE_PROMO_COMMENT.get()) {
            groupHolder.comment.setText(promoGroup.mComment);
        } else {
            groupHolder.comment.setVisibility(View.GONE);
            groupHolder.commentLabel.setVisibility(View.GONE);

        }
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids are just positions within the group, while group ids come from getGroupId.
        return childPosition;
    }
}
