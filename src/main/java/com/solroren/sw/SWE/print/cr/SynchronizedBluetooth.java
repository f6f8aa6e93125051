/*
 * Maintains one Bluetooth RFCOMM connection to a serial port profile device and offers byte-level
 * reads and writes over it. connect builds an insecure socket by reflection, connects it and then
 * keeps its input and output streams. write, available, read and readByte work on those streams,
 * log any IOException and report it only as a return value of 0 or not at all. connect must
 * succeed before the other methods are called, and disconnect closes the socket.
 */
package com.solroren.sw.SWE.print.cr;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.solroren.sw.logback.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.UUID;

public class SynchronizedBluetooth {
    private static final String TAG = "SynchronizedBluetooth";

    private final BluetoothAdapter mAdapter = BluetoothAdapter.getDefaultAdapter();
    /**
     * The standard serial port profile service UUID.
     */
    private static final java.util.UUID UUID_SPP = java.util.UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private BluetoothSocket mSocket;
    private InputStream mInStream;
    private OutputStream mOutStream;

    /**
     * Looks up the device by its Bluetooth hardware address string and connects through the
     * overload below.
     */
    public boolean connect(String address) {
        BluetoothDevice mmDevice = mAdapter.getRemoteDevice(address);
        return connect(mmDevice);
    }

    public synchronized boolean connect(final BluetoothDevice device) {
        Log.d(TAG, "connect to: " + device.getName() + " - " + device.getAddress());
        try {
            // createInsecureRfcommSocketToServiceRecord is looked up by name and invoked on the
            // device with the serial port profile UUID.
            Class<?> clazz = Class.forName("android.bluetooth.BluetoothDevice");
            Method m = clazz.getMethod("createInsecureRfcommSocketToServiceRecord", UUID.class);
            Log.d(TAG, "reflaction: createInsecureRfcommSocketToServiceRecord");
            mSocket = (BluetoothSocket) m.invoke(device, UUID_SPP);
        } catch (IllegalArgumentException e) {
            Log.d(TAG, e.getMessage());
            return false;
        } catch (IllegalAccessException e) {
            Log.d(TAG, e.getMessage());
            return false;
        } catch (InvocationTargetException e) {
            Log.d(TAG, e.getMessage());
            return false;
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }

        try {
            // Blocks until the link is up or fails. On failure the socket is closed and false is
            // returned.
            mSocket.connect();
        } catch (IOException cEX) {
            Log.e(TAG, "Error: " + cEX.getMessage());
            cEX.printStackTrace();
            try {
                mSocket.close();
            } catch (IOException sEX) {
                Log.e(TAG, "unable to close() socket during connection failure", sEX);
            }
            return false;
        }

        // The fields are assigned only after both streams have been obtained.
        InputStream tmpIn = null;
        OutputStream tmpOut = null;

        try {
            tmpIn = mSocket.getInputStream();
            tmpOut = mSocket.getOutputStream();
        } catch (IOException e) {
            Log.e(TAG, "temp socket not created: " + e.getMessage());
            return false;
        }
        mInStream = tmpIn;
        mOutStream = tmpOut;
        return true;
    }

    /**
     * Returns false only when closing the socket throws. The stream fields keep their old
     * references.
     */
    public boolean disconnect() {
        try {
            mSocket.close();
        } catch (IOException e) {
            Log.e(TAG, "close() of connect socket failed", e);
            return false;
        }
        return true;
    }

    /**
     * Writes the buffer and flushes it. An IOException is logged, and the caller gets no signal of
     * it.
     */
    public void write(byte[] buffer) {
        try {
            mOutStream.write(buffer);
            mOutStream.flush();
        } catch (IOException e) {
            Log.e(TAG, "Exception during write", e);
        }
    }

    /**
     * Returns 0 on error, which looks the same as having no bytes waiting.
     */
    public int available() {
        int bytes = 0;
        try {
            bytes = mInStream.available();
        } catch (IOException e) {
            Log.e(TAG, "Exception during check available bytes in stream");
        }
        return bytes;
    }

    /**
     * Blocks until data arrives. It returns the count read, up to the buffer length, -1 at end of
     * stream, or 0 after an IOException.
     */
    public int read(byte[] buffer) {
        int readBytes = 0;
        try {
            readBytes = mInStream.read(buffer);
        } catch (IOException e) {
            Log.e(TAG, "disconected: " + e.getMessage());
        }
        return readBytes;
    }

    /**
     * Reads at most one byte into buffer[0]. It returns 1, -1 at end of stream, or 0 after an
     * IOException.
     */
    public int readByte(byte[] buffer) {
        int readBytes = 0;
        try {
            readBytes = mInStream.read(buffer, 0, 1);
        } catch (IOException e) {
            Log.e(TAG, "disconected: " + e.getMessage());
        }
        return readBytes;
    }
}
