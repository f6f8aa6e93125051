/*
 * Binds a list of inaccessible-reason models to an adapter with two row forms: a plain title row,
 * built by newView and filled by bindView, and a drop-down row whose radio button is checked for
 * the position last passed to setSelectedPosition. getReasonIndex maps a reason id back to a list
 * position and getItemId exposes each model's id, so a spinner can be preselected by id and report
 * the chosen id.
 */
package com.solroren.sw.supervisor.calendar.event.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.solroren.dbProviders.mainDb.supervisor.calendar.event.InaccessibleReasonModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.general.adapters.EntityListAdapter;

import java.util.List;

public class InaccesibleReasonsArrayAdapter extends EntityListAdapter<InaccessibleReasonModel> {

    /**
     * INVALID_POSITION matches no row, so until a position is set every drop-down radio button is
     * unchecked. Setting it does not redraw; rows pick it up the next time getDropDownView runs.
     */
    private int mSelectedPosition = AdapterView.INVALID_POSITION;

    public InaccesibleReasonsArrayAdapter(Context context, List<InaccessibleReasonModel> objects) {
        super(context, objects);
    }

    @Override
    protected View newView(ViewGroup parent, int pos) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_inaccesiblereason, null);
        ViewHolder rowHolder = new ViewHolder(view);
        view.setTag(rowHolder);
        return view;
    }

    @Override
    protected void bindView(View view, int pos) {
        InaccessibleReasonModel item = getItem(pos);
        // The cast relies on the view having been built by newView, which stores a ViewHolder as
        // the tag.
        ViewHolder rowHolder = (ViewHolder) view.getTag();

        rowHolder.mTitle.setText(item.mReason);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        ViewHolderDropDown rowHolder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_inaccesiblereason_dropdown, null);
            rowHolder = new ViewHolderDropDown(convertView);
            convertView.setTag(rowHolder);
        } else {
            // A recycled drop-down view carries the ViewHolderDropDown set when it was inflated
            // above, so its view lookups are reused.
            rowHolder = (ViewHolderDropDown) convertView.getTag();
        }

        InaccessibleReasonModel item = getItem(position);

        rowHolder.mStatus.setChecked(position == mSelectedPosition);
        rowHolder.mTitle.setText(item.mReason);
        return convertView;
    }

    public void setSelectedPosition(int position) {
        mSelectedPosition = position;
    }

    /**
     * Required for getting selected position in spinner.
     * Returns 0 when no reason has the given id.
     */
    public int getReasonIndex(int reasonId) {
        // Linear scan; when several items share an id, the first position wins.
        int count = getCount();

        for (int i = 0; i < count; i++) {
            if (reasonId == getItem(i).mId) {
                return i;
            }
        }

        return 0;
    }

    @Override
    public long getItemId(int position) {
        return getItem(position).mId;
    }

    private static class ViewHolder {

        private final TextView mTitle;

        public ViewHolder(View view) {
            mTitle = (TextView) view.findViewById(R.id.item_inaccessible_title);
        }
    }

    private static class ViewHolderDropDown {

        private final TextView mTitle;

        private final RadioButton mStatus;

        public ViewHolderDropDown(View view) {
            mTitle = (TextView) view.findViewById(R.id.item_inaccessible_title);
            mStatus = (RadioButton) view.findViewById(R.id.item_inaccessible_status);
        }
    }
}
