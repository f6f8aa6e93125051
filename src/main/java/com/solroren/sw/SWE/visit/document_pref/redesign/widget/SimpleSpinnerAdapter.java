/*
 * Spinner adapter over cursor rows that are mapped into a model class chosen by the caller, either
 * one keyed by a numeric ID or one keyed by a string ID, both exposing a Name value. newView
 * builds an unpadded, left-aligned TextView and bindView writes the row's value into it. The
 * drop-down reuses convertView and lets long values wrap over several lines. Two
 * getItemPositionByID overloads find a row by numeric or string id and return
 * AdapterView.INVALID_POSITION when no row matches.
 */
package com.solroren.sw.SWE.visit.document_pref.redesign.widget;

import android.content.Context;
import android.database.Cursor;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.solroren.sw.core.db.collection.DbCollectionAdapter;
import com.solroren.sw.corelib.db.collection.Column;

public class SimpleSpinnerAdapter extends DbCollectionAdapter<SimpleSpinnerAdapter.SimpleSpinnerModel> {

    /**
     * Every row model offers both id forms, and a model that holds only one kind returns a fixed
     * placeholder for the other (0 or an empty string).
     */
    public interface SimpleSpinnerModel {
        long getId();

        String getStrId();

        String getValue();
    }

    /**
     * Model for SimpleSpinnerAdapter that have long ID column
     */
    public static class SimpleSpinnerModelLong implements SimpleSpinnerModel {
        /**
         * Unlike the string model's ID column, this column is flagged with id = true.
         */
        @Column(name = "ID", id = true)
        public long mId;
        @Column(name = "Name")
        public String mValue;

        @Override
        public long getId() {
            return mId;
        }

        @Override
        public String getStrId() {
            // The numeric model has no string id and returns an empty string.
            return "";
        }

        @Override
        public String getValue() {
            return mValue;
        }
    }

    public static class SimpleSpinnerModelStr implements SimpleSpinnerModel {
        @Column(name = "ID")
        public String mId;
        @Column(name = "Name")
        public String mValue;

        @Override
        public long getId() {
            // The string model has no numeric id and returns 0 for every row.
            return 0;
        }

        @Override
        public String getStrId() {
            return mId;
        }

        @Override
        public String getValue() {
            return mValue;
        }
    }

    /**
     * classT selects which model class the cursor rows are mapped into, normally one of the two
     * nested implementations.
     */
    public SimpleSpinnerAdapter(Context context, Cursor cursor, Class<? extends SimpleSpinnerModel> classT) {
        super(context, cursor, classT);
    }

    @Override
    protected View newView(ViewGroup parent, int position) {
        TextView view = (TextView) LayoutInflater.from(mContext)
                .inflate(android.R.layout.simple_list_item_1, parent, false);
        view.setPadding(0, 0, 0, 0);
        view.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);

        return view;
    }

    @Override
    protected void bindView(View view, int position) {
        final SimpleSpinnerModel simpleSpinnerItem = mCollection.getItem(position);
        ((TextView) view).setText(simpleSpinnerItem.getValue());
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Inflation happens only when there is no recycled view, so multi-line mode is switched on
        // once and recycled views keep it.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext)
                    .inflate(android.R.layout.simple_spinner_dropdown_item,
                            parent,
                            false);
            TextView text1 = convertView.findViewById(android.R.id.text1);
            text1.setSingleLine(false);
        }

        // The text view is looked up again because convertView may be a recycled view that skipped
        // the block above.
        TextView text1 = convertView.findViewById(android.R.id.text1);
        text1.setText(mCollection.getItem(position).getValue());

        // The height is reset to WRAP_CONTENT on every bind so wrapped text grows the row instead
        // of being held to the layout's preset height.
        ViewGroup.LayoutParams params = convertView.getLayoutParams();
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        convertView.setLayoutParams(params);

        return convertView;
    }

    /**
     * Compares each position's item id from the collection and returns the first match.
     */
    public int getItemPositionByID(long id) {
        for (int i = 0; i < mCollection.getCount(); i++) {
            if (mCollection.getItemId(i) == id)
                return i;
        }

        return AdapterView.INVALID_POSITION;
    }

    public int getItemPositionByID(String id) {
        // A null id returns INVALID_POSITION at once, before any comparison.
        if (id == null)
            return AdapterView.INVALID_POSITION;

        for (int i = 0; i < mCollection.getCount(); i++) {
            // For rows of the numeric model this compares against an empty string.
            if (mCollection.getItem(i).getStrId().equals(id))
                return i;
        }

        return AdapterView.INVALID_POSITION;
    }
}
