package com.solroren.sw.module.content;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solroren.dbProviders.mainDb.content.ContentItem;
import com.solroren.sw.corelib.general.adapters.EntityListAdapter;

import java.util.List;

/**
 * List mixing content rows (itemType 0) and group headers (any other itemType).
 */
public class ContentAdapter extends EntityListAdapter<ContentItem> {

    protected ContentAdapter(Context context, List<ContentItem> items) {
        super(context, items);
    }

    @Override
    public int getViewTypeCount() {
        // ListView requires getItemViewType to return values in 0..1 here; an itemType outside
        // that range breaks view recycling.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).itemType;
    }

    // view type 0 is a content item, any other is a group header
    @Override
    protected View newView(ViewGroup parent, int position) {
        View v ;
        if (getItemViewType(position) == 0) {
            v = LayoutInflater.from(mContext).inflate(R.layout.item_content, null);
            v.setTag(new ItemViewHolder(v));
        } else {
            v = LayoutInflater.from(mContext).inflate(R.layout.item_group_content, null);
            v.setTag(new GroupViewHolder(v));
        }
        return v;
    }

    @Override
    protected void bindView(View v, int position) {
        ContentItem item = getItem(position);
        if (getItemViewType(position) == 0) {
            ItemViewHolder holder = (ItemViewHolder) v.getTag();
            holder.mTextView.setText(item.name);
            // The not-ready icon wins over viewed state; ready items show a read or an unread
            // icon.
            if (item.readyToUse) {
                holder.mImageView.setImageResource(
                        item.isViewed ? R.drawable.ic_notification_read : R.drawable.ic_content_notification_white);
            } else {
                holder.mImageView.setImageResource(R.drawable.ic_content_not_ready_white);
            }
        } else {
            GroupViewHolder holder = (GroupViewHolder) v.getTag();
            holder.mTextView.setText(item.name);
        }
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id -1, so click handlers must rely on position rather than id.
        return -1;
    }

    @Override
    public Drawable getSelectedPositionBackground() {
        return null;
    }

    /**
     * Holders are kept in the view tag so recycled rows skip findViewById in bindView.
     */
    private static class ItemViewHolder {
        TextView mTextView;
        ImageView mImageView;

        ItemViewHolder(View v) {
            mTextView = (TextView) v.findViewById(R.id.item_content_name);
            mImageView = (ImageView) v.findViewById(R.id.item_content_icon);
        }
    }

    private static class GroupViewHolder {
        TextView mTextView;

        GroupViewHolder(View v) {
            mTextView = (TextView) v.findViewById(R.id.item_group_content_name);
        }
    }

}
