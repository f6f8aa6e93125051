/*
 * Supplies case-insensitive substring suggestions for an autocomplete field from a starting list
 * of strings. The list passed in backs the ArrayAdapter, so publishing a result empties and
 * refills that same list. tempItems is the untouched copy that every search runs against.
 * suggestions is the reusable buffer the filter fills before its contents are published.
 */
package com.solroren.sw.supervisor.inventorization.edit;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class AutoCompleteAdapter extends ArrayAdapter<String> {

    Context context;
    int textViewResourceId;
    List<String> items, tempItems, suggestions;

    public AutoCompleteAdapter(Context context, int textViewResourceId, List<String> items) {
        super(context, textViewResourceId, items);
        this.context = context;
        this.textViewResourceId = textViewResourceId;
        this.items = items;
        tempItems = new ArrayList<String>(items);
        suggestions = new ArrayList<String>();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Rows always use the platform one-line dropdown layout rather than
            // textViewResourceId.
            v = inflater.inflate(android.R.layout.simple_dropdown_item_1line, parent, false);

        }
        String model = items.get(position);
        if (model != null) {
            TextView textView = v.findViewById(android.R.id.text1);
            if (textView != null) {
                textView.setText(model);
            }
        }
        return v;
    }

    @Override
    public Filter getFilter() {
        return nameFilter;
    }

    Filter nameFilter = new Filter() {
        @Override
        public CharSequence convertResultToString(Object resultValue) {
            return (String) resultValue;
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Matching is a lower-cased substring test, so typing "ab" keeps "CAB-12". A null
            // constraint returns empty results with count 0.
            if (constraint != null) {
                suggestions.clear();
                for (String item : tempItems) {
                    if (item.toLowerCase().contains(constraint.toString().toLowerCase())) {
                        suggestions.add(item);
                    }
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = suggestions;
                filterResults.count = suggestions.size();
                return filterResults;
            } else {
                return new FilterResults();
            }
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            ArrayList<String> filterList = (ArrayList<String>) results.values;
            // Only a non-empty result replaces the adapter contents. A null constraint or a query
            // with no match leaves the previous suggestions shown.
            if (results != null && results.count > 0) {
                clear();
                addAll(filterList);
                notifyDataSetChanged();
            }
        }
    };
}
