/*
 * Backs a spinner of task actions built up through add and emptied through clearAdapter. Each
 * TaskActionModel pairs an action key with a string resource for its name and a drawable resource
 * for its icon. The closed spinner shows only the icon, while each drop-down row shows both icon
 * and name. Callers can turn an action key back into a list position with getPosition and read the
 * key of a position through getItemId.
 */
package com.solroren.sw.general.outlets_task.details.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solroren.sw.SWE.R;

import java.util.ArrayList;
import java.util.List;

public class TaskActionSpinnerAdapter extends BaseAdapter {
    private final Context mContext;
    private final List<TaskActionModel> mActionItems;

    public TaskActionSpinnerAdapter(Context context) {
        mContext = context;
        mActionItems = new ArrayList<>();
    }

    public void add(TaskActionModel actionModel) {
        mActionItems.add(actionModel);
    }

    @Override
    public int getCount() {
        return mActionItems.size();
    }

    @Override
    public TaskActionModel getItem(int position) {
        return mActionItems.get(position);
    }

    /**
     * Scans in insertion order and returns the index of the first item whose key matches, or -1
     * when no item has that key or the list is empty.
     */
    public int getPosition(int actionKey) {
        int position = -1;
        for (TaskActionModel actionModel : mActionItems) {
            if (actionModel.mKey == actionKey) {
                position  = mActionItems.indexOf(actionModel);
                break;
            }
        }
        return position;
    }

    /**
     * The action key doubles as the item id, so duplicate keys give duplicate ids.
     */
    @Override
    public long getItemId(int position) {
        return mActionItems.get(position).mKey;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is cast to ImageView, which holds because this method only ever creates
        // ImageView instances.
        if (convertView == null) convertView = new ImageView(mContext);
        ((ImageView)convertView).setImageResource(mActionItems.get(position).mIconId);
        return convertView;
    }

    @Override
    public View getDropDownView(int posistion, View convertView, ViewGroup parent) {
        // Inflates a new row on every call and ignores convertView, so drop-down rows are never
        // reused.
        View rowContainer = LayoutInflater.from(mContext).inflate(R.layout.frg_task_action_spinner_item, parent, false);
        TextView actionName = (TextView) rowContainer.findViewById(R.id.frg_task_action_name);
        actionName.setText(mActionItems.get(posistion).mNameId);
        ImageView actionIcon = (ImageView) rowContainer.findViewById(R.id.frg_task_action_image);
        actionIcon.setImageResource(mActionItems.get(posistion).mIconId);
        return rowContainer;
    }

    public void clearAdapter() {
        mActionItems.clear();
    }

    public static class TaskActionModel {
        public int mKey;
        public int mNameId;
        public int mIconId;

        /**
         * Arguments come as key, icon, name, which is not the field order, so callers must pass
         * the icon before the name.
         */
        public TaskActionModel(int key, int iconId, int nameId) {
            mKey = key;
            mIconId = iconId;
            mNameId = nameId;
        }
    }
}
