/*
 * Turns a cursor of one group's objects into list rows, each showing the object's name and, when
 * enabled, its parent's name. newView inflates a row and stores a ViewHolder with its two text
 * views as the view's tag; bindView reads that tag back and fills it from the model at the
 * position. The parent-name flag is fixed at construction and applies to every row.
 */
package com.solroren.sw.general.outlets_task.objects.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.core.db.collection.DbCollectionAdapter;
import com.solroren.sw.general.outlets_task.objects.db.DbObject;

public class ObjectListAdapter extends DbCollectionAdapter<DbObject.ObjectModel> {

    private static class ViewHolder {
        TextView mName;
        TextView mParentName;
    }

    private boolean mWithParent;

    public ObjectListAdapter(Context context, Cursor curs, boolean withParent) {
        super(context, curs);
        mWithParent = withParent;
    }

    @Override
    protected View newView(ViewGroup parent, int position) {
        // The holder saves a findViewById call on each bind; bindView relies on this tag being
        // set.
        ViewHolder holder = new ViewHolder();
        // Passing parent with false applies the list's layout params without attaching the row
        // yet.
        View view = LayoutInflater.from(mContext).inflate(R.layout.frg_outlet_task_object_list_item, parent, false);
        holder.mParentName = (TextView) view.findViewById(R.id.object_item_parent_name);
        holder.mName = (TextView) view.findViewById(R.id.object_item_name);
        view.setTag(holder);
        return view;
    }

    @Override
    protected void bindView(View view, int position) {
        ViewHolder holder = (ObjectListAdapter.ViewHolder) view.getTag();
        DbObject.ObjectModel objModel = mCollection.getItem(position);
        // Visibility is set on every bind, so each row follows mWithParent; the parent text is set
        // even when hidden.
        holder.mParentName.setVisibility(mWithParent ? View.VISIBLE : View.GONE);
        holder.mParentName.setText(objModel.mParentName);
        holder.mName.setText(objModel.mName);
    }

    /**
     * Returns the typed model that the selection fragment reads after casting the list's adapter
     * to this class.
     */
    @Override
    public DbObject.ObjectModel getItem(int position) {
        return super.getItem(position);
    }

    /**
     * Without stable ids the ListView keeps checked state by position only, which is what the
     * selection fragment reads back.
     */
    @Override
    public boolean hasStableIds() {
        return false;
    }
}
