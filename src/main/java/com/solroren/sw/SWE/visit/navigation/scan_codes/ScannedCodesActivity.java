/*
 * Shows the codes already stored for one scope (activity name, order number, document id) and adds
 * new ones typed by a hardware scanner that acts as a keyboard. onCreateActivity reads the scope
 * from the intent extras, builds the list command and hands its items to a ScannedCodesAdapter.
 * dispatchKeyEvent collects letters and digits in mBarcode until Enter. On Enter it checks that
 * the code is unique in the scope, stores it, marks it in the local POS data, re-runs the list
 * command and pushes the new items to the adapter. Pressing Back sets RESULT_OK when the list
 * holds at least one code, and RESULT_CANCELED otherwise.
 */
package com.solroren.sw.SWE.visit.navigation.scan_codes;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.visit.navigation.biz.BizModel;
import com.solroren.sw.SWE.visit.navigation.biz.ScanCodesController;
import com.solroren.sw.SWE.visit.navigation.local_pos.db.DbLocalPos;
import com.solroren.sw.SWE.visit.navigation.scan_codes.db.DbScannedCodes;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.tracking.TimingsActivities;
import com.solroren.sw.corelib.tracking.TimingsController;
import com.solroren.sw.corelib.ui.toolbar.ToolbarActivity;

public class ScannedCodesActivity extends ToolbarActivity {
    /**
     * Intent extra keys. The intent must carry an extras bundle, because onCreateActivity reads it
     * without a null check.
     */
    public static final String ACTIVITY_NAME = "activityName";
    public static final String ORDER_NO = "orderNo";
    public static final String DOCUMENT_ID = "documentId";

    /**
     * Holds the scope query and its current items. On each new code it is re-run through update
     * with the same arguments, so the list is refreshed without building a new command.
     */
    private DbScannedCodes.DbScannedCodesListCmd dbScannedCodesListCmd;

    private ScannedCodesAdapter mAdapter;
    private String mActivityName;
    private long mOrderNo;
    private String mDocumentId;
    private ListView mListView;
    /**
     * Buffer for the characters of the code being scanned. It is emptied after each Enter that
     * finds it non-empty.
     */
    private String mBarcode = "";

    @Override
    protected void onCreateActivity(Bundle savedInstanceState) {
        // The layout is inflated with no parent, so it must be added to the frame container by
        // hand.
        View view = LayoutInflater.from(this).inflate(R.layout.act_scanned_codes_new, null);
        FrameLayout container = (FrameLayout) findViewById(R.id.activity_frame_layout);
        container.addView(view);

        setupActivityToolbar();

        Bundle extras = getIntent().getExtras();
        mActivityName = extras.getString(ACTIVITY_NAME);
        // A missing order number becomes -1 and a missing document id becomes null. These three
        // values scope the query, the uniqueness check and each stored code.
        mOrderNo = extras.getLong(ORDER_NO, -1);
        mDocumentId = extras.getString(DOCUMENT_ID, null);

        // The button bar of the shared layout is hidden, since this screen only takes codes from
        // key events.
        findViewById(R.id.act_scanned_codes_new_button_layout).setVisibility(View.GONE);
        mListView = (ListView) findViewById(R.id.act_scanned_codes_list_new);
        // The fixed arguments (null, 0, true, false) match those passed to update on Enter, so a
        // refresh runs the same query. An existing command and adapter are kept rather than
        // rebuilt.
        dbScannedCodesListCmd = dbScannedCodesListCmd == null ?
                DbScannedCodes.createScannedCodesList(mActivityName, null, 0, true, false,
                        mOrderNo, mDocumentId) : dbScannedCodesListCmd;
        mAdapter = mAdapter == null ? new ScannedCodesAdapter(this, dbScannedCodesListCmd.getItems()) : mAdapter;
        mListView.setAdapter(mAdapter);
    }

    @Override
    protected void startTrack() {

    }

