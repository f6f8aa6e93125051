/*
 * Reads NFC tag ids and records each new one as a scanned code for an outlet's equipment.
 * onCreateActivity takes its context from the intent extras, attaches the list fragment and
 * prepares NFC dispatch. onResume and onPause start and stop the Nfc helper, onNewIntent passes
 * tag intents to it, and the helper delivers the tag id to onMessageReceive, which stores the code
 * and refreshes the fragment.
 */
package com.solroren.sw.SWE.visit.navigation.local_pos;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;

import com.omeres.nfc.Nfc;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.visit.navigation.scan_codes.db.DbScannedCodes;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.toolbar.ToolbarActivity;
import com.solroren.sw.general.pos.db.DbPosEquipment;

import java.math.BigInteger;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

public class ScannedNFCCodesActivity extends ToolbarActivity implements Nfc.OnMessageReceiveListener
{
    public static final String ACTIVITY_NAME = "activityName";
    public static final String OLCARD_ID = "OLCard_Id";
    public static final String SESSION_ID = "Session_Id";
    public static final String OL_ID = "OL_Id";

    private Nfc mNfc;
    private PendingIntent mPendingIntent;

    private String mActivityName;
    private long mOlCardId;
    private long mOutletId;
    private String mSessionId;
    private long mOrderNo;
    private String mDocumentId;

    private ScannedNFCCodesFragment mNfcListFragment;

    @Override
    public Integer getActivityNameId()
    {
        return null;
    }

    @Override
    protected int getDrawerState(Bundle savedInstanceState)
    {
        return 1;
    }

    @Override
    public void onCreateActivity(Bundle savedInstanceState)
    {
        getSupportActionBar().hide();
        hideInetAvailabilityView();

        mActivityName = getIntent().getExtras().getString(ACTIVITY_NAME);
        mOlCardId = getIntent().getExtras().getLong(OLCARD_ID);
        mSessionId = getIntent().getExtras().getString(SESSION_ID);
        mOutletId = getIntent().getExtras().getLong(OL_ID);
        // orderNo and documentId are optional extras, defaulting to -1 and null.
        mOrderNo = getIntent().getExtras().getLong("orderNo", -1);
        mDocumentId = getIntent().getExtras().getString("documentId", null);

        FragmentManager fm = getSupportFragmentManager();
        // After recreation the fragment manager already holds the fragment, so a new one is
        // created only when none is found.
        mNfcListFragment = (ScannedNFCCodesFragment) fm.findFragmentById(R.id.activity_frame_layout);

        if (mNfcListFragment == null) {
            mNfcListFragment = ScannedNFCCodesFragment.newInstance(mActivityName,mOrderNo,mDocumentId);
            fm.beginTransaction().replace(R.id.activity_frame_layout, mNfcListFragment).commit();
        }

        // With FLAG_ACTIVITY_SINGLE_TOP a tag intent reaches this running activity through
        // onNewIntent instead of starting a new instance.
        mPendingIntent = PendingIntent.getActivity(this, 0, new Intent(this,
                ScannedNFCCodesActivity.this.getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), PendingIntent.FLAG_MUTABLE);

        mNfc = new Nfc(this);
        // When init fails, the activity finishes whether the user taps OK or dismisses the dialog
        // in any other way.
        if (!mNfc.init()) {
            new AlertDialog.Builder(this, R.style._AlertDialogThemeRounded)
                    .setTitle(R.string.c_msg_attention)
                    .setMessage(R.string.label_scanned_nfc_msg_not_exists)
                    .setPositiveButton(R.string.label_ok, (dialog, which) -> {
                        dialog.dismiss();
                        finish();
                    })
                    .setOnDismissListener(dialog -> finish())
                    .create()
                    .show();
        }
        // This warning leaves the screen open, and the null savedInstanceState check keeps it from
        // reappearing after recreation.
        if (!mNfc.isEnabled() && savedInstanceState == null)
            new AlertDialog.Builder(this, R.style._AlertDialogThemeRounded)
                    .setTitle(R.string.c_msg_attention)
                    .setMessage(R.string.label_scanned_nfc_msg_disabled)
                    .setPositiveButton(R.string.label_ok, (dialog, which) -> dialog.dismiss())
                    .setOnDismissListener(dialog -> {
                    })
                    .create()
                    .show();

        mNfc.setOnMessageReceiveListener(this);
    }

    @Override
    protected boolean onBackPress() {
        Logger.log(Event.NFCScannedCodes, Activity.Back);
        return super.onBackPress();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        mNfc.stop(this);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        mNfc.start(this, mPendingIntent);
        // The progress bar is reset on every resume, so it reflects NFC having been switched on or
        // off in the meantime.
        if (mNfc.isEnabled())
            mNfcListFragment.setProgressBarInProgress();
        else
            mNfcListFragment.setProgressBarNfcDisabled();
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        if (intent.getAction() != null)
            mNfc.newIntent(intent);
    }

    @Override
    public void onMessageReceive(Object message)
    {
        // Only byte arrays are handled; any other message is ignored.
        if (message != null && message instanceof byte[]) {
            byte[] rawId = (byte[]) message;
            String code = null;
            if (rawId != null) {
                // tag id as an unsigned decimal, zero-padded to the widest value of its byte length
                final int maximalNumberLength = String.format(Locale.US, "%.0f", Math.pow(2, rawId.length * 8)).length();
                // Signum 1 reads the bytes as a non-negative number. For example, bytes 00 00 01
                // 00 give 256, which is padded to 0000000256 because 2^32 has 10 digits.
                code = new BigInteger(1, rawId).toString();
                code = StringUtils.leftPad(code, maximalNumberLength, '0');
            }

            // When isQRUnique returns false, only a toast is shown and nothing is stored.
            if (DbScannedCodes.isQRUnique(code, mActivityName, mOrderNo, mDocumentId))
            {
                //DB functions
                DbScannedCodes.addScanCode(code, mActivityName, 1, mOrderNo, mDocumentId);
                // When this preference flag is 0, the code is also written to the equipment data,
                // under the session if a session id was passed and under the outlet card
                // otherwise.
                if (UserPrefs.getObj().SCAN_CODES_VODAFONE.get() == 0) {
                    if (mSessionId != null)
                        DbPosEquipment.setSessionItemData(mOutletId, mSessionId, -1, code, "1", null);
                    else
                        DbPosEquipment.setItemData(mOutletId, mOlCardId, -1, code, "1", "0", "0", "1", null);
                }
                mNfcListFragment.refresh();
            }
            else
            {
                Toast.makeText(this, R.string.msg_pos_qr_already_scanned, Toast.LENGTH_LONG).show();
            }
        }
    }
}
