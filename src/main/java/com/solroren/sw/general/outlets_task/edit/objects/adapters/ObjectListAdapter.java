/*
 * Turns object models into rows that show the object name and, when the adapter is built with
 * withParent true, the parent name. newView stores a ViewHolder as the row's tag and bindView
 * reads it back, so the child views are looked up once per row view. getItemId returns -1 and
 * hasStableIds is false, so rows carry no usable ids. ObjectsSelectionFragment therefore tracks
 * checked rows by position.
 */
package com.solroren.sw.general.outlets_task.edit.objects.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solroren.dbProviders.mainDb.outlets_task.edit.ObjectModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.general.adapters.EntityListAdapter;

import java.util.List;

public class ObjectListAdapter extends EntityListAdapter<ObjectModel>
{
    /**
     * One flag for every row, fixed at construction.
     */
    private boolean mWithParent;
    public ObjectListAdapter(Context context, List<ObjectModel> collection, boolean withParent)
    {
        super(context, collection);
        mWithParent = withParent;
    }

    private static class ViewHolder
    {
        TextView mParentName;
        TextView mName;
    }

    @Override
    protected View newView(ViewGroup pViewGroup, int pPosition)
    {
        ViewHolder holder = new ViewHolder();
        // Passing the parent with attachToRoot false applies the row's layout params without
        // attaching the row.
        View rowView = LayoutInflater.from(mContext).inflate(R.layout.frg_outlet_task_object_list_item, pViewGroup, false);

        holder.mParentName = (TextView) rowView.findViewById(R.id.object_item_parent_name);
        holder.mName = (TextView) rowView.findViewById(R.id.object_item_name);
        rowView.setTag(holder);
        return rowView;
    }

    @Override
    protected void bindView(View pView, int pPosition)
    {
        ViewHolder holder = (ViewHolder) pView.getTag();
        ObjectModel item = mCollection.get(pPosition);

        // Visibility is set on each bind from the adapter-wide flag, whichever row the view last
        // showed.
        holder.mParentName.setVisibility(mWithParent ? View.VISIBLE : View.GONE);

        // The parent text is set even when hidden, so showing it needs only the visibility change.
        holder.mParentName.setText(item.mParentName);
        holder.mName.setText(item.mName);
    }

    /**
     * Declared to return ObjectModel; ObjectsSelectionFragment reads mName from it when building
     * the result.
     */
    @Override
    public ObjectModel getItem(int pPosition)
    {
        return super.getItem(pPosition);
    }

    @Override
    public long getItemId(int position)
    {
        // Every row reports the same id, so ids cannot tell rows apart.
        return -1;
    }

    @Override
    public boolean hasStableIds()
    {
        // Matches the constant -1 ids above.
        return false;
    }
}
