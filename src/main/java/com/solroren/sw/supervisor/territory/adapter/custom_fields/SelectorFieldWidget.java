/*
 * Edits a single-choice filter through a spinner whose adapter must be a
 * DbCollectionSpinnerAdapter. The selected position and its text go into the SpinnerCF model as
 * the user picks. Apply turns the item at the stored position into the applied id and text.
 * Position 0 counts as no choice, so the apply button stays disabled while it is selected.
 */
package com.solroren.sw.supervisor.territory.adapter.custom_fields;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import com.solroren.dbProviders.mainDb.SWE.spinner.SpinnerItemModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.general.adapters.DbCollectionSpinnerAdapter;
import com.solroren.sw.supervisor.territory.model.CustomField;
import com.solroren.sw.supervisor.territory.model.SpinnerCF;

public class SelectorFieldWidget extends CustomFieldWidget {
    private Spinner mSpinner;

    /**
     * This constructor calls onFinishInflate itself because no XML inflation runs for this view.
     */
    public SelectorFieldWidget(Context context) {
        super(context);
        inflateView(context);
        onFinishInflate();
    }

    public SelectorFieldWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateView(context);
    }

    @Override
    protected void inflateView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.item_custom_field_spinner, this);
    }

    @Override
    public void setCustomField(CustomField customField) {
        super.setCustomField(customField);
        restoreData();
    }

    @Override
    public void restoreData() {
        SpinnerCF field = (SpinnerCF) mCustomField;
        int position = field.getSelectedItem();
        mSpinner.setSelection(position);
        // The apply button reflects the restored position, with 0 keeping it disabled.
        btnApply.setEnabled(position != 0);
        if (field.isApplied()) {
            chipViewText.setText(mCustomField.getAsString());
            chipView.setVisibility(VISIBLE);
        } else chipView.setVisibility(GONE);

        // A spinner holds a single selection listener, so setting it on each restore replaces the
        // earlier one.
        mSpinner.setOnItemSelectedListener(mItemClickListener);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mSpinner = findViewById(R.id.custom_field_spinner);
    }

    /**
     * The adapter must be a DbCollectionSpinnerAdapter, because onApplyClicked and the selection
     * listener cast it to that type.
     */
    public void setAdapter(SpinnerAdapter adapter) {
        mSpinner.setAdapter(adapter);
    }

    @Override
    public void onApplyClicked() {
        SpinnerCF field = (SpinnerCF) mCustomField;
        field.setIsApplied(true);
        int position = field.getSelectedItem();
        // The applied value is the item's mId parsed as an int. An mId that is not an integer
        // string makes parseInt throw.
        field.setAppliedItem(Integer.parseInt(((DbCollectionSpinnerAdapter) mSpinner.getAdapter())
                        .getItem(position).mId));
        field.setAppliedItemTextValue(field.getSelectedItemTextValue());
        mOnCustomFieldListener.onApplyClick(mCustomField);
    }

    @Override
    public void onClearClicked() {
        mOnCustomFieldListener.onClearClick(mCustomField);
    }

    private AdapterView.OnItemSelectedListener mItemClickListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            SpinnerCF field = (SpinnerCF) mCustomField;
            SpinnerItemModel entity = ((DbCollectionSpinnerAdapter) mSpinner.getAdapter()).getItem(position);
            // A null item disables apply and skips the model text update and the listener call.
            // The position is still stored below in either case.
            if (entity != null) {
                field.setSelectedItemTextValue(entity.mName);
                mOnCustomFieldListener.onValuesChanged(mCustomField);

                btnApply.setEnabled(position != 0);
            } else
                btnApply.setEnabled(false);

            field.setSelectedItem(position);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };
}