    @Override
    protected int getDrawerState(Bundle savedInstanceState) {
        return 1;
    }

    @Override
    public Integer getActivityNameId() {
        return null;
    }

    @Override
    protected boolean onBackPress() {
        // RESULT_OK means the adapter holds at least one code, including codes stored before this
        // screen opened.
        this.setResult(isScannedCodes() ? RESULT_OK : RESULT_CANCELED);
        Logger.log(Event.QrScannedCodes, Activity.Back);
        this.finish();
        return super.onBackPress();
    }

    // Collects characters from a hardware scanner until Enter is pressed
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only key-down events build the code. Key-up events go to the superclass.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            // Back is passed through so that normal navigation still works while codes are being
            // collected.
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                return super.dispatchKeyEvent(event);
            }

            if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                // An Enter with an empty buffer does nothing. If the scanner sends A, 1, B, 2 and
                // then Enter, mBarcode is "A1B2" when it is checked.
                if (!mBarcode.isEmpty()) {
                    // Closes the barcode-scanning timing entry keyed by the active visit's
                    // getOlCardId value.
                    if (mIsTimingEnabled)
                        TimingsController.setEndDateTimeForSubActivity(
                                String.valueOf(BizModel.getActive().getVisit().getOlCardId()),
                                TimingsActivities.BARCODE_SCANNING.getActivityCode()
                        );
                    // A duplicate in the same scope only shows a toast and is not stored. In both
                    // cases the buffer is cleared afterwards.
                    if (DbScannedCodes.isQRUnique(mBarcode, mActivityName, mOrderNo, mDocumentId)) {
                        DbScannedCodes.addScanCode(mBarcode, mActivityName, 0, mOrderNo, mDocumentId);
                        DbLocalPos.setItemExistenceCode(mBarcode);
                        // Re-runs the query and hands the fresh items to the adapter so the new
                        // code appears in the list.
                        dbScannedCodesListCmd.update(mActivityName, null, 0, true,
                                false, mOrderNo, mDocumentId);
                        mAdapter.setItems(dbScannedCodesListCmd.getItems());
                    } else
                        Toast.makeText(ScannedCodesActivity.this, R.string.biz_activities_scanned_codes_exists, Toast.LENGTH_LONG).show();
                    mBarcode = "";
                }
            } else {
                // getUnicodeChar gives 0 for keys that print nothing, and 0 is neither a digit nor
                // a letter, so such keys are dropped. Punctuation is dropped as well: a scan of
                // "AB-12" buffers "AB12".
                Character character = (char) event.getUnicodeChar();
                if (!(Character.isDigit(character) || Character.isLetter(character)))
                    return false;
                mBarcode += character;
            }
        } else {
            // On Enter release the focus moves to the list.
            if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
                mListView.requestFocus();
            return super.dispatchKeyEvent(event);
        }
        // Key-down events handled here are not passed to the superclass, so other views do not
        // receive them.
        return false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Warns that the external scanner is not connected when the device reports no keyboard and
        // the scan source equals 3.
        if (getResources().getConfiguration().keyboard == Configuration.KEYBOARD_NOKEYS)
            if (ScanCodesController.getSourceForScaning() == 3) {
                Toast.makeText(ScannedCodesActivity.this, R.string.biz_activities_external_scanner_is_not_connected,
                        Toast.LENGTH_SHORT).show();
            }
    }

    /**
     * Requires the adapter built in onCreateActivity. It is true when at least one code in the
     * scope is listed.
     */
    public boolean isScannedCodes() {
        return mAdapter.getCount() > 0;
    }

    private void setupActivityToolbar() {
        mActivityToolbar.setNavigationIcon(R.drawable.c__ic_ab_home_as_up);
        // The toolbar up arrow goes through the normal back handling.
        mActivityToolbar.setNavigationOnClickListener(view -> {
            onBackPressed();
        });

        getSupportActionBar().setTitle(R.string.label_local_pos_scanned_codes);
    }
}
