/*
 * Adapts pay form entries for a spinner whose drop-down mixes non-selectable header rows with
 * selectable rows. The closed spinner shows only the name of the selected entry. In the drop-down,
 * headers become short caption rows and the other rows become taller body rows.
 * getItemPositionByID finds a pay form by its id and type pair.
 */
package com.solroren.sw.SWE.visit.document_pref.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solroren.dbProviders.mainDb.order.Payform;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.visit.document_pref.adapters.SimpleSpinnerAdapter.PayFormSpinnerModel;
import com.solroren.sw.corelib.general.adapters.EntityListAdapter;

import java.util.List;

public class PayFormAdapter extends EntityListAdapter<PayFormSpinnerModel> {

    public PayFormAdapter(Context context, List<PayFormSpinnerModel> collection) {
        super(context, collection);
    }

    // Row type 0 is a category header and cannot be selected
    @Override
    public boolean isEnabled(int position) {
        return getItem(position).mRowType != 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final PayFormSpinnerModel record = getItem(position);

        // Builds each view itself, inflating a new one on every call and ignoring convertView.
        TextView val = (TextView) LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_1, parent, false);
        // Clears the list item's default padding, so the closed spinner shows the bare name.
        val.setPadding(0, 0, 0, 0);
        val.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        val.setText(record.mValue);

        return val;
    }

    @Override
    protected View newView(ViewGroup parent, int position) {
        return null;
    }

    @Override
    protected void bindView(View view, int position) {
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the item id.
        return position;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Returning false makes the list ask isEnabled for each row, which is how header rows are
        // kept unselectable.
        return false;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        final PayFormSpinnerModel record = getItem(position);
        Resources resources = mContext.getResources();
        // Both row kinds get the same horizontal padding; only the style and height depend on the
        // row type.
        int padding = (int) resources.getDimension(R.dimen._base_padding_lr);
        TextView val;
        // A row type of 0 gets the short caption style; any other value gets the taller body
        // style.
        if (record.mRowType == 0) {
            val = (TextView) LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_1, parent, false);
            val.setTextAppearance(mContext, R.style._TextAppearance_Caption);
            val.setHeight((int) resources.getDimension(R.dimen._row_height_30));
        } else {
            val = (TextView) LayoutInflater.from(mContext).inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
            val.setTextAppearance(mContext, R.style._TextAppearance_Body1);
            val.setHeight((int) resources.getDimension(R.dimen._row_height_64));
        }
        val.setPadding(padding, 0, padding, 0);
        val.setText(record.mValue);

        return val;
    }

    public int getItemPositionByID(Payform mPayform) {
        for (int i = 0; i < mCollection.size(); i++) {
            PayFormSpinnerModel mModel = getItem(i);
            // A row matches only when both the id and the type are equal, so the same id under two
            // types gives two different positions. Returns -1 when no row matches.
            if (mModel.mId == mPayform.getPayformId() &&
                    mModel.mType == mPayform.getPayformType()) {
                return i;
            }
        }
        return -1;
    }

}
