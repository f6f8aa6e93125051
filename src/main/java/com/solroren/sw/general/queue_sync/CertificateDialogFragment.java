/*
 * Shows the details of a server certificate waiting for confirmation and lets the user trust or
 * reject it. The host and protocol arrive as fragment arguments from getInstance and survive
 * recreation through onSaveInstanceState. The certificate is looked up by host name in the
 * SecurityManager's unconfirmed key store. Cancel deletes the pending certificate, and OK first
 * copies it into the trusted store. Both buttons then call SyncTask.fixError with
 * CertificateError, and only OK sends the EXTRAS_POSITIVE_CLICK local broadcast.
 */
package com.solroren.sw.general.queue_sync;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.general.queue_sync.sync.SecurityManager;
import com.solroren.sw.general.queue_sync.sync.SyncTask;
import com.solroren.swe.sync.exceptions.ErrorCode;
import com.solroren.swe.sync.transport.enums.Protocols;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.List;

public class CertificateDialogFragment extends DialogFragment {

    public final static String TAG_FRAGMENT = "com.solroren.sw.general.queue_sync.CertificateDialogFragment.TAG_FRAGMENT";
    /**
     * Intent action of the LocalBroadcastManager broadcast sent after the user accepts the
     * certificate.
     */
    public static final String EXTRAS_POSITIVE_CLICK = "EXTRAS_POSITIVE_CLICK";
    private static final String KEY_HOST_NAME = "KEY_HOST_NAME";
    private static final String KEY_PROTOCOL_NAME = "KEY_PROTOCOL_NAME";

    /**
     * The label order must match the index order of the array from getCertMessage: subject,
     * alternative name, issuer, valid-from, valid-to. The dialog pairs labels and values by index.
     */
    public static final int[] CERT_INFO_LABEL_ID = new int[]{R.string.label_sync_ca_info_subject, //Subject
            R.string.label_sync_ca_info_subject_alternative, //Subject Alternative Name
            R.string.label_sync_ca_info_issuer, //Issuer
            R.string.label_sync_ca_info_from, //From
            R.string.label_sync_ca_info_to}; //To
    private SecurityManager mSecurityManager;
    private X509Certificate mCertificate;
    private String mHost;
    private String mAppPassword;
    private Protocols mProtocol;

