/*
 * Binds debt rows to a list. newView inflates item_debt_row and keeps its name, debt, address and
 * icon views in a ViewHolder set as the row's tag. bindView reads that tag back, copies the item's
 * text fields, and shows or hides the address icon based on two Preferences flags. bindView
 * therefore works only on views created by newView.
 */
package com.solroren.sw.SWE.directory.debts;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solroren.dbProviders.mainDb.SWE.visit.navigation.debts.DebtListItemModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.general.adapters.EntityListAdapter;

import java.util.List;

class DebtListAdapter extends EntityListAdapter<DebtListItemModel> {

    /**
     * ctor
     *
     * @param context context
     */
    protected DebtListAdapter(Context context, List<DebtListItemModel> itemList) {
        super(context, itemList);
    }

    @Override
    protected final View newView(ViewGroup parent, int position) {
        // The holder saves looking the child views up again on every bind.
        final ViewHolder holder = new ViewHolder();
        final LayoutInflater inflater = LayoutInflater.from(mContext);

        final View rowView = inflater.inflate(R.layout.item_debt_row, null);

        holder.mName = (TextView) rowView.findViewById(R.id.item_debt_row_name);
        holder.mDebt = (TextView) rowView.findViewById(R.id.item_debt_row_debt);
        holder.mAddress = (TextView) rowView.findViewById(R.id.item_debt_row_address);
        holder.mAddressIcon = (ImageView) rowView.findViewById(R.id.item_debt_row_address_icon);
        rowView.setTag(holder);

        return rowView;
    }

    @Override
    protected final void bindView(View convertView, int position) {
        final ViewHolder holder = (ViewHolder) convertView.getTag();
        // position indexes mCollection directly, so it must be within the item list's range.
        final DebtListItemModel item = mCollection.get(position);

        holder.mName.setText(item.mName);
        holder.mDebt.setText(item.mDebt);
        holder.mAddress.setText(item.mAddress);

        // The icon appears only when debts are not grouped by parent company. Visibility is set in
        // both branches, so the result depends only on the current preference values.
        if (!Preferences.getObj().B_DEBTS_BY_PARENT_COMPANY.get()) {
            holder.mAddressIcon.setVisibility(View.VISIBLE);

            int res;
            // When B_OUTLET_ADDRESS_SHOW is true the legal-address icon is used; otherwise the
            // physical-address icon is used.
            if (Preferences.getObj().B_OUTLET_ADDRESS_SHOW.get())
                res = R.drawable._ic_address_law;
            else
                res = R.drawable._ic_address_physical;

            holder.mAddressIcon.setImageResource(res);
        } else {
            holder.mAddressIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public long getItemId(int i) {
        // The id is simply the position, so it changes whenever items shift in the list.
        return i;
    }

    /**
     * Holds the four child views found in newView and read back in bindView.
     */
    private final class ViewHolder {
        TextView mName;
        TextView mDebt;
        TextView mAddress;
        ImageView mAddressIcon;
    }

}
