/*
 * Turns object group models into list rows that show only the group name, inflated from
 * object_groups_item. Each row's item id is the group's id.
 */
package com.solroren.sw.general.outlets_task.edit.objects.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solroren.dbProviders.mainDb.outlets_task.edit.ObjectsGroupModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.general.adapters.EntityListAdapter;

import java.util.List;

public class ObjectGroupsAdapter extends EntityListAdapter<ObjectsGroupModel>
{
    public ObjectGroupsAdapter(Context pContext, List<ObjectsGroupModel> collection)
    {
        super(pContext, collection);
    }

    @Override
    protected View newView(ViewGroup pViewGroup, int pPosition)
    {
        LayoutInflater li = LayoutInflater.from(mContext);
        // Inflating with a null parent means the layout_ attributes on the item layout's root are
        // not applied.
        return li.inflate(R.layout.object_groups_item, null);
    }

    @Override
    protected void bindView(View pView, int pPosition)
    {
        ObjectsGroupModel item = mCollection.get(pPosition);
        TextView tvName = (TextView) pView.findViewById(R.id.group_list_item_name);
        tvName.setText(item.mGroupName);
    }

    @Override
    public long getItemId(int position)
    {
        ObjectsGroupModel item = mCollection.get(position);
        // The group id becomes the id argument of onItemClick, although ObjectsGroupsFragment
        // reads the model through getItem instead.
        return item.mGroupId;
    }
}