    /**
     * The protocol is stored by its enum name and read back with Protocols.fromStr in
     * onCreateDialog.
     */
    public static CertificateDialogFragment getInstance(String host, Protocols protocol) {
        CertificateDialogFragment frg = new CertificateDialogFragment();
        Bundle args = new Bundle();

        args.putString(KEY_HOST_NAME, host);
        args.putString(KEY_PROTOCOL_NAME, protocol.name());
        frg.setArguments(args);
        return frg;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Arguments are read on first creation. After recreation the values saved by
        // onSaveInstanceState are used instead, and they hold the same host and protocol.
        if (savedInstanceState == null) {
            mHost = getArguments().getString(KEY_HOST_NAME);
            mProtocol = Protocols.fromStr(getArguments().getString(KEY_PROTOCOL_NAME));
        } else {
            mHost = savedInstanceState.getString(KEY_HOST_NAME);
            mProtocol = Protocols.fromStr(savedInstanceState.getString(KEY_PROTOCOL_NAME));
        }

        // The second argument is true for every protocol except HTTPS.
        mSecurityManager = new SecurityManager(getContext(), mProtocol != Protocols.HTTPS);
        //noinspection ConstantConditions
        mCertificate = getCert(mHost);
        // A missing certificate yields an array of nulls, so the loop below adds no rows and the
        // dialog shows only its title and buttons.
        String[] values = getCertMessage(mCertificate);

        TextView title = new TextView(getActivity());
        title.setTextAppearance(getActivity(), R.style._Headline);
        title.setPadding(getResources().getDimensionPixelSize(R.dimen._base_padding_lr),
                getResources().getDimensionPixelSize(R.dimen._base_padding_tb),
                getResources().getDimensionPixelSize(R.dimen._base_padding_lr),
                getResources().getDimensionPixelSize(R.dimen._base_padding_tb));
        title.setText(R.string.label_sync_ca_not_trusted);

        ScrollView bodyView = new ScrollView(getContext());
        LinearLayout layout = new LinearLayout(getContext());
        bodyView.addView(layout);
        layout.setOrientation(LinearLayout.VERTICAL);

        layout.setPadding(getResources().getDimensionPixelSize(R.dimen._base_padding_lr),
                getResources().getDimensionPixelSize(R.dimen._base_padding_tb),
                getResources().getDimensionPixelSize(R.dimen._base_padding_lr),
                getResources().getDimensionPixelSize(R.dimen._base_padding_tb));

        // Empty or null values are skipped. The alternative name defaults to "-", so it is listed
        // even when the certificate has none.
        for (int i = 0; i < CERT_INFO_LABEL_ID.length; i++) {
            if (!TextUtils.isEmpty(values[i])) {
                addLayoutItem(layout, CERT_INFO_LABEL_ID[i], values[i]);
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setCustomTitle(title)
                .setView(bodyView);

        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Rejecting removes the pending certificate without saving it, then reports
                // CertificateError through SyncTask.fixError.
                mSecurityManager.deleteCert(mHost);
                SyncTask.fixError(getContext(), ErrorCode.CertificateError);
                dialog.dismiss();
            }
        });

        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    // When no pending certificate was found, nothing is trusted, but the pending
                    // entry is still deleted and fixError is still called.
                    if (mCertificate != null) {
                        mSecurityManager.saveTrustedCertificates(mHost, mCertificate);
                    }
                    mSecurityManager.deleteCert(mHost);
                    SyncTask.fixError(getContext(), ErrorCode.CertificateError);
                } catch (Exception e) {
                    // Any failure is rethrown unchecked, so the dismiss and the broadcast below
                    // are skipped.
                    throw new RuntimeException(e);
                }
                dialog.dismiss();
                // Sent only after the certificate has been saved and the dialog dismissed.
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent(EXTRAS_POSITIVE_CLICK));
            }
        });
        return builder.create();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_HOST_NAME, mHost);
        // Saves the same keys the arguments use, so onCreateDialog reads both sources the same
        // way.
        outState.putString(KEY_PROTOCOL_NAME, mProtocol.name());
    }

    /**
     * Builds the five values in CERT_INFO_LABEL_ID order. Each alternative-name entry is a
     * two-element list of type and value, and the first entry of type 2, the dNSName type, is
     * taken.
     */
    private String[] getCertMessage(X509Certificate cert) {
        if (cert == null) {
            return new String[CERT_INFO_LABEL_ID.length];
        }
        String subjectAlternativeName = "-";
        try {
            final Collection<List<?>> ian = cert.getSubjectAlternativeNames();
            // getSubjectAlternativeNames returns null when the certificate has no such extension,
            // which leaves "-".
            if (ian != null) {
                for (List<?> item : ian) {
                    if (((Integer) item.get(0)) == 2) // see X509Certificate.getSubjectAlternativeNames documentation
                    {
                        subjectAlternativeName = (String) item.get(1);
                        break;
                    }
                }
            }
        } catch (CertificateParsingException e) {
            // A parse failure is only logged, and the value stays "-".
            e.printStackTrace();
        }
        String dateFrom = getFormattedDate(cert.getNotBefore().getTime());
        String dateTo = getFormattedDate(cert.getNotAfter().getTime());

        return new String[]{cert.getSubjectDN().toString(),
                // Subject Alternative Name
                subjectAlternativeName,
                cert.getIssuerDN().toString(),
                dateFrom,
                dateTo};
    }

    /**
     * The key store alias is the host name. The result is null if no entry exists under it or if
     * the lookup throws KeyStoreException.
     */
    private X509Certificate getCert(String host) {
        X509Certificate result = null;
        try {
            KeyStore ks = mSecurityManager.getUnconfirmedCertificate();
            result = (X509Certificate) ks.getCertificate(host);
        } catch (KeyStoreException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * method return converted unix time to local date
     * Format of message is weekday and date with year.
     */
    private String getFormattedDate(long time) {
        // getTime() gives epoch milliseconds, as formatDateTime expects. The output is an
        // abbreviated weekday plus the date, with the year.
        int flags = DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_WEEKDAY;
        return DateUtils.formatDateTime(getActivity(), time, flags);
    }

    /**
     * Adds one row with the label and the value side by side. Both have zero width and weight 1,
     * so each takes half the row width.
     */
    private void addLayoutItem(LinearLayout layout, int labelId, String value) {
        LinearLayout itemContainer = new LinearLayout(getActivity());
        itemContainer.setOrientation(LinearLayout.HORIZONTAL);

        TextView labelView = new TextView(getActivity());
        labelView.setTextAppearance(getActivity(), R.style._CaptionText);
        labelView.setText(labelId);
        labelView.setLayoutParams(new LinearLayout.LayoutParams(
                0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
        itemContainer.addView(labelView);

        TextView valueView = new TextView(getActivity());
        valueView.setTextAppearance(getActivity(), R.style._TextAppearance_Caption_Text);
        valueView.setText(value);
        valueView.setLayoutParams(new LinearLayout.LayoutParams(
                0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
        itemContainer.addView(valueView);

        layout.addView(itemContainer, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }
}
