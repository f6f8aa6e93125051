/*
 * Shows a folder's contents in a list whose backing collection holds the containing folder first
 * and its entries after it. getCount and getItem hide that first element by shifting positions by
 * one, and getParent returns it on its own. Each row uses a folder or a file layout, chosen from
 * mIsFolder. newView inflates that layout and stores a holder of its child views in the view tag,
 * and bindView reads the holder back to fill in a name, a description or a status icon.
 */
package com.solroren.sw.SWE.informational_catalogs.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solroren.dbProviders.mainDb.SWE.informational_catalogs.FileManagerItem;
import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.general.adapters.EntityListAdapter;
import com.solroren.sw.module.content.ContentUtils;

import java.util.List;

public class InfoCatalogAdapter extends EntityListAdapter<FileManagerItem> {

    private static final int VIEW_TYPE_COUNT = 2;

    /**
     * getItemViewType must return values from 0 to VIEW_TYPE_COUNT - 1, because the list uses them
     * to index its pools of recycled views.
     */
    private static final int VIEW_TYPE_FOLDER = 0;
    private static final int VIEW_TYPE_FILE = 1;

    // The first collection element is the parent folder, not a list row
    private static final int PARENT_POSITION_SHIFT = 1;

    public InfoCatalogAdapter(Context context, List<FileManagerItem> items) {
        super(context, items);
    }

    @Override
    public int getViewTypeCount() {
        return VIEW_TYPE_COUNT;
    }

    @Override
    public int getItemViewType(int position) {
        FileManagerItem item = getItem(position);
        // Any mIsFolder value other than 1 counts as a file. The list only hands back a recycled
        // row of the same type, so the holder casts in bindView match the tag.
        return item.mIsFolder == 1 ? VIEW_TYPE_FOLDER : VIEW_TYPE_FILE;
    }

    @Override
    public int getCount() {
        int count = mCollection.size();
        // An empty collection gives zero rows rather than -1. A collection of 4 elements gives 3
        // rows, since one element is the parent.
        return count > 0 ? (count - PARENT_POSITION_SHIFT) : count;
    }

    @Override
    public FileManagerItem getItem(int position) {
        // Position 0 reads collection index 1, so the parent at index 0 never appears as a row.
        return mCollection.get(position + PARENT_POSITION_SHIFT);
    }

    public FileManagerItem getParent() {
        // Returns null when the collection is empty, because there is then no parent element to
        // return.
        return mCollection.isEmpty() ? null : mCollection.get(0);
    }

    @Override
    public long getItemId(int position) {
        return -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view already carries the holder for its type, so only a new view is inflated;
        // both paths are then rebound with the current item.
        if (convertView == null) {
            convertView = newView(parent, position);
        }

        bindView(convertView, position);

        return convertView;
    }

    @Override
    protected View newView(ViewGroup parent, int position) {
        View view;
        if (getItemViewType(position) == VIEW_TYPE_FOLDER) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_info_catalog_folder, parent, false);

            FolderViewHolder holder = new FolderViewHolder();
            holder.folderDownloadStatus = view.findViewById(R.id.frg_item_info_catalog_folder_download_status);
            holder.folderName = view.findViewById(R.id.frg_item_info_catalog_folder_name);
            holder.folderDescription = view.findViewById(R.id.frg_item_info_catalog_folder_description);

            view.setTag(holder);
        } else {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_info_catalog_file, parent, false);

            FileViewHolder holder = new FileViewHolder();
            holder.fileDownloadStatus = view.findViewById(R.id.frg_item_info_catalog_file_download_status);
            holder.fileName = view.findViewById(R.id.frg_item_info_catalog_file_name);

            view.setTag(holder);
        }
        return view;
    }

    @Override
    protected void bindView(View convertView, int position) {
        int viewType = getItemViewType(position);
        FileManagerItem item = getItem(position);

        if (viewType == VIEW_TYPE_FOLDER) {
            FolderViewHolder holder = (FolderViewHolder) convertView.getTag();

            holder.folderName.setText(item.mName);

            // The description is hidden when mDetails is null or empty. Because it is set on every
            // bind, a recycled row cannot keep an older description.
            if (!TextUtils.isEmpty(item.mDetails)) {
                holder.folderDescription.setText(item.mDetails);
                holder.folderDescription.setVisibility(View.VISIBLE);
            } else {
                holder.folderDescription.setVisibility(View.GONE);
            }
        } else {
            FileViewHolder holder = (FileViewHolder) convertView.getTag();

            holder.fileName.setText(item.mName);

            // Items that are ready to use show an icon for the MIME type derived from
            // mFileUniqueName. Items that are not ready show the grey generic file image instead.
            if (item.mReadyToUse != 0) {
                Drawable drawable = ContentUtils.getIconForMimeType(mContext, ContentUtils.getMimeType(item.mFileUniqueName));
                if (drawable == null) {
                    // The padding of 8 is in raw pixels, since setPadding takes pixel values.
                    int padding = 8;
                    holder.fileDownloadStatus.setPadding(padding, padding, padding, padding);
                    // This grey broken-preview image is shown when no icon is found for the file's
                    // MIME type.
                    holder.fileDownloadStatus.setImageResource(R.drawable._ic_preview_broken);
                    holder.fileDownloadStatus.setColorFilter(mContext.getColor(R.color.gray));
                    holder.fileDownloadStatus.setScaleType(ImageView.ScaleType.FIT_CENTER);
                }
                else {
                    holder.fileDownloadStatus.setImageDrawable(drawable);
                    // The colour filter is cleared here because a recycled view may still carry
                    // the grey tint set by the other branches.
                    holder.fileDownloadStatus.setColorFilter(null);
                    holder.fileDownloadStatus.setScaleType(ImageView.ScaleType.FIT_CENTER);
                }
            } else {
                int padding = 8;
                holder.fileDownloadStatus.setPadding(padding, padding, padding, padding);
                holder.fileDownloadStatus.setImageResource(R.drawable._ic_preview_file);
                holder.fileDownloadStatus.setColorFilter(mContext.getColor(R.color.gray));
                holder.fileDownloadStatus.setScaleType(ImageView.ScaleType.FIT_CENTER);
            }
        }
    }

    @Override
    public void updateSelection(View convertView, int position) {
    }

    static class FolderViewHolder {
        ImageView folderDownloadStatus;
        TextView folderName;
        TextView folderDescription;
    }

    static class FileViewHolder {
        ImageView fileDownloadStatus;
        TextView fileName;
    }
}
