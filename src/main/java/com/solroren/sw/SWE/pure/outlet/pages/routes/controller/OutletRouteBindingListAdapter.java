/*
 * Shows one list row per route binding from the array it is given, and writes edits straight back
 * to the database. getView fills each row and tags the checkbox and the row with their position,
 * so one shared listener of each kind can find the model. Checking a box toggles that route and
 * saves the whole array. A click on an active route opens a time dialog, and the callback applies
 * the chosen time to the row saved in mClickedPosition. A long click opens a dialog for reordering
 * the outlets on that route.
 */
package com.solroren.sw.SWE.pure.outlet.pages.routes.controller;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.dialogs.DateTimeDialog;
import com.solroren.sw.SWE.enums.EDialogType;
import com.solroren.sw.SWE.pure.outlet.pages.routes.db.DragSortDataProvider;
import com.solroren.sw.SWE.pure.outlet.pages.routes.db.RouteBindingDataProvider;
import com.solroren.sw.SWE.pure.outlet.pages.routes.model.DragSortDataModel;
import com.solroren.sw.SWE.pure.outlet.pages.routes.model.RouteBindingDataModel;
import com.solroren.sw.SWE.pure.outlet.pages.routes.view.DragSortDialog;
import com.solroren.sw.SWE.pure.outlet.pages.routes.view.OutletPageFragmentRoutes;

import java.util.Calendar;
import java.util.List;

/**
 * Adapter for feeding the routes list on the Outlet Properties
 */
public class OutletRouteBindingListAdapter extends ArrayAdapter<RouteBindingDataModel> {

    private final RouteBindingDataModel[] mRouteList;
    private final OutletPageFragmentRoutes mFragment;
    private final long mOutletId;
    /**
     * Kept false while getView binds a row, because setChecked on a recycled checkbox fires the
     * listener already attached; without this guard, scrolling would toggle and save routes.
     */
    private boolean mHandleCheckChange = false;
    private final boolean mIsEnabled;
    /**
     * Row index from the last click, checkbox change or long click; the time dialog callback reads
     * it later, after the dialog closes.
     */
    private int mClickedPosition;

    public OutletRouteBindingListAdapter(OutletPageFragmentRoutes fragment, RouteBindingDataModel[] routeList, long outletId, boolean isEnabled) {
        super(fragment.mRoutesList.getContext(), R.layout.item_outlet_routes_list_row, routeList);

        mRouteList = routeList;
        mFragment = fragment;
        mOutletId = outletId;
        mIsEnabled = isEnabled;
    }

    @Override
    public int getCount() {
        // Counts from the array held here, so it matches the indices used by getView and the
        // listeners.
        return mRouteList.length;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Inflates only when there is no recycled row; otherwise the old row's views are
        // overwritten below.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.item_outlet_routes_list_row, parent, false);
        }

        //Set data for route, statuses
        ((TextView) convertView.findViewById(R.id.item_outlet_routes_list_row_route_name)).setText(mRouteList[position].getRouteName());
        ((TextView) convertView.findViewById(R.id.item_outlet_routes_list_row_visiting_time)).setText(mRouteList[position].getVisitingTimeStr());
        convertView.findViewById(R.id.item_outlet_routes_list_row_route_ordered).setVisibility(mRouteList[position].isOrdered() ? View.VISIBLE : View.GONE);

        //Set check-box checked listener
        mHandleCheckChange = false;

        CheckBox isActive = (CheckBox) convertView.findViewById(R.id.item_outlet_routes_list_row_is_active);
        isActive.setEnabled(mIsEnabled);
        // The position tag is how the shared change listener knows which model entry belongs to
        // this checkbox.
        isActive.setTag(position);
        isActive.setChecked(mRouteList[position].isActive());
        isActive.setOnCheckedChangeListener(mOnIsActiveChangeListener);
        // Turned back on only after setChecked, so from here on only a user tap reaches the save
        // logic.
        mHandleCheckChange = true;

        //Set row click listener for date-time
        View view = convertView.findViewById(R.id.item_outlet_routes_list_row);
        view.setEnabled(mIsEnabled);
        // Disabled rows get a transparent background instead of the selector, so they show no
        // press feedback.
        if(mIsEnabled) {
            view.setBackgroundResource(R.drawable.list_selector_white);
        }
        else {
            view.setBackgroundColor(Color.TRANSPARENT);
        }
        view.setTag(position);
        view.setOnClickListener(mOnRouteClickListener);
        view.setOnLongClickListener(mOnRouteLongClickListener);

        convertView.setEnabled(mIsEnabled);
        return convertView;
    }

    private final CheckBox.OnCheckedChangeListener mOnIsActiveChangeListener = new CheckBox.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (mHandleCheckChange) {
                mClickedPosition = (int) buttonView.getTag();
                // toggle flips the stored flag rather than copying isChecked, which depends on the
                // model and the checkbox having been synced in getView.
                mRouteList[mClickedPosition].toggle();
                // Saves every route binding for the outlet, not just the changed one.
                RouteBindingDataProvider.set(mOutletId, mRouteList);
            }
        }
    };

    private final View.OnClickListener mOnRouteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            mClickedPosition = (Integer) view.getTag();
            // Inactive routes ignore clicks, so only active routes can have a visiting time
            // edited.
            if (mRouteList[mClickedPosition].isActive()) {
                new DateTimeDialog(getContext(), EDialogType.ShortTime,
                    mRouteList[mClickedPosition].getVisitingTime(), mDateTimeSetListener).show();
            }
        }
    };

    private final View.OnLongClickListener mOnRouteLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            mClickedPosition = (Integer) view.getTag();
            // The drag-sort dialog gets the route's outlets in their current order, read from the
            // database at the moment of the long click.
            if (mRouteList[mClickedPosition].isActive()) {
                long routeId = mRouteList[mClickedPosition].getRouteId();
                List<DragSortDataModel> outletList = DragSortDataProvider.get(routeId);

                DragSortDialog dlg = new DragSortDialog(mFragment.getActivity(), outletList, routeId, mOutletId);
                dlg.show(mFragment.getFragmentManager(), "DRAG_SORT_DIALOG");
            }
            // Returns true even for inactive routes, so every long click counts as handled.
            return true;
        }
    };

    private final DateTimeDialog.IOnDateTimeSetListener mDateTimeSetListener = new DateTimeDialog.IOnDateTimeSetListener() {
        @Override
        public void onDateTimeSet(Calendar dateTime) {
            // Uses the position saved at click time; the dialog itself does not know which row
            // opened it.
            mRouteList[mClickedPosition].setVisitingTime(dateTime);
            RouteBindingDataProvider.set(mOutletId, mRouteList);
            // Refreshes the rows so the new visiting time text shows.
            notifyDataSetChanged();
        }
    };
}
