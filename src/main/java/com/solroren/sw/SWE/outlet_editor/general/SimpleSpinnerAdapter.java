/*
 * Fills a spinner from a query that runs once, in the constructor, turning each row into a
 * DataModel holding an integer key and a text. Rendering does not use the base newView and
 * bindView pair. Instead, getView and getDropDownView each inflate a new TextView and set the
 * row's text. The closed view sits flush with no padding, while dropdown rows get a fixed height
 * and side padding.
 */
package com.solroren.sw.SWE.outlet_editor.general;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.db.collection.Column;
import com.solroren.sw.corelib.general.adapters.EntityListAdapter;

import java.util.List;

public class SimpleSpinnerAdapter extends EntityListAdapter<SimpleSpinnerAdapter.DataModel> {

    public SimpleSpinnerAdapter(Context context, String sql) {
        super(context, getItems(sql));
    }

    @Override
    protected void bindView(View view, int position) {}

    @Override
    protected View newView(ViewGroup parent, int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Item ids are list positions, not DataModel.id, so callers that need the key must read it
        // through getItem.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DataModel item = getItem(position);
        // convertView is not reused, so a new view is inflated on every call.
        TextView textView = (TextView) LayoutInflater.from(mContext).inflate(R.layout.simple_list_item_1, parent, false);
        textView.setPadding(0, 0, 0, 0);
        textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        textView.setText(item.value);
        return textView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        DataModel item = getItem(position);
        Resources resources = mContext.getResources();
        int paddingH = (int) resources.getDimension(R.dimen._base_padding_lr);
        TextView textView = (TextView) LayoutInflater.from(mContext).inflate(
                android.R.layout.simple_spinner_dropdown_item, parent, false);
        textView.setHeight((int) resources.getDimension(R.dimen._row_height_64));
        textView.setPadding(paddingH, 0, paddingH, 0);
        textView.setText(item.value);
        return textView;
    }

    public static class DataModel {
        @Column(name = "LKey")
        public int id;
        @Column(name = "LValue")
        public String value;

        public DataModel(Cursor cursor) {
            id = cursor.getInt(0);
            value = cursor.getString(1);
        }

        @NonNull
        @Override
        public String toString() {
            // Returns the row's text, so the item prints as its label.
            return value;
        }
    }

    private static List<DataModel> getItems(String sql) {
        return MainDbProvider.queryForList(DataModel::new, sql);
    }
}
