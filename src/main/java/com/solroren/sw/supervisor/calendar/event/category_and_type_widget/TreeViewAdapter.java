/*
 * Feeds an expandable tree of event categories (groups) and their event types (children), with one
 * radio-checked child marking the selected category and type ids. Types are fetched from EventDao
 * for a category the first time getChildrenCount asks for it, then cached in mTypeCollection.
 * getChild and getSelectedTypePosition read only that cache, so the count must have been requested
 * first. Clicking a child row reports its category and type ids to the registered listener and
 * redraws, but the selection itself changes only through setSelectedCategoryId and
 * setSelectedTypeId.
 */
package com.solroren.sw.supervisor.calendar.event.category_and_type_widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.solroren.dbProviders.mainDb.supervisor.calendar.EventCategory;
import com.solroren.dbProviders.mainDb.supervisor.calendar.EventDao;
import com.solroren.dbProviders.mainDb.supervisor.calendar.EventType;
import com.solroren.sw.SWE.R;

import java.util.HashMap;
import java.util.List;

public class TreeViewAdapter extends BaseTreeViewAdapter implements View.OnClickListener {

    private String mSelectedCategoryId;
    private String mSelectedTypeId;
    private boolean mHasChevron;

    public interface OnItemCheckChangeListener {
        void onItemChange(String categoryId, String typeId);
    }

    private LayoutInflater mInflater;
    private List<EventCategory> mCategoryCollection;
    /**
     * Maps a category id to its cached event types. Entries are added once and never reloaded, so
     * later database changes are not seen by this adapter instance.
     */
    private HashMap<String, List<EventType>> mTypeCollection;
    private OnItemCheckChangeListener mOnItemCheckChangeListener;

    public TreeViewAdapter(Context context, TreeView view, List<EventCategory> categories, boolean hasChevron) {
        super(view);
        this.mInflater = LayoutInflater.from(context);
        this.mCategoryCollection = categories;
        this.mTypeCollection = new HashMap<>(10);
        this.mHasChevron = hasChevron;
    }

    @Override
    public int getGroupCount() {
        return mCategoryCollection.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        List<EventType> list = null;
        // -1 stands for no group and yields zero children without touching the cache.
        if (groupPosition != -1) {
            String categoryId = mCategoryCollection.get(groupPosition).mCategoryId;
            list = mTypeCollection.get(categoryId);
            if (null == list) {
                // event types are loaded lazily and cached per category
                list = EventDao.get().getEventTypesByCategory(categoryId);
                // For example, the first call for the category at position 2 queries the DAO and
                // stores the list under that category's id; every later call for it returns the
                // cached list's size.
                mTypeCollection.put(categoryId, list);
            }
        } else {
            return 0;
        }
        return list.size();
    }

    @Override
    public EventCategory getGroup(int groupPosition) {
        return mCategoryCollection.get(groupPosition);
    }

