/*
 * Listens for NFC tags while in the foreground and records each tag's UID as a zero-padded decimal
 * string. Each UID is stored both as a scan code under the activity name passed in the intent and
 * as an equipment item for the outlet and card ids passed in. onResume starts tag dispatch through
 * a PendingIntent aimed at this activity, and onNewIntent hands each delivered intent to the Nfc
 * helper. The helper calls onMessageReceive, which stores the UID and refreshes the list fragment.
 * onPause stops dispatch, so tags are taken only while the activity is shown.
 */
package com.solroren.sw.SWE.activity_model.activities;

import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.FragmentManager;
import android.util.SparseArray;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.omeres.nfc.Nfc;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksTracker;
import com.solroren.sw.SWE.actionbarV5.AbsActionBarAdapter;
import com.solroren.sw.SWE.actionbarV5.BaseActionBarFrAct;
import com.solroren.sw.SWE.actionbarV5.menu.AbsMenuAdapter;
import com.solroren.sw.SWE.actionbarV5.menu.IMenuAdapter;
import com.solroren.sw.SWE.actionbarV5.menu.IOnMenuClickListener;
import com.solroren.sw.SWE.actionbarV5.menu.MenuItem;
import com.solroren.sw.corelib.compat.dialog.MessageDialog;
import com.solroren.sw.SWE.nfc.view.NfcListFragment;
import com.solroren.sw.SWE.scan_codes.db.ScannedCodesWorksetOpeartions;
import com.solroren.sw.SWE.visit.navigation.pos.db.DbPosEquipment;

import java.math.BigInteger;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

public class ScannedNfcActivity extends BaseActionBarFrAct implements Nfc.OnMessageReceiveListener {

    /**
     * Extra keys a caller uses to pass the activity name, the card id and the outlet id.
     */
    public static final String ACTIVITY_NAME = "activityName";
    public static final String OLCARD_ID = "OLCard_Id";
    public static final String OL_ID = "OL_Id";

    private static final Logger LOG = Logger.getLogger(ScannedNfcActivity.class);

    private Nfc mNfc;
    private PendingIntent mPendingIntent;
    private String mActivityName;
    private Long mOLCard_Id;
    private Long mOL_Id;

    private ProgressBar mProgressBar;
    private TextView mProgressBarInfoLabel;

    private NfcListFragment mNfcListFragment;

    /**
     * Key of the single menu item; it is also matched against the clicked view's tag.
     */
    private static final int MENU_ENABLE_NFC = 0;

    private final IMenuAdapter mMenuAdapter = new AbsMenuAdapter() {
        @Override
        public IOnMenuClickListener getMenuItemClickListener() {
            return new IOnMenuClickListener() {
                @Override
                public boolean onMenuItemClick(View v) {
                    // The view's tag is cast to Integer. The settings item opens wireless settings
                    // so the user can turn NFC on, and every click is reported as handled.
                    switch ((Integer) v.getTag()) {
                        case MENU_ENABLE_NFC:
                            startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                            break;
                        default:
                            break;
                    }
                    return true;
                }
            };
        }

        @Override
        public SparseArray<MenuItem> getMenuItems() {
            SparseArray<MenuItem> menuItems = new SparseArray<>();
            menuItems.put(MENU_ENABLE_NFC,
                    new MenuItem(R.string.label_scanned_nfc_settings, R.drawable.ic_scanned_nfc));
            return menuItems;
        }
    };

