/*
 * Spinner adapter listing absence reasons. They are read once, in the constructor, from the global
 * lookup rows for the inventory items AbsentReason field with status 2. Each entry pairs an
 * integer key, used as the item id, with the text shown. setSelection picks the one row that keeps
 * its layout background; every other row has it cleared.
 */
package com.solroren.sw.general.outlet_inventorization.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.R;

import java.util.ArrayList;

public class AbsentAdapter extends BaseAdapter {
    private static final String SQL_GET_ABSENT_VARIANTS =
            "SELECT LKey, LValue FROM tblGlobalLookup WHERE TableName = 'pos.tblInventoryItems' AND FieldName = 'AbsentReason' AND Status = 2";

    private ArrayList<AbsentModel> mData = new ArrayList<>();

    private Context mContext;
    private int mSelection = -1; //by default it is -1

    public AbsentAdapter(Context context) {
        mContext = context;
        initData();
    }

    private void initData() {
        // try-with-resources closes the cursor even if reading a row fails. Column 0 is the key
        // and column 1 the display text.
        try (Cursor cursor = MainDbProvider.query(SQL_GET_ABSENT_VARIANTS)) {
            while (cursor.moveToNext()) {
                mData.add(new AbsentModel(cursor.getInt(0), cursor.getString(1)));
            }
        }
    }

    public void setSelection(int selection) {
        mSelection = selection;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public AbsentModel getItem(int position) {
        return mData.get(position);
    }

    /**
     * Get item position in List, that stores List view item
     */
    public int getItemPositionById(int id) {
        // Falls back to position 0 when no entry has the id, so an unknown id selects the first
        // row. With keys 3, 5 and 9, id 5 gives 1 and id 4 gives 0.
        int tmpPosition = 0;

        for (int i = 0, n = getCount(); i < n; i++) {
            if (id == getItem(i).mId) {
                tmpPosition = i;
                break;
            }
        }
        return tmpPosition;
    }

    @Override
    public long getItemId(int position) {
        // The lookup key serves as the row id, which getItemPositionById maps back to a position.
        return mData.get(position).mId;
    }

    @Override
    public View getView(int position, View view, ViewGroup container) {
        // A fresh view is inflated on every call; the recycled view passed in is not reused.
        view = LayoutInflater.from(mContext).inflate(R.layout.item_local_pos_spinner_dropdown, container, false);

        ((TextView) view).setText(getItem(position).mValue);

        // While mSelection is -1, no position matches, so every row loses its background.
        if (position != mSelection)
            view.setBackground(null);

        return view;
    }

    private class AbsentModel {
        public int mId;
        public String mValue;

        public AbsentModel(int id, String value) {
            mId = id;
            mValue = value;
        }
    }
}
