/*
 * Implements the open and close steps of BaseProtocol over an RFCOMM socket. The connection-mode
 * preference decides whether a secure socket is tried, and whether an insecure one follows when
 * that fails.
 */
package com.solroren.sw.SWE.print.form.protocol.network;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.solroren.sw.SWE.print.form.protocol.BaseProtocol;
import com.solroren.sw.corelib.db.binders.Preferences;

import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;

/** Serial port profile (RFCOMM) link to a printer given by its Bluetooth address. */
public class BluetoothProtocol extends BaseProtocol {

    /**
     * The serial port profile service UUID, used for both the secure and the insecure socket.
     */
    private static final UUID UUID_SPP = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private BluetoothSocket mSocket;

    @Override
    @SuppressWarnings("MissingPermission")
    protected OutputStream open(String address) throws IOException {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) throw new IOException("no Bluetooth adapter");
        // An ongoing device discovery slows RFCOMM connections, so it is cancelled before
        // connecting.
        adapter.cancelDiscovery();
        BluetoothDevice device = adapter.getRemoteDevice(address);
        EBTConnectionMode mode = EBTConnectionMode.fromValue(Preferences.getObj().I_BLUETOOTH_CONNECTION_MODE.get());
        // In eSecure mode only the secure socket is tried, and its failure is rethrown. In
        // eInsecure mode the code goes straight to the insecure socket. Any other mode tries
        // secure first and falls back to insecure.
        if (mode != EBTConnectionMode.eInsecure) {
            try {
                mSocket = device.createRfcommSocketToServiceRecord(UUID_SPP);
                mSocket.connect();
                return mSocket.getOutputStream();
            } catch (IOException e) {
                // The failed secure socket is closed and cleared before the fallback, so mSocket
                // holds only the socket in use.
                close();
                if (mode == EBTConnectionMode.eSecure) throw e;
            }
        }
        mSocket = device.createInsecureRfcommSocketToServiceRecord(UUID_SPP);
        mSocket.connect();
        return mSocket.getOutputStream();
    }

    @Override
    protected void close() throws IOException {
        if (mSocket != null) {
            // The field is cleared before close, so a repeated close does nothing even when the
            // first close throws.
            BluetoothSocket s = mSocket;
            mSocket = null;
            s.close();
        }
    }
}
