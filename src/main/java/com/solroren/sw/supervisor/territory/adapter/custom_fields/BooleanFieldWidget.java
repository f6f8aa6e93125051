/*
 * Shows a yes/no custom field as a pair of radio buttons inside the shared expandable field shell.
 * Binding a field through setCustomField restores the checks, chip and Apply state from the BoolCF
 * model. After that, each check change writes 1, 0 or -1 into the model's selected value and is
 * reported to the listener. Apply copies the selected value into the applied value, while Clear
 * only unchecks the group and passes the request on.
 */
package com.solroren.sw.supervisor.territory.adapter.custom_fields;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.solroren.sw.SWE.R;
import com.solroren.sw.supervisor.territory.model.BoolCF;
import com.solroren.sw.supervisor.territory.model.CustomField;

public class BooleanFieldWidget extends CustomFieldWidget implements RadioGroup.OnCheckedChangeListener{

    private RadioGroup mRadioGroup;
    private RadioButton mBtnYes;
    private RadioButton mBtnNo;
    /**
     * Built in code, so no inflater will call onFinishInflate; it is called by hand after
     * inflating so the child views are looked up before use.
     */
    public BooleanFieldWidget(Context context) {
        super(context);
        inflateView(context);
        onFinishInflate();
    }

    /**
     * When created from XML, the layout inflater calls onFinishInflate after this constructor, so
     * it is not called here.
     */
    public BooleanFieldWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateView(context);
    }

    @Override
    protected void inflateView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.item_custom_field_bool, this);
    }

    @Override
    public void setCustomField(CustomField customField) {
        super.setCustomField(customField);
        restoreData();
    }

    /**
     * Selected value 1 checks Yes, 0 checks No, and -1 means nothing is chosen, which clears the
     * group and disables Apply. The chip only shows when the field is applied.
     */
    @Override
    public void restoreData() {
        BoolCF customField = (BoolCF) mCustomField;

        // restore radio group
        if (customField.getSelectedValue() != -1) {
            switch (customField.getSelectedValue()) {
                case 1:
                    mBtnYes.setChecked(true);
                    break;
                case 0:
                    mBtnNo.setChecked(true);
                    break;
            }

            if (customField.isApplied()) {
                chipViewText.setText(mCustomField.getAsString());
                chipView.setVisibility(View.VISIBLE);
            } else {
                chipView.setVisibility(View.GONE);
            }

            btnApply.setEnabled(true);
        } else {
            mRadioGroup.clearCheck();
            chipView.setVisibility(View.GONE);
            btnApply.setEnabled(false);
        }
        // The listener is attached last, so on the first restore the setChecked calls above do not
        // echo back into the model.
        mRadioGroup.setOnCheckedChangeListener(this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mRadioGroup = (RadioGroup) findViewById(R.id.custom_field_bool_radio_group);
        mBtnYes = (RadioButton) findViewById(R.id.custom_field_bool_yes);
        mBtnNo = (RadioButton) findViewById(R.id.custom_field_bool_no);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        RadioButton radioButton = (RadioButton) group.findViewById(checkedId);
        // clearCheck reports a checked id of -1, and looking up that id finds no view, so clearing
        // the group never changes the model here.
        if (radioButton == null){
            return;
        }
        boolean isChecked = radioButton.isChecked();

        BoolCF customField = (BoolCF) mCustomField;
        if (isChecked) {

            switch (radioButton.getId()) {
                case R.id.custom_field_bool_no:
                    customField.setSelectedValue(0);
                    mOnCustomFieldListener.onValuesChanged(mCustomField);
                    btnApply.setEnabled(true);
                    break;
                case R.id.custom_field_bool_yes:
                    customField.setSelectedValue(1);
                    mOnCustomFieldListener.onValuesChanged(mCustomField);
                    btnApply.setEnabled(true);
                    break;
                default:
                    customField.setSelectedValue(-1);
                    mOnCustomFieldListener.onValuesChanged(mCustomField);
                    btnApply.setEnabled(false);
            }
        }
    }

    @Override
    public void onApplyClicked() {
        BoolCF customField = (BoolCF) mCustomField;
        customField.setIsApplied(true);
        customField.setAppliedValue(customField.getSelectedValue());

        mOnCustomFieldListener.onApplyClick(mCustomField);
    }

    /**
     * The model's selected value is not changed here, because the change event caused by
     * clearCheck returns early.
     */
    @Override
    public void onClearClicked() {
        mRadioGroup.clearCheck();
        mOnCustomFieldListener.onClearClick(mCustomField);
    }
}
