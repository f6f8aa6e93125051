/*
 * Builds an alert dialog that lists fields of a server certificate and passes the two button
 * clicks to a presenter. getInstance splits the address into host and protocol, then packs them
 * with the database name, exception and task row id into the arguments. onCreateDialog gives those
 * arguments to the presenter only on first creation and builds a scrollable vertical layout. It
 * then asks the presenter to push the certificate values, which arrive through setCertValues and
 * become label-value rows. The model comes from the activity's ViewModel store, so it outlives a
 * recreated fragment.
 */
package com.solroren.sw.module.synchronization.queue_sync.certificate;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.ViewModelProviders;

import com.solroren.sw.corelib.ui.toolbar.patterns.mvpbase.MvpDialogFragment;
import com.solroren.sw.module.synchronization.R;
import com.solroren.swe.sync.exceptions.CertificateException;
import com.solroren.swe.sync.transport.enums.Protocols;

public class CertificateDialogFragment extends MvpDialogFragment<CertificateDialogPresenter>
                                       implements CertificateDialogContract.View {

    /**
     * Argument keys; the model reads and writes its saved state under these same keys.
     */
    public static final String KEY_HOST_NAME = "KEY_HOST_NAME";
    public static final String KEY_PROTOCOL_NAME = "KEY_PROTOCOL_NAME";
    public static final String KEY_DB_NAME = "KEY_DB_NAME";
    public static final String KEY_EXCEPTION = "KEY_EXCEPTION";
    public static final String KEY_TASK = "KEY_TASK";

    public static final String EXTRAS_POSITIVE_CLICK = "EXTRAS_POSITIVE_CLICK";

    public static final String TAG_FRAGMENT = "com.solroren.sw.general.queue_sync.CertificateDialogFragment.TAG_FRAGMENT";

    /**
     * Labels for the values from the model's getCertValues, by index: subject, alternative name,
     * issuer, valid-from, valid-to.
     */
    public static final int[] CERT_INFO_LABEL_ID = {
            R.string.label_sync_ca_info_subject,
            R.string.label_sync_ca_info_subject_alternative,
            R.string.label_sync_ca_info_issuer,
            R.string.label_sync_ca_info_from,
            R.string.label_sync_ca_info_to
    };

    /**
     * Container that setCertValues fills; it is created in initDataLayout, so it is null until
     * onCreateDialog has built the layout.
     */
    private LinearLayout mDataLayout;

    public static CertificateDialogFragment getInstance(@Nullable String sAddress, String dbName,
                                                        @Nullable CertificateException exception, long taskRowId) {
        // Element 0 is used as the host, and element 1, when present, as the protocol name; with
        // only one element the protocol stays TCP.
        String [] s = Protocols.splitAddr(sAddress);

        Protocols protocol = Protocols.TCP;

        if (s.length > 1) {
            protocol = Protocols.fromStr(s[1]);
        }

        CertificateDialogFragment dialogFragment = new CertificateDialogFragment();

        Bundle bundle = new Bundle();
        bundle.putString(KEY_HOST_NAME, s[0]);
        // Stored as the enum name so the model can turn it back into the constant with
        // Protocols.fromStr.
        bundle.putString(KEY_PROTOCOL_NAME, protocol.name());
        bundle.putString(KEY_DB_NAME, dbName);
        bundle.putSerializable(KEY_EXCEPTION, exception);
        bundle.putLong(KEY_TASK, taskRowId);

        dialogFragment.setArguments(bundle);
        return dialogFragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {

        // Arguments are loaded into the model only on first creation; after a recreation the
        // activity-scoped model still holds the values set earlier.
        if (savedInstanceState == null){
            getPresenter().init(getArguments());
        }

        ScrollView dataLayout = initDataLayout();

        TextView mTextView =  new TextView(getActivity());
        mTextView.setTextAppearance(getActivity(), com.solroren.sw.corelib.R.style._Headline);
        mTextView.setPadding(getResources().getDimensionPixelSize(com.solroren.sw.corelib.R.dimen._base_padding_lr),
                             getResources().getDimensionPixelSize(com.solroren.sw.corelib.R.dimen._base_padding_tb),
                             getResources().getDimensionPixelSize(com.solroren.sw.corelib.R.dimen._base_padding_lr),
                             getResources().getDimensionPixelSize(com.solroren.sw.corelib.R.dimen._base_padding_tb));
        mTextView.setText(R.string.label_sync_ca_not_trusted);

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), com.solroren.sw.corelib.R.style._AlertDialogThemeRounded);

        builder.setCustomTitle(mTextView)
               .setView(dataLayout);

        // Cancel only resets the task errors; the certificate is not stored.
        builder.setNegativeButton(android.R.string.cancel, (dialog, which) -> {
            getPresenter().negativeAnswer();
        });

        // OK stores the certificate as trusted and then resets the task errors.
        builder.setPositiveButton(R.string.label_ok, (dialog, which) -> {
            getPresenter().positiveAnswer();
        });

        // Must come after initDataLayout, because setCertValues adds rows to mDataLayout.
        getPresenter().setViewData();

        return builder.create();
    }

    @Override
    protected CertificateDialogPresenter createPresenter() {
        CertificateDialogPresenter presenter = new CertificateDialogPresenter();

        // Scoped to the activity rather than the fragment, so a recreated dialog gets the same
        // model instance back.
        CertificateDialogModel model = ViewModelProviders.of(getActivity()).get(CertificateDialogModel.class);

        presenter.setModel(model);
        presenter.setView(this);
        return presenter;
    }

    @Override
    public void setCertValues(String[] mData) {
        // Stops at the shorter of the two arrays, so an empty array (no certificate) adds no rows.
        // Empty values are skipped, which leaves their labels out too.
        for (int certInfo = 0; certInfo < CERT_INFO_LABEL_ID.length && certInfo < mData.length; certInfo++) {
            if (!TextUtils.isEmpty(mData[certInfo])) {
                addLayoutItem(mDataLayout, CERT_INFO_LABEL_ID[certInfo], mData[certInfo]);
            }
        }
    }

    private ScrollView initDataLayout() {
        ScrollView scrollView = new ScrollView(getContext());

        mDataLayout = new LinearLayout(getContext());
        scrollView.addView(mDataLayout);

        mDataLayout.setOrientation(LinearLayout.VERTICAL);
        mDataLayout.setPadding(getResources().getDimensionPixelSize(com.solroren.sw.corelib.R.dimen._base_padding_lr),
                               getResources().getDimensionPixelSize(com.solroren.sw.corelib.R.dimen._base_padding_tb),
                               getResources().getDimensionPixelSize(com.solroren.sw.corelib.R.dimen._base_padding_lr),
                               getResources().getDimensionPixelSize(com.solroren.sw.corelib.R.dimen._base_padding_tb));

        return scrollView;
    }

    private void addLayoutItem(LinearLayout parent, int nameId, String value) {
        LinearLayout item = new LinearLayout(getActivity());
        item.setOrientation(LinearLayout.HORIZONTAL);

        TextView titleView = new TextView(getActivity());
        titleView.setTextAppearance(getActivity(), com.solroren.sw.corelib.R.style._CaptionText);
        titleView.setText(nameId);
        // Zero width with weight 1 for both the label and the value splits each row into two equal
        // columns.
        titleView.setLayoutParams(new LinearLayout.LayoutParams(0,
                                                                LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));

        item.addView(titleView);

        TextView valueView = new TextView(getActivity());
        valueView.setTextAppearance(getActivity(), com.solroren.sw.corelib.R.style._TextAppearance_Caption_Text);
        valueView.setText(value);
        valueView.setLayoutParams(new LinearLayout.LayoutParams(0,
                                                                LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));

        item.addView(valueView);
        parent.addView(item, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                                           LinearLayout.LayoutParams.WRAP_CONTENT));
    }
}
