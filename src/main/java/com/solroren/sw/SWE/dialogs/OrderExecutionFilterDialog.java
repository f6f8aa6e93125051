/*
 * Shows a dialog where the user edits order and execution filters held in a shared state holder,
 * writing each change straight into that holder with no separate apply step. Two checkboxes cover
 * "orders only" and "execution all", and a list shows one checkbox per filter row. Checking
 * "execution all" pushes its value to every row and redraws the list. Toggling a row recomputes
 * "execution all" from the rows, so the two controls stay consistent in both directions.
 */
package com.solroren.sw.SWE.dialogs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.other_model.OrderExecutionFilterStateHolder;
import com.solroren.sw.SWE.other_model.OrderExecutionFiltersRowModel;

@Deprecated
public class OrderExecutionFilterDialog extends BaseDialog implements View.OnClickListener {
    /**
     * Shared with the caller and mutated in place; it outlives the dialog and carries the chosen
     * filters back.
     */
    private final OrderExecutionFilterStateHolder mOrderExecutionFilterStates;
    private final CheckBox ordersOnly;
    private final CheckBox executionAll;
    private final ListView filterListView;

    public OrderExecutionFilterDialog(Context context, OrderExecutionFilterStateHolder orderExecutionFilterStates) {

        super(context);

        mOrderExecutionFilterStates = orderExecutionFilterStates;

        setContentView(R.layout.dialog_order_execution_filter);
        this.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // The adapter reads rows from the state holder, so the holder must already hold its filter
        // list before this constructor runs.
        filterListView = (ListView) this.findViewById(R.id.dialog_order_execution_filter_list);
        filterListView.setAdapter(new InteractiveArrayAdapter(context));

        executionAll = (CheckBox) this.findViewById(R.id.dialog_order_execution_filter_execution_all);
        executionAll.setOnClickListener(this);

        ordersOnly = (CheckBox) this.findViewById(R.id.dialog_order_execution_filter_orders_only);
        ordersOnly.setOnClickListener(this);
        ordersOnly.setChecked(mOrderExecutionFilterStates.ordersOnly);

        executionAll.setChecked(mOrderExecutionFilterStates.executionAll);

    }

    @Override
    public void onClick(View view) {

        // setChecked calls made in code do not reach this click listener, so updateExecutionAll
        // does not loop back into updateList.
        switch (view.getId()) {
            case R.id.dialog_order_execution_filter_orders_only:
                mOrderExecutionFilterStates.ordersOnly = ordersOnly.isChecked();
                break;
            case R.id.dialog_order_execution_filter_execution_all:
                mOrderExecutionFilterStates.executionAll = executionAll.isChecked();
                updateList();
                break;
        }
    }

    private void updateList() {
        // Reads the checkbox rather than the field just written; the two match because onClick
        // stores the same value first.
        boolean isChecked = executionAll.isChecked();

        // The holder sets every row at once; notifyDataSetChanged then rebinds visible rows so
        // they show the new checked state.
        mOrderExecutionFilterStates.setExecutionCheckAll(isChecked);
        ((InteractiveArrayAdapter) filterListView.getAdapter()).notifyDataSetChanged();

    }

    private void updateExecutionAll() {
        // Derived from the rows: for example, if two of three rows are checked, the holder reports
        // false and the box is unchecked.
        mOrderExecutionFilterStates.executionAll = mOrderExecutionFilterStates.isExecutionCheckedAll();
        executionAll.setChecked(mOrderExecutionFilterStates.executionAll);
    }

    private class InteractiveArrayAdapter extends ArrayAdapter<OrderExecutionFiltersRowModel>
            implements CompoundButton.OnCheckedChangeListener {

        public InteractiveArrayAdapter(Context context) {
            super(context, R.layout.item_order_execution_filter_row, mOrderExecutionFilterStates.orderExecutionFilters);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CheckBox checkboxLayout;
            if (convertView == null) {
                // Fresh views have no listener yet, so only recycled views need one cleared before
                // they are rebound.
                checkboxLayout = (CheckBox) LayoutInflater.from(this.getContext()).inflate(R.layout.item_order_execution_filter_row, null);
            } else {
                checkboxLayout = (CheckBox) convertView;
                // Clearing the listener first stops initCheckbox's setChecked from firing
                // onCheckedChanged and toggling the row this view showed before.
                checkboxLayout.setOnCheckedChangeListener(null);
            }

            initCheckbox(position, checkboxLayout);
            return checkboxLayout;
        }

        @Override
        public int getCount() {
            // Counts the holder's list directly, so rows added to it after construction appear on
            // the next notifyDataSetChanged.
            return mOrderExecutionFilterStates.orderExecutionFilters.size();
        }

        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            // The tag is the row position set in initCheckbox; it identifies which model row this
            // recycled view now shows.
            Integer index = (Integer) compoundButton.getTag();
            // Flips the model instead of storing the new value; this relies on the model and
            // checkbox having matched when the row was bound.
            mOrderExecutionFilterStates.orderExecutionFilters.get(index).toggle();
            updateExecutionAll();
        }

        private void initCheckbox(int position, CheckBox checkBoxLayout) {
            OrderExecutionFiltersRowModel filterRow = mOrderExecutionFilterStates.orderExecutionFilters.get(position);
            checkBoxLayout.setText(filterRow.getFilterName());
            checkBoxLayout.setChecked(filterRow.isChecked());
            checkBoxLayout.setTag(position);
            // Attached last, after text and checked state are set, so binding never counts as a
            // user toggle.
            checkBoxLayout.setOnCheckedChangeListener(this);
        }
    }
}
