// Stand-in for com.omeres.nfc.Nfc (no served artifact): reads NFC tag ids through Android's foreground dispatch.
// start() routes tags discovered while the activity is in front to its pending intent, newIntent() takes the tag
// from that intent and hands its id (byte[]) to the listener, stop() ends the dispatch.
package com.omeres.nfc;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;

public class Nfc {
    public interface OnMessageReceiveListener {
        void onMessageReceive(Object message);
    }

    private final Context mContext;
    private NfcAdapter mAdapter;
    private OnMessageReceiveListener mListener;

    public Nfc(Context context) { mContext = context; }

    public static boolean isSupported(Context context) { return NfcAdapter.getDefaultAdapter(context) != null; }

    /** False when the device has no NFC. */
    public boolean init() {
        mAdapter = NfcAdapter.getDefaultAdapter(mContext);
        return mAdapter != null;
    }

    public boolean isEnabled() { return mAdapter != null && mAdapter.isEnabled(); }

    public void setOnMessageReceiveListener(OnMessageReceiveListener listener) { mListener = listener; }

    public void start(Activity activity, PendingIntent pendingIntent) {
        if (mAdapter != null) mAdapter.enableForegroundDispatch(activity, pendingIntent, null, null);
    }

    public void stop(Activity activity) {
        if (mAdapter != null) mAdapter.disableForegroundDispatch(activity);
    }

    public void newIntent(Intent intent) {
        String action = intent.getAction();
        if (!NfcAdapter.ACTION_TAG_DISCOVERED.equals(action) && !NfcAdapter.ACTION_TECH_DISCOVERED.equals(action)
                && !NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action)) return;
        byte[] id = intent.getByteArrayExtra(NfcAdapter.EXTRA_ID);
        if (id == null) {
            Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
            if (tag != null) id = tag.getId();
        }
        if (id != null && mListener != null) mListener.onMessageReceive(id);
    }

    public static String bytesToHexString(byte[] bytes) {
        if (bytes == null) return null;
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) sb.append(String.format("%02x", b & 0xff));
        return sb.toString();
    }
}
