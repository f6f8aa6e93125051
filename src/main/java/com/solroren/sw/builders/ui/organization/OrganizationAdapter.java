/*
 * Binds organization list rows, showing each organization's name, role and owner name from a
 * database-backed collection. newView inflates a row and stores a holder with its three text views
 * as the view's tag. bindView reads that holder back, so it expects views made by newView.
 */
package com.solroren.sw.builders.ui.organization;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.builders.db.organization.DbOrganizationList;
import com.solroren.sw.core.db.collection.DbCollectionAdapter;

public class OrganizationAdapter extends DbCollectionAdapter<DbOrganizationList.SimpleOrganizationModel> {

    public OrganizationAdapter(Context context, Cursor cursor) {
        super(context, cursor);
    }

    @Override
    protected View newView(ViewGroup parent, int position) {
        final ViewHolder holder = new ViewHolder();
        final View container = LayoutInflater.from(mContext).inflate(R.layout.bld_frg_organization_list_row, null);
        container.setTag(holder);

        holder.mName = (TextView) container.findViewById(R.id.bld_frg_organization_list_row_name);
        holder.mRole = (TextView) container.findViewById(R.id.bld_frg_organization_list_row_role);
        holder.mOwnerName = (TextView) container.findViewById(R.id.bld_frg_organization_list_row_owner);

        return container;
    }

    @Override
    protected void bindView(View view, int position) {
        // Only views created by newView carry the holder tag, so this cast needs such a view.
        final ViewHolder holder = (ViewHolder) view.getTag();
        final DbOrganizationList.SimpleOrganizationModel item = mCollection.getItem(position);

        holder.mName.setText(item.mName);
        holder.mRole.setText(item.mRole);
        holder.mOwnerName.setText(item.mOwnerName);
    }

    /**
     * Caches the row's text views so binding does not repeat findViewById lookups.
     */
    private class ViewHolder {
        private TextView mName;
        private TextView mRole;
        private TextView mOwnerName;
    }
}
