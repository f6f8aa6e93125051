/*
 * Reads the absent-reason lookup rows once, in the constructor, and serves them as spinner
 * dropdown rows. The rows come from the global lookup table, limited to the inventory item
 * AbsentReason field with status 2. The same list, in the same order, also backs getValues() and
 * the id-to-position lookup, so array index i always matches adapter position i.
 */
package com.solroren.sw.SWE.pos.inventorization;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solroren.sw.core.db.collection.DbBase;

import java.util.ArrayList;

public class AbsentAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<AbsentModel> mData = new ArrayList<>();

    /**
     * Column order matters: index 0 is read as the int id and index 1 as the display text.
     */
    private static final String SQL_GET_ABSENT_VARIANTS = "SELECT LKey, LValue"
            + " FROM tblGlobalLookup WHERE TableName = 'pos.tblInventoryItems'"
            + " AND FieldName = 'AbsentReason' AND Status = 2";

    public AbsentAdapter(Context context) {
        mContext = context;
        initData();
    }

    private void initData() {
        // If the cursor is null, the list stays empty and the adapter reports a count of 0.
        Cursor cursor = DbBase.open(SQL_GET_ABSENT_VARIANTS);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                mData.add(new AbsentModel(cursor.getInt(0), cursor.getString(1)));
            }
            cursor.close();
        }
    }

    /**
     * Label strings in adapter order, so values[i] is the text of getItem(i).
     */
    public String[] getValues() {
        String[] values = new String[mData.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = mData.get(i).mValue;
        }
        return values;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public AbsentModel getItem(int i) {
        return mData.get(i);
    }

    /**
     * Returns the first position whose id matches. When nothing matches, or the list is empty, it
     * returns 0, which cannot be told apart from a real match at position 0.
     */
    public int getItemPositionById(int id) {
        int count = getCount();
        int position = 0;
        for (int i = 0; i < count; i++) {
            AbsentModel model = getItem(i);
            if (id == model.mId) {
                position = i;
                break;
            }
        }
        return position;
    }

    @Override
    public long getItemId(int i) {
        return mData.get(i).mId;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // The passed row view is reused when present. Each row is a single TextView from the
        // platform dropdown item layout.
        if (view == null) {
            view = LayoutInflater.from(mContext)
                    .inflate(android.R.layout.simple_spinner_dropdown_item, viewGroup, false);
        }
        TextView textView = (TextView) view;
        textView.setText(getItem(i).mValue);
        return view;
    }

    /**
     * One lookup row: its numeric key and its display text.
     */
    private class AbsentModel {
        public int mId;
        public String mValue;

        public AbsentModel(int id, String value) {
            mId = id;
            mValue = value;
        }
    }

}
