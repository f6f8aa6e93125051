/*
 * Renders each InfoModel in a content-delivery list as a row with a name, a state line, a state
 * icon and a progress label. newView inflates a row once and caches its child views in a
 * ViewHolder stored as the row's tag. bindView reads that tag back to fill the row for a position.
 * Progress is tracked for one file at a time: updateLoadingProgress stores the percentage and the
 * file id, then rebinds every row, and only the row whose content file id matches shows the label.
 */
package com.solroren.sw.module.content.file_content_delivery.delivery_information.info_adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.solroren.dbProviders.mainDb.content.InfoModel;
import com.solroren.sw.corelib.general.adapters.EntityListAdapter;
import com.solroren.sw.module.content.R;

import java.util.List;

public class ContentInfoAdapter extends EntityListAdapter<InfoModel> {
    private int mTransferDirection;
    private int mLoadingProgress;
    private String mLoadingFileId;

    /**
     * Cached child views of one row, kept as the row's tag so that bindView avoids repeating the
     * findViewById lookups.
     */
    private static class ViewHolder {
        TextView mName;
        TextView mTvStateDate;
        TextView mTvProgress;
        ImageView mIvState;
    }

    public ContentInfoAdapter(Context context, List<InfoModel> list, int transferDirection) {
        super(context, list);
        this.mTransferDirection = transferDirection;
    }

    @Override
    protected View newView(ViewGroup parent, int type) {
        // Inflated without a parent, so the list supplies the layout params when it attaches the
        // row.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_content_info, null);
        ViewHolder holder = new ViewHolder();
        holder.mName = view.findViewById(R.id.item_content_info_name);
        holder.mTvStateDate = view.findViewById(R.id.item_tv_content_info_state_date);
        holder.mTvProgress = view.findViewById(R.id.item_tv_content_info_progress);
        holder.mIvState = view.findViewById(R.id.item_iv_content_info_state);
        view.setTag(holder);
        return view;
    }

    @Override
    protected void bindView(View view, int position) {
        // Relies on the tag set in newView, and a row not built there would fail this cast.
        ViewHolder holder = (ViewHolder) view.getTag();
        InfoModel rowObject = getItem(position);
        holder.mName.setText(rowObject.mName);

        // String.equals returns false for a null argument, so no row shows the label before the
        // first progress update.
        holder.mTvProgress.setVisibility(
                rowObject.mContentFileId.equals(mLoadingFileId) ? View.VISIBLE : View.GONE);
        // A progress of 0 gives an empty label; a value such as 45 is passed as the format
        // argument of the loading-progress string.
        holder.mTvProgress.setText(
                mLoadingProgress != 0
                    ? mContext.getString(R.string.file_content_delivery_page_loading_progress, mLoadingProgress)
                    : ""
        );

        // Each state code picks the name color, the state text and the icon. The default branch
        // sets nothing, so a reused row keeps the styling from its earlier bind.
        switch (rowObject.mState) {
            case 0:
            case 11:
            case 14:
                holder.mName.setTextColor(ContextCompat.getColor(mContext, com.solroren.sw.corelib.R.color._color_grey_selected));
                holder.mTvStateDate.setTextColor(ContextCompat.getColor(mContext, com.solroren.sw.corelib.R.color._color_grey_selected));
                holder.mTvStateDate.setText(R.string.file_content_delivery_page_waiting);
                holder.mIvState.setImageResource(R.drawable.ic_queue);
                break;
            case 1:
                holder.mName.setTextColor(ContextCompat.getColor(mContext, com.solroren.sw.corelib.R.color._color_black_950));
                holder.mTvStateDate.setText(R.string.file_content_delivery_page_waiting);
                holder.mIvState.setImageResource(R.drawable.ic_queue);
                break;
            case 2:
                holder.mName.setTextColor(ContextCompat.getColor(mContext, com.solroren.sw.corelib.R.color._color_grey_selected));
                holder.mTvStateDate.setTextColor(ContextCompat.getColor(mContext, com.solroren.sw.corelib.R.color._color_grey_selected));
                holder.mTvStateDate.setText(R.string.file_content_delivery_page_downloading);
                holder.mIvState.setImageResource(R.drawable.ic_loader);
                break;
            case 3:
            case 13:
                holder.mName.setTextColor(ContextCompat.getColor(mContext, com.solroren.sw.corelib.R.color._color_black_950));
                holder.mTvStateDate.setTextColor(ContextCompat.getColor(mContext, com.solroren.sw.corelib.R.color._color_grey_selected));
                // States 3 and 13 show the row's stored download date as the state text instead of
                // a fixed label.
                holder.mTvStateDate.setText(rowObject.mDownloadDate);
                holder.mIvState.setImageResource(R.drawable.ic_done);
                break;
            case 4:
                holder.mName.setTextColor(ContextCompat.getColor(mContext, com.solroren.sw.corelib.R.color._color_black_950));
                holder.mTvStateDate.setTextColor(ContextCompat.getColor(mContext, com.solroren.sw.corelib.R.color._color_grey_selected));
                // The not-available message is formatted with an empty string filling its
                // placeholder.
                holder.mTvStateDate.setText(String.format(mContext.getString(R.string.notification_content_not_available), ""));
                holder.mIvState.setImageResource(R.drawable.ic_no_access_to_file);
                break;
            case 12:
                holder.mName.setTextColor(ContextCompat.getColor(mContext, com.solroren.sw.corelib.R.color._color_grey_selected));
                holder.mTvStateDate.setTextColor(ContextCompat.getColor(mContext, com.solroren.sw.corelib.R.color._color_grey_selected));
                holder.mTvStateDate.setText(R.string.file_content_delivery_page_uploading);
                holder.mIvState.setImageResource(R.drawable.ic_loader);
                break;
            default:
                break;
        }
    }

    /**
     * Replaces the single tracked progress and file id. notifyDataSetChanged then rebinds all
     * visible rows, so the label moves to whichever row now matches.
     */
    public void updateLoadingProgress(int progress, String mLoadingFileId) {
        this.mLoadingProgress = progress;
        this.mLoadingFileId = mLoadingFileId;
        notifyDataSetChanged();
    }

    /**
     * The id is just the position, so ids change when rows are inserted or reordered.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }
}
