/*
 * Opens a plain TCP socket to the printer and returns its output stream for writing, and close
 * drops that socket again.
 */
package com.solroren.sw.SWE.print.form.protocol.network;

import com.solroren.sw.SWE.print.form.protocol.BaseProtocol;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/** Raw TCP link to a network printer: address "host" or "host:port" (default port 9100). */
public class WifiProtocol extends BaseProtocol {

    private static final int DEFAULT_PORT = 9100;
    private static final int CONNECT_TIMEOUT_MS = 10000;
    private Socket mSocket;

    @Override
    protected OutputStream open(String address) throws IOException {
        String host = address.trim();
        int port = DEFAULT_PORT;
        int colon = host.lastIndexOf(':');
        if (colon > 0 && host.indexOf(':') == colon) {
            port = Integer.parseInt(host.substring(colon + 1).trim());
            host = host.substring(0, colon);
        }
        mSocket = new Socket();
        // Throws if the connection is not made within 10 seconds.
        mSocket.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT_MS);
        return mSocket.getOutputStream();
    }

    @Override
    protected void close() throws IOException {
        if (mSocket != null) {
            Socket s = mSocket;
            // The field is cleared before closing, so a later close does nothing even if this one
            // throws.
            mSocket = null;
            s.close();
        }
    }
}
