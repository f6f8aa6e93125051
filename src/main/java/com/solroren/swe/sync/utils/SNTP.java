package com.solroren.swe.sync.utils;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.ByteBuffer;

/**
 * Minimal SNTP (RFC 4330) client giving the offset of network time from the local clock. No time
 * server is named here: with {@link #server} unset the offset is 0.
 */
public class SNTP {
    public static volatile String server;
    public static volatile int port = 123;
    private static final long NTP_EPOCH_OFFSET_MS = 2208988800000L;

    /**
     * @return network time minus local time in ms; 0 when no server is set or it does not answer
     */
    public static long getDeltaTime() {
        if (server == null)
            return 0;
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.setSoTimeout(3000);
            byte[] buf = new byte[48];
            buf[0] = 0x1B; // LI 0, version 3, mode 3 (client)
            long t1 = System.currentTimeMillis();
            socket.send(new DatagramPacket(buf, buf.length, InetAddress.getByName(server), port));
            DatagramPacket reply = new DatagramPacket(buf, buf.length);
            socket.receive(reply);
            long t4 = System.currentTimeMillis();
            long t2 = ntpToMillis(buf, 32), t3 = ntpToMillis(buf, 40);
            return ((t2 - t1) + (t3 - t4)) / 2;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    private static long ntpToMillis(byte[] b, int offset) {
        ByteBuffer bb = ByteBuffer.wrap(b, offset, 8);
        long seconds = bb.getInt() & 0xFFFFFFFFL, fraction = bb.getInt() & 0xFFFFFFFFL;
        return seconds * 1000 + fraction * 1000 / 0x100000000L - NTP_EPOCH_OFFSET_MS;
    }
}
