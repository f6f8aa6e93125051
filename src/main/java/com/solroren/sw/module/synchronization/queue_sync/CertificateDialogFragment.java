/*
 * Shows the details of a server certificate that failed a trust check and reports the user's
 * choice through a ViewModel scoped to the activity. getInstance packs the server URL, the
 * certificate exception and a callback key into the arguments. onCreateDialog reads them back, or
 * reads saved state after recreation, turns the certificate into label/value rows and wires the
 * buttons. Both buttons post a CallBackStruct to the ActionCallback stored under the callback key,
 * so the observer must fetch that ViewModel with the same key from the same activity. The OK
 * button appears only when the exception carries a certificate.
 */
package com.solroren.sw.module.synchronization.queue_sync;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProviders;

import com.solroren.sw.corelib.module.ActionLiveData;
import com.solroren.sw.module.synchronization.R;
import com.solroren.swe.sync.exceptions.CertificateException;
import com.solroren.swe.sync.utils.Url;

import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.List;

/**
 * Fragment for trust a certificate
 *
 */
public class CertificateDialogFragment extends DialogFragment {
    /**
     * These keys are used both for the arguments and for the saved state, so both restore paths
     * read the same names.
     */
    private static final String KEY_HOST_NAME = "KEY_HOST_NAME";
    private static final String KEY_EXCEPTION = "KEY_EXCEPTION";
    private static final String KEY_CALLBACK_KEY = "KEY_CALLBACK_KEY";
    /**
     * Key of the ActionCallback ViewModel, and it must equal the key the observer passes to
     * ViewModelProviders on the same activity.
     */
    private String mCallbackKey;

    public final static String TAG_FRAGMENT = "com.solroren.sw.general.queue_sync.CertificateDialogFragment.TAG_FRAGMENT";
    /**
     * Labels in the same order as the array from getCertMessage: label i is shown beside value i,
     * so reordering one array means reordering the other.
     */
    public static final int[] CERT_INFO_LABEL_ID = {R.string.label_sync_ca_info_subject,
            R.string.label_sync_ca_info_subject_alternative,
            R.string.label_sync_ca_info_issuer,
            R.string.label_sync_ca_info_from,
            R.string.label_sync_ca_info_to};

    /**
     * Set in onCreateDialog, saved in onSaveInstanceState and handed back unchanged in every
     * callback.
     */
    private CertificateException mCertificateException;
    private Url mHost;

