/*
 * Shows a custom integer field as a signed number input, with typing limited by a
 * PartialRegexInputFilter and a NumericInputWidget.MaxIntegerCheck. For fields at the required
 * level, a debounced watcher updates the error icon about a second after the last edit: it is
 * shown when the box is empty and hidden otherwise. saveValue stores the raw text, so an empty box
 * becomes an empty string in the model.
 */
package com.solroren.sw.SWE.outlet_editor.customfields.widget;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.android.material.textfield.TextInputLayout;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.custom_fields.CustomFieldsDataModel;
import com.solroren.sw.SWE.outlet_editor.customfields.LevelRequiredFields;
import com.solroren.sw.SWE.widgets.NumericInputWidget;
import com.solroren.sw.corelib.utils.PartialRegexInputFilter;

import java.util.Timer;
import java.util.TimerTask;

public class NumberWidgetProvider extends ViewProvider {
    private EditText mView;
    /**
     * As a whole string the pattern matches "0" alone, or an optional "+" or "-" followed by a
     * non-zero digit and any further digits: "-12" and "+7" fit, while "05" does not.
     */
    public static String INTEGER_FORMAT_REGEX = "(^0)|(^(\\+|-)?[1-9]\\d*)";
    private final long DELAY_MILLI_SECONDS = 1000;
    /**
     * Recreated on each edit, because a cancelled java.util.Timer cannot take new tasks.
     */
    private Timer timer = new Timer();

    public NumberWidgetProvider(CustomFieldsDataModel data, Context context, Long viewId) {
        super(data, context, viewId);
    }

    @Override
    public View getView(boolean isEnabled) {
        LayoutInflater li = (LayoutInflater) mContext.getSystemService(mContext.LAYOUT_INFLATER_SERVICE);
        View root = li.inflate(R.layout.widget_custom_field_number, null);
        TextInputLayout wrapper = (TextInputLayout) root.findViewById(R.id.wrapper);
        mError = (LinearLayout) root.findViewById(R.id.custom_field_input_error);
        mErrorIcon = (LinearLayout) root.findViewById(R.id.custom_field_input_error_icon);
        mView = (EditText) root.findViewById(R.id.custom_field_number);
        mView.setId(mViewId);
        wrapper.setHint(mData.getLabel());
        // The stored value must be non-null because toString is called on it.
        mView.setText(mData.getValue().toString());
        // The signed flag without the decimal flag, so the keyboard offers no decimal point.
        mView.setInputType(InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_CLASS_NUMBER);
        mView.setFilters(new InputFilter[]{
                new PartialRegexInputFilter(INTEGER_FORMAT_REGEX),
                new NumericInputWidget.MaxIntegerCheck()
        });
        mView.setEnabled(isEnabled);
        wrapper.setEnabled(isEnabled);

        // Only fields whose level equals the required level get the empty check.
        if (mView != null && mData.getLevelOfRequired() == LevelRequiredFields.requiredField.getLevel()) {
            mView.addTextChangedListener(new TextWatcher() {

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Each edit cancels the pending check and schedules a fresh one 1000 ms out,
                    // so a burst of typing leads to a single check after the last key.
                    timer.cancel();
                    timer = new Timer();
                    timer.schedule(
                            new TimerTask() {
                                @Override
                                public void run() {
                                    // Called on the Timer thread; only its effect on the icon is
                                    // used.
                                    isEditTextEmpty(mView);
                                }
                            },
                            DELAY_MILLI_SECONDS
                    );

                }
            });
        }

        return root;
    }

    private boolean isEditTextEmpty(EditText editText) {
        if (editText == null)
            return true;
        if (TextUtils.isEmpty(editText.getText())) {
            // The icon change is posted to the view's UI thread, because this runs off that
            // thread.
            editText.post(()->mErrorIcon.setVisibility(View.VISIBLE));
            return true;
        } else {
            editText.post(()->mErrorIcon.setVisibility(View.GONE));
            return false;
        }
    }

    @Override
    public View getViewToEnabled() {
        return mView;
    }

    @Override
    public boolean isViewEmpty() {
        // Only zero length counts as empty; whitespace does not.
        return TextUtils.isEmpty(mView.getText());
    }

    @Override
    public void saveValue() {
        // Stores the text exactly as typed, with no number parsing.
        mData.setValue(mView.getText().toString());
    }

    @Override
    public int getViewLevelRequired() {
        return mData.getLevelOfRequired();
    }

}
