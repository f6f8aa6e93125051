/*
 * Fetches the list of databases from a sync server on a background thread and shows it in a
 * dialog. showQueueSyncServerDbList creates a receiver, which first opens the dialog in its
 * loading state. The receiver then runs a thread that connects with SyncClient and reads the list,
 * and posts a ConnectionResult back through its Handler. handleMessage finds the dialog by tag and
 * fills it with the list or an error text, or swaps it for a certificate dialog. The parent
 * QueueSyncFragment is held only weakly, so setParent must be called again after the parent is
 * recreated, and choosing or cancelling reports back through setDb.
 */
package com.solroren.sw.general.queue_sync;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.solroren.sw.SWE.R;
import com.solroren.swe.sync.exceptions.ErrorCode;
import com.solroren.swe.sync.exceptions.SyncException;
import com.solroren.swe.sync.ie.ClientGenerated;
import com.solroren.swe.sync.transport.SyncClient;
import com.solroren.swe.sync.transport.enums.Protocols;
import com.solroren.swe.sync.utils.Url;

import java.lang.ref.WeakReference;
import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.SSLException;

public class QueueSyncServerDbListFragment extends Fragment {
    /**
     * Tag under which getInstance looks up the existing holder fragment, so repeated calls reuse
     * one instance and its running receiver.
     */
    private static final String TAG_HOLDER              = "com.solroren.sw.general.queue_sync.QueueSyncServerDbListFragment.TAG_HOLDER";
    private static final String TAG_DB_LIST_DIALOG      = "com.solroren.sw.general.queue_sync.QueueSyncServerDbListFragment.TAG_DB_LIST_DIALOG";

    private SyncDbListReceiver mSyncDbListReceiver;

    /**
     * Returns the tagged instance if present, otherwise adds a new headless one;
     * commitAllowingStateLoss lets this run even after the activity has saved its state.
     */
    public static QueueSyncServerDbListFragment getInstance(FragmentManager fm) {
        QueueSyncServerDbListFragment frg = (QueueSyncServerDbListFragment) fm.findFragmentByTag(TAG_HOLDER);
        if (frg == null) {
            frg = new QueueSyncServerDbListFragment();
            fm.beginTransaction().add(frg, TAG_HOLDER).commitAllowingStateLoss();
        }
        return frg;
    }

    /**
     * Retaining the instance keeps mSyncDbListReceiver alive across configuration changes, so a
     * fetch still in flight has somewhere to deliver its result.
     */
    public QueueSyncServerDbListFragment() {
        setRetainInstance(true);
    }

    /**
     * setParent must come before startTask, because beforeStartTask reads the weak parent
     * reference to show the dialog. The receiver takes this fragment's context for SecurityManager
     * and SyncClient. Each call replaces any previous receiver without cancelling it.
     */
    public void showQueueSyncServerDbList(QueueSyncFragment fragment, String host, int port) {
        mSyncDbListReceiver = new SyncDbListReceiver(getContext(), host, port);
        mSyncDbListReceiver.setParent(fragment);
        mSyncDbListReceiver.startTask();
    }

    /**
     * Rebinds the running receiver, and through it the open dialog, to a recreated parent; does
     * nothing if no fetch was ever started.
     */
    public void setParent(QueueSyncFragment parent) {
        if (mSyncDbListReceiver != null) {
            mSyncDbListReceiver.setParent(parent);
        }
    }

    /**
     * Runs the network fetch in run() on a worker thread, and gets the result back in
     * handleMessage on the thread whose Looper was current when it was constructed.
     */
    private static class SyncDbListReceiver extends Handler implements Runnable {

        private final Context                context;
        private final String                 host;
        private final int                    port;
        private       Thread                 thread;
        /**
         * Weak so that a destroyed parent fragment can be collected while the fetch is still
         * running.
         */
        private       WeakReference<QueueSyncFragment> weekFragment;
        private       SyncClient             client = null;

        private SyncDbListReceiver(Context context, String host, int port) {
            super();
            this.context = context;
            this.host = host;
            this.port = port;
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            endTask((ConnectionResult) msg.obj);
            // Cleared after delivery so a later cancel() has nothing to interrupt.
            thread = null;
        };

        @Override
        public void run() {
            ConnectionResult result = new ConnectionResult();
            try {
                String[] addrPref = Protocols.splitAddr(host);
                Protocols protocol;
                if (addrPref.length > 1) {
                    protocol = Protocols.fromStr(addrPref[1]);
                } else {
                    protocol = Protocols.values()[0];
                }
                SyncClient.SyncParams connectionParams = new SyncClient.SyncParams(
                        new SyncClient.ServerParams(new Url(protocol.name().toLowerCase(Locale.ROOT) + "://" + addrPref[0] + ":" + port)),
                        new com.solroren.sw.general.queue_sync.sync.SecurityManager(context,
                                protocol == Protocols.HTTPS ? false : true),
                        null, ClientGenerated.mAppVersion, false);
                // The second SecurityManager argument is false only for HTTPS and true for every
                // other protocol.
                client = SyncClient.getInstance(context, connectionParams);
                client.connect();
                result.dbList = Arrays.asList(client.getServerDbList());
            } catch (Exception ex) {
                // Every failure is stored instead of thrown, so the Handler side decides how to
                // present it.
                result.ex = ex;
                ex.printStackTrace();
            } finally {
                // The client is closed whether or not the fetch succeeded; an error from close is
                // swallowed so it cannot replace the stored result.
                if (client != null)
                    try {
                        client.close();
                    } catch (Exception ignored) {
                    }
            }

            // A message is posted on both success and failure, so the dialog always leaves the
            // loading state unless the result is dropped in endTask.
            android.os.Message msg = new android.os.Message();
            msg.obj = result;
            sendMessage(msg);
        }

