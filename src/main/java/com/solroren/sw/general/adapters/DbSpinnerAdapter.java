/*
 * Shows database-list items from a cursor in a spinner. newView inflates the closed-spinner row
 * and caches its TextView in a ViewHolder tag, and bindView fills that TextView with the value of
 * the item at the position. getDropDownView uses the platform's simple dropdown layout for the
 * open list.
 */
package com.solroren.sw.general.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.db.units.Settings.DbDatabaseList;
import com.solroren.sw.core.db.collection.DbCollectionAdapter;

public class DbSpinnerAdapter extends DbCollectionAdapter<DbDatabaseList.DbItem> {

    public DbSpinnerAdapter(Context context, Cursor cursor) {
        super(context, cursor);
    }


    @Override
    protected View newView(ViewGroup parent, int position) {
        View newView = LayoutInflater.from(mContext).inflate(R.layout.svm_login_spinner, parent, false);
        ViewHolder holder = new ViewHolder();
        holder.dbName = (TextView) newView.findViewById(R.id.svm_login_spinner_item_name);
        // bindView casts this tag back to ViewHolder, so every view passed to bindView must have
        // come from newView.
        newView.setTag(holder);
        return newView;
    }

    @Override
    protected void bindView(View view, int position) {
        ViewHolder viewHolder = (ViewHolder) view.getTag();
        DbDatabaseList.DbItem model = mCollection.getItem(position);
        viewHolder.dbName.setText(model.getValue());
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A recycled convertView is reused as it is; the TextView cast below holds because the
            // root of the platform dropdown layout is a TextView.
            convertView = LayoutInflater.from(mContext).inflate(android.R.layout.simple_spinner_dropdown_item,
                    parent, false);
        }

        ((TextView) convertView).setText(getItem(position).getValue());

        return convertView;
    }

    /**
     * Only notifies observers, so attached views redraw from the adapter's current collection.
     */
    public void update() {
        notifyDataSetChanged();
    }

    // ------------------- Helpers --------------------------

    class ViewHolder {
        private TextView dbName;
    }
}
