/*
 * A cursor-backed adapter that gives SpinnerWidget its dialog rows. newView inflates the item
 * template and stores a holder with the value and label views. bindView then fills those views
 * from the model at that position, using the label only for two-line items.
 */
package com.solroren.sw.core.widget;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.core.db.collection.DbCollectionAdapter;

public class SpinnerWidgetAdapter extends DbCollectionAdapter<SpinnerWidget.ISpinnerWidgetItem> {

    protected int mItemLayoutTemplateId;

    public SpinnerWidgetAdapter(Context context, Cursor cursor, Class<?> modelClass, int itemLayoutTemplateId) {
        super(context, cursor, modelClass);
        mItemLayoutTemplateId = itemLayoutTemplateId;
    }

    @Override
    protected View newView(ViewGroup parent, int position) {
        ViewHolder viewHolder = new ViewHolder();
        // A template without spinner_item_value or spinner_item_label leaves that holder field
        // null, and the setters below skip null views.
        View view = LayoutInflater.from(mContext).inflate(mItemLayoutTemplateId, parent, false);
        view.setTag(viewHolder);

        viewHolder.mValue = (TextView) view.findViewById(R.id.spinner_item_value);
        viewHolder.mLabel = (TextView) view.findViewById(R.id.spinner_item_label);
        return view;
    }

    @Override
    protected void bindView(View view, int position) {
        ViewHolder viewHolder = (ViewHolder) view.getTag();

        SpinnerWidget.ISpinnerWidgetItem item = mCollection.getItem(position);

        setTextOrHide(viewHolder.mValue, item.getValue());

        // For single-line items the label view is not touched, so it keeps whatever text and
        // visibility it already had.
        if (item instanceof SpinnerWidget.ISpinnerWidgetTwoItem)
            setTextOrGone(viewHolder.mLabel, ((SpinnerWidget.ISpinnerWidgetTwoItem) item).getLabel());
    }

    /**
     * Only null hides the view here, keeping its space; an empty string stays VISIBLE. This
     * differs from setTextOrGone below.
     */
    protected void setTextOrHide(TextView textView, String text) {
        if (textView != null) {
            if (text != null)
                textView.setVisibility(View.VISIBLE);
            else
                textView.setVisibility(View.INVISIBLE);

            textView.setText(text);
        }
    }

    protected void setTextOrGone(TextView textView, String text) {
        // Non-empty text is shown. Otherwise the view is cleared and set to GONE.
        if (textView != null) {
            if (!TextUtils.isEmpty(text))
                textView.setVisibility(View.VISIBLE);
            else
                textView.setVisibility(View.GONE);

            textView.setText(text);
        }
    }

    class ViewHolder {
        TextView mLabel;
        TextView mValue;
    }
}
