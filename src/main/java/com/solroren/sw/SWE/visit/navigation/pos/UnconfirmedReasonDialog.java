/*
 * Shows a title-less list of reasons read through the cursor order from
 * DbPosEquipment.getUnconfirmedReasonSC, with a check mark on the row whose reason id equals the
 * one passed in. Tapping a row stores that row's reason id for the given outlet, visit and POS
 * through DbPosEquipment.setItemData, asks the target fragment to refresh through
 * IRefreshListener, and dismisses the dialog. Callers create it with newInstance, whose argument
 * bundle onCreate reads back, and must set a target fragment that implements IRefreshListener.
 */
package com.solroren.sw.SWE.visit.navigation.pos;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.visit.navigation.pos.db.DbPosEquipment;
import com.solroren.sw.core.db.collection.DbBase;
import com.solroren.sw.core.db.collection.DbCollectionAdapter;
import com.solroren.sw.core.numpad.IRefreshListener;
import com.solroren.sw.corelib.db.collection.Column;

import ra.dbengine.CursorOrder;

public class UnconfirmedReasonDialog extends DialogFragment {
    private static final String OUTLET_ID_KEY = "outlet_id_key";
    private static final String VISIT_ID_KEY = "visit_id_key";
    private static final String POS_ID_KEY = "pos_id_key";
    private static final String REASON_ID_KEY = "reason_id_key";

    private long mOutletId;
    private long mVisitId;
    private int mPosId;
    private int mReasonId;
    private CursorOrder mCursorOrder;
    private IRefreshListener mRefreshListener;

    /**
     * Puts all four ids into the fragment arguments rather than fields, so onCreate can read them
     * again when the framework recreates the fragment.
     */
    public static UnconfirmedReasonDialog newInstance(long outletId, long visitId, int posId, int reasonId) {
        UnconfirmedReasonDialog dialog = new UnconfirmedReasonDialog();
        Bundle args = new Bundle();
        args.putLong(OUTLET_ID_KEY, outletId);
        args.putLong(VISIT_ID_KEY, visitId);
        args.putInt(POS_ID_KEY, posId);
        args.putInt(REASON_ID_KEY, reasonId);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        mOutletId = args.getLong(OUTLET_ID_KEY);
        mVisitId = args.getLong(VISIT_ID_KEY);
        mPosId = args.getInt(POS_ID_KEY);
        mReasonId = args.getInt(REASON_ID_KEY);
        // Only the cursor order is built here; the cursor itself is opened in onCreateView, so
        // each new view gets its own cursor.
        mCursorOrder = new CursorOrder(DbPosEquipment.getUnconfirmedReasonSC());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = new ListView(getActivity());
        listView.setAdapter(new ReasonsAdapter(getActivity(), DbBase.open(mCursorOrder)));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                parent.setSelection(position);
                // The id argument is the reason id, not the row position, because
                // ReasonsAdapter.getItemId returns the model's mReasonId; it is passed in string
                // form as the last argument.
                DbPosEquipment.setItemData(mOutletId, mVisitId, mPosId, null, "0", "1", "0", "0", String.valueOf(id));
                // Uses the listener taken from the target fragment in onActivityCreated, and
                // triggers the refresh before the dialog is dismissed.
                mRefreshListener.onRefreshList();
                getDialog().dismiss();
            }
        });
        return listView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The cast throws ClassCastException when the target fragment does not implement
        // IRefreshListener; with no target fragment the listener is null.
        mRefreshListener = (IRefreshListener) getTargetFragment();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), 0);
        // Window features must be requested before the dialog's content is set, so the title bar
        // is removed here while the dialog is being created.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    private class ReasonsAdapter extends DbCollectionAdapter<ReasonModel> {

        public ReasonsAdapter(Context context, Cursor c) {
            super(context, c);
        }

        @Override
        public long getItemId(int pos) {
            // Exposes the reason id as the item id, which the list view then hands to the click
            // listener as its id argument.
            return getItem(pos).mReasonId;
        }

        @Override
        protected View newView(ViewGroup parent, int position) {
            View v = LayoutInflater.from(mContext).inflate(R.layout.item_pos_unconfirmed_reason, null);

            ViewHolder viewHolder = new ViewHolder();
            viewHolder.mReasonTextView = (TextView) v.findViewById(R.id.item_pos_unconfirmed_reason_name);
            viewHolder.mReasonCheckBox = (CheckedTextView) v.findViewById(R.id.item_pos_unconfirmed_reason_icon);
            v.setTag(viewHolder);

            return v;
        }

        @Override
        protected void bindView(View v, int position) {
            ViewHolder viewHolder = (ViewHolder) v.getTag();

            viewHolder.mReasonTextView.setText(mCollection.getItem(position).mReasonText);
            // Compares against the reason id given to newInstance; with reasonId 3 only the row
            // whose ReasonId is 3 is checked, and if no row matches, none is.
            viewHolder.mReasonCheckBox.setChecked(mReasonId == getItem(position).mReasonId);
        }

        private class ViewHolder {
            TextView mReasonTextView;
            CheckedTextView mReasonCheckBox;
        }
    }
    
    /**
     * Row model filled from the reasons cursor, each field taken from the column named in its
     * Column annotation.
     */
    public static class ReasonModel {
        @Column(name = "ReasonId")
        public int mReasonId;
        @Column(name = "ReasonValue")
        public String mReasonText;

    }
}