        /**
         * The dialog is shown before the thread starts so that endTask can later find it by
         * TAG_DB_LIST_DIALOG.
         */
        public void startTask() {
            beforeStartTask();
            thread = new Thread(this);
            thread.start();
        }

        /**
         * Only interrupts the worker; run() still posts its result when it finishes.
         */
        public void cancel() {
            if (thread != null && thread.isAlive()) {
                thread.interrupt();
            }
        }

        private void beforeStartTask() {
            QueueSyncFragment frg = weekFragment.get();
            if (frg != null) {
                ServerDbListDialog.getInstance(frg, this).show(frg.getFragmentManager(), TAG_DB_LIST_DIALOG);
            }
        }

        /**
         * Drops the result silently when the parent has been collected, has no FragmentManager, or
         * the dialog is no longer found under its tag.
         */
        private void endTask(ConnectionResult result) {
            Fragment frg = weekFragment.get();
            if (frg != null && frg.getFragmentManager() != null) {
                Fragment frgD = frg.getFragmentManager().findFragmentByTag(TAG_DB_LIST_DIALOG);
                if (frgD != null && frgD instanceof ServerDbListDialog) {
                    ServerDbListDialog dialog = (ServerDbListDialog) frgD;
                    if (result.ex == null) {
                        dialog.setDbList(result.dbList);
                    } else if (result.ex instanceof SyncException && ((SyncException)result.ex).code == ErrorCode.CertificateError) {
                        // On a certificate error the list dialog is replaced by a certificate
                        // dialog for the same address.
                        dialog.dismiss();
                        String[] addrPref = Protocols.splitAddr(host);
                        // The dialog looks the server's certificate up among the unconfirmed ones.
                        if (result.ex instanceof com.solroren.swe.sync.exceptions.CertificateException)
                            new com.solroren.sw.general.queue_sync.sync.SecurityManager(frg.getContext(), false).addUnconfirmedCertificate(
                                    addrPref[0], ((com.solroren.swe.sync.exceptions.CertificateException) result.ex).certificate);
                        // Without a protocol part this branch falls back to TCP, while run() falls
                        // back to the first enum constant.
                        Protocols protocols = addrPref.length > 1 ? Protocols.fromStr(addrPref[1]) : Protocols.TCP;
                        CertificateDialogFragment.getInstance(addrPref[0], protocols).show(dialog.getFragmentManager(),
                                "com.solroren.sw.general.queue_sync.CertificateDialogFragment.TAG_FRAGMENT");
                    } else {
                        String msg;
                        // Known network exceptions map to localized texts; a malformed URL message
                        // includes the address part of the host.
                        if (result.ex instanceof ConnectException || result.ex instanceof UnknownHostException) {
                            msg = frg.getActivity().getString(R.string.label_sync_error_no_connection);
                        } else if (result.ex instanceof SSLException) {
                            msg = frg.getActivity().getString(R.string.label_sync_error_ssl_error);
                        } else if (result.ex instanceof MalformedURLException) {
                            msg = String.format(
                                    frg.getActivity().getString(R.string.label_sync_error_url_error),
                                    Protocols.splitAddr(host)[0]);
                        } else {
                            msg = result.ex.getMessage();
                        }

                        // Falls back to toString when the exception carries no message, so the
                        // error view is never blank.
                        if (TextUtils.isEmpty(msg))
                            msg = result.ex.toString();

                        dialog.setError(msg);
                    }
                }

            }
        }

        /**
         * Also rebinds a dialog that is already showing, so its buttons reach the new parent and
         * this receiver.
         */
        private void setParent(QueueSyncFragment parent) {
            weekFragment = new WeakReference<QueueSyncFragment>(parent);
            if (parent != null && parent.getFragmentManager() != null) {
                Fragment frgD = parent.getFragmentManager().findFragmentByTag(TAG_DB_LIST_DIALOG);
                if (frgD != null && frgD instanceof ServerDbListDialog) {
                    ServerDbListDialog dialog = (ServerDbListDialog) frgD;
                    dialog.setParent(parent, this);
                }
            }
        }
    }

    /**
     * Carries the outcome from the worker to the Handler; ex is null on success, and dbList is
     * then the server's list.
     */
    private static class ConnectionResult {
        private List<String> dbList;
        private Exception    ex;
    }

    /**
     * Shows exactly one of three views: a loading indicator, the database list, or an error text.
     */
    public static class ServerDbListDialog extends DialogFragment {

