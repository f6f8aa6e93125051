/*
 * Adapter for a list of parent companies, where each row shows a company's name, its address and
 * its debt in the country's currency. The row whose company id equals the id given to the
 * constructor gets a solid dark background, and the other rows use the normal row selector.
 * newView inflates a row once and keeps its TextViews in a ViewHolder stored as the view's tag.
 * bindView fills that holder from the model at the given position, and the model reads its fields
 * from a cursor by column name.
 */
package com.solroren.sw.SWE.directory.debts;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.db.units.DbCountryInfo;
import com.solroren.sw.corelib.db.collection.Column;
import com.solroren.sw.corelib.general.adapters.EntityListAdapter;

import java.util.List;
import java.util.Locale;

public class ParentCompaniesChoiceAdapter extends EntityListAdapter<ParentCompaniesChoiceAdapter.ParentCompaniesModel> {

    private String mCurrentPCompId;

    protected ParentCompaniesChoiceAdapter(Context mContext, List<ParentCompaniesModel> mItemsList, String currentPCompId) {
        super(mContext, mItemsList);
        mCurrentPCompId = currentPCompId;
    }

    @Override
    protected View newView(ViewGroup parent, int position) {
        ViewHolder viewHolder = new ViewHolder();
        LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        View row = layoutInflater.inflate(R.layout.row_parent_companies_choice_fragment_dialog, null);
        viewHolder.mPCompNameView = (TextView) row.findViewById(R.id.row_parent_companies_choice_fragment_dialog_pcomp_name);
        viewHolder.mPCompAddressView = (TextView) row.findViewById(R.id.row_parent_companies_choice_fragment_dialog_pcomp_address);
        viewHolder.mDebtLabel = (TextView) row.findViewById(R.id.row_parent_companies_choice_fragment_dialog_pcomp_debt_label);
        viewHolder.mDebt = (TextView) row.findViewById(R.id.row_parent_companies_choice_fragment_dialog_pcomp_debt);
        row.setTag(viewHolder);
        return row;
    }

    @Override
    protected void bindView(View row, int position) {
        ParentCompaniesModel item = getItem(position);
        ViewHolder holder = (ViewHolder) row.getTag();
        holder.mPcompId = item.mPcomp_id;
        // The label is built from a format resource with the currency name filled in, so a label
        // resource without a placeholder would just drop the name.
        holder.mDebtLabel.setText(String.format(Locale.ENGLISH,
                mContext.getString(R.string.label_debt_full_info_debt),
                DbCountryInfo.getCurrencyName()));
        holder.mPCompNameView.setText(item.mPCompName);
        holder.mPCompAddressView.setText(item.mPCompAddress);
        // Locale.ENGLISH keeps a dot as the decimal separator. For example, 1234.5 becomes
        // "1234.50 " with a trailing space.
        holder.mDebt.setText(String
                .format(Locale.ENGLISH, "%.2f ", item.mDebt));
        // Rows are reused, so the background is reset on every bind instead of being set only for
        // the highlighted row.
        row.setBackgroundResource(
                (holder.mPcompId.equals(mCurrentPCompId))
                        ? R.color._color_black_75 : R.drawable.c__row_selector
        );
    }

    @Override
    public long getItemId(int position) {
        // The item id is just the position, not the company id.
        return position;
    }

    public static class ParentCompaniesModel {
        @Column(id = true, name = "Pcomp_id")
        public String mPcomp_id;
        @Column(name = "PComp_Name")
        public String mPCompName;
        @Column(name = "PComp_addr")
        public String mPCompAddress;
        @Column(name = "Debt")
        public float mDebt;

        /**
         * Columns are looked up by name, so the query may return them in any order.
         */
        public ParentCompaniesModel(Cursor cursor) {
            mPcomp_id = cursor.getString(cursor.getColumnIndex("Pcomp_id"));
            mPCompName = cursor.getString(cursor.getColumnIndex("PComp_Name"));
            mPCompAddress = cursor.getString(cursor.getColumnIndex("PComp_addr"));
            mDebt = cursor.getFloat(cursor.getColumnIndex("Debt"));
        }
    }

    private class ViewHolder {
        private TextView mPCompNameView;
        private TextView mPCompAddressView;
        private TextView mDebtLabel;
        private TextView mDebt;
        private String mPcompId;
    }
}
