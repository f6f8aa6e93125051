package com.solroren.sw.corelib.general.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solroren.dbProviders.settings.databases.DbItem;
import com.solroren.sw.corelib.R;

import java.util.List;

/**
 * Spinner of the registered databases, by display name. The closed spinner uses the login spinner
 * row, the drop-down the platform's simple drop-down row. (The list-based form of
 * general.adapters.DbSpinnerAdapter.)
 */
public class DbSpinnerAdapter extends EntityListAdapter<DbItem> {

    public DbSpinnerAdapter(Context context) {
        super(context, null);
    }

    /** Shows a new database list. */
    public void setData(List<DbItem> data) {
        mCollection = data;
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        return getItem(position).id;
    }

    @Override
    protected View newView(ViewGroup parent, int position) {
        return LayoutInflater.from(mContext).inflate(R.layout.svm_login_spinner, parent, false);
    }

    @Override
    protected void bindView(View view, int position) {
        ((TextView) view.findViewById(R.id.svm_login_spinner_item_name)).setText(getItem(position).displayName);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(android.R.layout.simple_spinner_dropdown_item,
                    parent, false);
        }
        ((TextView) convertView).setText(getItem(position).displayName);
        return convertView;
    }
}
