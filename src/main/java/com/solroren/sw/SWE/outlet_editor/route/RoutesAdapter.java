/*
 * Lists an outlet's route bindings as rows with a name, an ordered icon, a visiting time and an
 * active check box, and toggles the model entry when the user ticks the box. Edits stay in the
 * array until saveChanges writes it through RouteBindingDataProvider.
 */
package com.solroren.sw.SWE.outlet_editor.route;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.outlet_editor.route.db.RouteBindingDataProvider;
import com.solroren.sw.SWE.outlet_editor.route.model.RouteBindingDataModel;

public class RoutesAdapter extends ArrayAdapter {

    private RouteBindingDataModel[] mRouteList;
    private boolean mHandleCheckChange;
    private Context mContext;
    private long mOutletId;
    private int mClickedPosition;

    public RoutesAdapter(Context context, int textViewResourceId, RouteBindingDataModel[] routes, long outletId) {
        super(context, textViewResourceId, routes);
        this.mRouteList = routes;
        this.mContext = context;
        this.mOutletId = outletId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            LayoutInflater vi = LayoutInflater.from(getContext());
            v = vi.inflate(R.layout.item_ol_routes_row, parent, false);
        }

        TextView name = v.findViewById(R.id.item_ol_routes_name);
        name.setText(mRouteList[position].getRouteName());

        // 0 clears the left icon on a recycled row when the route is not ordered.
        int imgResource = mRouteList[position].isOrdered() ? R.drawable._ic_route_ordered : 0;
        name.setCompoundDrawablesWithIntrinsicBounds(imgResource, 0, 0, 0);


        String route_time = mContext.getString(R.string.label_outlet_routes_visiting_time);
        TextView time = v.findViewById(R.id.item_ol_routes_time);
        time.setText(String.format(route_time, mRouteList[position].getVisitingTimeStr()));

        // The recycled check box still carries its previous listener, and its tag already names
        // the new position, so setChecked would toggle the wrong entry. The flag is false during
        // binding so that only user clicks reach toggle.
        mHandleCheckChange = false;
        CheckBox indicatId = v.findViewById(R.id.item_ol_routes_checkBox);
        indicatId.setTag(position);
        indicatId.setChecked(mRouteList[position].isActive());
        indicatId.setOnCheckedChangeListener((compoundButton, b) -> {
            if (mHandleCheckChange) {
                mClickedPosition = (Integer) compoundButton.getTag();
                mRouteList[mClickedPosition].toggle();
            }
        });
        mHandleCheckChange = true;

        return v;
    }

    /**
     * Copies the chosen routes to the temporary table first, then stores the bindings for
     * mOutletId; isFromRank is passed to both calls.
     */
    public void saveChanges(boolean isFromRank) {
        RouteBindingDataProvider.copyChosenRoutesToTempTable(mRouteList, isFromRank);
        RouteBindingDataProvider.set(mOutletId, mRouteList, isFromRank);
    }
}
