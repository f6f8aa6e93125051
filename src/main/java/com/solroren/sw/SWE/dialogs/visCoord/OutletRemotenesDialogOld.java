/*
 * Lets the user pick the maximum allowed distance inaccuracy for one outlet from a list of common
 * distance values. The value field starts at the given precision and can only change by tapping a
 * list row. When the dialog stops, the current text is parsed as an integer and saved for the
 * outlet. This happens whether it was closed with OK or by back, since it is cancelable and has no
 * No button.
 */
package com.solroren.sw.SWE.dialogs.visCoord;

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
import com.solroren.sw.SWE.dialogs.BaseDialog;
import com.solroren.sw.SWE.dialogs.visCoord.db.DataProxy;

import java.util.ArrayList;

public class OutletRemotenesDialogOld extends BaseDialog implements AdapterView.OnItemClickListener {

    private ListAdapter mListAdapter;
    private ListView mListView;
    private EditText mValueView;
    private long mOutletId;

    /**
     * precision is the initial value shown; outletId is the outlet that the saved value belongs
     * to.
     */
    public OutletRemotenesDialogOld(Context context, long outletId, int precision) {
        super(context);
        mOutletId = outletId;
        setCancelable(true);
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_widget_edit_text_list, null);
        setContentView(rootView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // The common values are copied into a new list owned by the adapter.
        mListAdapter = new ListAdapter(new ArrayList<>(DataProxy.getCommonDistanceValues()));
        mListView = (ListView) findViewById(R.id.dialog_widget_edit_list_list);
        mListView.setAdapter(mListAdapter);
        mListView.setOnItemClickListener(this);
        TextView titleView = (TextView) findViewById(R.id.dialog_widget_edit_text_list_title);
        titleView.setText(getContext().getResources().getString(R.string.label_kfu_max_remotenes_title));
        mValueView = (EditText) findViewById(R.id.dialog_widget_edit_text_list_edit);
        // Disabled and not focusable, so the keyboard cannot edit the text; only precision or a
        // tapped list item sets it.
        mValueView.setEnabled(false);
        mValueView.setFocusable(false);
        mValueView.setText(String.valueOf(precision));
        View buttonYes = findViewById(R.id.dialog_widget_edit_text_list_button_yes);
        buttonYes.setOnClickListener(onOkClickListener);
        View buttonNo = findViewById(R.id.dialog_widget_edit_text_list_button_no);
        // Hiding No leaves OK, which only dismisses, as the single button; the save happens in
        // onStop.
        buttonNo.setVisibility(View.GONE);
    }

    @Override
    protected void onStop() {
        // Integer.valueOf throws NumberFormatException unless the text is a plain integer.
        DataProxy.setOutletMaxInaccuracy(Integer.valueOf(mValueView.getText().toString()), mOutletId);
        super.onStop();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        mValueView.setText(mListAdapter.getItem(position));
    }

    /**
     * The super constructor gets no list, so getCount and getItem are overridden to read mList;
     * without them the adapter would report zero rows.
     */
    private class ListAdapter extends ArrayAdapter<String> {

        private ArrayList<String> mList;

        public ListAdapter(ArrayList<String> list) {
            super(OutletRemotenesDialogOld.this.getContext(), R.layout.item_dialog_widget_edit_text_row);
            mList = list;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when the ListView passes one in, and inflates only when none
            // is available.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_dialog_widget_edit_text_row, null);
            }
            TextView item = (TextView) convertView.findViewById(R.id.item_dialog_widget_edit_text_row_value);
            item.setText(mList.get(position));
            return convertView;
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public String getItem(int position) {
            return mList.get(position);
        }
    }

    private View.OnClickListener onOkClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            dismiss();
        }
    };

}
