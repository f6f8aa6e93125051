/*
 * Lists the outlets of one route, lets the user reorder them by dragging, and on OK stores the new
 * order for that route through DragSortDataProvider. The caller's list is copied into mDataList,
 * which the adapter and the drop listener share. A drop moves an entry inside that list and asks
 * the adapter to redraw, and the rows are rebuilt from it by position. The outlet whose id matches
 * mOutletId is shown in bold. Cancel, or a re-created instance, closes the dialog without saving.
 */
package com.solroren.sw.SWE.pure.outlet.pages.routes.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.pasha.dragsort.DragSortListView;
import com.pasha.dragsort.IDragSortListener;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.pure.outlet.pages.routes.db.DragSortDataProvider;
import com.solroren.sw.SWE.pure.outlet.pages.routes.model.DragSortDataModel;

import java.util.ArrayList;
import java.util.List;

public class DragSortDialog extends DialogFragment implements DialogInterface.OnShowListener {
    /**
     * Working copy of the rows and the adapter's backing list, so reordering it changes what the
     * list view shows once notifyDataSetChanged runs.
     */
    private final ArrayList<DragSortDataModel> mDataList;
    private DragSortListView mDragSortListView;
    private final OutletAdapter mAdapter;
    private final long mRouteId;
    private final long mOutletId;

    public DragSortDialog(Context context, List<DragSortDataModel> dataList, long routeId, long outletId) {
        // Copying means dragging reorders only this list, never the caller's.
        mDataList = new ArrayList<>(dataList);
        mAdapter = new OutletAdapter(context);
        mRouteId = routeId;
        mOutletId = outletId;
    }

    /**
     * The system re-creates a shown dialog through this (a rotation, a restored process). The
     * outlets and the route are not kept, so onCreate closes such a dialog.
     */
    public DragSortDialog() {
        mDataList = null;
        mAdapter = null;
        mRouteId = 0;
        mOutletId = 0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mDataList is null only after the no-argument constructor, which is how a re-created
        // instance is recognised.
        if (mDataList == null) {
            dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int nWidth = displayMetrics.widthPixels;
        int nHeight = displayMetrics.heightPixels;
        // Six sevenths of the width and four fifths of the height, rounded down by integer
        // division; 1080x1920 gives 925x1536.
        getDialog().getWindow().setLayout((nWidth * 6 )/ 7, (nHeight * 4) / 5);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int nWidth = displayMetrics.widthPixels;
        int nHeight = displayMetrics.heightPixels;
        // Repeats the onResume sizing so a new screen shape, such as after a rotation, gets the
        // same proportions.
        getDialog().getWindow().setLayout((nWidth * 6 )/ 7, (nHeight * 4) / 5);
    }

    private class OutletAdapter extends ArrayAdapter<DragSortDataModel> {
        public OutletAdapter(Context context) {
            // The constructor assigns mDataList before building this adapter, so the backing list
            // is already set here.
            super(context, R.layout.item_dialog_outlet_dragsort_row, mDataList);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated on every call and convertView is ignored, so bold text from
            // one outlet can never carry over to another outlet's row.
            View view = LayoutInflater.from(getContext()).inflate(R.layout.item_dialog_outlet_dragsort_row, parent, false);
            TextView textView = (TextView) view.findViewById(R.id.item_dialog_outlet_dragsort_row_text);
            textView.setText(mDataList.get(position).getOutletName());

            // Matching is by outlet id, so only the outlet the dialog was opened for is bolded.
            final boolean isItemSelected = mOutletId == mDataList.get(position).getOutletId();
            if (isItemSelected) {
                textView.setTypeface(textView.getTypeface(), Typeface.BOLD);
            }

            return view;
        }

        @Override
        public int getCount() {
            return mDataList.size();
        }
    }

    /**
     * Only drop acts. drag and remove leave the list as it is, so the order changes once, when the
     * item is released.
     */
    private IDragSortListener mDragSortListener = new IDragSortListener() {
        @Override
        public void drop(int from, int to) {
            if (from != to) {
                // Removing and then inserting moves one item: from 1 to 3 in [A,B,C,D] gives
                // [A,C,D,B].
                DragSortDataModel item = mDataList.get(from);
                mDataList.remove(from);
                mDataList.add(to, item);
                mAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void drag(int from, int to) {
            // Do nothing
        }

        @Override
        public void remove(int which) {
            // Do nothing
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Has to happen before the content view is attached; the layout supplies its own title
        // text instead.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.dialog_outlet_dragsort, container, false);

        // The list is taken as the root's second child, so it must stay at that position in
        // dialog_outlet_dragsort.
        mDragSortListView = (DragSortListView) view.getChildAt(1);
        // Ties dragging to the icon view of each row layout.
        mDragSortListView.setDragHandleId(R.id.item_dialog_outlet_dragsort_row_icon);
        mDragSortListView.setDragSortListener(mDragSortListener);
        mDragSortListView.setAdapter(mAdapter);

        TextView titleTxt = (TextView) view.findViewById(R.id.dialog_routes_title);
        titleTxt.setText(getString(R.string.label_outlet_routes_route_outlets));

        Button dialogButtonOk = (Button) view.findViewById(R.id.btn_ok);
        dialogButtonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores the order the list has right now. Cancel skips this step, so its
                // reordering is lost.
                DragSortDataProvider.set(mRouteId, mDataList);
                dismiss();
            }
        });

        Button dialogButtonCancel = (Button) view.findViewById(R.id.btn_cancel);
        dialogButtonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        return view;
    }

    @Override
    public void onShow(final DialogInterface dialog_) {
        final Dialog dialog = (Dialog) dialog_;
        final Window window = dialog.getWindow();
        final WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        // Copies the window's current attributes first so only the width is replaced.
        lp.copyFrom(window.getAttributes());
        //This makes the dialog take up the full width
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
    }
}
