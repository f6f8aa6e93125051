/*
 * Spinner adapter whose rows come from a cursor through a CursorReader. The reader builds a
 * HighlightedSpinnerSimpleEntry for each position with an id, a value, an integer param and
 * optional extra text. Each row shows only the value text, coloured red when the param is nonzero
 * and black otherwise. getItemLabel always returns null, so no label text is supplied. setCursor
 * swaps the data source, using a NullCursor in place of null, and refreshes the spinner.
 */
package com.solroren.sw.SWE.visit.navigation.merchendising.adapters;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.widgets.adapters.SpinnerWidgetAdapterAbs;
import com.solroren.sw.corelib.utils.cursorhelper.CursorReader;
import com.solroren.sw.corelib.utils.cursorhelper.IEntityFromCursorFactory;
import com.solroren.sw.corelib.utils.cursorhelper.ObjFactory;

import ra.dbengine.utils.NullCursor;

public class SpinnerSimpleHighlightedCursorAdapter extends SpinnerWidgetAdapterAbs {
    /**
     * Pairs the row factory with the current cursor. It starts on a NullCursor so the adapter can
     * be used before setCursor is called.
     */
    private final CursorReader mCursorReader;

    public static class HighlightedSpinnerSimpleEntry {
        private Object mId;
        private String mValue;
        private Integer mOtherParam;
        private String mOtherValue;

        /**
         * The init overloads chain together. Each one delegates to the shorter overload, then sets
         * its own extra field.
         */
        final void init( Object id, String value)
        {
            mId = id;
            mValue = value;
        }

        final void init( Object id, String value, Integer otherParam)
        {
            init(id, value);
            mOtherParam = otherParam;
        }

        final void init( Object id, String value, Integer otherParam, String otherValue)
        {
            init(id, value, otherParam);
            mOtherValue = otherValue;
        }

        static class SpinnerSimpleEntryHighlightedFromCursorFactory implements IEntityFromCursorFactory {
            private static final int F_ID = 0;
            private static final int F_VALUE = 1;
            private static final int F_PARAM = 2;
            private static final int F_OTHER_VALUE = 3;
            /**
             * Shared factory that creates blank entries, which create then fills through init.
             */
            static final ObjFactory sObjFactory = new ObjFactory(HighlightedSpinnerSimpleEntry.class);

            public SpinnerSimpleEntryHighlightedFromCursorFactory() {
            }

            @Override
            public Object create(Cursor cursor) {
                HighlightedSpinnerSimpleEntry ret = (HighlightedSpinnerSimpleEntry) sObjFactory.createInstance();
                // the other-value column is optional
                String otherValue = cursor.getColumnCount() > F_OTHER_VALUE ? cursor.getString(F_OTHER_VALUE) : null;
                // Columns are read by position: 0 is the id as a String, 1 is the value and 2 is
                // the param. The int read from column 2 is boxed, so an entry built here always
                // has a non-null param.
                ret.init(cursor.getString(F_ID), cursor.getString(F_VALUE), cursor.getInt(F_PARAM), otherValue);
                return ret;
            }
        }

        public final long getId() {
            // Parses the String id, so "42" gives 42. A non-numeric id throws
            // NumberFormatException, which getItemId catches.
            return Long.valueOf((String) mId);
        }

        public final Object getIdAsObj() {
            return mId;
        }

        public final String getValue() {
            return mValue;
        }

        public final Integer getParam() {
            // Returns the integer read from column 2, which drives the highlight colour.
            return mOtherParam;
        }

        public final String getOtherValue() {
            return mOtherValue;
        }

    }

    public SpinnerSimpleHighlightedCursorAdapter(Context context, int itemLayoutTemplate) {
        super(context, itemLayoutTemplate);
        mCursorReader = new CursorReader(new HighlightedSpinnerSimpleEntry.SpinnerSimpleEntryHighlightedFromCursorFactory(), new NullCursor());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View ret = convertView;

        if (ret == null) {
            ret = LayoutInflater.from(mContext).inflate(mItemLayoutTemplate, parent, false);
        }

        TextView label = (TextView) ret.findViewById(R.id.spinner_item_label);
        TextView value = (TextView) ret.findViewById(R.id.spinner_item_value);

        setLabelTextOrGone(label, getItemLabel(position));
        setValueWithParams(value, getItem(position));

        return ret;
    }

    protected void setValueWithParams(TextView valueView, Object item) {
        HighlightedSpinnerSimpleEntry e = (HighlightedSpinnerSimpleEntry) item;

        // With a null view or a null item, the view is left unchanged.
        if (valueView != null && item != null) {
            String itemValue = e.getValue();
            if (itemValue != null) {
                valueView.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE, unlike GONE, keeps the view's space in the layout when the value is
                // null.
                valueView.setVisibility(View.INVISIBLE);
            }

            valueView.setText(itemValue);
            highlight(valueView, e.getParam());
        }
    }

    public static void highlight(TextView valueView, Integer param) {
        // Any nonzero param turns the text red, for example 3 or -1. Null or 0 gives black.
        valueView.setTextColor(param != null && param instanceof Integer && param != 0 ? Color.RED : Color.BLACK);
    }

    public void setCursor(Cursor cursor) {
        Cursor newCsr;

        // A null cursor is replaced so the reader always has a cursor to read from.
        if (cursor == null)
            newCsr = new NullCursor();
        else
            newCsr = cursor;

        mCursorReader.setCursor(newCsr);
        // Tells the spinner to ask for the count and rows again from the new cursor.
        notifyDataSetChanged();
    }

    @Override
    public String getItemValue(int position) {
        return ((HighlightedSpinnerSimpleEntry) getItem(position)).getValue();
    }

    @Override
    public String getItemLabel(int position) {
        return null;
    }

    @Override
    public int getCount() {
        return mCursorReader.recordsCount();
    }

    @Override
    public Object getItem(int position) {
        return mCursorReader.create(position);
    }

    @Override
    public long getItemId(int position) {
        long ret;

        try {
            // The CursorReader builds a fresh entry at this position, and its id is parsed from
            // the id column's String.
            ret = ((HighlightedSpinnerSimpleEntry)mCursorReader.create(position)).getId();

        }catch (Exception e)
        {
            // If the id can't be parsed or the cast fails, the row's position is used instead. For
            // example, id "A1" at position 2 gives 2.
            ret = position;
        }

        return ret;
    }
}
