/*
 * Spinner adapter over a list of pairs: first is the row id and second is the shown object,
 * displayed through its toString or as an empty string when null.
 */
package com.solroren.sw.SWE.outlet_editor.route;

import android.content.Context;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

public class SpinnerAdapter extends BaseAdapter {

    private Context mContext;
    private List<Pair<Long, Object>> items;

    public SpinnerAdapter(Context context, List<Pair<Long, Object>> items) {
        this.mContext = context;
        this.items = items;
    }

    /**
     * Replaces the list reference and redraws the spinner.
     */
    public void setItems(List<Pair<Long, Object>> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public List<Pair<Long, Object>> getItems() {
        return items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int pos) {
        return items.get(pos).second;
    }

    @Override
    public long getItemId(int pos) {
        // Returns the pair's first value, which is the id a spinner reports for the selected row.
        return items.get(pos).first;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        final Object item = getItem(pos);
        final String value = item != null ? item.toString() : "";

        // A fresh view is inflated on every call, with padding removed so the closed spinner text
        // sits flush.
        TextView textView = (TextView) LayoutInflater.from(mContext)
                .inflate(android.R.layout.simple_list_item_1, parent, false);
        textView.setPadding(0, 0, 0, 0);
        textView.setText(value);
        return textView;
    }

    @Override
    public View getDropDownView(int pos, View convertView, ViewGroup parent) {
        final Object item = getItem(pos);
        final String value = item != null ? item.toString() : "";

        View view = convertView;
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            view = inflater.inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
        }

        // The inflated row carries params from parent. Height is switched to WRAP_CONTENT so a
        // dropdown row grows with its text instead of keeping the layout's preset height.
        final ViewGroup.LayoutParams params = view.getLayoutParams();
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        view.setLayoutParams(params);

        ((TextView) view).setText(value);
        return view;
    }
}
