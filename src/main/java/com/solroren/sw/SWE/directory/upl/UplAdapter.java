/*
 * Builds a two-level expandable list from one flat list returned by UplsDao, in which each header
 * record carries a group title and the number of child records after it. The constructor splits
 * that list once into per-group titles and per-group child maps keyed by position. Every adapter
 * callback then reads those maps by index, and each child's id is its uplId.
 */
package com.solroren.sw.SWE.directory.upl;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solroren.dbProviders.mainDb.SWE.directory.upl.UplModel;
import com.solroren.dbProviders.mainDb.SWE.directory.upl.UplsDao;
import com.solroren.sw.SWE.R;

import java.util.List;

public class UplAdapter extends BaseExpandableListAdapter {

    private Context mContext;
    /**
     * Maps each group position to a map of child position to child record.
     */
    private SparseArray<SparseArray<UplModel>> mName;
    private SparseArray<String> mType;

    public UplAdapter(Context context) {
        mContext = context;
        mType = new SparseArray<>();
        mName = new SparseArray<>();
        int i = 0, type = 0;
        List<UplModel> mUplTypeNameList = UplsDao.get().getUplTypeNameList();
        // each group header is followed by its itemCount child entries in the flat list
        for (int size = mUplTypeNameList.size(); i < size; ++type) {
            UplModel uplModel = mUplTypeNameList.get(i++);
            mType.append(type, uplModel.typeName);
            int childItemsCount = uplModel.itemCount;
            SparseArray<UplModel> names = new SparseArray<>();
            for (int j = 0; j < childItemsCount; ++j, ++i) {
                names.append(j, mUplTypeNameList.get(i));
            }
            mName.append(type, names);
        }
    }

    @Override
    public int getGroupCount() {
        return mType.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // groupPosition must be an existing group, because SparseArray.get returns null for a
        // missing key.
        return mName.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mType.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return mName.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids come from the record's uplId rather than its position, while hasStableIds
        // still reports false.
        return mName.get(groupPosition).get(childPosition).uplId;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_expandable_group_row, null);
            // The holder is created once per inflated row and is fetched from the tag whenever
            // convertView is recycled.
            convertView.setTag(new ViewHolder(convertView, R.id.item_expandable_group_row_title));
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();
        holder.title.setText(mType.get(groupPosition));
        // The chevron points up while the group is expanded and down while it is collapsed.
        // UplFragment turns off the list's own group indicator.
        holder.indicator.setImageResource(isExpanded ? R.drawable._chevron_up : R.drawable._chevron_down);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_expandable_child_row, null);
            convertView.setTag(new ViewHolder(convertView, R.id.item_expandable_child_row_title));
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();
        holder.title.setText(mName.get(groupPosition).get(childPosition).uplName);
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Serves both row kinds by taking the title id as a parameter. Only getGroupView reads
     * indicator, so child rows never use it.
     */
    private class ViewHolder {
        TextView title;
        ImageView indicator;

        ViewHolder(View v, int titleId) {
            title = (TextView) v.findViewById(titleId);
            indicator = (ImageView) v.findViewById(R.id.item_expandable_group_row_indicator);
        }

    }
}
