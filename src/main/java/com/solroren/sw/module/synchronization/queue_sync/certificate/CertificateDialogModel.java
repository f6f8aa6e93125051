/*
 * Holds the certificate dialog's arguments and carries out its two outcomes. setArgs or
 * restoreState fill the fields from a Bundle using the fragment's keys, and saveState writes them
 * back. getCertValues turns the exception's X509 certificate into five display strings. saveCert
 * stores the certificate in SecureStorage under the server host, and resetErrors clears the linked
 * sync task's error and then re-checks error notifications.
 */
package com.solroren.sw.module.synchronization.queue_sync.certificate;

import static com.solroren.sw.module.synchronization.queue_sync.certificate.CertificateDialogFragment.KEY_DB_NAME;
import static com.solroren.sw.module.synchronization.queue_sync.certificate.CertificateDialogFragment.KEY_EXCEPTION;
import static com.solroren.sw.module.synchronization.queue_sync.certificate.CertificateDialogFragment.KEY_HOST_NAME;
import static com.solroren.sw.module.synchronization.queue_sync.certificate.CertificateDialogFragment.KEY_PROTOCOL_NAME;
import static com.solroren.sw.module.synchronization.queue_sync.certificate.CertificateDialogFragment.KEY_TASK;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.format.DateUtils;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;

import com.solroren.sw.corelib.secure.SecureStorage;
import com.solroren.sw.module.synchronization.networking.Task;
import com.solroren.sw.module.synchronization.queue_sync.sync.SyncTask;
import com.solroren.swe.sync.exceptions.CertificateException;
import com.solroren.swe.sync.transport.enums.Protocols;

import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.List;

public class CertificateDialogModel extends AndroidViewModel implements CertificateDialogContract.Model {

    /**
     * Application context, taken from the Application, so the model keeps no activity reference
     * across recreations.
     */
    private Context mContext;

    private String mHost;
    private Protocols mProtocol;
    private String mDbName;
    private CertificateException mCertificateException;
    private long mTaskRowId;

    public CertificateDialogModel(@NonNull Application application) {
        super(application);
        mContext = application.getApplicationContext();
    }

    @Override
    public void setArgs(Bundle args) {
        mHost = args.getString(KEY_HOST_NAME);
        // Turns the enum name written by getInstance back into the constant.
        mProtocol = Protocols.fromStr(args.getString(KEY_PROTOCOL_NAME));
        mDbName = args.getString(KEY_DB_NAME);
        mCertificateException = (CertificateException) args.getSerializable(KEY_EXCEPTION);
        mTaskRowId = args.getLong(KEY_TASK);
    }

    @Override
    public void restoreState(Bundle savedInstanceState) {
        mHost = savedInstanceState.getString(KEY_HOST_NAME);
        mProtocol = Protocols.fromStr(savedInstanceState.getString(KEY_PROTOCOL_NAME));
        mDbName = savedInstanceState.getString(KEY_DB_NAME);
        mCertificateException = (CertificateException) savedInstanceState.getSerializable(KEY_EXCEPTION);
        mTaskRowId = savedInstanceState.getLong(KEY_TASK);
    }

    @Override
    public void saveState(Bundle outState) {
        outState.putString(KEY_HOST_NAME, mHost);
        // Requires setArgs or restoreState to have run first, since mProtocol is dereferenced
        // here.
        outState.putString(KEY_PROTOCOL_NAME, mProtocol.name());
        outState.putString(KEY_DB_NAME, mDbName);
        outState.putSerializable(KEY_EXCEPTION, mCertificateException);
        outState.putLong(KEY_TASK, mTaskRowId);
    }

    @Override
    public String[] getCertValues() {
        // Requires a non-null exception; a null certificate gives an empty array, so the view adds
        // no rows.
        X509Certificate cert = mCertificateException.certificate;
        return (cert != null) ? getCertMessage(cert) : new String[] {};
    }

    @Override
    public void saveCert() {
        try {
            // Any storage failure is rethrown unchecked, so it propagates out of the OK click.
            SecureStorage.putTrustedCertificate(mCertificateException.serverAddr.getHost(), mCertificateException.certificate);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void resetErrors() {
        try {
            // Task loading is skipped for row ids of 0 or less; the notification check below runs
            // in every case.
            if (mTaskRowId > 0) {
                Task task = Task.load(mContext, mTaskRowId);
                if (task != null && task instanceof SyncTask) {
                    ((SyncTask) task).resetError(mContext);
                }
            }
        } catch (Exception e) {
           // Failures while loading or resetting the task are only logged, so the notification
           // check still runs.
           e.printStackTrace();
        }

        Task.checkErrorsAndNotify(mContext);
    }

    private String[] getCertMessage(X509Certificate cert) {
        // Stays "-" when there are no alternative names, none is a dNSName, or parsing fails.
        String subjAlt = "-";
        try {
            Collection<List<?>> altNames = cert.getSubjectAlternativeNames();
            if (altNames != null) {
                // Each entry is a list of a type code and a value; only the first dNSName found is
                // kept.
                for (List<?> item : altNames) {
                    // type 2 is a dNSName entry
                    Integer type = (Integer) item.get(0);
                    if (type == 2) {
                        subjAlt = (String) item.get(1);
                        break;
                    }
                }
            }
        } catch (CertificateParsingException e) {
            e.printStackTrace();
        }

        String notBefore = getFormattedDate(cert.getNotBefore().getTime());
        String notAfter = getFormattedDate(cert.getNotAfter().getTime());
        // Order must match CERT_INFO_LABEL_ID in the fragment, which pairs values with labels by
        // index.
        return new String[] {
                cert.getSubjectDN().toString(), subjAlt, cert.getIssuerDN().toString(), notBefore, notAfter
        };
    }

    /**
     * Shows the abbreviated weekday and the date with the year, formatted for the device
     * locale.
     */
    private String getFormattedDate(long time) {
        return DateUtils.formatDateTime(mContext, time, DateUtils.FORMAT_SHOW_WEEKDAY
                | DateUtils.FORMAT_SHOW_YEAR
                | DateUtils.FORMAT_SHOW_DATE
                | DateUtils.FORMAT_ABBREV_WEEKDAY);
    }
}
