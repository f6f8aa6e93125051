package com.solroren.sw.SWE.content.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/**
 * Rows of a single-choice dialog: each item's text with its icon on the left; ListItem.mId tells
 * the caller which item was picked.
 */
public class DialogListAdapter extends ArrayAdapter<DialogListAdapter.ListItem> {

    public DialogListAdapter(Context context) {
        super(context, android.R.layout.select_dialog_singlechoice, android.R.id.text1);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getView(position, convertView, parent);
        ListItem item = getItem(position);
        view.setText(item.mTextId);
        view.setCompoundDrawablesWithIntrinsicBounds(item.mIconId, 0, 0, 0);
        return view;
    }

    public static class ListItem {
        public final int mId;
        public final int mTextId;
        public final int mIconId;

        public ListItem(int id, int textId, int iconId) {
            mId = id;
            mTextId = textId;
            mIconId = iconId;
        }
    }
}
