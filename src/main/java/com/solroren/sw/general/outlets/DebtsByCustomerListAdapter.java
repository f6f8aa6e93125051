/*
 * Adapter for the debts-by-customer list, where each row has an extra-data area that can be
 * expanded. newView builds the fixed labels, which include the currency name, and a ViewHolder.
 * bindView fills in the values and applies the expanded state. Expanded row positions are kept in
 * a list supplied by the caller; the chevron click toggles them, and getExpandedItems returns that
 * same list so the caller can keep it. In parent-company mode the limit, delay and average-amount
 * fields are neither looked up nor filled.
 */
package com.solroren.sw.general.outlets;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solroren.dbProviders.mainDb.SWE.visit.navigation.debts.DebtsModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.db.units.DbCountryInfo;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.general.adapters.EntityListAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DebtsByCustomerListAdapter extends EntityListAdapter<DebtsModel> {
    boolean mDebtsByParentCompany;
    private Context mContext;
    /**
     * The constructor replaces this initial list with the caller's list, which must not be null.
     * Changes made by toggling show up in that caller's list.
     */
    private ArrayList<Integer> mExpandedItems = new ArrayList<>();

    public DebtsByCustomerListAdapter(Context context, List<DebtsModel> list, boolean debtsByParentCompany, ArrayList<Integer> expandedItems) {
        super(context, list);
        this.mContext = context;
        mDebtsByParentCompany = debtsByParentCompany;
        mExpandedItems = expandedItems;
    }

    @Override
    protected View newView(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_debts_by_customer_row, null);
        ViewHolder viewHolder = new ViewHolder();

        // The choice between actual and legal name and address labels is made only when a row is
        // created. Rows that are reused keep the labels chosen at that time.
        int nameTextId = Preferences.getObj().B_OUTLET_NAME_SHOW.get() ? R.string.label_debt_full_info_actual_name : R.string.label_debt_full_info_legal_name;
        int addressTextId = Preferences.getObj().B_OUTLET_ADDRESS_SHOW.get() ? R.string.label_debt_full_info_actual_address : R.string.label_debt_full_info_legal_address;

        String currencyName = DbCountryInfo.getCurrencyName();

        ((TextView) view.findViewById(R.id.item_debts_by_customer_name_label)).setText(nameTextId);
        ((TextView) view.findViewById(R.id.item_debts_by_customer_address_label)).setText(addressTextId);
        ((TextView) view.findViewById(R.id.item_debts_by_customer_label))
                .setText(String.format(Locale.ENGLISH, mContext.getString(R.string.label_debt_full_info_debt), currencyName));
        ((TextView) view.findViewById(R.id.item_debts_by_customer_overdue_label))
                .setText(String.format(Locale.ENGLISH, mContext.getString(R.string.label_debt_full_info_debt_overdue), currencyName));

        viewHolder.mNameValue = ((TextView) view.findViewById(R.id.item_debts_by_customer_name_value));
        viewHolder.mAddressValue = ((TextView) view.findViewById(R.id.item_debts_by_customer_address_value));
        viewHolder.mDebtValue = ((TextView) view.findViewById(R.id.item_debts_by_customer_value));
        viewHolder.mDebtOverdueValue = ((TextView) view.findViewById(R.id.item_debts_by_customer_overdue_value));
        viewHolder.mDebtOverdueDelayValue = ((TextView) view.findViewById(R.id.item_debts_by_customer_overdue_delay_value));
        viewHolder.mLastPayDate = ((TextView) view.findViewById(R.id.item_debts_by_customer_last_pay_date));

        // In parent-company mode these four holder fields stay null. bindView checks the same
        // flag, which is set once in the constructor.
        if (!mDebtsByParentCompany) {
            ((TextView) view.findViewById(R.id.item_debts_by_customer_limit_label))
                    .setText(String.format(Locale.ENGLISH, mContext.getString(R.string.label_debt_full_info_debt_limit), currencyName));

            viewHolder.mDebtDelayValue = ((TextView) view.findViewById(R.id.item_debts_by_customer_delay_value));
            viewHolder.mDebtLimitValue = ((TextView) view.findViewById(R.id.item_debts_by_customer_limit_value));
            viewHolder.mDebtLimitDelay = ((TextView) view.findViewById(R.id.item_debts_by_customer_limit_delay_value));
            viewHolder.mDebtAverageAmount = ((TextView) view.findViewById(R.id.item_debts_by_customer_average_amount_value));
        }

        viewHolder.mExtraDataArea = (LinearLayout) view.findViewById(R.id.item_debts_by_customer_extra_list_info_area);
        viewHolder.mExtraDataButton = (ImageView) view.findViewById(R.id.item_debts_by_customer_expandable_button);
        // One listener serves every row. It finds the row through the ViewHolder that bindView
        // stores as the button's tag.
        viewHolder.mExtraDataButton.setOnClickListener(mOnClickListener);

        view.setTag(viewHolder);
        return view;
    }

    @Override
    protected void bindView(View view, int position) {
        DebtsModel model = mCollection.get(position);
        ViewHolder viewHolder = (ViewHolder) view.getTag();
        // Rows are reused, so the holder records the position it is bound to now. The click
        // listener toggles that position.
        viewHolder.mPosition = position;

        // The name is shown as the outlet name followed by the customer name in parentheses, for
        // example "Shop (Customer)".
        viewHolder.mNameValue.setText(model.outletName + " (" + model.cust_Name + ")");
        viewHolder.mAddressValue.setText(model.address);
        viewHolder.mDebtValue.setText(model.debtSum);
        viewHolder.mDebtOverdueValue.setText(model.debtOverdue);
        viewHolder.mDebtOverdueDelayValue.setText(model.debtOverdueDelay);
        viewHolder.mLastPayDate.setText(model.lastPaymentDate);

        if (!mDebtsByParentCompany) {
            viewHolder.mDebtDelayValue.setText(model.delay);
            viewHolder.mDebtLimitValue.setText(model.limitDebt);
            viewHolder.mDebtLimitDelay.setText(model.limitDelay);
            viewHolder.mDebtAverageAmount.setText(model.averageAmount);
        }

        viewHolder.mExtraDataButton.setTag(viewHolder);
        // The expanded state is applied on every bind, because a reused row may still show the
        // state of a different position.
        if (mExpandedItems.contains(position)) {
            viewHolder.mExtraDataArea.setVisibility(View.VISIBLE);
            viewHolder.mExtraDataButton.setImageResource(R.drawable._chevron_up);
        } else {
            viewHolder.mExtraDataArea.setVisibility(View.GONE);
            viewHolder.mExtraDataButton.setImageResource(R.drawable._chevron_down);

        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private class ViewHolder {
        TextView mNameValue;
        TextView mAddressValue;
        TextView mDebtValue;
        TextView mDebtOverdueValue;
        TextView mDebtOverdueDelayValue;

        TextView mDebtDelayValue;
        TextView mDebtLimitValue;
        TextView mDebtLimitDelay;
        TextView mDebtAverageAmount;

        TextView mLastPayDate;

        LinearLayout mExtraDataArea;
        ImageView mExtraDataButton;

        private int mPosition;
    }

    private View.OnClickListener mOnClickListener = view -> {
        ViewHolder h = (ViewHolder) view.getTag();

        if (mExpandedItems.contains(h.mPosition)) {
            // The cast to Integer makes remove drop the value, not the index. With the list [3,
            // 7], remove(3) by index would throw an exception, while the cast removes the 3.
            mExpandedItems.remove((Integer) h.mPosition);
            // The view is changed directly without notifyDataSetChanged. Later binds read the
            // state back from mExpandedItems.
            h.mExtraDataArea.setVisibility(View.GONE);
            h.mExtraDataButton.setImageResource(R.drawable._chevron_down);
        } else {
            mExpandedItems.add(h.mPosition);
            h.mExtraDataArea.setVisibility(View.VISIBLE);
            h.mExtraDataButton.setImageResource(R.drawable._chevron_up);
        }
    };

    /**
     * Returns the list itself, not a copy, so the caller sees the expanded positions as they are
     * now.
     */
    ArrayList<Integer> getExpandedItems() {
        return mExpandedItems;
    }

}
