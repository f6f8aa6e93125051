/*
 * Shows a custom field as a styled spinner whose items, selected position and label come from the
 * data model. The stored position is applied 200 ms after the view is built. When the spinner is
 * enabled, each selection writes the chosen item's id and position back into the model and copies
 * its text into the spinner's edit text. Position 0 counts as no choice: isViewEmpty reports it as
 * empty, and choosing it leaves the error icon as it is.
 */
package com.solroren.sw.SWE.outlet_editor.customfields.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.custom_fields.CustomFieldsDataModel;
import com.solroren.sw.StyledSpinner;

public class SpinnerWidgetProvider extends ViewProvider {

    private StyledSpinner mSpinner;
    private SpinnerAdapter mAdapter;

    public SpinnerWidgetProvider(CustomFieldsDataModel data, Context context, Long viewId) {
        super(data, context, viewId);
    }

    @Override
    public View getView(boolean isEnabled) {
        LayoutInflater li = (LayoutInflater)mContext.getSystemService(mContext.LAYOUT_INFLATER_SERVICE);
        View root = li.inflate(R.layout.widget_custom_field_spinner, null);
        mError = (LinearLayout) root.findViewById(R.id.custom_field_input_error);
        mErrorIcon = (LinearLayout) root.findViewById(R.id.custom_field_input_error_icon);
        mSpinner = (StyledSpinner) root.findViewById(R.id.spinner);
        // The adapter and the listener below both index the same mData.getSpinnerItemsSource()
        // list by position.
        mAdapter = new SpinnerAdapter(mContext, mData.getSpinnerItemsSource());
        mSpinner.setAdapter(mAdapter);
        mSpinner.setHint(mData.getLabel());
        mSpinner.getTextInputLayout().setPadding(0,0,0,0);
        final int selectedSpinnerItemPosition = mData.getSpinnerSelectedPosition();
        //post selection operation with some delay
        mSpinner.postDelayed(() -> mSpinner.setSelection(selectedSpinnerItemPosition),200);
        // The listener is set before the delayed setSelection runs, so restoring the stored
        // position also reaches onItemSelected.
        if (isEnabled) {
            mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    // The item at position i must be a CustomFieldsDataModel.SpinnerContent, or
                    // the cast throws.
                    String id = ((CustomFieldsDataModel.SpinnerContent) mData.getSpinnerItemsSource().get(i)).getId();
                    // If the chosen id is already stored, for example when the delayed restore
                    // selects the saved item, nothing is rewritten and the edit text is not
                    // updated.
                    if (mData.getValue() != null && mData.getValue().toString().equals(id)) {
                        return;
                    }
                    // Only a choice past position 0 hides the error icon, matching isViewEmpty.
                    if (mErrorIcon.getVisibility() == View.VISIBLE && i > 0) {
                        mErrorIcon.setVisibility(View.GONE);
                    }
                    mData.setValue(id);
                    mData.setSpinnerSelectedPosition(i);
                    // Shows the toString of the selected adapter item in the spinner's text field.
                    mSpinner.getEditText().setText(mSpinner.getSelectedItem().toString());
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });
        } else {
            mSpinner.setEnabled(isEnabled);
        }
        return root;
    }

    @Override
    public View getViewToEnabled() {
        return mSpinner;
    }

    @Override
    public boolean isViewEmpty() {
        // Position 0 counts as empty whatever item sits there.
        return mSpinner.getSelectedItemPosition() == 0;
    }

    @Override
    public boolean isViewRequired() {
        return mData.isRequired();
    }

    @Override
    public int getViewLevelRequired() {
        return mData.getLevelOfRequired();
    }
}
