/*
 * Backs a spinner of POS equipment records from a database collection and puts one blank entry
 * ahead of them. getCount and getItem shift positions by EMPTY_POSITION_SHIFT, so position 0
 * stands for the blank entry and returns null. The closed spinner shows only the name in a
 * platform one-line layout. The drop-down uses its own layout, caches its views in a ViewHolder,
 * and hides each section when the record lacks that data. setSelection stores a position that the
 * drop-down uses to tick one row.
 */
package com.solroren.sw.SWE.pos.controller;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.pos.db.relocation.DbPos;
import com.solroren.sw.core.db.collection.DbCollectionAdapter;

public class PosSpinnerWidgetAdapter extends DbCollectionAdapter<DbPos.PosModel> {

    /**
     * Position 0 is an extra empty item; collection items are shifted by one.
     */
    private final static int EMPTY_POSITION_SHIFT = 1;

    /**
     * Adapter position, not collection index, so it includes the blank entry's shift; it is
     * compared directly with the row position in getDropDownView.
     */
    private int mSelection;

    public void setSelection(int position) {
        mSelection = position;
    }

    public PosSpinnerWidgetAdapter(Context context, Cursor c) {
        super(context, c);
    }

    @Override
    protected View newView(ViewGroup out, int position) {
        return null;
    }

    @Override
    protected void bindView(View view, int position) {
    }

    @Override
    public int getCount() {
        // The blank entry is added only when there is data: 3 records give 4 rows, while an empty
        // collection gives 0 rather than a lone blank row.
        int size = mCollection.getCount();
        if (size > 0)
            size += EMPTY_POSITION_SHIFT;
        return size;
    }

    @Override
    public DbPos.PosModel getItem(int position) {
        // Example: position 0 returns null, and position 2 returns collection item 1.
        if (position == 0) {
            return null;
        } else {
            return mCollection.getItem(position - EMPTY_POSITION_SHIFT);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused as they are; only the text is rebound.
        View row = convertView;
        if (row == null) {
            row = LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_1, parent, false);
        }

        final TextView label = (TextView) row.findViewById(android.R.id.text1);

        // Position 0 is handled before getItem, so its null result is never dereferenced.
        final String name = (position == 0 ? "" : getItem(position).posName);
        label.setText(name);

        return row;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // A non-null convertView is taken to come from initView, since its tag is cast to
        // ViewHolder below.
        View row = convertView;
        if (row == null) {
            row = initView(parent);
        }

        final ViewHolder holder = (ViewHolder) row.getTag();

        // Null for position 0; every check below tests item first, which leaves the blank row with
        // empty labels and hidden sections.
        DbPos.PosModel item = getItem(position);

        // Each label is shown only together with its value, so an empty serial number blanks both
        // the label and the value.
        holder.serialNoLabel.setText(
                (item != null && !TextUtils.isEmpty(item.serialNo)) ? mContext.getString(R.string.label_pos_serial_number) : "");
        holder.serialNo.setText((item != null && !TextUtils.isEmpty(item.serialNo)) ? item.serialNo : "");
        holder.posNameLabel.setText((item != null && !TextUtils.isEmpty(item.posName)) ? mContext.getString(R.string.label_pos_equipment) : "");
        holder.posName.setText((item != null && !TextUtils.isEmpty(item.posName)) ? item.posName : "");

        // Every bind resets the check state, so a recycled row does not keep another row's tick.
        holder.selectionIcon.setChecked(mSelection == position);

        ((LinearLayout) holder.comment.getParent())
                .setVisibility((item != null && !TextUtils.isEmpty(item.comment)) ? View.VISIBLE : View.GONE);
        // The comment's visibility is set on its parent LinearLayout, which the layout must
        // provide; the text is updated only when there is a comment.
        if (item != null && !TextUtils.isEmpty(item.comment))
            holder.comment.setText(item.comment);

        // The project row depends on the reservation: with a reservation date but no project only
        // the date row shows, and without a date both rows are hidden.
        if (item != null && !TextUtils.isEmpty(item.reservationDate)) {
            ((LinearLayout) holder.reservationDate.getParent()).setVisibility(View.VISIBLE);
            holder.reservationDate.setText(item.reservationDate);

            ((LinearLayout) holder.project.getParent()).setVisibility((!TextUtils.isEmpty(item.project)) ? View.VISIBLE : View.GONE);
            if (!TextUtils.isEmpty(item.project))
                holder.project.setText(item.project);
        } else {
            ((LinearLayout) holder.reservationDate.getParent()).setVisibility(View.GONE);
            ((LinearLayout) holder.project.getParent()).setVisibility(View.GONE);
        }
        return row;
    }

    /**
     * Inflates the drop-down layout once per new row and stores the looked-up views in the tag, so
     * rebinding needs no further findViewById calls.
     */
    private View initView(ViewGroup parent) {
        View row = LayoutInflater.from(mContext)
                .inflate(R.layout.item_pos_relocation_pos_spinner_dropdown, parent, false);

        final ViewHolder holder = new ViewHolder();
        holder.serialNo = (TextView) row.findViewById(R.id.item_pos_relocation_pos_spinner_dropdown_serial_no);
        holder.serialNoLabel = (TextView) row.findViewById(R.id.item_pos_relocation_pos_spinner_dropdown_serial_no_label);
        holder.posName = (TextView) row.findViewById(R.id.item_pos_relocation_pos_spinner_dropdown_name);
        holder.posNameLabel = (TextView) row.findViewById(R.id.item_pos_relocation_pos_spinner_dropdown_name_label);
        holder.reservationDate = (TextView) row.findViewById(R.id.item_pos_relocation_pos_spinner_dropdown_reservation_date);
        holder.project = (TextView) row.findViewById(R.id.item_pos_relocation_pos_spinner_dropdown_project);
        holder.comment = (TextView) row.findViewById(R.id.item_pos_relocation_pos_spinner_dropdown_comment);
        holder.selectionIcon = (CheckedTextView) row.findViewById(R.id.item_pos_relocation_pos_spinner_dropdown_icon);

        row.setTag(holder);
        return row;
    }

    class ViewHolder {
        TextView serialNo, serialNoLabel;
        TextView posName, posNameLabel;
        TextView reservationDate;
        TextView project;
        TextView comment;
        CheckedTextView selectionIcon;
    }
}
