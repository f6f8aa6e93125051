/*
 * Turns database rows, each mapped to a numeric key and a display text, into spinner views.
 * getView builds the closed spinner label and getDropDownView builds each row of the open list.
 * Both inflate a new TextView on every call and ignore convertView, so the base class's newView
 * and bindView hooks are left empty. The closed label has its padding cleared and its text aligned
 * left and centred vertically. Drop-down rows use the platform single-choice layout with body text
 * style, a fixed row height and horizontal padding.
 */
package com.solroren.sw.SWE.outlet_editor.characteristics;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.core.db.collection.DbCollectionAdapter;
import com.solroren.sw.corelib.db.collection.Column;

public class SimpleSpinnerAdapter extends DbCollectionAdapter<SimpleSpinnerAdapter.DataModel> {

    protected SimpleSpinnerAdapter(Context context, Cursor cursor) {
        super(context, cursor);
    }

    @Override
    protected View newView(ViewGroup parent, int position) {
        // Returns no view because both view methods below inflate their own rows and never call
        // this hook.
        return null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DataModel model = getItem(position);

        TextView view = (TextView) LayoutInflater.from(mContext).inflate(R.layout.simple_list_item_1, parent, false);
        view.setPadding(0,0,0,0);
        view.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);

        view.setText(model.value);
        return view;
    }

    @Override
    protected void bindView(View view, int position) {
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        DataModel model = getItem(position);

        Resources res = mContext.getResources();
        int padding_lr = (int) res.getDimension(R.dimen._base_padding_lr);

        TextView view = (TextView) LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_single_choice, parent, false);
        view.setTextAppearance(mContext, R.style._TextAppearance_Body1);
        view.setHeight((int) res.getDimension(R.dimen._row_height_64));
        view.setPadding(padding_lr,0,padding_lr,0);

        view.setText(model.value);
        return view;
    }

    /**
     * Row model filled from the LKey and LValue columns through the Column annotations; only value
     * is displayed.
     */
    public static class DataModel {
        @Column(name = "LKey")
        public int id;
        @Column(name = "LValue")
        public String value;
    }
}
