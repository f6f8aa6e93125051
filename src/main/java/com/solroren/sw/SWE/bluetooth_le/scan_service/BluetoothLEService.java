/*
 * Foreground, bindable service that runs timed Bluetooth LE scans for clients talking to it
 * through Messengers. IncomingHandler turns client messages into registrations or scan starts;
 * each start message first sets the static saveAction and then calls startScanDevices, which
 * lazily creates the adapter and posts a timeout that ends the scan. Scan results come back
 * through onDeviceFound, which skips repeated addresses, parses fixed byte offsets, persists
 * matching devices through saveAction and tells every client. Every change of State is broadcast
 * to all clients as MSG_STATE_CHANGED carrying the ordinal.
 */
package com.solroren.sw.SWE.bluetooth_le.scan_service;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.bluetooth_le.utils.BluetoothLEUtils;
import com.solroren.sw.SWE.bluetooth_le.utils.DbBluetoothLE;
import com.solroren.sw.corelib.CoreApplication;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.function.java.Consumer;
import com.solroren.sw.corelib.notification.ServiceNotificationsIds;
import com.solroren.sw.logback.Log;
import com.solroren.sw.supervisor.inventorization.db.DbInventorization;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class BluetoothLEService extends Service implements BLEScanCallback {

    /**
     * Message codes shared with clients; MSG_DEVICE_FOUND is both broadcast outward and accepted
     * inward, where it registers the sender's replyTo as a client.
     */
    public static final int MSG_REGISTER = 1;
    public static final int MSG_UNREGISTER = 2;
    public static final int MSG_START_SCAN = 3;
    public static final int MSG_STATE_CHANGED = 4;
    public static final int MSG_DEVICE_FOUND = 5;
    public static final int MSG_START_SCAN_WAREHOUSE_INVENTORY = 6;
    /**
     * Matched by substring containment against the UUID string computed from the scan record, not
     * by equality.
     */
    public static final String IN_BEV_PROXIMITY_UUID = "2edb7643-3b2d-488a-90d9-fc9a1f67";
    public static final String TAG = "BluetoothLEService";

    private IncomingHandler mHandler;
    private Messenger mMessenger;
    /**
     * Broadcast targets; add does not check for duplicates, so a Messenger registered twice
     * receives each broadcast twice until removed.
     */
    private final List<Messenger> mClients = new LinkedList<>();
    public BLEAdapter mBluetoothAdapter;
    /**
     * Addresses already seen in the current scan; cleared at every scan start so each device is
     * processed at most once per scan.
     */
    private final List<String> mDeviceAddresses = new ArrayList<>();
    /**
     * Static and overwritten by every start message, so the most recent MSG_START_SCAN or
     * MSG_START_SCAN_WAREHOUSE_INVENTORY decides where found devices are stored.
     */
    private static Consumer<BleDevice> saveAction;
    /**
     * Starting as UNKNOWN guarantees the first setState call differs and is broadcast.
     */
    private State mState = State.UNKNOWN;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Promotes the service to foreground with its running notification and refreshes the
        // services summary notification; START_STICKY asks the system to recreate the service if
        // it is killed.
        startForeground(ServiceNotificationsIds.NOTIFICATION_ID_BLUETOOTH_SERVICE, CoreApplication.getApplication().getServiceNotification(getString(R.string.label_notification_bluetooth_service_is_running)));
        NotificationManager offleMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        offleMgr.notify(CoreApplication.SERVICES_SUMMARY_NOTIFICATION_ID, CoreApplication.getApplication().getSummaryNotificationInstance());
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The Messenger is created in onCreate, which the system runs before onBind.
        return mMessenger.getBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mHandler = new IncomingHandler(this);
        mMessenger = new Messenger(mHandler);
    }

    @Override
    public void onTimeout(int startId, int fgsType) {
        super.onTimeout(startId, fgsType);
        this.stopSelf();
    }

    @Override
    public void onDeviceFound(String address, byte[] scanRecord, int rssi) {
        // The address is recorded before the length check, so a device with a short or missing
        // record is not re-examined for the rest of the scan; results arriving while IDLE are
        // ignored.
        if (!mDeviceAddresses.contains(address) && !mState.equals(State.IDLE)) {
            mDeviceAddresses.add(address);

            // Index 29 is read below, so at least 30 bytes are required; a 29-byte record returns
            // here.
            if (scanRecord == null || scanRecord.length <= 9 + 16 + 4) {
                return;
            }

            // Bytes 9 through 24 (16 bytes) are passed to the UUID conversion.
            String uuid = BluetoothLEUtils.calculateUUIDString(Arrays.copyOfRange(scanRecord, 9, 9 + 16));

            // filter devices
            if (uuid.contains(IN_BEV_PROXIMITY_UUID)) {
                // Bytes 25-26 give major, 27-28 give minor, and byte 29 is passed with the RSSI to
                // the distance calculation.
                int major = BluetoothLEUtils.getIntFrom2ByteArray(Arrays.copyOfRange(scanRecord, 9 + 16, 9 + 16 + 2));
                int minor = BluetoothLEUtils.getIntFrom2ByteArray(Arrays.copyOfRange(scanRecord, 9 + 16 + 2, 9 + 16 + 4));
                double distance = BluetoothLEUtils.calculateAccuracy(scanRecord[9 + 16 + 4], rssi);
                // Persisting happens before notifying clients, so a client reacting to
                // MSG_DEVICE_FOUND can read the stored record.
                saveAction.accept(new BleDevice(uuid, major, minor, distance));

                // The notification carries no payload.
                Message msg = Message.obtain(null, MSG_DEVICE_FOUND);
                if (msg != null) {
                    Log.d(TAG, "onDeviceFound: sending MSG_DEVICE_FOUND");
                    Log.d("InvertorizationFragment","on device found service sending message");
                    sendMessage(msg);
                    Log.d("InvertorizationFragment","on device found service sent message");
                }
            }
        }
    }

    private void startScanDevices() {
        // Clearing before entering SCANNING lets devices seen in an earlier scan be reported
        // again.
        mDeviceAddresses.clear();
        setState(State.SCANNING);
        // The adapter is built once and reused by later scans, the timeout and onDestroy.
        if (mBluetoothAdapter == null) {
            mBluetoothAdapter = BLEAdapter.getAdapter(this);
        }

        if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
            // No timeout is posted and no scan starts, so the state stays BLUETOOTH_OFF until the
            // next start request.
            setState(State.BLUETOOTH_OFF);
        } else {
            // The preference is in seconds, for example 10 becomes a 10000 ms delay; a repeated
            // start posts another timer, and whichever fires first ends the scan while later ones
            // find IDLE and do nothing.
            mHandler.postDelayed(new TimeOutEndScheduler(this), UserPrefs.getObj().SCAN_BLUETOOTH_LABELS_PERIOD.get() * 1000);
            mBluetoothAdapter.startScan();
        }
    }

    /**
     * Broadcasts only on an actual change, so setting the same state twice sends one message.
     */
    private void setState(State state) {
        if (!mState.equals(state)) {
            mState = state;
            Message response = getStateMessage();
            if (response != null) {
                sendMessage(response);
            }
        }
    }

    private Message getStateMessage() {
        Message response = Message.obtain(null, MSG_STATE_CHANGED);
        if (response != null) {
            // Clients decode arg1 with the enum order, for example SCANNING is sent as 2.
            response.arg1 = mState.ordinal();
        }
        return response;
    }

    @Override
    public void onDestroy() {
        // Only an active scan is stopped; removing all callbacks and messages also cancels any
        // pending TimeOutEndScheduler.
        if (mState == State.SCANNING && mBluetoothAdapter != null) {
            mBluetoothAdapter.stopScan();
        }
        mHandler.removeCallbacksAndMessages(null);
        // Setting IDLE makes onDeviceFound ignore any result delivered after destruction starts.
        mState = State.IDLE;
        super.onDestroy();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        this.stopSelf();
    }

    private void sendMessage(Message msg) {
        // An explicit iterator allows dead clients to be removed during the loop.
        final Iterator<Messenger> iterator = mClients.iterator();
        while (iterator.hasNext()) {
            Messenger mMessenger = iterator.next();
            // Each client gets its own copy, since a Message handed to Messenger.send cannot be
            // reused for another send.
            if (!sendMessage(mMessenger, Message.obtain(msg))) {
                iterator.remove();
            }
        }
    }

    /**
     * Returns false only when the send throws RemoteException, which the caller treats as a dead
     * client.
     */
    private boolean sendMessage(Messenger mMessenger, Message msg) {
        boolean result = true;
        try {
            mMessenger.send(msg);
        } catch (RemoteException e) {
            // The client is dead.  Remove it from the list;
            Log.w(TAG, "Lost connection to client", e);
            result = false;
        }
        return result;
    }

    /**
     * Created in onCreate, so messages are handled on the service's main thread, the same thread
     * that runs the timeout and touches mClients and mState.
     */
    private static class IncomingHandler extends Handler {
        private final WeakReference<BluetoothLEService> mService;

        public IncomingHandler(BluetoothLEService service) {
            mService = new WeakReference<>(service);
        }

        @Override
        public void handleMessage(Message msg) {
            BluetoothLEService service = mService.get();
            if (service != null) {
                switch (msg.what) {
                    case MSG_REGISTER:
                        service.mClients.add(msg.replyTo);
                        // The current state goes to every client, not just the new one, so the
                        // registrant learns whether a scan is already running.
                        service.sendMessage(service.getStateMessage());
                        Log.d(TAG, "Registered");
                        break;
                    case MSG_UNREGISTER:
                        service.mClients.remove(msg.replyTo);
                        Log.d(TAG, "Unregistered");
                        break;
                    case MSG_START_SCAN: {
                        // The saving action must be in place before startScanDevices, because
                        // results can arrive as soon as scanning begins.
                        saveAction = device -> {
                            DbBluetoothLE.saveDevice(device.getProximityUUID(), device.getMajor(), device.getMinor(), device.getDistance());
                        };

                        service.startScanDevices();

                        Log.d(TAG, "StartScan");
                    }
                    break;
                    case MSG_START_SCAN_WAREHOUSE_INVENTORY: {
                        // replyTo is optional here; without it the scan still runs but nobody is
                        // notified.
                        if (msg.replyTo != null) {
                            service.mClients.add(msg.replyTo);
                        }
                        // Read from the message's data bundle and captured by the lambda; if the
                        // key is absent it is null and is passed on as is.
                        String warehouseId = msg.getData().getString("warehouseId");

                        saveAction = device -> {
                            Log.d(TAG, "Warehouse inventory: found device with id=" +
                                    device.getDeviceId() + " warehouseId=" + warehouseId);
                            // Stores the composed device id, for example major 12 and minor 7 give
                            // the UUID followed by -12-7.
                            DbInventorization.saveBleData(warehouseId, device.getDeviceId());
                        };

                        service.startScanDevices();

                        Log.d(TAG, "StartScan for warehouse inventory");
                    }
                    break;
                    case MSG_DEVICE_FOUND:
                        Log.d("InvertorizationFragment", "service getting message");
                        service.mClients.add(msg.replyTo);
                        Log.d("InvertorizationFragment", "service getting client");
                        break;
                    default:
                        super.handleMessage(msg);
                }
            }
        }
    }

    /**
     * Ends a scan after the configured period, acting only if the service still exists and is
     * still SCANNING.
     */
    private static class TimeOutEndScheduler implements Runnable {

        private final WeakReference<BluetoothLEService> mService;

        public TimeOutEndScheduler(BluetoothLEService service) {
            mService = new WeakReference<>(service);
        }

        @Override
        public void run() {
            BluetoothLEService service = mService.get();
            if (service != null && service.mState == State.SCANNING) {
                service.mBluetoothAdapter.stopScan();
                service.setState(State.IDLE);
            }
        }
    }

    /**
     * Parsed fields of one matching device, set only in the constructor and handed to saveAction.
     */
    private class BleDevice {
        private String proximityUUID;
        private int major;
        private int minor;
        private double distance;

        public BleDevice(String proximityUUID, int major, int minor, double distance) {
            this.proximityUUID = proximityUUID;
            this.major = major;
            this.minor = minor;
            this.distance = distance;
        }

        public String getProximityUUID() {
            return proximityUUID;
        }

        public int getMajor() {
            return major;
        }

        public int getMinor() {
            return minor;
        }

        public double getDistance() {
            return distance;
        }

        public String getDeviceId() {
            return proximityUUID + "-" + major + "-" + minor;
        }
    }

    /**
     * The declaration order is part of the message protocol, because the ordinal is what clients
     * receive.
     */
    public enum State {
        UNKNOWN, IDLE, SCANNING, BLUETOOTH_OFF
    }
}
