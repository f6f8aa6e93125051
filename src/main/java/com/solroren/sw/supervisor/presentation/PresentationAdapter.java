/*
 * Shows presentations in the platform's two-line list item, with the name on the first line and
 * the comment on the second. newView creates each row and bindView fills it without a holder, so
 * every bind looks up both text views again.
 */
package com.solroren.sw.supervisor.presentation;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solroren.dbProviders.mainDb.supervisor.presentation.PresentationModel;
import com.solroren.sw.corelib.general.adapters.EntityListAdapter;

import java.util.List;

class PresentationAdapter extends EntityListAdapter<PresentationModel> {

    protected PresentationAdapter(Context pContext, List<PresentationModel> items) {
        super(pContext, items);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports the same id, so only the position tells items apart.
        return -1;
    }

    @Override
    protected View newView(ViewGroup parent, int position) {
        View v = LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_2, null);
        // Padding is given in raw pixels, so the side inset changes with screen density.
        v.setPadding(16, 0, 16, 0);
        return v;
    }

    @Override
    protected void bindView(View currentView, int position) {
        TextView title = (TextView) currentView.findViewById(android.R.id.text1);
        title.setText(getItem(position).name);

        TextView comment = (TextView) currentView.findViewById(android.R.id.text2);
        comment.setText(getItem(position).comment);

    }
}
