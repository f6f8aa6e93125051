/*
 * Drives an expandable list of outlet attribute groups. Each group has a header row with a
 * select-all checkbox and child rows with one checkbox per detail field. The constructor loads
 * details from DbOutletDetails and walks EOutletAttributes.values(). It keeps only groups present
 * in the database and only fields that are both stored and showField, seeding each group's
 * selection from the stored selected flags. Selection lives in mSelectedItems, one set of detail
 * names per group. A single onClick changes it, telling header rows, header checkboxes and child
 * checkboxes apart by the type of the view's default tag.
 */
package com.solroren.sw.general.outlets.outlet_attribute_settings;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.solroren.dbProviders.mainDb.outlets.OutletDetails;
import com.solroren.sw.SWE.R;
import com.solroren.sw.general.outlets.EOutletAttributes;
import com.solroren.sw.general.outlets.db.DbOutletDetails;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class OutletSettingsExpandableAdapter extends BaseExpandableListAdapter implements View.OnClickListener {

    /**
     * Bundle key under which mSelectedItems is saved and restored.
     */
    private final static String SELECTED_ITEMS = "SELECTED_ITEMS";

    private LayoutInflater mLayoutInflater;
    private ArrayList<GroupItem> mGroupItems = new ArrayList<>();
    /**
     * Maps group name to detail name to detail, as returned by getDetailsToShow.
     */
    private HashMap<String, HashMap<String, OutletDetails>> mOutletDeails;
    /**
     * initItems puts a set here for every group it adds. Binding and click code read these sets
     * without null checks.
     */
    private HashMap<String, HashSet<String>> mSelectedItems  = new HashMap<>();
    /**
     * Detail names of every field whose showField is false, across all groups. Select-all removes
     * them so hidden fields are never selected by a header click.
     */
    private Set<String> mHiddenChildren = new HashSet<>();

    public OutletSettingsExpandableAdapter(Context context) {
        mLayoutInflater = LayoutInflater.from(context);
        mOutletDeails = DbOutletDetails.getDetailsToShow();
        initItems();
    }

    @Override
    public int getGroupCount() {
        return mGroupItems.size();
    }

    @Override
    public int getChildrenCount(int i) {
        return getGroup(i).mChildItems.size();
    }

    @Override
    public GroupItem getGroup(int i) {
        return mGroupItems.get(i);
    }

    @Override
    public Object getChild(int parentPos, int childPos) {
        return mGroupItems.get(parentPos).mChildItems.get(childPos);
    }

    @Override
    public long getGroupId(int i) {
        // The id comes from the attribute, but hasStableIds returns false, so the list does not
        // rely on it.
        return getGroup(i).mOutletAttribute.getAttributeId().intValue();
    }

    @Override
    public long getChildId(int i, int i1) {
        // Every child reports id 0.
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int parentPos, boolean isExpanded, View convertView, ViewGroup parent) {

        if(convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.item_outlet_attributes_settings_header, parent, false);
            // The holder becomes the row's default tag, which is how onClick recognises a click on
            // the header row itself.
            convertView.setTag(new GroupViewHolder(convertView));
        }
        bindGroupView(parentPos, isExpanded, convertView, parent);
        return convertView;
    }

    @Override
    public View getChildView(int parentPos, int childPos, boolean isLastChild, View convertView, ViewGroup parent) {
        if(convertView == null) {
            // Inflated with no parent, unlike the group row.
            convertView = mLayoutInflater.inflate(R.layout.item_outlet_attribute_settings, null);
            convertView.setTag(new ChildViewHolder(convertView));
        }

        bindChildView(parentPos, childPos, convertView);

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int i, int i1) {
        return true;
    }

    /**
     * Must be called after construction. The restored map replaces the one built from the database
     * and has to hold a set for every group name, since binding reads them unchecked.
     */
    public void restoreState(Bundle savedInst) {
        if (savedInst != null)
            mSelectedItems = (HashMap) savedInst.getSerializable(SELECTED_ITEMS);
    }

    public void saveState(Bundle outState) {
        outState.putSerializable(SELECTED_ITEMS, mSelectedItems);
    }

    /**
     * One list group: its attribute plus the shown fields, in the order getFields returns them.
     */
    class GroupItem {
        String groupName;
        EOutletAttributes mOutletAttribute;
        ArrayList<EOutletAttributes.Field> mChildItems = new ArrayList<>();
    }

    class GroupViewHolder {
        TextView header;
        ImageView chevron;
        CheckBox checkBox;

        GroupViewHolder(View convertView) {
            header = (TextView) convertView.findViewById(R.id.item_outlet_attribute_settings_header);
            checkBox = (CheckBox) convertView.findViewById(R.id.item_outlet_attribute_settings_header_checkbox);
            chevron = (ImageView) convertView.findViewById(R.id.item_outlet_attribute_settings_header_chevron);
        }
    }

    class ChildViewHolder {
        TextView label;
        CheckBox checkBox;

        ChildViewHolder(View convertView) {
            label = (TextView) convertView.findViewById(R.id.item_outlet_attribute_settings_label);
            checkBox = (CheckBox) convertView.findViewById(R.id.item_outlet_attribute_settings_checkbox);
        }
    }

    /**
     * The header checkbox gets the GroupItem as its default tag and the position under a keyed
     * tag. The row view gets the position too, while its default tag stays the holder.
     */
    private void bindGroupView(int parentPos, boolean isExpanded, View convertView, ViewGroup parent) {
        EOutletAttributes attribute = getGroup(parentPos).mOutletAttribute;
        GroupViewHolder holder = (GroupViewHolder) convertView.getTag();
        GroupItem group = mGroupItems.get(parentPos);
        holder.checkBox.setOnClickListener(this);
        holder.checkBox.setTag(group);

        HashSet<String> selectedSubAttributes = mSelectedItems.get(group.groupName);
        // The header is checked only when the count of selected names equals the shown child
        // count. For example, 3 children with 3 selected shows checked, and 2 selected shows
        // unchecked.
        boolean allSelected = selectedSubAttributes.size() == getChildrenCount(parentPos);

        holder.checkBox.setChecked(allSelected);
        holder.checkBox.setTag(R.id.outlet_attribute_settings_group_position, parentPos);
        holder.header.setText(attribute.getHeaderId());
        holder.chevron.setBackgroundResource( isExpanded ? R.drawable._chevron_up : R.drawable._chevron_down);
        convertView.setOnClickListener(this);
        convertView.setTag(R.id.outlet_attribute_settings_group_position, parentPos);
    }

    private void bindChildView(int parentPos, int childPos, View convertView) {
        ChildViewHolder holder = (ChildViewHolder) convertView.getTag();
        GroupItem group = getGroup(parentPos);
        EOutletAttributes.Field child = group.mChildItems.get(childPos);
        holder.label.setText(child.fieldLabel);
        boolean checked = mSelectedItems.get(group.groupName).contains(child.detailName);
        holder.checkBox.setChecked(checked);
        holder.checkBox.setOnClickListener(this);
        // The Field as default tag routes clicks to the child branch of onClick. The keyed tag
        // carries the group position so the right group's set is changed.
        holder.checkBox.setTag(group.mChildItems.get(childPos));
        holder.checkBox.setTag(R.id.outlet_attribute_settings_group_position, parentPos);
    }

    private void initItems() {
        EOutletAttributes[] attributes = EOutletAttributes.values();
        for(EOutletAttributes attribute : attributes) {

            // Groups with no details in the database are skipped, so list positions need not match
            // enum order.
            if(!mOutletDeails.containsKey(attribute.getGroupName()))
                continue;

            HashMap<String , OutletDetails> subDetails = mOutletDeails.get(attribute.getGroupName());
            GroupItem groupItem = new GroupItem();
            groupItem.groupName = attribute.getGroupName();
            groupItem.mOutletAttribute = attribute;
            HashSet<String> selected = new HashSet<>();
            EOutletAttributes.Field[] fields = attribute.getFields();

            for(EOutletAttributes.Field field : fields) {
                // A stored but hidden field goes into mHiddenChildren. A shown field with no
                // stored detail is simply left out.
                if(subDetails.containsKey(field.detailName) && field.showField()) {
                    groupItem.mChildItems.add(field);
                    if (subDetails.get(field.detailName).selected) {
                        selected.add(field.detailName);
                    }
                } else if(!field.showField()) {
                    mHiddenChildren.add(field.detailName);
                }
            }
            mGroupItems.add(groupItem);
            // Every added group gets a set, possibly empty, which binding depends on.
            mSelectedItems.put(groupItem.groupName, selected);
        }
    }

    @Override
    public void onClick(View view) {
        Object tag = view.getTag();
        int position;

        if(tag instanceof GroupViewHolder) {

            // A click on the header row toggles expansion. The row's parent is cast to
            // ExpandableListView.
            position = (int) view.getTag(R.id.outlet_attribute_settings_group_position);
            ExpandableListView expandableListView = (ExpandableListView) view.getParent();

            if(expandableListView.isGroupExpanded(position))
                expandableListView.collapseGroup(position);
            else
                expandableListView.expandGroup(position);

        } else if(tag instanceof GroupItem) {

            // A CheckBox has already toggled when its click listener runs, so this is the new
            // state.
            boolean isChecked = ((CheckBox)view).isChecked();
            position = (int) view.getTag(R.id.outlet_attribute_settings_group_position);
            GroupItem group = mGroupItems.get(position);
            String groupName = group.groupName;
            HashSet<String> selected = mSelectedItems.get(groupName);
            if(isChecked)
            {
                // Select-all takes every detail name stored for the group in the database map and
                // then drops the hidden ones.
                selected.addAll(mOutletDeails.get(groupName).keySet());
                selected.removeAll(mHiddenChildren);
            }
            else
            {
                selected.clear();
            }
            // Redraws so the children follow a group change and the header follows a child change.
            notifyDataSetChanged();
            
        } else if(tag instanceof EOutletAttributes.Field) {
            
            boolean isChecked = ((CheckBox)view).isChecked();
            position = (int) view.getTag(R.id.outlet_attribute_settings_group_position);
            EOutletAttributes.Field child = (EOutletAttributes.Field) tag;
            String detailName = child.detailName;
            // The group is found from the keyed position tag, not from the Field.
            HashSet<String> selected = mSelectedItems.get(mGroupItems.get(position).groupName);

            if(isChecked) {
                selected.add(detailName);
            } else {
                selected.remove(detailName);
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Returns the live map, so later changes through the adapter show up in it.
     */
    public HashMap<String, HashSet<String>> getSelectedItems() {
        return mSelectedItems;
    }
}
