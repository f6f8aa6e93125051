/*
 * Adapter for choosing a promo agreement status: it shows each PromoStatusModel's string resource
 * in both the closed view and the spinner drop-down, and maps status ids to positions for
 * preselection. Status id 0 always shows empty text, so its resource id is never looked up.
 */
package com.solroren.sw.SWE.visit.navigation.promo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.general.adapters.EntityListAdapter;

import java.util.List;

public class PromoStatusAdapter extends EntityListAdapter<PromoStatusAdapter.PromoStatusModel> {
    public PromoStatusAdapter(Context context, List<PromoStatusModel> collection) {
        super(context, collection);
    }

    @Override
    protected View newView(ViewGroup parent, int position) {
        return LayoutInflater.from(mContext).inflate(R.layout.simple_list_item_1, parent, false);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // A given convertView is reused; only a null one is inflated from the platform drop-down
        // layout, whose root is a TextView.
        if (convertView == null)
            convertView = LayoutInflater.from(mContext).inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);

        PromoStatusModel item = getItem(position);
        TextView textView = (TextView) convertView;
        textView.setText(item.getId() == 0 ? "" : mContext.getResources().getString(item.getNameRes()));
        return textView;
    }

    @Override
    protected void bindView(View view, int position) {
        PromoStatusModel item = getItem(position);
        TextView textView = (TextView) view;
        textView.setText(item.getId() == 0 ? "" : mContext.getResources().getString(item.getNameRes()));
    }

    @Override
    public long getItemId(int position) {
        // Item ids are the status ids, so AGREE reports 1 whatever its position.
        return getItem(position).getId();
    }

    /**
     * Linear search by status id; an id that is not in the list returns 0, which selects the first
     * entry.
     */
    public int getItemPositionByID(int statusId) {
        for (int i = 0; i < mCollection.size(); i++) {
            if (mCollection.get(i).getId() == statusId) {
                return i;
            }
        }
        return 0;
    }

    public static class PromoStatusModel {
        private int id;
        private int nameRes;

        public PromoStatusModel(int id, int nameRes) {
            this.id = id;
            this.nameRes = nameRes;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getNameRes() {
            return nameRes;
        }

        public void setNameRes(int nameRes) {
            this.nameRes = nameRes;
        }
    }
}
