/*
 * Shows each bound user type as a single-line row with its name. newView inflates the row and
 * attaches a ViewHolder, and bindView reads that holder from the tag to set the text. bindView
 * therefore relies on rows created by newView.
 */
package com.solroren.sw.general.outlets_task.details.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solroren.dbProviders.mainDb.outlets_task.details.BindingUserTypeModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.general.adapters.EntityListAdapter;

import java.util.List;

public class BoundUserTypesAdapter extends EntityListAdapter<BindingUserTypeModel> {

    public BoundUserTypesAdapter(Context context, List<BindingUserTypeModel> boundItems) {
        super(context, boundItems);
    }

    @Override
    public long getItemId(int position) {
        return -1;
    }

    @Override
    protected View newView(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.frg_task_detail_simple_row, null);
        // Caching the title TextView in the tag avoids a view lookup each time a recycled row is
        // bound.
        v.setTag(new ViewHolder(v));
        return v;
    }

    @Override
    protected void bindView(View view, int position) {
        ViewHolder holder = (ViewHolder) view.getTag();
        BindingUserTypeModel type = getItem(position);
        holder.mName.setText(type.userTypeName);
    }

    private static class ViewHolder {
        TextView mName;

        public ViewHolder(View v) {
            mName = v.findViewById(R.id.frg_task_detail_simple_row_title);
        }
    }
}