    /**
     * The values go into the arguments Bundle so they survive when the system recreates the
     * fragment, and putSerializable requires the URL and the exception to be Serializable.
     */
    public static CertificateDialogFragment getInstance(Url serverURL, CertificateException ex,
            String callbackKey
    ) {
        final CertificateDialogFragment dialogFragment = new CertificateDialogFragment();
        final Bundle args = new Bundle();
        args.putSerializable(KEY_HOST_NAME, serverURL);
        args.putSerializable(KEY_EXCEPTION, ex);
        args.putString(KEY_CALLBACK_KEY, callbackKey);
        dialogFragment.setArguments(args);
        return dialogFragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // A null state means first creation, so the values come from the arguments; otherwise they
        // come from what onSaveInstanceState wrote.
        if (savedInstanceState == null) {
            mHost = (Url) getArguments().getSerializable(KEY_HOST_NAME);
            mCertificateException = (CertificateException)
                    getArguments().getSerializable(KEY_EXCEPTION);
            mCallbackKey = getArguments().getString(KEY_CALLBACK_KEY);
        } else {
            mHost = (Url) savedInstanceState.getSerializable(KEY_HOST_NAME);
            mCertificateException = (CertificateException)
                    savedInstanceState.getSerializable(KEY_EXCEPTION);
            mCallbackKey = savedInstanceState.getString(KEY_CALLBACK_KEY);
        }

        // The exception must be non-null here, but its certificate may be null, and that case
        // decides both the rows and whether OK is offered.
        X509Certificate lastResistedCert = mCertificateException.certificate;
        String[] certMessage;
        if (lastResistedCert != null) {
            certMessage = getCertMessage(lastResistedCert);
        } else {
            // An empty array makes the row loop add nothing, so the dialog shows only the title
            // and Cancel.
            certMessage = new String[0];
        }
        TextView dialogTitle = new TextView(getActivity());
        dialogTitle.setTextAppearance(getActivity(), com.solroren.sw.corelib.R.style._Headline);
        dialogTitle.setPadding(
                getResources().getDimensionPixelSize(com.solroren.sw.corelib.R.dimen._base_padding_lr),
                getResources().getDimensionPixelSize(com.solroren.sw.corelib.R.dimen._base_padding_tb),
                getResources().getDimensionPixelSize(com.solroren.sw.corelib.R.dimen._base_padding_lr),
                getResources().getDimensionPixelSize(com.solroren.sw.corelib.R.dimen._base_padding_tb)
        );
        dialogTitle.setText(R.string.label_sync_ca_not_trusted);

        ScrollView scrollView = new ScrollView(getContext());
        LinearLayout mainLayout = new LinearLayout(getContext());
        scrollView.addView(mainLayout);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        mainLayout.setPadding(
                getResources().getDimensionPixelSize(com.solroren.sw.corelib.R.dimen._base_padding_lr),
                getResources().getDimensionPixelSize(com.solroren.sw.corelib.R.dimen._base_padding_tb),
                getResources().getDimensionPixelSize(com.solroren.sw.corelib.R.dimen._base_padding_lr),
                getResources().getDimensionPixelSize(com.solroren.sw.corelib.R.dimen._base_padding_tb)
        );

        // The loop is bounded by both lengths, and empty or null values are skipped, so a missing
        // field leaves out its row rather than showing a bare label.
        for (int i = 0; i < CERT_INFO_LABEL_ID.length && i < certMessage.length; i++) {
            if (!TextUtils.isEmpty(certMessage[i])) {
                addLayoutItem(mainLayout, CERT_INFO_LABEL_ID[i], certMessage[i]);
            }
        }

        // This gets the instance stored under mCallbackKey on the activity, the same one the
        // observer receives, and the private callback field is reachable because the class is
        // nested here.
        ActionCallback callbackViewModel = ViewModelProviders.of(getActivity())
                .get(mCallbackKey, ActionCallback.class);

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(),
                com.solroren.sw.corelib.R.style._AlertDialogThemeRounded);
        builder.setCustomTitle(dialogTitle).setView(scrollView);
        // Cancel posts isPositive false with the same URL, exception and tag as OK, then
        // dismisses.
        builder.setNegativeButton(android.R.string.cancel, (dialogInterface, i) -> {
            CallBackStruct callBackStruct = new CallBackStruct();
            callBackStruct.isPositive = false;
            callBackStruct.serverURL = mHost;
            callBackStruct.ex = mCertificateException;
            callBackStruct.tag = getTag();
            callbackViewModel.callback.doAction(callBackStruct);
            dismiss();
        });
        // With no certificate there is nothing to accept, so the dialog then offers only Cancel.
        if (lastResistedCert != null) builder.setPositiveButton(R.string.label_ok,
                (dialogInterface, i) -> {
                    CallBackStruct callBackStruct = new CallBackStruct();
                    callBackStruct.isPositive = true;
                    callBackStruct.tag = getTag();
                    callBackStruct.ex = mCertificateException;
                    callBackStruct.serverURL = mHost;
                    callbackViewModel.callback.doAction(callBackStruct);
                    dismiss();
                }
        );
        return builder.create();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Writes the same keys that onCreateDialog reads on recreation.
        outState.putSerializable(KEY_HOST_NAME, mHost);
        outState.putString(KEY_CALLBACK_KEY, mCallbackKey);
        outState.putSerializable(KEY_EXCEPTION, mCertificateException);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroyView() {
        Dialog dialog = getDialog();
        // For a retained fragment, the Dialog's stored dismiss message is cleared before the view
        // is destroyed.
        if (dialog != null && getRetainInstance()) {
            dialog.setDismissMessage(null);
        }
        super.onDestroyView();
    }

