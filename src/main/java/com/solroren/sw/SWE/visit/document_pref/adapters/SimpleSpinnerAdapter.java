/*
 * Generic spinner adapter over models that expose a numeric id, a string id and a display value,
 * together with the model classes that fill it. The two-argument constructor uses a plain list row
 * with no padding. The three-argument one takes a custom row layout and sets the right flag, which
 * keeps part of that layout's right padding and evens out the drop-down text padding. Positions
 * can be looked up by either kind of id. PayFormSpinnerModel does not implement the model
 * interface; it is used by PayFormAdapter instead.
 */
package com.solroren.sw.SWE.visit.document_pref.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solroren.dbProviders.mainDb.SWE.visit.navigation.document.PayFormModel;
import com.solroren.dbProviders.mainDb.SWE.visit.navigation.document.SimpleSpinnerEntity;
import com.solroren.dbProviders.mainDb.SWE.visit.navigation.document.SimpleSpinnerLongEntity;
import com.solroren.sw.corelib.db.collection.Column;
import com.solroren.sw.corelib.general.adapters.EntityListAdapter;

import java.util.List;

public class SimpleSpinnerAdapter<T extends SimpleSpinnerAdapter.SimpleSpinnerModel> extends EntityListAdapter<T> {
    /**
     * The layout inflated for the closed spinner view.
     */
    private int resource;
    /**
     * True only when built through the three-argument constructor.
     */
    private boolean right;

    public SimpleSpinnerAdapter(Context context, List<T> collection) {
        super(context, collection);
        resource = android.R.layout.simple_list_item_1;
    }

    public SimpleSpinnerAdapter(Context context, List<T> collection, int res) {
        super(context, collection);
        resource = res;
        right = true;
    }

    @Override
    protected View newView(ViewGroup parent, int position) {
        TextView view = (TextView) LayoutInflater.from(mContext).inflate(resource, parent, false);
        int paddingRight;
        if(right){
            // Keeps two thirds of the layout's right padding, truncated by the int cast. For
            // example, 24 px becomes 16.
            paddingRight = (int) (view.getPaddingRight() / 1.5);
        } else {
            paddingRight = 0;
        }
        // Left, top and bottom padding are removed in both cases.
        view.setPadding(0, 0, paddingRight, 0);
        view.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        return view;
    }

    @Override
    protected void bindView(View view, int position) {
        // The closed view shows getValue of the row at this position.
        final T record = mCollection.get(position);

        ((TextView) view).setText(record.getValue());
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        final T record = mCollection.get(position);
        View view = convertView;
        // Only freshly inflated rows are configured; recycled ones already have these settings.
        // Turning single-line off lets long names wrap.
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
            ((TextView) view.findViewById(android.R.id.text1)).setSingleLine(false);
            if(right){
                // Gives the text the row's left padding on both sides, keeping the row's top and
                // bottom padding.
                view.findViewById(android.R.id.text1).setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingLeft(), view.getPaddingBottom());
            }
        }

        ((TextView) view.findViewById(android.R.id.text1)).setText(record.getValue());
        // Applied on every call, including recycled rows, so each row wraps its text height. The
        // params exist because the row was inflated against the parent.
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        view.setLayoutParams(params);

        return view;
    }

    /**
     * Linear scan that returns the first match, or -1. For SimpleSpinnerModelStr rows getId is
     * always 0, so looking up 0 returns the first row.
     */
    public int getItemPositionByID(long id) {
        for (int i = 0; i < mCollection.size(); i++)
            if (mCollection.get(i).getId() == id)
                return i;
        return -1;
    }

    public int getItemPositionByID(String strId) {
        // A null id returns -1 without scanning. For SimpleSpinnerModelLong rows getStrId returns
        // the same value for every row, so any match lands on the first row.
        if (strId != null) {
            for (int i = 0; i < mCollection.size(); i++)
                if (mCollection.get(i).getStrId().equals(strId))
                    return i;
        }
        return -1;
    }

    public interface SimpleSpinnerModel {
        long getId();
        String getStrId();
        String getValue();
    }

    /**
     * String-keyed model, built either from an entity or from the current row of a cursor.
     */
    public static class SimpleSpinnerModelStr implements SimpleSpinnerModel{
        @Column(name = "ID")
        public String mId;

        @Column(name = "Name")
        public String mValue;

        public SimpleSpinnerModelStr(SimpleSpinnerEntity entity) {
            mId = entity.mId;
            mValue = entity.mValue;
        }

        public SimpleSpinnerModelStr(Cursor c) {
            // The cursor must contain both the ID and the Name columns.
            mId = c.getString(c.getColumnIndex("ID"));
            mValue = c.getString(c.getColumnIndex("Name"));
        }

        @Override
        public long getId() {
            // Always 0, so lookups for this model have to go through getStrId.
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

        /**
         * toString returns the name, so anything that renders the model as a string shows it.
         */
        @Override
        public String toString() {
            return this.mValue;
        }
    }

    public static class SimpleSpinnerModelLong implements SimpleSpinnerModel{
        @Column(name = "ID")
        public long mId;

        @Column(name = "Name")
        public String mValue;

        public SimpleSpinnerModelLong(SimpleSpinnerLongEntity entity) {
            mId = entity.mId;
            mValue = entity.mValue;
        }

        @Override
        public long getId() {
            return mId;
        }

        @Override
        public String getStrId() {
            // Every row returns the same string id, so lookups for this model have to go through
            // getId.
            return "";
        }

        @Override
        public String getValue() {
            return mValue;
        }

        @Override
        public String toString() {
            return this.mValue;
        }
    }

    /**
     * Carries a type and a row kind next to the id and name, for PayFormAdapter. mType is an
     * Integer and may be null.
     */
    public static class PayFormSpinnerModel {
        @Column(name = "ID")
        public long mId;

        @Column(name = "Name")
        public String mValue;

        @Column(name = "Type")
        public Integer mType;

        public int mRowType; // 0 marks a category header row

        public PayFormSpinnerModel(PayFormModel payFormModel) {
            mId = payFormModel.id;
            mValue = payFormModel.name;
            mType = payFormModel.type;
            mRowType = payFormModel.rowType;
        }

        @Override
        public String toString() {
            return this.mValue;
        }
    }
}
