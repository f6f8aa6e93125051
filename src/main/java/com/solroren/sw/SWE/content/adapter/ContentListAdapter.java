/*
 * Shows a cursor of content items as a plain list carrying only each item's name, keeping a view
 * holder in the row tag so bindView reaches the TextView without another findViewById.
 */
package com.solroren.sw.SWE.content.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.content.db.ContentModel;
import com.solroren.sw.core.db.collection.DbCollectionAdapter;

public class ContentListAdapter extends DbCollectionAdapter<ContentModel> {

    public ContentListAdapter(Context context, Cursor cursor) {
        super(context, cursor);
    }

    private static class ViewHolder {
        TextView mContentName;
    }

    @Override
    protected View newView(ViewGroup parent, int position) {
        ViewHolder viewHolder = new ViewHolder();
        // Inflated against the parent for layout params but not attached, since the list view adds
        // the row itself.
        View rowView = LayoutInflater.from(mContext).inflate(R.layout.content_list_item, parent, false);

        viewHolder.mContentName = (TextView) rowView.findViewById(R.id.itemName);
        rowView.setTag(viewHolder);

        return rowView;
    }

    @Override
    protected void bindView(View view, int position) {
        ViewHolder viewHolder = (ViewHolder) view.getTag();
        // bindView relies on the tag set in newView, so rows must come from newView.
        ContentModel item = mCollection.getItem(position);
        viewHolder.mContentName.setText(item.mContentName);
    }
}
