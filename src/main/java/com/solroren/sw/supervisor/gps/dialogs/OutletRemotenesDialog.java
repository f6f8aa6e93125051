/*
 * Lets the user pick a maximum inaccuracy value for one outlet from a list of common distance
 * values. Tapping a row copies its text into a read-only field, which starts at the value passed
 * in. Whenever the dialog stops, that text is parsed as an integer and stored for the outlet
 * through DataProxy.
 */
package com.solroren.sw.supervisor.gps.dialogs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.dialogs.visCoord.db.DataProxy;
import com.solroren.sw.corelib.ui.dialog.BaseDialog;

import java.util.List;

public class OutletRemotenesDialog extends BaseDialog implements AdapterView.OnItemClickListener {

    private EditText mValueView;
    /**
     * Outlet id stored with the chosen value in onStop.
     */
    private long mOutletId;

    private ListView mListView;
    private ListAdapter mListAdapter;

    public OutletRemotenesDialog(Context context, long outletId, int maxInaccuracy) {
        super(context);
        mOutletId = outletId;
        setCancelable(true);
        setContentView(LayoutInflater.from(getContext()).inflate(R.layout.dialog_widget_edit_text_list,
                null), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        // Rows come from DataProxy.getCommonDistanceValues, and the adapter reads them through its
        // own list.
        mListAdapter = new ListAdapter(DataProxy.getCommonDistanceValues());

        mListView = findViewById(R.id.dialog_widget_edit_list_list);
        mListView.setAdapter(mListAdapter);
        mListView.setOnItemClickListener(this);

        TextView titleView = findViewById(R.id.dialog_widget_edit_text_list_title);
        titleView.setText(getContext().getResources().getString(R.string.label_kfu_max_remotenes_title));

        mValueView = findViewById(R.id.dialog_widget_edit_text_list_edit);
        // Disabled and unfocusable, so its text changes only in onItemClick. For example,
        // maxInaccuracy 50 first shows "50".
        mValueView.setEnabled(false);
        mValueView.setFocusable(false);
        mValueView.setText(String.valueOf(maxInaccuracy));

        final View okButton = findViewById(R.id.dialog_widget_edit_text_list_button_yes);
        okButton.setOnClickListener(onOkClickListener);

        // Only the OK button stays visible.
        findViewById(R.id.dialog_widget_edit_text_list_button_no).setVisibility(View.GONE);
    }

    @Override
    protected void onStop() {
        // The value is saved on stop, not on OK, so closing by back press or outside tap also
        // stores it. Integer.valueOf throws on text that is not an integer, so list values need to
        // be integer strings.
        DataProxy.setOutletMaxInaccuracy(Integer.valueOf(mValueView.getText().toString()), mOutletId);
        super.onStop();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // For example, tapping position 2 shows mList.get(2) in the field.
        mValueView.setText(mListAdapter.getItem(i));
    }

    /**
     * OK only dismisses; saving is left to onStop.
     */
    private View.OnClickListener onOkClickListener = view -> dismiss();

    /**
     * The ArrayAdapter super gets no data. getCount, getItem and getView are overridden to read
     * mList instead.
     */
    private class ListAdapter extends ArrayAdapter<String> {
        private List<String> mList;

        public ListAdapter(List<String> list) {
            super(OutletRemotenesDialog.this.getContext(), R.layout.item_dialog_widget_edit_text_row);
            mList = list;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // A row is inflated only when no recycled view is supplied; a recycled view keeps
                // its layout and gets new text.
                convertView = LayoutInflater.from(OutletRemotenesDialog.this.getContext()).inflate(R.layout.item_dialog_widget_edit_text_row, null);
            }

            TextView value = convertView.findViewById(R.id.item_dialog_widget_edit_text_row_value);
            value.setText(mList.get(position));
            return convertView;
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public String getItem(int i) {
            return mList.get(i);
        }
    }

}
