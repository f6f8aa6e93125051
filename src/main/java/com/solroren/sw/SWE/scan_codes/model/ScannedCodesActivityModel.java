/*
 * Drives the scanned-codes screen: it fills a list through ScannedCodesListAdapter for the calling
 * transaction, opens the ZXing CaptureActivity when the add button is tapped, and on a successful
 * scan stores the code, refreshes the list and runs a transaction-specific step. postInflatingInit
 * must run before onActivityResult or releaseCursorCollections, since both use the adapter it
 * creates.
 */
package com.solroren.sw.SWE.scan_codes.model;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.google.zxing.client.android.CaptureActivity;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.core.AbsModel;
import com.solroren.sw.SWE.pos.local_pos.controller.ScannedCodesListAdapter;
import com.solroren.sw.SWE.pos.local_pos.db.LocalPosWorksetOperations;
import com.solroren.sw.SWE.scan_codes.db.ScannedCodesWorksetOpeartions;
import com.solroren.sw.SWE.visit.transactions.eTransactions;

public class ScannedCodesActivityModel extends AbsModel {

    /**
     * Request code passed to startActivityForResult and matched in onActivityResult; results that
     * carry any other code are ignored.
     */
    public static final int SCAN_REQUEST = 0;
    public static final String ACTIVITY_NAME = "activityName";

    private ListView mScannedCodesList;

    private String mActivityName;

    private ScannedCodesListAdapter mScannedCodesListAdapter;

    @Override
    public int getLayoutId() {
        return R.layout.act_scanned_codes;
    }

    @Override
    protected void onBackPressed() {
        getHostActivity().finish();
    }

    @Override
    public void postInflatingInit(View modelView) {
        mActivityName = getHostActivity().getIntent().getStringExtra(ACTIVITY_NAME);
        // Without the ACTIVITY_NAME extra the screen falls back to the visit transaction, so
        // mActivityName is not null afterwards and the equals call in performAction works on it.
        if (mActivityName == null) {
            mActivityName = eTransactions.eVisit.getName();
        }

        mScannedCodesList = (ListView) modelView.findViewById(R.id.act_scanned_codes_list);
        mScannedCodesListAdapter = new ScannedCodesListAdapter(getHostActivity(), mActivityName);
        mScannedCodesList.setAdapter(mScannedCodesListAdapter);

        modelView.findViewById(R.id.act_scanned_codes_add_scan_code).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getHostActivity().startActivityForResult(new Intent(getHostActivity(), CaptureActivity.class), SCAN_REQUEST);
            }
        });
        super.postInflatingInit(modelView);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == SCAN_REQUEST && resultCode == Activity.RESULT_OK) {
            // The code is stored before update() is called, so the refreshed list already contains
            // the new entry.
            String result = data.getStringExtra("SCAN_RESULT");
            ScannedCodesWorksetOpeartions.addScanCode(result, mActivityName, 0);
            mScannedCodesListAdapter.update();
            performAction(result);
        }
    }

    @Override
    protected void releaseCursorCollections() {
        mScannedCodesListAdapter.release();
    }

    private void performAction(String result) {
        // Only the local POS transaction triggers an extra step; for a visit the scan is just
        // stored.
        if (mActivityName.equals(eTransactions.eLocalPOS.getName()))
            LocalPosWorksetOperations.setItemExistence(result);

    }
}
