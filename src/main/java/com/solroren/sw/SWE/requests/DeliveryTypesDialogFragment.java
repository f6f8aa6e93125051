/*
 * Shows the delivery types of one network as a multi-choice list and writes the user's choice back
 * through DbNetworks. The list is loaded from DbNetworks.getNetworkDeliveryTypes using the network
 * id passed to newInstance, and each row starts checked according to its model's mChecked flag.
 * Every tap rebuilds the shared state in fillData: the map of checked type ids and a
 * newline-joined display string. Pressing OK saves that map and passes the display string to the
 * target fragment. onPause saves the same map again, so the checked types are stored even when the
 * dialog closes without OK. The target fragment must implement DeliveryTypesSelectionListener,
 * because onCreateView casts it.
 */
package com.solroren.sw.SWE.requests;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.requests.db.DbNetworks;
import com.solroren.sw.corelib.general.adapters.EntityListAdapter;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.model.CheckBoxListValueModel;

import java.util.List;

/**
 * Dialog displays delivery types list
 */
public class DeliveryTypesDialogFragment extends DialogFragment implements View.OnClickListener {

    public interface DeliveryTypesSelectionListener {

        void onSelectDeliveryTypes(String deliveryTypesDisplayValue);
    }

    private static final String BUNDLE_KEY_NETWORK_ID = "BUNDLE_KEY_NETWORK_ID";
    /**
     * Taken from the target fragment in onCreateView; a ClassCastException there means the target
     * does not implement the interface.
     */
    private DeliveryTypesSelectionListener mTypesSelectionListener;
    private ListView mListView;
    private DeliveryTypesAdapter mAdapter;
    /**
     * Stays null until the first tap, and that null is how onClick and onPause skip saving when
     * nothing changed; keys run 0..n-1 in list order and the values are filterIntId.
     */
    private SparseArray mCheckedTypes;
    /**
     * Checked filterValue strings joined by newlines, sent to the listener on OK.
     */
    private String mDisplayValue;

    /**
     * Creates new instance of delivery types list for current network
     *
     * @param networkId - current network identifier
     */
    public static DeliveryTypesDialogFragment newInstance(String networkId) {
        // The network id travels in the arguments bundle, so it survives fragment recreation by
        // the framework.
        DeliveryTypesDialogFragment frg = new DeliveryTypesDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString(BUNDLE_KEY_NETWORK_ID, networkId);
        frg.setArguments(bundle);
        return frg;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style._AlertDialogThemeRounded);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View content = inflater.inflate(R.layout.frg_network_delivery_types, container);
        mTypesSelectionListener = ((DeliveryTypesSelectionListener) getTargetFragment());
        content.findViewById(R.id.frg_network_delivery_types_button_ok).setOnClickListener(this);
        mAdapter = new DeliveryTypesAdapter(getActivity(), DbNetworks.getNetworkDeliveryTypes(getArguments().getString(BUNDLE_KEY_NETWORK_ID)));
        mListView = content.findViewById(R.id.frg_network_delivery_types_list);
        // Multiple-choice mode makes the ListView track the checked positions that fillData later
        // reads with getCheckedItemPositions.
        mListView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
        mListView.setAdapter(mAdapter);
        // Copies each model's stored mChecked into the ListView's own checked state; without this
        // the first tap would read every other row as unchecked.
        for (int i = 0, count = mAdapter.getCount(); i < count; i++) {
            final CheckBoxListValueModel type = mAdapter.getItem(i);
            mListView.setItemChecked(i, type.mChecked);
        }
        mListView.setOnItemClickListener((parent, view, position, id) -> fillData());
        // The empty-state view is shown only when the network has no delivery types.
        content.findViewById(R.id.frg_network_delivery_types_empty_view).setVisibility(mAdapter.getCount() > 0 ? View.GONE : View.VISIBLE);
        return content;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), 0);
        // Android requires requestFeature to be called before the dialog's content is set, which
        // happens later when the fragment attaches its view.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.frg_network_delivery_types_button_ok) {
            // If no row was tapped, OK neither saves nor calls the listener and only dismisses the
            // dialog.
            if (mCheckedTypes != null) {
                DbNetworks.setDeliveryTypes(mCheckedTypes, getArguments().getString(BUNDLE_KEY_NETWORK_ID));
                mTypesSelectionListener.onSelectDeliveryTypes(mDisplayValue);
            }
            dismiss();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mCheckedTypes != null) {
            DbNetworks.setDeliveryTypes(mCheckedTypes, getArguments().getString(BUNDLE_KEY_NETWORK_ID));
        }
    }

    /**
     * Rebuilds mCheckedTypes and mDisplayValue from scratch on each tap. For example, with rows A,
     * B, C where A and C are checked, the display value becomes "A\nC" and the map becomes {0: id
     * of A, 1: id of C}.
     */
    private void fillData() {

        mDisplayValue = "";
        if (mCheckedTypes == null) {
            mCheckedTypes = new SparseArray();
        } else {
            mCheckedTypes.clear();
        }
        SparseBooleanArray checked = mListView.getCheckedItemPositions();
        int selected = 0;

        for (int i = 0, count = mAdapter.getCount(); i < count; i++) {

            final CheckBoxListValueModel currentType = mAdapter.getItem(i);
            // Writing the state back into the model lets bindView draw the checkmark correctly
            // after notifyDataSetChanged, and it keeps the state on the model objects the adapter
            // holds.
            currentType.mChecked = checked.get(i);

            if (checked.get(i)) {
                mDisplayValue = mDisplayValue + (mDisplayValue.length() == 0 ? "" : "\n") + currentType.filterValue;
                // The key is a running count rather than the list position, so the keys stay dense
                // even when rows in between are unchecked.
                mCheckedTypes.put(selected++, currentType.filterIntId);
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Rows are the corelib check-box filter layout; row ids are the type's filterIntId rather than
     * its position.
     */
    private static class DeliveryTypesAdapter extends EntityListAdapter<CheckBoxListValueModel> {

        public DeliveryTypesAdapter(Context context, List<CheckBoxListValueModel> collection) {
            super(context, collection);
        }

        @Override
        protected View newView(ViewGroup parent, int position) {
            // The ViewHolder stored in the row's tag caches both child views, so bindView avoids a
            // findViewById on every rebind.
            View rowItemView = LayoutInflater.from(mContext).inflate(R.layout.row_check_box_list_filter, parent, false);
            ViewHolder holder = new ViewHolder();
            holder.mSelectedRowCheckmark = rowItemView.findViewById(R.id.row_check_box_filter);
            holder.mSelectedRowTextView = rowItemView.findViewById(R.id.row_check_box_filter_text);
            rowItemView.setTag(holder);
            return rowItemView;
        }

        @Override
        protected void bindView(View view, int position) {
            ViewHolder holder = (ViewHolder) view.getTag();
            holder.mSelectedRowTextView.setText(getItem(position).filterValue);
            holder.mSelectedRowCheckmark.setChecked(getItem(position).mChecked);
        }

        @Override
        public long getItemId(int position) {
            return getItem(position).filterIntId;
        }


        static class ViewHolder {
            public TextView mSelectedRowTextView;
            public CheckedTextView mSelectedRowCheckmark;
        }
    }
}