        private static final String KEY_DB_LIST      = "KEY_DB_LIST";
        private static final String KEY_ERROR        = "KEY_ERROR";
        private static final int VISIBLE_LOADING = 1;
        private static final int VISIBLE_LIST    = 2;
        private static final int VISIBLE_ERROR   = 3;

        private View                         loadingHolder;
        private TextView                     error;
        private List<String>                 serverDbList;
        private String                       errorMsg;
        private ListView                     bbListView;
        /**
         * Starting with empty references means get() returns null instead of failing when the
         * system recreates the dialog before setParent is called.
         */
        private WeakReference<QueueSyncFragment> weekFragment = new WeakReference<QueueSyncFragment>(null);
        private WeakReference<SyncDbListReceiver> weekReciver = new WeakReference<SyncDbListReceiver>(null);

        private static ServerDbListDialog getInstance(QueueSyncFragment parent, SyncDbListReceiver receiver) {
            ServerDbListDialog dialog = new ServerDbListDialog();
            dialog.setParent(parent, receiver);
            return dialog;
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            // After recreation, a saved list or error is restored so the dialog does not fall back
            // to loading.
            if (savedInstanceState != null) {
                serverDbList = savedInstanceState.getStringArrayList(KEY_DB_LIST);
                errorMsg = savedInstanceState.getString(KEY_ERROR);
            }

            View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_queue_sync_db_list, null);
            bbListView = view.findViewById(R.id.dialog_queue_sync_db_list_list_view);
            bbListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    dismiss();

                    bbListView.getAdapter().getItem(position);
                    QueueSyncFragment frg = weekFragment.get();
                    if (frg != null) {
                        // The tapped name is passed to the parent after the dialog is dismissed.
                        frg.setDb((String) bbListView.getAdapter().getItem(position));
                    }
                }
            });
            loadingHolder = view.findViewById(R.id.dialog_queue_sync_db_list_loading_holder);
            error = view.findViewById(R.id.dialog_queue_sync_db_list_error);

            // An error takes priority, then loading when no list has arrived, otherwise the saved
            // list is shown again.
            if (!TextUtils.isEmpty(errorMsg)) {
                setVisibility(VISIBLE_ERROR);
                setError(errorMsg);
            } else if (serverDbList == null) {
                setVisibility(VISIBLE_LOADING);
            } else {
                setVisibility(VISIBLE_LIST);
                setDbList(serverDbList);
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            // Cancelling reports no database to the parent with setDb(null) and interrupts the
            // worker.
            builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();

                    QueueSyncFragment frg = weekFragment.get();
                    if (frg != null) {
                        frg.setDb(null);
                    }
                    SyncDbListReceiver receiver = weekReciver.get();
                    if (receiver != null) {
                        receiver.cancel();
                    }
                }
            });
            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                }
            });
            // Not cancelable, so only the Cancel button or choosing an item closes the dialog.
            builder.setCancelable(false);
            builder.setView(view);

            return builder.create();
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            // Copied into an ArrayList because the Bundle stores string lists only as ArrayList;
            // errorMsg is saved even when null.
            if (serverDbList != null) {
                ArrayList<String> arrayList = new ArrayList<>(serverDbList.size());
                arrayList.addAll(serverDbList);
                outState.putStringArrayList(KEY_DB_LIST, arrayList);
            }
            outState.putString(KEY_ERROR, errorMsg);
        }

        /**
         * Needs the views from onCreateDialog to exist. A null or empty list is shown as the "no
         * available database" error instead of an empty list.
         */
        public void setDbList(List<String> dbList) {
            serverDbList = dbList;

            if (serverDbList != null && serverDbList.size() > 0) {
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(),
                        android.R.layout.simple_list_item_1, android.R.id.text1, serverDbList);
                setVisibility(VISIBLE_LIST);
                bbListView.setAdapter(adapter);
            } else {
                setError(getString(R.string.label_sync_no_available_db));
            }
        }

        /**
         * Keeps the message so it survives recreation through onSaveInstanceState; the views must
         * already exist.
         */
        public void setError(String msg) {
            errorMsg = msg;
            setVisibility(VISIBLE_ERROR);
            error.setText(errorMsg);
        }

        public void setParent(QueueSyncFragment parentFag, SyncDbListReceiver receiver) {
            this.weekFragment = new WeakReference<>(parentFag);
            this.weekReciver = new WeakReference<>(receiver);
        }

        /**
         * Any value other than the three constants leaves the visibility unchanged.
         */
        private void setVisibility(int visibleItem) {
            switch (visibleItem) {
                case VISIBLE_LOADING:
                    bbListView.setVisibility(View.GONE);
                    loadingHolder.setVisibility(View.VISIBLE);
                    error.setVisibility(View.GONE);
                    break;
                case VISIBLE_LIST:
                    bbListView.setVisibility(View.VISIBLE);
                    loadingHolder.setVisibility(View.GONE);
                    error.setVisibility(View.GONE);
                    break;
                case VISIBLE_ERROR:
                    bbListView.setVisibility(View.GONE);
                    loadingHolder.setVisibility(View.GONE);
                    error.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }
}
