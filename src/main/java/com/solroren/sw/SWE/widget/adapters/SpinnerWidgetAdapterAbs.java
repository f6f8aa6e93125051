/*
 * Base for the spinner adapters: subclasses supply item access and the label and value strings.
 * getView here fills one row from the given layout template with that text.
 */
package com.solroren.sw.SWE.widget.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solroren.sw.SWE.R;

/**
 * Адаптер для виджета SpinnerWidget
 */
public abstract class SpinnerWidgetAdapterAbs extends BaseAdapter implements ISpinnerWidgetAdapter {
    // шаблон для отображения записи
    protected int mItemLayoutTemplate;
    protected Context mContext;

    public SpinnerWidgetAdapterAbs(Context context, int mItemTemplate) {
        this.mItemLayoutTemplate = mItemTemplate;
        mContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // A recycled row is reused, and only its texts and visibility are reset.
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            // Inflated against parent for its layout params but not attached, because the
            // AdapterView adds the row itself.
            view = inflater.inflate(mItemLayoutTemplate, parent, false);
        }

        // A template without these ids yields null views, which the setters below skip.
        TextView tvLabel = (TextView) view.findViewById(R.id.spinner_item_label);
        TextView tvValue = (TextView) view.findViewById(R.id.spinner_item_value);
        setLabelTextOrGone(tvLabel, getItemLabel(position));
        setValueTextOrHide(tvValue, getItemValue(position));
        return view;
    }


    /**
     * Отображение значения или скрытие View для Value (при null View невидима, но занимает место)
     */
    protected void setValueTextOrHide(TextView tvValue, String value) {
        if (tvValue != null) {
            if (value != null) {
                tvValue.setVisibility(View.VISIBLE);
            } else {
                tvValue.setVisibility(View.INVISIBLE);
            }
            // Set even when null, so a recycled row loses the text of its earlier item.
            tvValue.setText(value);
        }
    }

    /**
     * Отображение метки или скрытие View для метки (Label может быть null)
     */
    protected void setLabelTextOrGone(TextView tvLabel, String value) {
        if (tvLabel != null) {
            if (value != null) {
                tvLabel.setVisibility(View.VISIBLE);
            } else {
                // GONE, unlike the value's INVISIBLE, frees the label's space in the row.
                tvLabel.setVisibility(View.GONE);
            }
            tvLabel.setText(value);
        }
    }
}
