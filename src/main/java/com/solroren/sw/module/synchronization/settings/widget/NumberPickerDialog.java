/*
 * Dialog for choosing one whole number in a range on a horizontal NumberPickerView. It shows the
 * current choice in a header and passes it to a callback when accept is pressed. getInstance
 * builds it and fills its fields through init. The picker's selection callback keeps mSelectedNum
 * and the header in step as the choice changes. The number, range and label survive recreation
 * through the saved state bundle, but the callback lives only in a field.
 */
package com.solroren.sw.module.synchronization.settings.widget;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.solroren.sw.module.synchronization.R;

public class NumberPickerDialog extends DialogFragment implements View.OnClickListener
{
    private int mMaxNum, mMinNum, mSelectedNum;
    private OnAcceptSelection mAcceptListener;
    private TextView mHeaderNumber;
    private String mLabel;

    /**
     * Bundle keys for the values kept across recreation; the listener has none.
     */
    private static final String KEY_SELECTED = "number_picker_selected";
    private static final String KEY_MIN = "number_picker_min";
    private static final String KEY_MAX = "number_picker_max";
    private static final String KEY_LABEL = "number_picker_label";

    public interface OnAcceptSelection
    {
        void onAcceptSelection(int selectedNum);
    }

    /**
     * Values go into fields rather than fragment arguments, so a rebuilt dialog gets them back
     * only through onSaveInstanceState. The boxed parameters are unboxed in init, so a null number
     * throws there.
     */
    public static NumberPickerDialog getInstance(Integer selectedNum,
                                                 Integer minNum,
                                                 Integer maxNum,
                                                 OnAcceptSelection listener,
                                                 String label)
    {
        NumberPickerDialog instance = new NumberPickerDialog();
        instance.init(selectedNum, minNum, maxNum, listener, label);
        return instance;
    }

    public void init(Integer selectedNum, Integer minNum, Integer maxNum, OnAcceptSelection listener, String label)
    {
        mSelectedNum = selectedNum;
        mMinNum = minNum;
        mMaxNum = maxNum;
        mAcceptListener = listener;
        mLabel = label;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // A fresh dialog has no bundle and keeps the init values; on restore, each missing key
        // falls back to the current field value.
        if (savedInstanceState != null)
        {
            mSelectedNum = savedInstanceState.getInt(KEY_SELECTED, mSelectedNum);
            mMinNum = savedInstanceState.getInt(KEY_MIN, mMinNum);
            mMaxNum = savedInstanceState.getInt(KEY_MAX, mMaxNum);
            mLabel = savedInstanceState.getString(KEY_LABEL, mLabel);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_SELECTED, mSelectedNum);
        outState.putInt(KEY_MIN, mMinNum);
        outState.putInt(KEY_MAX, mMaxNum);
        outState.putString(KEY_LABEL, mLabel);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        // The title feature has to be requested before the dialog content is set up, so it comes
        // first.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.number_picker_frg_dialog,
                container, false);
        mHeaderNumber = (TextView) view
                .findViewById(R.id.number_picker_header_number);
        mHeaderNumber.setText(Integer.toString(mSelectedNum));
        view.findViewById(R.id.number_picker_frg_accept_button)
                .setOnClickListener(this);
        ((TextView) view.findViewById(R.id.number_picker_frg_label))
                .setText(mLabel);
        ((NumberPickerView) view.findViewById(R.id.number_picker_frg_picker_view))
                .initView(mSelectedNum, mMinNum, mMaxNum, mSelectChanged);
        return view;
    }

    @Override
    public void onClick(View v)
    {
        if (R.id.number_picker_frg_accept_button == v.getId())
        {
            // The value sent is the last one the picker reported. It is the initial value if
            // nothing moved. A recreated dialog has no listener from getInstance, so it only
            // dismisses.
            if (mAcceptListener != null)
            {
                mAcceptListener.onAcceptSelection(mSelectedNum);
            }
            dismiss();
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Same dimension the picker divides by five to size its cells, so five cells fill the
        // window width. It is applied in onResume, once the dialog window exists.
        getDialog().getWindow().setLayout(getResources().getDimensionPixelSize(com.solroren.sw.corelib.R.dimen.svm_picker_dimen),
                WindowManager.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Fires on each tap and each settled scroll. Example: opening on 5 and tapping 8 makes accept
     * send 8.
     */
    private NumberPickerView.OnSelectionChanged mSelectChanged = new NumberPickerView.OnSelectionChanged()
    {
        @Override
        public void onSelectionChanged(int selectedNum)
        {
            mHeaderNumber.setText(Integer.toString(selectedNum));
            mSelectedNum = selectedNum;
        }
    };
}
