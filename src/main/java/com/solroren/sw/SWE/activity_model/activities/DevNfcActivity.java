/*
 * Developer screen for reading NFC tags. An Nfc helper is created with this activity as its
 * message listener, and foreground dispatch runs only while the activity is resumed. Tag intents
 * delivered to this instance are handed back to the helper, and each received ID is shown both as
 * uppercase hex and as a zero-padded unsigned decimal. The write button only records the edit
 * field's text and a write flag.
 */
package com.solroren.sw.SWE.activity_model.activities;

import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.omeres.nfc.Nfc;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksTracker;
import com.solroren.sw.SWE.actionbarV5.BaseActionBarFrAct;
import com.solroren.sw.corelib.compat.dialog.MessageDialog;

import java.math.BigInteger;

import org.apache.commons.lang3.StringUtils;

public class DevNfcActivity extends BaseActionBarFrAct implements View.OnClickListener, Nfc.OnMessageReceiveListener {

    private Nfc mNfc;

    private PendingIntent mPendingIntent;

    private boolean mIsWrite = false;

    private String mText = "";

    private TextView mID, mID2;

    @Override

    protected void onCreateAct(Bundle savedInstanceState) {

        setContentView(R.layout.dev_act_nfc);

        // On a device without NFC a message dialog is shown for 3000 ms, and the activity finishes
        // once it is dismissed; the setup below still runs in the meantime.
        if (!Nfc.isSupported(this)) {
            MessageDialog messageDialog = new MessageDialog(this, 3000,
                    R.string.label_scanned_nfc_msg_not_exists);
            messageDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    finish();
                }
            });
            messageDialog.show();
        }

        findViewById(R.id.dev_act_nfc_write).setOnClickListener(this);
        findViewById(R.id.dev_act_nfc_read).setOnClickListener(this);
        mID = (TextView) findViewById(R.id.dev_act_nfc_id);
        mID2 = (TextView) findViewById(R.id.dev_act_nfc_id2);

        mNfc = new Nfc(this);

        mNfc.init();

        mNfc.setOnMessageReceiveListener(this);

        // FLAG_ACTIVITY_SINGLE_TOP makes a scanned tag reach this existing instance through
        // onNewIntent instead of starting a new copy.
        mPendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, getClass())
                .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);

    }

    @Override
    protected void onPause() {
        super.onPause();
        mNfc.stop(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mNfc.start(this, mPendingIntent);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        mNfc.newIntent(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.dev_act_nfc_write:
                mText = ((EditText) findViewById(R.id.dev_act_nfc_edit)).getText().toString();
                mIsWrite = true;
                break;

            default:
                break;
        }
    }

    @Override
    public void onMessageReceive(Object message) {
        byte[] msg = (byte[]) message;
        mID.setText(Nfc.bytesToHexString(msg).toUpperCase());
        String nfcTag = null;
        if (msg != null) {
            // maxLength is the digit count of 2^(8·n) for n bytes: for example, 4 bytes give
            // 4294967296, which has 10 digits. BigInteger(1, msg) reads the bytes as unsigned, so
            // bytes 00 00 01 00 become 256 and are padded to 0000000256.
            int maxLength = String.format("%.0f", Math.pow(2, msg.length * 8)).length();
            nfcTag = StringUtils.leftPad(new BigInteger(1, msg).toString(), maxLength, "0");
        }
        mID2.setText(nfcTag);
    }

    @Override
    protected void onStart() {
        super.onStart();
        SalesWorksTracker.getInstance().activityStart(this);
    }
}
