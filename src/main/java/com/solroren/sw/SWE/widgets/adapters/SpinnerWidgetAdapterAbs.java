package com.solroren.sw.SWE.widgets.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.ui.widgets.adapters.ISpinnerWidgetAdapter;

/**
 * Base adapter for SpinnerWidget that binds item label and value views.
 *
 */
public abstract class SpinnerWidgetAdapterAbs extends BaseAdapter implements ISpinnerWidgetAdapter {

    protected Context mContext;
    protected int mItemLayoutTemplate;

    /**
     * spinnerItemTemplate is a layout resource. A layout without spinner_item_label or
     * spinner_item_value is allowed, and the missing view is skipped.
     */
    public SpinnerWidgetAdapterAbs(Context context, int spinnerItemTemplate) {
        mItemLayoutTemplate = spinnerItemTemplate;
        mContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled. Both views are rewritten on every call, so no text or visibility
        // carries over from another position.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(mItemLayoutTemplate, parent, false);
        }

        TextView label = (TextView)convertView.findViewById(R.id.spinner_item_label);
        TextView value = (TextView)convertView.findViewById(R.id.spinner_item_value);
        setLabelTextOrGone(label, getItemLabel(position));
        setValueTextOrHide(value, getItemValue(position));

        return convertView;
    }

    /**
     * Sets the value of the "value" TextView to be the "text" specified. Note, that the TextView can be a null.
     * When text == null View.INVISIBLE will be applied. Otherwise View.VISIBLE will be applied.
     */
    protected void setValueTextOrHide(TextView value, String text) {
        if (value == null) {
            return;
        }
        if (text != null) {
            value.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the value's space in the row, while a missing label is removed with
            // GONE.
            value.setVisibility(View.INVISIBLE);
        }
        // This also runs for null, which clears any text left from a recycled row.
        value.setText(text);
    }

    /**
     * Sets the value of the "label" TextView to be the "text" specified. Note, that the TextView can be a null.
     * When text == null View.GONE will be applied. Otherwise View.VISIBLE will be applied.
     */
    protected void setLabelTextOrGone(TextView label, String text) {
        if (label == null) {
            return;
        }
        if (text != null) {
            label.setVisibility(View.VISIBLE);
        } else {
            label.setVisibility(View.GONE);
        }
        label.setText(text);
    }


}
