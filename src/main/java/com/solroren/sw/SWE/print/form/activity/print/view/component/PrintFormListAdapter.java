/*
 * Binds rows of a print form cursor to a checkbox and two number pickers, and writes every user
 * change straight back through PrintFormsContentProvider. Each widget carries its row's HReport_Id
 * as a tag, so the shared listeners know which form to update. After each write the cursor is
 * requeried so the list shows the stored values. The mBindView flag makes the listeners ignore the
 * change events that bindView raises while it sets widget values.
 */
package com.solroren.sw.SWE.print.form.activity.print.view.component;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.print.form.activity.print.provider.PrintFormsContentProvider;
import com.solroren.sw.SWE.widget.NumberPickerHorizontalWidget;

public class PrintFormListAdapter extends CursorAdapter {

    /**
     * True only while bindView is filling widgets. Recycled views keep the listeners from an
     * earlier bind, so without this flag setChecked or setValue would write the displayed value
     * back to the provider and requery again.
     */
    private boolean mBindView = false;
    /**
     * Read only in bindView, so a change reaches rows only when they are next bound; the list has
     * to be refreshed after setPositionsEnabled.
     */
    private boolean mPositionsEnabled = true;

    public PrintFormListAdapter(Context context, Cursor c, int flags) {
        super(context, c, flags);
    }

    /**
     * Enable the position pickers of the Print Forms
     *
     * @param positionsEnabled true to enable the position pickers, false otherwise
     */
    public void setPositionsEnabled(boolean positionsEnabled) {
        this.mPositionsEnabled = positionsEnabled;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        return inflater.inflate(R.layout.item_print_form_row, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        int hReportId = cursor.getInt(cursor.getColumnIndex("HReport_Id"));
        boolean isPrint = false;
        int copyCount = 1;
        int position = 30;
        // A row with no IsInSettings value has no stored settings yet, so the defaults (not
        // printed, one copy, position 30) are saved for it and shown. Otherwise the stored
        // IsPrint, CopyCount and Position values are used.
        if (cursor.isNull(cursor.getColumnIndex("IsInSettings"))) {
            PrintFormsContentProvider.setPrintFormSettings(hReportId, isPrint ? 1 : 0, copyCount, position);
        } else {
            isPrint = cursor.getInt(cursor.getColumnIndex("IsPrint")) != 0;
            copyCount = cursor.getInt(cursor.getColumnIndex("CopyCount"));
            position = cursor.getInt(cursor.getColumnIndex("Position"));
        }

        mBindView = true;
        CheckBox checkBox = (CheckBox) view.findViewById(R.id.item_print_form_row_checkbox);
        checkBox.setText(cursor.getString(cursor.getColumnIndex("Name")));
        checkBox.setChecked(isPrint);
        checkBox.setTag(hReportId);
        checkBox.setOnCheckedChangeListener(mCheckedChangeListener);

        NumberPickerHorizontalWidget pickerCopyCount = (NumberPickerHorizontalWidget) view.findViewById(R.id.item_print_form_row_copy_count);
        pickerCopyCount.setValue(copyCount);
        pickerCopyCount.setTag(hReportId);
        pickerCopyCount.setChangeListener(mOnValueChanged);

        NumberPickerHorizontalWidget pickerPositionAtLeast = (NumberPickerHorizontalWidget) view.findViewById(R.id.item_print_form_row_position_at_least);
        pickerPositionAtLeast.setValue(position);
        pickerPositionAtLeast.setTag(hReportId);
        pickerPositionAtLeast.setChangeListener(mOnValueChanged);
        // Only the position picker follows mPositionsEnabled; the checkbox and the copy picker are
        // not enabled or disabled here.
        pickerPositionAtLeast.setEnabled(this.mPositionsEnabled);
        mBindView = false;
    }

    private NumberPickerHorizontalWidget.OnValueChanged mOnValueChanged = new NumberPickerHorizontalWidget.OnValueChanged() {

        @Override
        public void onValueChanged(View v, int value) {
            if (mBindView) {
                return;
            }
            int hReportId = (Integer) v.getTag();
            // Both pickers share this listener, so the column comes from the view id: the
            // copy-count picker updates CopyCount, and any other picker updates Position.
            PrintFormsContentProvider.updatePrintFormSetting(hReportId,
                    v.getId() == R.id.item_print_form_row_copy_count ? "CopyCount" : "Position",
                    value
            );
            refresh();
        }
    };

    private final CompoundButton.OnCheckedChangeListener mCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (mBindView) {
                return;
            }

            // The tag set in bindView is an Integer, so this unboxing cast holds for every
            // checkbox bound by this adapter.
            int hReportId = (Integer) buttonView.getTag();

            // A checked box stores 1 in IsPrint and an unchecked box stores 0, matching how
            // bindView reads any non-zero value as checked.
            PrintFormsContentProvider.updatePrintFormSetting(hReportId,
                    "IsPrint",
                    isChecked ? 1 : 0
            );

            refresh();
        }
    };

    private void refresh() {
        // Requerying reloads the rows, so the bound views pick up the values just written.
        getCursor().requery();
    }
}
