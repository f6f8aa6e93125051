/*
 * Defines the row model filled from the DbGeography queries, plus two adapters that display it.
 * AdapterNodes works over an in-memory list and shows each node's name in bold with its level name
 * below. AdapterLeaves works over a cursor through DbCollectionAdapter and shows only the name.
 */
package com.solroren.sw.SWE.pure.outlet.widget;

import android.content.Context;
import android.database.Cursor;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.core.db.collection.DbCollectionAdapter;
import com.solroren.sw.corelib.db.collection.Column;

import java.util.List;

public class Geography {

    public static class GeographyModel {
        /**
         * Filled from the "count" alias: the number of children for ItemsListSQL rows, and -1 or 1
         * in the other queries.
         */
        @Column(name = "count")
        public int childCount;

        @Column(name = "GUID")
        public String guid;

        @Column(name = "ParentId")
        public String parentId;

        @Column(name = "Name")
        public String name;

        @Column(name = "Level")
        public int level;

        @Column(name = "LevelName")
        public String levelName;

        /**
         * True when the node's Level equals the preference value the queries compare it with.
         */
        @Column(name = "canBeSelected")
        public boolean canBeSelected;

        /**
         * Marked as the id column but set from the clock at construction, so models created in the
         * same millisecond share a value.
         */
        @Column(id = true)
        long id = System.currentTimeMillis();

        public boolean canBeSelected() {
            return canBeSelected;
        }
    }



    public static class AdapterNodes extends ArrayAdapter<GeographyModel> {

        public AdapterNodes(Context context, List<GeographyModel> values) {
            // A resource id of -1 is passed because getView inflates its own layout and never
            // relies on the ArrayAdapter default.
            super(context, -1, values);
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                view = newView(parent, position);
            }
            bindView(view, position);
            return view;
        }


        protected View newView(ViewGroup parent, int position) {
            return LayoutInflater.from(getContext()).inflate(R.layout.item_ml_parent_row, null, false);
        }

        protected void bindView(View view, int position) {
            TextView label = (TextView) view.findViewById(R.id.spinner_item_value);
            // The name is set in bold, followed by a line break and the level name.
            label.setText(Html.fromHtml("<b>" + getItem(position).name + "</b><br/>   " + getItem(position).levelName + ""));
        }
    }


    /**
     * Rows come from a cursor wrapped by DbCollectionAdapter, which supplies mContext and
     * mCollection.
     */
    public static class AdapterLeaves extends DbCollectionAdapter<Geography.GeographyModel> {

        protected AdapterLeaves(Context ctx, Cursor cursor) {
            super(ctx, cursor);
        }

        @Override
        protected View newView(ViewGroup parent, int position) {
            return LayoutInflater.from(mContext).inflate(R.layout.item_base_spinner, null, false);
        }

        @Override
        protected void bindView(View view, int position) {
            ((TextView)view.findViewById(R.id.spinner_item_value)).setText(mCollection.getItem(position).name);
        }
    }
}
