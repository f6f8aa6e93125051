/*
 * Turns a cursor of object groups into list rows that show only each group's name. Each row is
 * read as an ObjectsGroupModel, whose id, name and parent flag the group fragment passes on when a
 * row is tapped.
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
import com.solroren.sw.corelib.db.collection.Column;

public class ObjectGroupsAdapter extends DbCollectionAdapter<ObjectGroupsAdapter.ObjectsGroupModel> {

    public ObjectGroupsAdapter(Context context, Cursor curs) {
        super(context, curs);
    }

    @Override
    protected View newView(ViewGroup parent, int position) {
        // Inflating with a null parent means the row's root layout params from the XML are not
        // applied.
        return LayoutInflater.from(mContext).inflate(R.layout.object_groups_item, null);
    }

    @Override
    protected void bindView(View view, int position) {
        ObjectsGroupModel objGroup = mCollection.getItem(position);
        TextView txtName = (TextView) view.findViewById(R.id.group_list_item_name);
        txtName.setText(objGroup.mGroupName);
    }

    /**
     * The Column annotations name the cursor columns GroupId, GroupName and hasParent that these
     * fields stand for.
     */
    public static class ObjectsGroupModel {
        @Column(name = "GroupId")
        public int mGroupId;
        @Column(name = "GroupName")
        public String mGroupName;
        @Column(name = "hasParent")
        public boolean mHasParent;
    }
}
