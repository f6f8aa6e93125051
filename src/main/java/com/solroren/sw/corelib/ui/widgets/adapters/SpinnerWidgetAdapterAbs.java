/*
 * Base spinner adapter that inflates one row template per item and fills its label and value text
 * views from the subclass's getItemLabel and getItemValue. Missing data hides the matching view. A
 * null label collapses it with GONE, while a null value keeps its space with INVISIBLE so rows
 * stay aligned. BaseAdapter routes drop-down rows through this same getView.
 */
package com.solroren.sw.corelib.ui.widgets.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solroren.sw.corelib.R;

public abstract class SpinnerWidgetAdapterAbs extends BaseAdapter implements ISpinnerWidgetAdapter
{
    protected int mItemLayoutTemplate;
    protected Context mContext;

    public SpinnerWidgetAdapterAbs(Context context, int itemLayoutTemplate)
    {
        mItemLayoutTemplate = itemLayoutTemplate;
        mContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // Recycled rows skip inflation; new rows are inflated without attaching to the parent,
        // since the spinner adds them itself.
        if (convertView == null)
            convertView = LayoutInflater.from(mContext)
                    .inflate(mItemLayoutTemplate, parent, false);

        // Either id may be absent from the template; the helpers below ignore a null view.
        TextView outletLabel = (TextView) convertView.findViewById(R.id.spinner_item_label);
        TextView outletValue = (TextView) convertView.findViewById(R.id.spinner_item_value);

        setLabelTextOrGone(outletLabel, getItemLabel(position));
        setValueTextOrHide(outletValue, getItemValue(position));
        return convertView;
    }

    /**
     * Way to control value view of an item template
     *
     * @param view
     * @param outletValue
     */
    protected void setValueTextOrHide(TextView view, String outletValue) {
        if (view != null) {
            if (outletValue != null)
                view.setVisibility(View.VISIBLE);
            else
                view.setVisibility(View.INVISIBLE);
            // Text is set even when null so a recycled row does not keep the previous item's text.
            view.setText(outletValue);
        }
    }

    /**
     * Way to control label of an item template
     *
     * @param view
     * @param outletLabel
     */
    protected void setLabelTextOrGone(TextView view, String outletLabel) {
        if (view != null) {
            if (outletLabel != null)
                view.setVisibility(View.VISIBLE);
            else
                view.setVisibility(View.GONE);
            // As with the value view, setting null text clears whatever a reused row showed
            // before.
            view.setText(outletLabel);
        }
    }
}
