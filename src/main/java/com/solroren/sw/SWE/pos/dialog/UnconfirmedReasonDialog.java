/*
 * Shows a list of unconfirmed reasons loaded from the database for one outlet, visit and equipment
 * item, with the current reason pre-checked. Tapping a row saves that row's id as the new reason
 * through DbPosEquipment.setItemData, asks the caller to refresh its list and closes the dialog.
 * show() must run before any tap, because the click handler reads the ids and callback that show()
 * stores in the fields.
 */
package com.solroren.sw.SWE.pos.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.calculator.GT_SWCalculator;
import com.solroren.sw.SWE.dialogs.BaseDialog;
import com.solroren.sw.SWE.visit.navigation.pos.db.DbPosEquipment;
import com.solroren.sw.core.db.collection.DbBase;
import com.solroren.sw.experimental.adapters.SpinnerSimpleCursorAdapter;

import ra.dbengine.CursorOrder;

public class UnconfirmedReasonDialog {
    private long mOutletId;
    private long mVisitId;
    private int mPosId;
    private Context mContext;

    private BaseDialog mDialog = null;

    private GT_SWCalculator.IRefreshListCallback mRefreshListCallback;

    public UnconfirmedReasonDialog(Context ctx) {
        mContext = ctx;
    }

    /**
     * The ids and callback are overwritten on every call, but the view is rebuilt only when no
     * dialog is showing. If the dialog is already open, a tap saves against the new ids, while the
     * pre-checked reason passed here is ignored.
     */
    public void show(long outletId, long visitId, int posId, int unconfirmedReason, GT_SWCalculator.IRefreshListCallback refreshListCallback) {
        mOutletId = outletId;
        mVisitId = visitId;
        mPosId = posId;

        mRefreshListCallback = refreshListCallback;

        if (mDialog == null || !mDialog.isShowing()) {
            View v = LayoutInflater.from(mContext).inflate(R.layout.dialog_unconfirmed_reason, null);
            initViews(v, unconfirmedReason);
            mDialog = new BaseDialog(mContext);
            mDialog.setContentView(v);
            mDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
        mDialog.show();
    }

    private void initViews(View v, int unconfirmedReason) {
        initSpinner(v, unconfirmedReason);
    }

    private void initSpinner(View v, int unconfirmedReason){
        ListView listView = (ListView) v.findViewById(R.id.id_dialog_list_value);
        SpinnerSimpleCursorAdapter adapter = new SpinnerSimpleCursorAdapter(mContext, R.layout.item_base_spinner);
        CursorOrder cursorOrder = new CursorOrder(DbPosEquipment.getUnconfirmedReasonSC());
        adapter.setCursor(DbBase.open(cursorOrder));
        listView.setAdapter(adapter);
        // -1 means no reason is stored yet. Otherwise the loop compares each cursor row id with
        // the stored reason and checks the first matching row only.
        if (unconfirmedReason != -1){
            for (int i = 0; i < adapter.getCount(); i++)
                if (adapter.getItemId(i) == unconfirmedReason) {
                    listView.getCheckedItemPositions().put(i, true);
                    break;
                }
        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //save to db
                DbPosEquipment.setItemData(mOutletId, mVisitId, mPosId,
                        null, "0", "1", "0", "0", String.valueOf(id));

                // The caller's list is refreshed right after the save, and the dialog is closed
                // only after that.
                mRefreshListCallback.refreshList();

                mDialog.dismiss();
            }
        });
    }
}
