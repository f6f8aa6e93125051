/*
 * Shows classification rows from a cursor-backed collection, each with group and type names, an
 * info icon when the row has a non-blank comment, and a marker on the selected position. newView
 * builds a row and caches its child views in a holder, and bindView fills that row from the model
 * at its position. Changing the selection through setSelectedItemPos redraws the list so that the
 * marker moves.
 */
package com.solroren.sw.SWE.visit.alt_classification.redesign;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.visit.alt_classification.redesign.db.AltClassificationModel;
import com.solroren.sw.core.db.collection.DbCollectionAdapter;

/**
 * Adapter for the alternative classification list.
 */
public class AltClassificationAdapter extends DbCollectionAdapter<AltClassificationModel> {

    private int mSelectedItemPos;

    /**
     * selectedItemPos chooses the marked row from the start, and a value that matches no position
     * marks none.
     */
    protected AltClassificationAdapter(Context context, Cursor crs, int selectedItemPos) {
        super(context, crs);
        mSelectedItemPos = selectedItemPos;
    }

    @Override
    protected View newView(ViewGroup parent, int position) {
        View row = LayoutInflater.from(mContext).inflate(R.layout.item_alt_classification, null);
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.mGroupName = (TextView) row.findViewById(R.id.item_alt_classification_group_label);
        viewHolder.mTypeName = (TextView) row.findViewById(R.id.item_alt_classification_type_label);
        viewHolder.mCommentInfo = (ImageView) row.findViewById(R.id.item_alt_classification_info_icon);
        viewHolder.mSelectesItem = row.findViewById(R.id.item_alt_classification_selected);
        row.setTag(viewHolder);
        return row;
    }

    @Override
    protected void bindView(View view, int position) {
        ViewHolder viewHolder = (ViewHolder) view.getTag();
        AltClassificationModel model = mCollection.getItem(position);
        viewHolder.mGroupName.setText(model.groupName);
        viewHolder.mTypeName.setText(model.typeName);
        // comments must not be null, because it is trimmed before the check; a comment made only
        // of spaces counts as empty and hides the icon.
        viewHolder.mCommentInfo.setVisibility(TextUtils.isEmpty(model.comments.trim()) ? View.GONE : View.VISIBLE);
        // INVISIBLE rather than GONE keeps the marker's space, so a row has the same layout
        // whether or not it is selected.
        viewHolder.mSelectesItem.setVisibility(position != mSelectedItemPos ? View.INVISIBLE : View.VISIBLE);
    }

    public int getSelectedItemPos() {
        return mSelectedItemPos;
    }

    public void setSelectedItemPos(int selectedItemPos) {
        mSelectedItemPos = selectedItemPos;
        // Rebinds the visible rows so the marker leaves the old position and appears on the new
        // one.
        notifyDataSetChanged();
    }

    private static class ViewHolder {
        TextView mGroupName;
        TextView mTypeName;
        ImageView mCommentInfo;
        View mSelectesItem;
    }

}
