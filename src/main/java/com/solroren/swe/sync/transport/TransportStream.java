/*
 * Opens a TLS connection over a plain TCP socket for a binary protocol. init connects, writes the
 * protocol version in clear before the TLS handshake, then replaces the writer and creates a
 * reader over the encrypted streams. getReader, getWriter and getServerCertificates work only
 * after init, and getSent and getLoaded report the byte totals of the current writer and reader.
 * close releases the streams and socket and resets the fields.
 */
package com.solroren.swe.sync.transport;

import com.solroren.swe.sync.utils.BinaryReader;
import com.solroren.swe.sync.utils.BinaryWriter;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

public class TransportStream implements Closeable {

    /**
     * Written unencrypted as the first data on the socket, ahead of the TLS handshake.
     */
    public static final int ProtocolVersion0 = 0;
    public static final int CurrentProtocolVersion = ProtocolVersion0;

    private TrustManager[] mTrustManagers;
    private SSLSocket mClient;
    private BinaryReader mBr;
    private BinaryWriter mBw;

    public TransportStream(TrustManager[] trustManagers) {
        mTrustManagers = trustManagers;
    }

    public long getSent() {
        return (mBw != null) ? mBw.getTotal() : 0;
    }

    public long getLoaded() {
        return (mBr != null) ? mBr.getTotal() : 0;
    }

    public void init(String host, int port, int connectTimeout) throws IOException, KeyManagementException, NoSuchAlgorithmException {
        Socket sock = new Socket();
        sock.connect(new InetSocketAddress(host, port), connectTimeout);
        sock.setTcpNoDelay(true);
        // Linger of 10 seconds makes close wait up to that long for unsent data to be delivered.
        sock.setSoLinger(true, 10);

        // This writer exists only to send the version; it is replaced after the handshake, so
        // getSent counts only bytes written through the TLS writer.
        mBw = new BinaryWriter(new BufferedOutputStream(sock.getOutputStream()));
        mBw.writeLebUInt(CurrentProtocolVersion);
        mBw.flush();

        SSLContext sslCtx = SSLContext.getInstance("TLS");
        // Null key managers mean no client certificate is offered, and a null SecureRandom selects
        // the default source.
        sslCtx.init(null, mTrustManagers, null);
        SSLSocketFactory factory = sslCtx.getSocketFactory();

        // autoClose true makes closing the SSL socket also close the underlying TCP socket.
        mClient = (SSLSocket) factory.createSocket(sock, host, port, true);
        mClient.setUseClientMode(true);
        // Handshaking here makes certificate and protocol failures surface from init instead of
        // from the first read or write.
        mClient.startHandshake();
        mBr = new BinaryReader(new BufferedInputStream(mClient.getInputStream()));
        mBw = new BinaryWriter(new BufferedOutputStream(mClient.getOutputStream()));
    }

    public Certificate[] getServerCertificates() throws SSLPeerUnverifiedException {
        return mClient.getSession().getPeerCertificates();
    }

    public BinaryReader getReader() {
        return mBr;
    }

    public BinaryWriter getWriter() {
        return mBw;
    }

    @Override
    public void close() throws IOException {
        if ((mClient != null) && !mClient.isClosed()) {
            mBr.close();
            mBw.close();
            mClient.close();
        }
        // Fields are reset even when the socket was already closed, so later getSent and getLoaded
        // calls return 0.
        mClient = null;
        mBr = null;
        mBw = null;
    }
}