    /**
     * Returns exactly five strings in CERT_INFO_LABEL_ID order: subject DN, first DNS alternative
     * name, issuer DN, start of validity and end of validity.
     */
    private String[] getCertMessage(X509Certificate cert) {
        String certSubjectAlternativeName = "-";
        try {
            // Returns null when the certificate has no alternative-name extension, and each entry
            // is a list of a type Integer and a value.
            Collection<List<?>> collection = cert.getSubjectAlternativeNames();
            if (collection != null) {
                for (List<?> list : collection) {
                    // 1st item of the list is the Integer type and indicates context
                    // (2 = DNS name, 7 = IP address)
                    if (2 == (Integer) list.get(0)) {
                        // Only the first DNS entry is used; for entries [7, address] then [2,
                        // host] the result is host.
                        certSubjectAlternativeName = (String) list.get(1);
                        break;
                    }
                }
            }
        } catch (CertificateParsingException e) {
            // A parse failure is only logged, and the row then shows "-".
            e.printStackTrace();
        }

        // getTime gives milliseconds since the epoch, which is the form DateUtils expects.
        String certValidSince = getFormattedDate(cert.getNotBefore().getTime());
        String certValidUntil = getFormattedDate(cert.getNotAfter().getTime());

        String certSubjectDN = cert.getSubjectDN().toString();
        String certIssuerDN = cert.getIssuerDN().toString();

        String[] allMessages = new String[5];
        allMessages[0] = certSubjectDN;
        allMessages[1] = certSubjectAlternativeName;
        allMessages[2] = certIssuerDN;
        allMessages[3] = certValidSince;
        allMessages[4] = certValidUntil;
        return allMessages;
    }

    /**
     * Formats only the date, with no time of day, using the activity's locale and time zone.
     */
    private String getFormattedDate(long time) {
        // Shows the abbreviated weekday and the date with the year.
        int flags = DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_YEAR
                | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_WEEKDAY;
        return DateUtils.formatDateTime(getActivity(), time, flags);
    }

    /**
     * Label and value each get width 0 and weight 1, so they split the row width equally whatever
     * their text length.
     */
    private void addLayoutItem(LinearLayout mainLayout, int labelStringId, String textValue) {
        LinearLayout horizontalLayout = new LinearLayout(getActivity());
        horizontalLayout.setOrientation(LinearLayout.HORIZONTAL);
        TextView label_item = new TextView(getActivity());
        label_item.setTextAppearance(getActivity(), com.solroren.sw.corelib.R.style._CaptionText);
        label_item.setText(labelStringId);
        label_item.setLayoutParams(new LinearLayout.LayoutParams(0,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        horizontalLayout.addView(label_item);

        TextView text_item = new TextView(getActivity());
        text_item.setTextAppearance(getActivity(),
                com.solroren.sw.corelib.R.style._TextAppearance_Caption_Text);
        text_item.setText(textValue);
        text_item.setLayoutParams(new LinearLayout.LayoutParams(0,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        horizontalLayout.addView(text_item);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        mainLayout.addView(horizontalLayout, lp);
    }

    /**
     * Payload of both buttons: isPositive is true only from OK, and tag lets the observer tell
     * which dialog answered.
     */
    public static class CallBackStruct {
        public boolean isPositive;
        public String tag;
        public Url serverURL;
        public CertificateException ex;
    }

    /**
     * One instance exists per callback key per activity, and the observer registers through
     * observe.
     */
    public static class ActionCallback extends ViewModel {
        private ActionLiveData<CallBackStruct> callback = new ActionLiveData<>();

        public void observe(LifecycleOwner owner, Observer<CallBackStruct> obs) {
            callback.observe(owner, obs);
        }
    }
}
