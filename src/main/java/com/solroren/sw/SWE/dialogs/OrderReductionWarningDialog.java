/*
 * Shows a list of strings in a dialog with yes and no buttons, and lets the caller set the title.
 * One click listener is shared by both buttons, so the caller must tell them apart by the clicked
 * view. The list reads straight from the caller's list rather than from the adapter's own storage.
 */
package com.solroren.sw.SWE.dialogs;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.solroren.sw.SWE.R;

import java.util.ArrayList;

public class OrderReductionWarningDialog extends BaseDialog {
    private final Context mContext;
    private final TextView mTitle;
    private final ListView mList;
    private final Button mButtonYes;
    private final Button mButtonNo;
    private final ArrayList<String> mItemsList;

    public OrderReductionWarningDialog(Context context, ArrayList<String> itemsList) {
        super(context);

        setContentView(R.layout.dialog_order_reduction);

        mContext = context;
        mItemsList = itemsList;
        mTitle = (TextView) findViewById(R.id.dialog_order_reduction_title);
        mButtonYes = (Button) findViewById(R.id.dialog_order_reduction_button_yes);
        mButtonNo = (Button) findViewById(R.id.dialog_order_reduction_button_no);
        mList = (ListView) findViewById(R.id.dialog_order_reduction_list);

        mList.setAdapter(new OrderReductionListAdapter());

        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void setTitle(@StringRes int textId) {
        // Writes to the layout's own title view instead of the window title, so the custom layout
        // shows the text.
        mTitle.setText(textId);
    }

    public void setButtonsClickListeners(View.OnClickListener listener) {
        mButtonYes.setOnClickListener(listener);
        mButtonNo.setOnClickListener(listener);
    }

    private class OrderReductionListAdapter extends ArrayAdapter<String> {

        public OrderReductionListAdapter() {
            // No items are passed to the superclass; getCount and getView are overridden to read
            // mItemsList instead.
            super(mContext, R.layout.item_dialog_widget_edit_text_row);
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            // New rows are plain TextViews created in code, so the layout resource given to the
            // superclass is never inflated here.
            TextView layout = (TextView) ((convertView == null) ? new TextView(mContext) : convertView);


            layout.setText(mItemsList.get(position));
            layout.setTextColor(Color.BLACK);
            return layout;
        }

        @Override
        public int getCount() {
            // Without this override the adapter would report zero items, because its own storage
            // stays empty.
            return mItemsList.size();
        }
    }
}
