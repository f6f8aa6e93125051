/*
 * Adapter that shows each PresentationListModel as a row with its name and comment. newView
 * inflates the row layout and caches its two TextViews in a ViewHolder stored as the view tag.
 * bindView reads that holder to fill in the text for the given position.
 */
package com.solroren.sw.SWE.visit.navigation.presentation;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solroren.dbProviders.mainDb.SWE.visit.navigation.presentation.PresentationListModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.general.adapters.EntityListAdapter;

import java.util.List;

public class PresentationListAdapter extends EntityListAdapter<PresentationListModel>
{
    public PresentationListAdapter(Context context, List<PresentationListModel> items)
    {
        super(context, items);
    }

    @Override
    protected View newView(ViewGroup parent, int position)
    {
        // With a null root, the layout_* attributes on the row layout's root are not applied
        // against the list.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_presentation_row, null);
        view.setTag(new ViewHolder(view));
        return view;
    }

    @Override
    protected void bindView(View view, int position)
    {
        ViewHolder holder = (ViewHolder)view.getTag();
        PresentationListModel item = getItem(position);

        holder.name.setText(item.name);
        holder.comment.setText(item.comment);
    }

    private class ViewHolder
    {
        TextView name;
        TextView comment;

        public ViewHolder(View view)
        {
            name = (TextView)view.findViewById(R.id.item_presentation_row_name);
            comment = (TextView)view.findViewById(R.id.item_presentation_row_comment);
        }
    }

    /**
     * Every row reports id -1, so the id passed to onItemClick carries no meaning; the fragment
     * looks items up by position instead.
     */
    @Override
    public long getItemId(int position) {
        return -1;
    }
}
