/*
 * Runs QueueSyncPresenter.doSync against a view and a model built as dynamic proxies, so no screen
 * is needed. The view proxy answers the connection type, typed address and PIN from the test's
 * fields and records every other call it gets, with its arguments, in mCalls. The model proxy
 * records setAddr and answers true to startFromDbManager. Each test sets the fields, builds a
 * presenter and checks the recorded calls in their order; the fields and the list stay set across
 * presenter() calls within one test.
 */
package com.solroren.sw.module.synchronization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solroren.sw.module.login.LoginTestApp;
import com.solroren.sw.module.synchronization.queue_sync.queue_sync_fragment.ConnectionType;
import com.solroren.sw.module.synchronization.queue_sync.queue_sync_fragment.QueueSyncFragmentContract;
import com.solroren.sw.module.synchronization.queue_sync.queue_sync_fragment.QueueSyncPresenter;
import com.solroren.swe.sync.utils.Url;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The sync screen checks the typed sync point address or PIN before a first sync is started from the database manager. */
@RunWith(RobolectricTestRunner.class)
@Config(application = LoginTestApp.class)
public class SyncAddressAndPinCheckTest {
    /**
     * Calls in the order they arrive, as the method name followed by Arrays.toString of its
     * arguments; for example, one int argument gives "setUrlError[<id>]".
     */
    private final List<String> mCalls = new ArrayList<>();
    /**
     * What the view proxy returns for the connection type, address and PIN; they stay null until a
     * test sets them, which is how a test leaves a field empty.
     */
    private ConnectionType mType;
    private String mAddr;
    private String mPin;

    /**
     * Return value for any proxied method the test does not answer: a proxy that returns null for
     * a primitive return type throws on unboxing, so boolean, int and long get false, 0 and 0L,
     * and everything else, void included, gets null.
     */
    private static Object none(Class<?> type) {
        if (type == boolean.class) return false;
        if (type == int.class) return 0;
        if (type == long.class) return 0L;
        return null;
    }

    private QueueSyncPresenter presenter() {
        QueueSyncFragmentContract.View view = (QueueSyncFragmentContract.View) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{QueueSyncFragmentContract.View.class}, (p, m, args) -> {
                    switch (m.getName()) {
                        case "getConnectionType": return mType;
                        case "getTypedAddr": return mAddr;
                        case "getTypedPin": return mPin;
                        default:
                            // Methods without arguments pass a null array, so only their name is
                            // recorded.
                            mCalls.add(m.getName() + (args == null ? "" : Arrays.toString(args)));
                            return none(m.getReturnType());
                    }
                });
        QueueSyncFragmentContract.Model model = (QueueSyncFragmentContract.Model) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{QueueSyncFragmentContract.Model.class}, (p, m, args) -> {
                    // Makes the presenter see the sync as started from the database manager, which
                    // is the case these tests cover.
                    if (m.getName().equals("startFromDbManager")) return true;
                    if (m.getName().equals("setAddr")) mCalls.add("setAddr[" + args[0] + "]");
                    return none(m.getReturnType());
                });
        QueueSyncPresenter presenter = new QueueSyncPresenter();
        presenter.setView(view);
        presenter.setModel(model);
        return presenter;
    }

    @Test
    public void missingOrMalformedAddressIsRefused() {
        // The address is still null here, so with HTTPS the first recorded call must be the
        // required-field error on the address.
        mType = ConnectionType.HTTPS;
        presenter().doSync(false, true);
        assertEquals("setUrlError[" + com.solroren.sw.corelib.R.string.svm_msg_event_required_field + "]", mCalls.get(0));

        // The list is cleared so that index 0 holds the second run's first call; the type set
        // above carries over and only the address changes.
        mCalls.clear();
        mAddr = "ftp://localhost/";
        presenter().doSync(false, true);
        assertEquals("setUrlError[" + R.string.msg_sync_malformed_url + "]", mCalls.get(0));
    }

    @Test
    public void validAddressAsksForTheServerDatabase() throws Exception {
        mType = ConnectionType.HTTPS;
        mAddr = "localhost:8443/SyncServer/";
        presenter().doSync(false, true);
        // The expected address goes through the same Url class, so the test does not depend on how
        // Url rewrites "localhost:8443/SyncServer/".
        String url = new Url(mAddr).toString();
        // Exactly these two calls are allowed: the address stored in the model, then the database
        // list asked of that same address.
        assertEquals(Arrays.asList("setAddr[" + url + "]", "showDbListDialog[" + url + "]"), mCalls);
    }

    @Test
    public void missingPinIsRefused() {
        // The PIN is still null, so the PIN field must get the required-field error and no
        // allowSync call of any kind may follow.
        mType = ConnectionType.PIN;
        presenter().doSync(false, true);
        assertEquals("setPinError[" + com.solroren.sw.corelib.R.string.svm_msg_event_required_field + "]", mCalls.get(0));
        assertTrue(mCalls.stream().noneMatch(c -> c.startsWith("allowSync")));
    }
}
