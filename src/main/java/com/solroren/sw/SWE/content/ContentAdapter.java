/*
 * Renders DbMSContent.ContentItem rows from a cursor as either content items or group headers,
 * choosing by each item's itemType. newView inflates the matching layout and keeps a view holder
 * in the view's tag. bindView reads that holder back to fill in the name and, for items, a status
 * icon.
 */
package com.solroren.sw.SWE.content;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.content.db.DbMSContent;
import com.solroren.sw.core.db.collection.DbCollectionAdapter;

public class ContentAdapter  extends DbCollectionAdapter<DbMSContent.ContentItem> {
    protected ContentAdapter(Context context, Cursor cursor) {
        super(context, cursor, DbMSContent.ContentItem.class);
    }

    @Override
    public int getItemViewType(int position) {
        // ListView requires view types in the range 0 to getViewTypeCount() - 1, so TYPE_ITEM and
        // TYPE_GROUP must both fall in 0..1.
        return getItem(position).itemType;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    protected View newView(ViewGroup parent, int position) {

        View view;

        switch (getItemViewType(position)) {
            case DbMSContent.TYPE_ITEM: // Item
                view = LayoutInflater.from(mContext).inflate(R.layout.item_content, null);

                view.setTag(new ItemViewHolder(view));
                break;

            // Any itemType other than TYPE_ITEM shares the group layout, matching the default
            // branch in bindView.
            case DbMSContent.TYPE_GROUP: // Group
            default:
                view = LayoutInflater.from(mContext).inflate(R.layout.item_group_content, null);

                view.setTag(new GroupViewHolder(view));
                break;
        }

        return view;
    }

    @Override
    protected void bindView(View view, int position) {
        DbMSContent.ContentItem item = getItem(position);

        switch (getItemViewType(position)) {
            case DbMSContent.TYPE_ITEM: // Item
                // The tag cast relies on newView having created this view for the same view type.
                ItemViewHolder itemViewHolder = (ItemViewHolder) view.getTag();
                itemViewHolder.mTextView.setText(item.name);
                // Items that are not ready show the not-ready icon; ready items show the read icon
                // once viewed and the notification icon before that.
                if (item.readyToUse) {
                    itemViewHolder.mImageView.setImageResource(item.isViewed ? R.drawable.ic_notification_read : R.drawable.ic_content_notification_white);
                } else {
                    itemViewHolder.mImageView.setImageResource(R.drawable.ic_content_not_ready_white);
                }
                break;

            case DbMSContent.TYPE_GROUP: // Group
            default:
                GroupViewHolder groupHolder = (GroupViewHolder) view.getTag();
                groupHolder.mTextView.setText(item.name);
                break;
        }
    }

    @Override
    public Drawable getSelectedPositionBackground() {
        return null;
    }

    /**
     * Caches the two child views so each bind skips findViewById.
     */
    private static class ItemViewHolder {
        TextView mTextView;
        ImageView mImageView;

        ItemViewHolder(View view) {
            mTextView = (TextView)view.findViewById(R.id.item_content_name);
            mImageView = (ImageView)view.findViewById(R.id.item_content_icon);
        }
    }

    private static class GroupViewHolder {
        TextView mTextView;

        GroupViewHolder(View view) {
            mTextView = (TextView)view.findViewById(R.id.item_group_content_name);
        }
    }



}
