/*
 * Spinner adapter whose entries come from a SQL query. setQuery maps each result row into an
 * entry, using column 0 as the id and column 1 as the value, then replaces the list and notifies
 * observers. The getters read from that list, and getItemId parses the id back into a long.
 */
package com.solroren.sw.general.adapters;

import android.content.Context;
import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.widgets.adapters.SpinnerWidgetAdapterAbs;

import java.util.ArrayList;
import java.util.List;

public class SpinnerSimpleCursorAdapter extends SpinnerWidgetAdapterAbs {
    /**
     * Starts empty, so getCount is 0 until setQuery runs.
     */
    private List<SpinnerSimpleEntry> mList = new ArrayList<>();

    public SpinnerSimpleCursorAdapter(Context context, int resource) {
        super(context, resource);
    }

    public void setQuery(String query) {
        mList = MainDbProvider.queryForList(SpinnerSimpleEntry::new, query);
        notifyDataSetChanged();
    }

    @Override
    public String getItemLabel(int position) {
        // Returns null for every position.
        return null;
    }

    @Override
    public String getItemValue(int position) {
        return getItem(position).getValue();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public SpinnerSimpleEntry getItem(int position) {
        // Out-of-range positions give null.
        return 0 <= position && position < mList.size() ? mList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Falls back to the position when there is no entry or the id is not a parsable long. For
        // example, id "42" gives 42, while id "abc" throws NumberFormatException and gives the
        // position.
        try {
            return getItem(position).getId();
        } catch (Exception e) {
            return position;
        }
    }

    public static class SpinnerSimpleEntry {
        /**
         * Kept as the raw string from column 0. getId parses it on each call, and getIdAsObj
         * returns it unparsed.
         */
        private Object mId;
        private String mValue;

        SpinnerSimpleEntry(Cursor cursor) {
            mId = cursor.getString(0);
            mValue = cursor.getString(1);
        }
        public final long getId() { return Long.valueOf((String)mId); }

        public final Object getIdAsObj() {
            return mId;
        }

        public final String getValue() {
            return mValue;
        }
    }
}
