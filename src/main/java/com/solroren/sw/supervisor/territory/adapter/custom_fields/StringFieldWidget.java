package com.solroren.sw.supervisor.territory.adapter.custom_fields;

import android.content.Context;
import android.content.res.Configuration;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.solroren.sw.SWE.R;
import com.solroren.sw.supervisor.territory.model.CustomField;
import com.solroren.sw.supervisor.territory.model.StringCF;

/**
 * Edits a free-text filter held in a StringCF model. Each edit stores the input in the model,
 * notifies the listener and enables apply only for non-empty text. Apply copies the input into the
 * applied value. A configuration change saves the field's focus into the model, and restoreData
 * gives focus back from it. The apply button and chip are shown only when there is input.
 */
public class StringFieldWidget extends CustomFieldWidget {
    private EditText mEditText;

    /**
     * This constructor calls onFinishInflate itself because no XML inflation runs for this view.
     */
    public StringFieldWidget(Context context) {
        super(context);
        inflateView(context);
        onFinishInflate();
    }

    public StringFieldWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateView(context);
    }

    @Override
    protected void inflateView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.item_custom_field_string, this);
    }

    @Override
    public void setCustomField(CustomField customField) {
        super.setCustomField(customField);
        restoreData();
    }

    @Override
    public void restoreData() {
        StringCF field = (StringCF) mCustomField;
        // Focus is restored from the flag that onConfigurationChanged saved in the model.
        if (field.hasFocus())
            mEditText.requestFocus();


        if (!TextUtils.isEmpty(field.getInputValue())) {
            mEditText.setText(field.getInputValue());
            // Moving the cursor to the end lets typing continue after the restored text.
            mEditText.setSelection(mEditText.getText().length());
            btnApply.setEnabled(true);
            if (mCustomField.isApplied()) {
                chipViewText.setText(mCustomField.getAsString());
                chipView.setVisibility(VISIBLE);
            } else chipView.setVisibility(GONE);
        }
        else {
            // With empty input, apply stays disabled and the chip is hidden even if the field is
            // marked applied.
            btnApply.setEnabled(false);
            chipView.setVisibility(GONE);
            mEditText.setText("");
        }

        // The watcher is attached through setCustomField, so the text is only saved to the model
        // and reported after a field has been bound.
        mEditText.addTextChangedListener(mTextWatcher);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mEditText = findViewById(R.id.custom_field_string);
        mEditText.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus)
                hideKeyboard(v);
        });
    }

    @Override
    public void onApplyClicked() {
        StringCF field = (StringCF) mCustomField;
        field.setIsApplied(true);
        field.setAppliedValue(field.getInputValue());
        mOnCustomFieldListener.onApplyClick(mCustomField);
    }

    @Override
    public void onClearClicked() {
        // Once the watcher is attached, emptying the text stores an empty input, notifies the
        // listener and disables apply, all before onClearClick runs.
        mEditText.setText("");
        mOnCustomFieldListener.onClearClick(mCustomField);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The current focus is saved into the model so that the next restoreData can request it
        // again.
        getCfValue().setFocus(mEditText.hasFocus());
    }

    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        // The whole text is written to the model after each change, and apply is enabled only when
        // the text is non-empty.
        @Override
        public void afterTextChanged(Editable s) {
            getCfValue().setInputValue(s.toString());
            mOnCustomFieldListener.onValuesChanged(mCustomField);

            btnApply.setEnabled(s.length() > 0);
        }
    };

    private StringCF getCfValue() {
        return (StringCF) mCustomField;
    }
}
