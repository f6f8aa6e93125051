/*
 * Shows a dialog without a title bar that lets the user pick an integer in a range, and hands the
 * pick to a callback when the accept button is pressed. getInstance stores the start value,
 * bounds, label and listener in fields, and onSaveInstanceState and onCreate carry all of these
 * except the listener across recreation. onCreateView passes those fields to NumberPickerView. The
 * picker's selection callback keeps the header text and mSelectedNum in step, and onClick reads
 * mSelectedNum. onResume sets the window width to the same dimension the picker divides into five
 * cells.
 */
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

    private static final String KEY_SELECTED = "number_picker_selected";
    private static final String KEY_MIN = "number_picker_min";
    private static final String KEY_MAX = "number_picker_max";
    private static final String KEY_LABEL = "number_picker_label";

    /**
     * Called by NumberPickerView on a tap or when a scroll comes to rest. It is the only place
     * that changes mSelectedNum after setup, so the accepted value is the last one the picker
     * reported.
     */
    private NumberPickerView.OnSelectionChanged mSelectChanged = new NumberPickerView.OnSelectionChanged() {

        @Override
        public void onSelectionChanged(int selectedNum) {
            mHeaderNumber.setText(Integer.toString(selectedNum));
            mSelectedNum = selectedNum;
        }

    };

    /**
     * init unboxes the Integer arguments, so passing null for current, min or max throws
     * NullPointerException.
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
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Saved values override those from init. The second argument applies only when a key
            // is missing from the bundle.
            mSelectedNum = savedInstanceState.getInt(KEY_SELECTED, mSelectedNum);
            mMinNum = savedInstanceState.getInt(KEY_MIN, mMinNum);
            mMaxNum = savedInstanceState.getInt(KEY_MAX, mMaxNum);
            mLabel = savedInstanceState.getString(KEY_LABEL, mLabel);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_SELECTED, mSelectedNum);
        outState.putInt(KEY_MIN, mMinNum);
        outState.putInt(KEY_MAX, mMaxNum);
        outState.putString(KEY_LABEL, mLabel);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Removes the dialog's title bar; the label is shown by a TextView in the inflated layout
        // instead.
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
            // A recreated dialog has no listener from getInstance, so it only dismisses.
            if (mAcceptListener != null) {
                mAcceptListener.onAcceptSelection(mSelectedNum);
            }
            dismiss();
            break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on each resume, once the dialog window exists, and fixes its width to
        // svm_picker_dimen. NumberPickerView makes each cell that width divided by 5, so 500 px
        // gives 100 px cells, five of which span the picker.
        getDialog().getWindow().setLayout(getResources().getDimensionPixelSize(R.dimen.svm_picker_dimen), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

}
