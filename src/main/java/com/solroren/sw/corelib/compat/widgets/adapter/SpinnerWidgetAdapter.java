/*
 * Builds dialog rows for items implementing SpinnerWidget.ISpinnerWidgetItem. newView inflates the
 * item template and stores a ViewHolder with its two text views as the row's tag; bindView reads
 * that holder back to fill the row from the item at the position. A null value leaves the value
 * view invisible but still taking space, while the label is shown only for two-part items and is
 * gone when null or empty.
 */
package com.solroren.sw.corelib.compat.widgets.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solroren.sw.corelib.R;
import com.solroren.sw.corelib.compat.widgets.SpinnerWidget;
import com.solroren.sw.corelib.general.adapters.EntityListAdapter;

import java.util.List;

public class SpinnerWidgetAdapter<T extends SpinnerWidget.ISpinnerWidgetItem> extends EntityListAdapter<T> {

    protected int mItemLayoutTemplateId;

    public SpinnerWidgetAdapter(Context context, List<T> elements, int itemLayoutTemplateId) {
        super(context, elements);
        mItemLayoutTemplateId = itemLayoutTemplateId;
    }

    @Override
    protected View newView(ViewGroup parent, int position) {
        // The template should contain spinner_item_value and spinner_item_label; a missing id
        // leaves that holder field null, and the setters below then skip it.
        ViewHolder holder = new ViewHolder();
        View view = LayoutInflater.from(mContext).inflate(mItemLayoutTemplateId, parent, false);
        view.setTag(holder);
        holder.mValue = (TextView) view.findViewById(R.id.spinner_item_value);
        holder.mLabel = (TextView) view.findViewById(R.id.spinner_item_label);
        return view;
    }

    @Override
    protected void bindView(View view, int position) {
        ViewHolder holder = (ViewHolder) view.getTag();
        SpinnerWidget.ISpinnerWidgetItem item = mCollection.get(position);
        setTextOrHide(holder.mValue, item.getValue());
        // Plain items leave the label view as it was inflated.
        if (item instanceof SpinnerWidget.ISpinnerWidgetTwoItem) {
            setTextOrGone(holder.mLabel, ((SpinnerWidget.ISpinnerWidgetTwoItem) item).getLabel());
        }

    }

    @Override
    public long getItemId(int position) {
        // Every row reports the same id, so ids cannot tell rows apart.
        return -1;
    }

    protected void setTextOrHide(TextView view, String text) {
        if (view != null) {
            if (text != null) {
                view.setVisibility(View.VISIBLE);
            } else {
                view.setVisibility(View.INVISIBLE);
            }
            view.setText(text);
        }
    }

    protected void setTextOrGone(TextView view, String text) {
        if (view != null) {
            if (!TextUtils.isEmpty(text))
                view.setVisibility(View.VISIBLE);
            else
                view.setVisibility(View.GONE);
            view.setText(text);
        }
    }

    class ViewHolder {
        TextView mValue;
        TextView mLabel;
    }

}
