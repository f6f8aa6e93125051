/*
 * A dialog where the user drags a route's outlets into a new order, then saves it with OK or drops
 * it with Cancel. getInstance stores the list, route id, highlighted outlet id and supervisor flag
 * as arguments, and onCreate copies them into fields. The adapter, the drop listener and the OK
 * handler all use those fields. Drops reorder mDataList itself, so the list given to
 * DragSortDataProvider.set matches what is on screen. The window is sized to 6/7 of the display
 * width and 4/5 of its height.
 */
package com.solroren.sw.SWE.outlet_editor.route.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.pasha.dragsort.DragSortListView;
import com.pasha.dragsort.IDragSortListener;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.outlet_editor.route.db.DragSortDataProvider;
import com.solroren.sw.SWE.outlet_editor.route.model.DragSortDataModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DragSortDialog extends DialogFragment implements DialogInterface.OnShowListener {
    public static final String BUNDLE_STARTED_FROM_SUPERVISOR = "BUNDLE_STARTED_FROM_SUPERVISOR";
    public static final String BUNDLE_OUTLET_ID = "BUNDLE_OUTLET_ID";
    public static final String BUNDLE_ROUTE_ID = "BUNDLE_ROUTE_ID";
    public static final String BUNDLE_DATA_LIST = "BUNDLE_DATA_LIST";

    /**
     * The one list behind the rows, the drop reordering and the save.
     */
    private ArrayList<DragSortDataModel> mDataList;
    private long mOutletId, mRouteId;

    private DragSortListView mDragSortListView;
    private OutletAdapter mAdapter;
    private boolean mIsStartedFromSupervisor;

    /**
     * Only drop changes anything; drag and remove are no-ops.
     */
    private IDragSortListener mDragSortListener = new IDragSortListener() {
        @Override
        public void drag(int i, int i1) {
        }

        @Override
        public void drop(int from, int to) {
            // Remove, then insert at to: with [A,B,C,D], drop(0,2) gives [B,C,D] and then
            // [B,C,A,D].
            if (from != to) {
                DragSortDataModel item = mDataList.get(from);

                mDataList.remove(from);
                mDataList.add(to, item);
                mAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void remove(int i) {
        }
    };

    public static DragSortDialog getInstance(List<DragSortDataModel> dataModelList,
                                             long routeId, long outletId, boolean startedFromSupervisor) {
        DragSortDialog fragment = new DragSortDialog();
        Bundle bundle = new Bundle();
        // The list must really be Serializable, or this cast throws, and onCreate reads it back as
        // an ArrayList.
        bundle.putSerializable(BUNDLE_DATA_LIST, (Serializable) dataModelList);
        bundle.putLong(BUNDLE_ROUTE_ID, routeId);
        bundle.putLong(BUNDLE_OUTLET_ID, outletId);
        bundle.putBoolean(BUNDLE_STARTED_FROM_SUPERVISOR, startedFromSupervisor);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style._AlertDialogThemeRounded);
        // getView and getCount read the mDataList field directly, so the adapter follows the list
        // assigned below.
        mAdapter = new OutletAdapter(getContext());

        Bundle bundle = getArguments();
        if (bundle != null) {
            mDataList = (ArrayList<DragSortDataModel>) bundle.getSerializable(BUNDLE_DATA_LIST);
            mRouteId = bundle.getLong(BUNDLE_ROUTE_ID);
            mOutletId = bundle.getLong(BUNDLE_OUTLET_ID);
            mIsStartedFromSupervisor = bundle.getBoolean(BUNDLE_STARTED_FROM_SUPERVISOR);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;

        // Multiplying before the integer division keeps precision: a 1080x1920 display gives
        // 925x1536.
        getDialog().getWindow().setLayout((6 * width) / 7, (4 * height) / 5);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;

        // Sizes are recomputed here because the display metrics change, e.g. on rotation.
        getDialog().getWindow().setLayout((6 * width) / 7, (4 * height) / 5);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.dialog_outlet_dragsort,
                container, false);

        // The list view is found as the inflated root's second child, not by id, so the layout's
        // child order must keep it at index 1.
        mDragSortListView = (DragSortListView) view.getChildAt(1);
        // Dragging starts only from the row's icon.
        mDragSortListView.setDragHandleId(R.id.item_dialog_outlet_dragsort_row_icon);
        mDragSortListView.setDragSortListener(mDragSortListener);
        mDragSortListView.setAdapter(mAdapter);

        TextView titleTextView = view.findViewById(R.id.dialog_routes_title);
        titleTextView.setText(getString(R.string.label_outlet_routes_route_outlets));
        Button okBtn = view.findViewById(R.id.btn_ok);
        okBtn.setOnClickListener(v -> {
            // The supervisor flag is passed as isSvm, so it selects tblOutletRoutesSvm_E.
            DragSortDataProvider.set(mRouteId, mDataList, mIsStartedFromSupervisor);
            dismiss();
        });
        Button cancelBtn = view.findViewById(R.id.btn_cancel);
        cancelBtn.setOnClickListener(v -> dismiss());

        return view;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        // Copies the current window attributes so that only the width changes, to MATCH_PARENT.
        final Dialog d = (Dialog) dialogInterface;
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(d.getWindow().getAttributes());
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        d.getWindow().setAttributes(lp);
    }

    private class OutletAdapter extends ArrayAdapter<DragSortDataModel> {

        OutletAdapter(Context context) {
            super(context, R.layout.item_dialog_outlet_dragsort_row, mDataList);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call and convertView is never reused, so no bold
            // style carries over between rows.
            View row = LayoutInflater.from(getContext())
                    .inflate(R.layout.item_dialog_outlet_dragsort_row, parent, false);
            TextView txt = row.findViewById(R.id.item_dialog_outlet_dragsort_row_text);
            txt.setText(mDataList.get(position).getOutletName());
            //mark as active selected outlet
            if (mOutletId == mDataList.get(position).getOutletId()){
                txt.setTypeface(txt.getTypeface(), Typeface.BOLD);
            }

            return row;
        }

        /**
         * The count comes from the live field, so it matches the list after each reorder.
         */
        @Override
        public int getCount() {
            return mDataList.size();
        }
    }
}
