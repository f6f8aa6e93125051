/*
 * Shows a custom field as a labelled checkbox and keeps the field value as the string "1" or "0".
 * getView builds the checkbox from the current value and, when enabled, writes each toggle
 * straight into the data model. saveValue only rewrites a Boolean value into that string form.
 */
package com.solroren.sw.SWE.outlet_editor.customfields.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.custom_fields.CustomFieldsDataModel;

public class CheckboxWidgetProvider extends ViewProvider {

    /**
     * Set by getView, so getViewToEnabled returns null until getView has run.
     */
    private CheckBox mView;

    public CheckboxWidgetProvider(CustomFieldsDataModel data, Context context, Long viewId) {
        super(data, context, viewId);
    }

    @Override
    public View getView(boolean isEnabled) {
        LayoutInflater li = (LayoutInflater)mContext.getSystemService(mContext.LAYOUT_INFLATER_SERVICE);
        View root = li.inflate(R.layout.widget_custom_field_checkbox, null);
        mError = (LinearLayout) root.findViewById(R.id.custom_field_input_error);
        mErrorIcon = (LinearLayout) root.findViewById(R.id.custom_field_input_error_icon);
        mView = root.findViewById(R.id.checkbox);
        mView.setId(mViewId);
        mView.setText(mData.getLabel());
        // The stored value must be non-null because toString is called on it; a stored "1" or
        // "TRUE" shows as checked.
        mView.setChecked(isTrue(mData.getValue().toString()));
        if (isEnabled) {
            mView.setOnCheckedChangeListener((buttonView, isChecked) -> setValue(mView.isChecked()));
        } else {
            // A disabled checkbox gets no listener, so only saveValue can change the data.
            mView.setEnabled(isEnabled);
        }
        return root;
    }

    @Override
    public void saveValue() {
        if (mData.getValue() instanceof Boolean) {
            setValue((Boolean) mData.getValue());
        }
    }

    @Override
    public View getViewToEnabled() {
        return mView;
    }

    @Override
    public boolean isViewEmpty() {
        // A checkbox always has a state, so it never reports itself as empty.
        return false;
    }

    private void setValue(boolean isChecked) {
        mData.setValue(isChecked ? "1" : "0");
    }

    private boolean isTrue(String value) {
        // Only "1" or "true" in any letter case counts as checked; null, "0", "yes" and all other
        // text count as unchecked.
        return value != null && (value.equals("1") || value.equalsIgnoreCase("true"));
    }

    @Override
    public int getViewLevelRequired() {
        return mData.getLevelOfRequired();
    }

}
