/*
 * Lists a presentation's content as a mix of group header rows (rowType 0) and file rows (rowType
 * 1), each inflated from its own layout. getItemViewType and getViewTypeCount make the list
 * recycle a view only for a row of the same type, and bindView caches the looked-up child views in
 * the row's tag. File rows get an icon chosen by ContentTypeUtil, and any entry not yet viewed is
 * shown in bold.
 */
package com.solroren.sw.supervisor.presentation;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.LayoutRes;

import com.solroren.dbProviders.mainDb.supervisor.presentation.ContentModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.general.adapters.EntityListAdapter;

import java.util.List;

class ContentAdapter extends EntityListAdapter<ContentModel> {

    protected ContentAdapter(Context pContext, List<ContentModel> items) {
        super(pContext, items);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports the same id, so only the position tells items apart.
        return -1;
    }

    @Override
    public int getItemViewType(int position) {
        // rowType is used directly as the view type, so it has to stay within 0 and 1 to match the
        // count of 2 below.
        return getItem(position).rowType;
    }

    @Override
    public int getViewTypeCount() {
        return 2;//file+group
    }

    @Override
    protected View newView(ViewGroup parent, int position) {
        @LayoutRes int layoutId;
        // row type 0 is a group header
        if (getItem(position).rowType == 0)
            layoutId = R.layout.svm_content_row_group;
        else
            layoutId = R.layout.svm_content_row;

        return LayoutInflater.from(mContext).inflate(layoutId, null);
    }

    @Override
    protected void bindView(View currentView, int position) {
        ContentModel content = getItem(position);

        // The holder is built on the first bind and kept in the tag, so later binds of a recycled
        // view skip the findViewById calls.
        ViewHolder viewHolder = (ViewHolder) currentView.getTag();
        if (viewHolder == null) {
            viewHolder = new ViewHolder(currentView);
            currentView.setTag(viewHolder);
        }

        viewHolder.fileName.setText(content.contentFileName);
        viewHolder.fileName.setTypeface(null, content.isViewed ? Typeface.NORMAL : Typeface.BOLD);

        // row type 1 is a file
        if (content.rowType == 1) {
            int iconId;
            // A stored content type takes priority; only when it is empty is the type guessed from
            // the file name, so "clip.mp4" gives video/mp4 and the video icon.
            if (!TextUtils.isEmpty(content.contentType)) {
                iconId = ContentTypeUtil.getResByContentType(content.contentType);
            } else {
                iconId = ContentTypeUtil.getResByFilename(content.contentFileName);
            }
            viewHolder.fileTypeIcon.setImageResource(iconId);
        }
    }

    @Override
    public void updateSelection(View currentView, int position) {}

    private class ViewHolder {
        public TextView fileName;
        public ImageView fileTypeIcon;

        public ViewHolder(View view) {
            fileName = (TextView) view.findViewById(R.id.svm_content_row_name);
            fileTypeIcon = (ImageView) view.findViewById(R.id.svm_content_row_icon);
        }
    }
}
