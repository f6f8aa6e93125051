/*
 * List adapter for alternative classification rows. Each row shows a group name, a type name, an
 * optional comment icon and a selection marker. newView inflates the row and caches its child
 * views in a ViewHolder stored as the view tag. bindView reads that tag, so it relies on views
 * created by newView. The selected position is kept here, and changing it triggers a redraw.
 */
package com.solroren.sw.general.alt_classification;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solroren.dbProviders.mainDb.general.alt_classification.AltClassificationModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.general.adapters.EntityListAdapter;

import java.util.List;

public class AltClassificationAdapter extends EntityListAdapter<AltClassificationModel> {

    /**
     * Index into the inherited collection, not a database id. No row is marked when it matches no
     * position.
     */
    private int mSelectedItemPos;

    protected AltClassificationAdapter(Context context,
                                    List<AltClassificationModel> collection,
                                    int selectedItemPos) {
        super(context, collection);
        this.mSelectedItemPos = selectedItemPos;
    }

    @Override
    protected View newView(ViewGroup parent, int position) {
        // Inflates without a parent, so layout params from the row root are not applied at inflate
        // time.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_alt_classification, null);
        ViewHolder holder = new ViewHolder();
        holder.mGroupName = view.findViewById(R.id.item_alt_classification_group_label);
        holder.mTypeName = view.findViewById(R.id.item_alt_classification_type_label);
        holder.mCommentInfo = view.findViewById(R.id.item_alt_classification_info_icon);
        holder.mSelectesItem = view.findViewById(R.id.item_alt_classification_selected);
        holder.mHolder = view.findViewById(R.id.item_alt_classification_holder);
        view.setTag(holder);
        return view;
    }

    @Override
    protected void bindView(View view, int position) {
        ViewHolder holder = (ViewHolder) view.getTag();
        AltClassificationModel item = mCollection.get(position);
        holder.mGroupName.setText(item.groupName);
        holder.mTypeName.setText(item.typeName);
        // The icon is hidden when the comment is blank after trimming, so a comment of "  " hides
        // it.
        holder.mCommentInfo.setVisibility(TextUtils.isEmpty(item.comments.trim()) ? View.GONE : View.VISIBLE);
        // Once the icon is gone, the holder is aligned to the parent's right edge. The cast
        // requires the holder to sit inside a RelativeLayout in item_alt_classification.
        if (holder.mCommentInfo.getVisibility() == View.GONE) {
            RelativeLayout.LayoutParams params =
                    (RelativeLayout.LayoutParams) holder.mHolder.getLayoutParams();
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            holder.mHolder.setLayoutParams(params);
        }

        // INVISIBLE rather than GONE keeps the marker's space, so row layout does not shift with
        // the selection.
        holder.mSelectesItem.setVisibility(position == mSelectedItemPos ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports the same id, -1.
        return -1;
    }

    public int getSelectedItemPos() {
        return this.mSelectedItemPos;
    }

    /**
     * Notifying the change redraws the rows, so the marker moves to the new position.
     */
    public void setSelectedItemPos(int selectedItemPos) {
        this.mSelectedItemPos = selectedItemPos;
        notifyDataSetChanged();
    }

    private static class ViewHolder{
        TextView mGroupName;
        TextView mTypeName;
        ImageView mCommentInfo;
        LinearLayout mHolder;
        View mSelectesItem;
    }
}
