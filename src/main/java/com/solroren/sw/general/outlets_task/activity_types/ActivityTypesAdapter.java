/*
 * Lists activity types with a checkbox each, binding rows from ActivityTypesModel items. Ticking
 * or clearing a box updates the item and immediately writes the link through
 * DbOutletTaskActivityTypes.setChecked, one database write per toggle. Each checkbox's tag carries
 * its row position, which onCheckedChanged uses to find the item.
 */
package com.solroren.sw.general.outlets_task.activity_types;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.solroren.dbProviders.mainDb.outlets_task.activity_types.ActivityTypesModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.general.adapters.EntityListAdapter;
import com.solroren.sw.general.outlets_task.activity_types.db.DbOutletTaskActivityTypes;

import java.util.List;

public class ActivityTypesAdapter extends EntityListAdapter<ActivityTypesModel> implements CompoundButton.OnCheckedChangeListener {

    protected ActivityTypesAdapter(Context context, List<ActivityTypesModel> results) {
        super(context, results);
    }

    @Override
    protected View newView(ViewGroup parent, int position) {
        ViewHolder vh = new ViewHolder();
        View view = LayoutInflater.from(mContext).inflate(R.layout.outlet_task_activity_type_item, parent, false);
        vh.mName = view.findViewById(R.id.activity_type_item_name);
        vh.mCheck = view.findViewById(R.id.activity_type_item_check);
        view.setTag(vh);
        return view;
    }

    @Override
    protected void bindView(View view, int position) {
        ViewHolder vh = (ViewHolder) view.getTag();
        ActivityTypesModel item = mCollection.get(position);

        vh.mName.setText(item.mActivityTypeName);
        // The listener is detached before setChecked because a recycled row still holds its
        // previous listener and position tag. Without this, restoring the state would write it to
        // the old item and the database.
        vh.mCheck.setOnCheckedChangeListener(null);
        vh.mCheck.setChecked(item.mIsChecked);
        vh.mCheck.setOnCheckedChangeListener(this);
        vh.mCheck.setTag(position);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The position comes from the tag set in bindView; updating the item keeps later rebinds
        // showing the new state.
        Integer position = (Integer) buttonView.getTag();
        ActivityTypesModel item = mCollection.get(position);
        item.mIsChecked = isChecked;
        DbOutletTaskActivityTypes.setChecked(item.mActivityTypeId, isChecked);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are the activity type ids.
        return mCollection.get(position).mActivityTypeId;
    }

    private static class ViewHolder {
        private TextView mName;
        private CheckBox mCheck;
    }
}
