package com.solroren.sw.SWE.settings.widget;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.solroren.sw.SWE.R;

/**
 * Number picker dialog
 */
public class NumberPickerDialog extends DialogFragment implements View.OnClickListener {

    public interface OnAcceptSelection {
        void onAcceptSelection(int selectedNum);
    }

    private OnAcceptSelection mAcceptListener;

    private String mLabel;

    // Min number in the picker
    private int mMinNum;

    // Max number in the picker
    private int mMaxNum;

    // Currently selected number
    private int mSelectedNum;

    private TextView mHeaderNumber;

    private NumberPickerView.OnSelectionChanged mSelectChanged = new NumberPickerView.OnSelectionChanged() {

        @Override
        public void onSelectionChanged(int selectedNum) {
            // Runs only after onCreateView has assigned mHeaderNumber, because the picker gets
            // this callback there. The header and the value returned on accept stay equal.
            mHeaderNumber.setText(Integer.toString(selectedNum));
            mSelectedNum = selectedNum;
        }

    };

    /**
     * Each Integer is unboxed in init, so a null current, min or max throws NullPointerException.
     * The values live only in fields, not in fragment arguments.
     */
    public static NumberPickerDialog getInstance(Integer current, Integer min, Integer max, OnAcceptSelection acceptListener, String label) {
        NumberPickerDialog dialog = new NumberPickerDialog();
        dialog.init(current, min, max, acceptListener, label);
        return dialog;
    }

    public void init(Integer current, Integer min, Integer max, OnAcceptSelection acceptListener, String label) {
        mSelectedNum = current;
        mMinNum = min;
        mMaxNum = max;
        mAcceptListener = acceptListener;
        mLabel = label;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // requestFeature must come before the window gets content, so it has to run here and not
        // in onResume.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        View wrapper = inflater.inflate(R.layout.number_picker_frg_dialog, container, false);

        mHeaderNumber = (TextView) wrapper.findViewById(R.id.number_picker_header_number);
        mHeaderNumber.setText(Integer.toString(mSelectedNum));

        wrapper.findViewById(R.id.number_picker_frg_accept_button).setOnClickListener(this);
        ((TextView) wrapper.findViewById(R.id.number_picker_frg_label)).setText(mLabel);
        NumberPickerView numPicker = (NumberPickerView) wrapper.
                                        findViewById(R.id.number_picker_frg_picker_view);
        numPicker.initView(mSelectedNum, mMinNum, mMaxNum, mSelectChanged);

        return wrapper;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
        case R.id.number_picker_frg_accept_button:
            // The listener from getInstance must be non-null; a null one throws here before
            // dismiss.
            mAcceptListener.onAcceptSelection(mSelectedNum);
            dismiss();
            break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Same dimension that NumberPickerView divides into five element widths, so the dialog is
        // exactly five elements wide.
        getDialog().getWindow().setLayout(getResources().getDimensionPixelSize(R.dimen.svm_picker_dimen), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

}
