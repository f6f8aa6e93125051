/*
 * Lists content items from a cursor, each row showing a name, a description and a checkbox for
 * whether the item is bound to an entity. Tapping a row flips that binding in the database through
 * DbContent, then flips the in-memory flag and redraws, so the checkbox updates without requerying
 * the cursor.
 */
package com.solroren.sw.SWE.content.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.content.db.ContentBindingModel;
import com.solroren.sw.SWE.content.db.DbContent;
import com.solroren.sw.core.db.collection.DbCollectionAdapter;

public class ContentBindingAdapter extends DbCollectionAdapter<ContentBindingModel> implements View.OnClickListener {

    public ContentBindingAdapter(Context context, Cursor cursor) {
        super(context, cursor);
    }

    private static class ViewHolder {
        TextView mContentName;
        TextView mDescription;
        CheckBox mCheck;
        /**
         * Rewritten on every bindView, so a recycled row's click reaches the item it currently
         * shows.
         */
        int mPosition;
    }

    @Override
    protected View newView(ViewGroup parent, int position) {
        ViewHolder viewHolder = new ViewHolder();
        View rowView = LayoutInflater.from(mContext).inflate(R.layout.content_binding_list_item, parent, false);

        viewHolder.mContentName = (TextView) rowView.findViewById(R.id.content_binding_name);
        viewHolder.mCheck = (CheckBox) rowView.findViewById(R.id.content_binding_check);
        viewHolder.mDescription = (TextView) rowView.findViewById(R.id.content_binding_description);

        rowView.setTag(viewHolder);

        return rowView;
    }

    @Override
    protected void bindView(View view, int position) {
        ViewHolder viewHolder = (ViewHolder) view.getTag();
        ContentBindingModel item = mCollection.getItem(position);

        viewHolder.mContentName.setText(item.mContentName);
        viewHolder.mDescription.setText(item.mDescription);
        viewHolder.mCheck.setChecked(item.isBinding);
        viewHolder.mPosition = position;

        // The adapter itself handles clicks on every row; onClick finds the item through the row's
        // holder.
        view.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        ViewHolder viewHolder = (ViewHolder) v.getTag();
        ContentBindingModel item = mCollection.getItem(viewHolder.mPosition);
        // The database call uses the old flag, then the flag is inverted to match; swapping these
        // steps would run the opposite operation.
        if (item.isBinding) {
            DbContent.unBindContentFromEntity(item.mContentId, item.mEntityId, item.mEntityTypeId);
        } else {
            DbContent.bindContentToEntity(item.mContentId, item.mEntityId, item.mEntityTypeId);
        }
        item.isBinding = !item.isBinding;
        notifyDataSetChanged();
    }
}
