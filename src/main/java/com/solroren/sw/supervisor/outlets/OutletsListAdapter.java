/*
 * Renders outlet rows from a cursor-backed collection and edits the owning fragment's selection
 * map when a row is tapped. newView inflates the row, caches its child views in a ViewHolder tag,
 * and shows a checkbox or a radio button depending on the fragment's multi-select flag. bindView
 * fills the holder from the model at a position and hides each detail row whose value is null.
 * Each row view sends its clicks here, so onClick reads the position back from the tag, updates
 * the fragment's map keyed by outlet id, and calls notifyDataSetChanged so every visible row
 * rebinds its checked state.
 */
package com.solroren.sw.supervisor.outlets;

import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.core.db.collection.DbCollectionAdapter;
import com.solroren.sw.supervisor.outlets.db.OutletModel;

public class OutletsListAdapter extends DbCollectionAdapter<OutletModel> implements View.OnClickListener {

    private OutletsListFragment mFragment;

    private static class ViewHolder {
        /**
         * Updated on every bind, so a recycled view's click resolves to the outlet it currently
         * shows.
         */
        int mPosition;
        CheckBox mChecked;
        RadioButton mRadioButton;
        TextView mOutletName;
        TextView mOutletAddress;
        TextView mOutletNetwork;
        TextView mOutletSubType;
        View mAddressRow;
        View mNetworkRow;
        View mSubTypeRow;
        TextView mOutletCustomerName;
        TextView mOutletOwner;
        View mCustomerNameRow;
        View mOwnerRow;

    }

    protected OutletsListAdapter(OutletsListFragment fragment, Cursor cursor) {
        super(fragment.getActivity(), cursor);
        mFragment = fragment;
    }

    @Override
    protected View newView(ViewGroup parent, int position) {
        ViewHolder holder = new ViewHolder();
        View view = LayoutInflater.from(mContext).inflate(R.layout.svm_outlets_item, null);
        // Only one of the two selection controls is looked up, and the other holder field stays
        // null, so bindView needs mIsMultiSelect to read the same as it did here.
        if (mFragment.mIsMultiSelect) {
            holder.mChecked = (CheckBox) view.findViewById(R.id.svm_outlets_item_checkbox);
            holder.mChecked.setVisibility(View.VISIBLE);
        } else {
            holder.mRadioButton = (RadioButton) view.findViewById(R.id.svm_outlets_item_radio);
            holder.mRadioButton.setVisibility(View.VISIBLE);
        }
        holder.mOutletName = (TextView) view.findViewById(R.id.svm_outlets_item_name);
        holder.mAddressRow = view.findViewById(R.id.svm_outlets_item_address_row);
        holder.mOutletAddress = (TextView) view.findViewById(R.id.svm_outlets_item_address);
        holder.mNetworkRow = view.findViewById(R.id.svm_outlets_item_network_row);
        holder.mOutletNetwork = (TextView) view.findViewById(R.id.svm_outlets_item_network);
        holder.mSubTypeRow = view.findViewById(R.id.svm_outlets_item_sub_type_row);
        holder.mOutletSubType = (TextView) view.findViewById(R.id.svm_outlets_item_sub_type);
        holder.mCustomerNameRow = view.findViewById(R.id.svm_outlets_item_customer_row);
        holder.mOutletCustomerName = (TextView) view.findViewById(R.id.svm_outlets_item_customer);
        holder.mOwnerRow = view.findViewById(R.id.svm_outlets_item_owner_row);
        holder.mOutletOwner = (TextView) view.findViewById(R.id.svm_outlets_item_owner);
        // bindView and onClick recover the holder from this tag.
        view.setTag(holder);
        view.setOnClickListener(this);
        return view;
    }

    @Override
    protected void bindView(View view, int position) {
        ViewHolder holder = (ViewHolder) view.getTag();
        OutletModel outlet = mCollection.getItem(position);
        holder.mPosition = position;
        if (mFragment.mIsMultiSelect) {
            // The checked state comes from the fragment's map, not the view, so it stays correct
            // after a view is recycled.
            holder.mChecked.setChecked(mFragment.getSelectedOutlets().containsKey(outlet.mId));
        } else {
            holder.mRadioButton.setChecked(mFragment.getSelectedOutlets().containsKey(outlet.mId));
        }
        holder.mOutletName.setText(outlet.mOutletName);
        // Each detail row is hidden when its value is null; an empty string still shows the row.
        holder.mAddressRow.setVisibility(outlet.mOutletAddress == null ? View.GONE : View.VISIBLE);
        holder.mOutletAddress.setText(outlet.mOutletAddress);
        holder.mNetworkRow.setVisibility(outlet.mOutletNetwork == null ? View.GONE : View.VISIBLE);
        holder.mOutletNetwork.setText(outlet.mOutletNetwork);
        holder.mSubTypeRow.setVisibility(outlet.mOutletSubType == null ? View.GONE : View.VISIBLE);
        holder.mOutletSubType.setText(outlet.mOutletSubType);
        holder.mCustomerNameRow.setVisibility(outlet.mOutletCustomerName == null ? View.GONE : View.VISIBLE);
        holder.mOutletCustomerName.setText(outlet.mOutletCustomerName);
        holder.mOwnerRow.setVisibility(outlet.mOutletOwner == null ? View.GONE : View.VISIBLE);
        holder.mOutletOwner.setText(outlet.mOutletOwner);
    }

    @Override
    public void onClick(View v) {
        ViewHolder holder = (ViewHolder) v.getTag();
        OutletModel outlet = mCollection.getItem(holder.mPosition);
        // In multi-select mode a tap toggles: a selected outlet is removed, otherwise it is added.
        // In single-select mode this branch never runs, so the map is cleared and the tapped
        // outlet is put back, which means tapping the already selected outlet leaves it selected.
        if (mFragment.getSelectedOutlets().containsKey(outlet.mId) && mFragment.mIsMultiSelect) {
            mFragment.getSelectedOutlets().remove(outlet.mId);
        } else {
            if (!mFragment.mIsMultiSelect) {
                mFragment.clearSelectedOutlets();
            }
            // The map value is the outlet name keyed by id; a repeated put just overwrites it.
            mFragment.getSelectedOutlets().put(outlet.mId, outlet.mOutletName);
        }
        notifyDataSetChanged();
    }
}