    @Override
    public EventType getChild(int groupPosition, int childPosition) {
        String categoryId = mCategoryCollection.get(groupPosition).mCategoryId;
        // Reads the cache only, so the category's types must already have been loaded by
        // getChildrenCount.
        return mTypeCollection.get(categoryId).get(childPosition);
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // True only for the row matching both selected ids. With no category selected, the first
        // test gets -1 and fails for every real group, so the type lookup is skipped; that lookup
        // needs the selected category's types in the cache.
        return getSelectedCategoryPosition(mSelectedCategoryId) == groupPosition
                && getSelectedTypePosition(mSelectedCategoryId, mSelectedTypeId) == childPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.svm_category_and_type_list_item_view, null);
        }
        ChildHolder childHolder = getChildHolder(convertView);
        childHolder.name.setText(String.valueOf(getChild(groupPosition, childPosition)));
        childHolder.state.setChecked(isChildSelectable(groupPosition, childPosition));
        // Keyed tags record the row's group and child positions for onClick; they sit beside the
        // ChildHolder kept as the plain tag.
        convertView.setTag(R.id.edit_event_category_id, groupPosition);
        convertView.setTag(R.id.edit_event_type_id, childPosition);
        // The adapter itself handles clicks for every child row.
        convertView.setOnClickListener(this);
        return convertView;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                             ViewGroup parent) {
        // -1 when nothing is selected or when the selected id is not among the categories.
        int pos = mSelectedCategoryId == null ? -1 : getSelectedCategoryPosition(mSelectedCategoryId);
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.svm_category_and_type_list_head_view, null);
        }
        GroupHolder groupHolder = getGroupHolder(convertView);
        TreeView mTreeView = (TreeView) parent;
        // While a category is selected, any group row drawn collapsed expands the selected
        // category's group, which keeps the selection open. The parent must be the TreeView.
        if (pos != -1 && !isExpanded) {
            mTreeView.expandGroup(pos);
        }
        groupHolder.name.setText(mCategoryCollection.get(groupPosition).mName);
        // With a chevron, it points up for an expanded group and down for a collapsed one; without
        // it, the indicator is hidden and the name is shown in gray.
        if (mHasChevron) {
            groupHolder.indicator.setImageResource(isExpanded ? R.drawable._chevron_dist_up : R.drawable._chevron_dist_down);
        } else {
            groupHolder.indicator.setVisibility(View.GONE);
            groupHolder.name.setTextColor(convertView.getContext().getResources().getColor(R.color.gray));
        }
        return convertView;
    }

    @Override
    public void updateHeader(View view, int groupPosition, int headerState, int alpha) {
        String name = mCategoryCollection.get(groupPosition).mName;
        TextView textView = (TextView) view.findViewById(R.id.group_name);
        textView.setText(name);
        // headerState is not read; the header only shows the group's name and takes alpha as its
        // view alpha.
        view.setAlpha(alpha);
    }

    @Override
    public void onClick(View view) {
        // Both tags hold positions set in getChildView, not database ids.
        int catId = (int) view.getTag(R.id.edit_event_category_id);
        int typeId = (int) view.getTag(R.id.edit_event_type_id);
        EventCategory categoryModel = mCategoryCollection.get(catId);
        EventType typeModel = getChild(catId, typeId);

        if (mOnItemCheckChangeListener != null) {
            mOnItemCheckChangeListener.onItemChange(categoryModel.mCategoryId, typeModel.mTypeId);
        }
        // Redraws all rows. Radio buttons only move if the listener has already updated the
        // selected ids through the setters, since this method does not change them.
        notifyDataSetChanged();
    }

    private GroupHolder getGroupHolder(View view) {
        GroupHolder holder = (GroupHolder) view.getTag();
        if (holder == null) {
            holder = new GroupHolder(view);
            view.setTag(holder);
        }
        return holder;
    }

    private ChildHolder getChildHolder(View view) {
        ChildHolder holder = (ChildHolder) view.getTag();
        if (holder == null) {
            holder = new ChildHolder(view);
            view.setTag(holder);
        }
        return holder;
    }

    private class ChildHolder {
        TextView name;
        RadioButton state;

        public ChildHolder(View view) {
            name = (TextView) view.findViewById(R.id.svm_category_and_type_list_item_name);
            state = (RadioButton) view.findViewById(R.id.svm_category_and_type_list_item_state);
        }
    }

    private class GroupHolder {
        TextView name;
        ImageView indicator;

        public GroupHolder(View view) {
            name = (TextView) view.findViewById(R.id.group_name);
            indicator = (ImageView) view.findViewById(R.id.group_indicator);
        }
    }

    public void setItemCheckChange(OnItemCheckChangeListener l) {
        this.mOnItemCheckChangeListener = l;
    }

    public int getSelectedCategoryPosition(String categoryId) {
        int pos = -1;
        for (int i = 0; i < mCategoryCollection.size(); i++) {
            // First match wins. A null categoryId never matches, since String.equals(null) is
            // false, so -1 comes back.
            if (mCategoryCollection.get(i).mCategoryId.equals(categoryId)) {
                return i;
            }
        }
        return pos;
    }

    public int getSelectedTypePosition(String categoryId, String typeId) {
        int pos = -1;
        // Needs the category's types already cached; returns -1 when no type in it has typeId.
        List<EventType> list = mTypeCollection.get(categoryId);
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).mTypeId.equals(typeId)) {
                return i;
            }
        }
        return pos;
    }

    public void setSelectedCategoryId(String mSelectedCategoryId) {
        this.mSelectedCategoryId = mSelectedCategoryId;
    }

    public void setSelectedTypeId(String mSelectedTypeId) {
        this.mSelectedTypeId = mSelectedTypeId;
    }

}
