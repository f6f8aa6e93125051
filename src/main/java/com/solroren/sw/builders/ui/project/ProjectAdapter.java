/*
 * Fills project list rows from a cursor-backed collection, showing each project's name, type and
 * owner name. newView inflates a row and stores a holder of its three text views as the view's
 * tag, and bindView reads that holder back to set the texts for a position, so each row's views
 * are found by ID only once.
 */
package com.solroren.sw.builders.ui.project;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.builders.db.project.DbProjectList;
import com.solroren.sw.core.db.collection.DbCollectionAdapter;

public class ProjectAdapter extends DbCollectionAdapter<DbProjectList.SimpleProjectModel>
{
    public ProjectAdapter(Context context, Cursor cursor)
    {
        super(context, cursor);
    }

    @Override
    protected View newView(ViewGroup parent, int position)
    {
        ViewHolder viewHolder = new ViewHolder();
        final View view = LayoutInflater.from(mContext).inflate(R.layout.bld_frg_project_list_row, null);
        view.setTag(viewHolder);
        viewHolder.mProjectName = (TextView) view.findViewById(R.id.bld_frg_project_list_row_name);
        viewHolder.mProjectType = (TextView) view.findViewById(R.id.bld_frg_project_list_row_type);
        viewHolder.mOwnerName = (TextView) view.findViewById(R.id.bld_frg_project_list_row_owner);

        return view;
    }

    @Override
    protected void bindView(View view, int position)
    {
        ViewHolder viewHolder = (ViewHolder) view.getTag();
        DbProjectList.SimpleProjectModel model = mCollection.getItem(position);

        viewHolder.mProjectName.setText(model.mName);
        viewHolder.mProjectType.setText(model.mType);
        viewHolder.mOwnerName.setText(model.mOwnerName);
    }

    /**
     * Must be set as a row's tag in newView before bindView casts getTag to this type.
     */
    private class ViewHolder
    {
        TextView mProjectName;
        TextView mProjectType;
        TextView mOwnerName;
    }
}