    @Override
    protected void onCreateAct(Bundle savedInstanceState) {

        setContentView(R.layout.act_scanned_nfc);

        Bundle bundle = null;
        bundle = getIntent().getExtras();
        // Missing long extras become 0 (the Bundle default) and are boxed into the Long fields.
        mActivityName = bundle.getString(ACTIVITY_NAME);
        mOLCard_Id = bundle.getLong(OLCARD_ID);
        mOL_Id = bundle.getLong(OL_ID);

        mProgressBar = (ProgressBar) findViewById(R.id.act_scanned_nfc_progress_bar);
        mProgressBarInfoLabel = (TextView) findViewById(R.id.act_scanned_nfc_progress_bar_info_label);

        FragmentManager fm = getSupportFragmentManager();
        mNfcListFragment = (NfcListFragment) fm.findFragmentById(R.id.act_scanned_nfc_list_fragment);
        // The fragment from the layout gets the same activity name that saved scans are filed
        // under.
        mNfcListFragment.init(mActivityName);

        // FLAG_ACTIVITY_SINGLE_TOP makes tag intents return to this running instance through
        // onNewIntent instead of starting a new one.
        mPendingIntent = PendingIntent.getActivity(this, 0, new Intent(
                this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
        mNfc = new Nfc(this);
        // If init fails, the message closes the activity when dismissed; the setup below still
        // runs in the meantime.
        if(!mNfc.init()) {
            MessageDialog dialog = new MessageDialog(this, 3000, R.string.label_scanned_nfc_msg_not_exists);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    finish();
                }
            });
            dialog.show();
        }

        // Disabled NFC only triggers a warning here; the menu item offers the settings screen, and
        // onResume shows the current state.
        if(!mNfc.isEnabled()) {
            MessageDialog dialog = new MessageDialog(this, 3000, R.string.label_scanned_nfc_msg_disabled);
            dialog.show();
        }
        mNfc.setOnMessageReceiveListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // This stops the dispatch that onResume starts, so the two calls must stay paired.
        mNfc.stop(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mNfc.start(this, mPendingIntent);

        // The state is checked again on every resume, so returning from settings with NFC turned
        // on switches the label to scanning.
        if(mNfc.isEnabled())
            setProgresBarInProgress();
        else
            setProgresBarNfcDisabled();
        mNfcListFragment.refresh();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        LOG.debug("new intent: "+intent.getAction());
        // Delivered tag intents go to the helper, which calls onMessageReceive when it yields
        // data.
        mNfc.newIntent(intent);
    }

    @Override
    protected void onInitActionBar() {
        getSWActionBar().initActionBar(new AbsActionBarAdapter() {

            @Override
            public IMenuAdapter getMenuAdapter() {
                return mMenuAdapter;
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        SalesWorksTracker.getInstance().activityStart(this);
    }

    private void setProgresBarNfcDisabled() {
        mProgressBar.setVisibility(View.INVISIBLE);
        mProgressBarInfoLabel.setText(R.string.label_scanned_nfc_msg_disabled);
    }

    private void setProgresBarInProgress() {
        mProgressBar.setVisibility(View.VISIBLE);
        mProgressBarInfoLabel.setText(R.string.label_scanned_nfc_scanning_in_progress);
    }

    @Override
    public void onMessageReceive(Object input) {
        // Only byte arrays are handled; any other input is ignored and the list is not refreshed.
        if (input != null
                && input instanceof byte[]) {
            byte[] nfcTagUidHex = (byte[]) input;
            String nfcTagUidDec = null;
            if (nfcTagUidHex != null) {
                // pad the decimal UID to the width of the largest value of that byte length
                StringBuilder sb = new StringBuilder(String.format("%.0f", Math.pow(2, nfcTagUidHex.length * 8))).reverse();
                // Signum 1 reads the bytes as an unsigned big-endian number. The width is the
                // digit count of 2^(8n), and reversing does not change it. For example, 4 bytes
                // give 4294967296, which is 10 digits, so bytes 00 00 01 00 become "0000000256".
                BigInteger bi = new BigInteger(1, nfcTagUidHex);
                nfcTagUidDec = StringUtils.leftPad(bi.toString(), sb.length(), "0");
            }

            // The same decimal string is saved as a scan code under the activity name.
            ScannedCodesWorksetOpeartions.addScanCode(nfcTagUidDec,
                    mActivityName,
                    1);

            // It is also written as an equipment item for the outlet and card ids from the intent;
            // the remaining arguments are fixed literals.
            DbPosEquipment.setItemData(mOL_Id,
                    mOLCard_Id,
                    -1,
                    nfcTagUidDec,
                    "1",
                    "0",
                    "0",
                    "1",
                    null);

            // Refreshed so the new scan shows in the list at once.
            mNfcListFragment.refresh();
        }
    }

}
