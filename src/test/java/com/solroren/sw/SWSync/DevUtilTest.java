/*
 * Starts the developer service on a free port, which it takes from the intent's data URI. It then
 * checks that the service refuses connections on another local address and answers a ping on
 * 127.0.0.1. Values go over the socket in little-endian order, hence the byte reversals around
 * Java's big-endian data streams. Connections are retried because the service may not be listening
 * yet when startCommand returns.
 */
package com.solroren.sw.SWSync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.Intent;
import android.net.Uri;

import com.solroren.sw.module.login.LoginTestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

/** The developer service answers on the loopback address, where the debugging bridge's port forwarding arrives. */
@RunWith(RobolectricTestRunner.class)
@Config(application = LoginTestApp.class)
public class DevUtilTest {

    @Test
    public void serviceIsReachedOnlyOnLoopback() throws Exception {
        InetAddress network = InetAddress.getByName("127.0.0.2"); // another address of this machine
        int port;
        // Binding port 0 lets the system pick a free port, which is released again so the service
        // can bind it.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        Robolectric.buildService(DevUtil.class, new Intent().setData(Uri.parse(String.valueOf(port)))).create().startCommand(0, 1);

        for (int i = 0; i < 20; i++) {
            try (Socket s = new Socket()) {
                s.connect(new InetSocketAddress(network, port), 1000);
                fail("reached at " + network);
            } catch (ConnectException refused) {
                Thread.sleep(100);
            }
        }
        try (Socket s = connectToLoopback(port)) {
            DataOutputStream out = new DataOutputStream(s.getOutputStream());
            // The action code is the enum's ordinal, byte-swapped so that writeShort sends its low
            // byte first: an ordinal of 1 goes out as bytes 01 00.
            out.writeShort(Short.reverseBytes((short) DevUtil.Actions.Ping.ordinal()));
            // -1 is all one bits in either byte order, so this check holds whether or not the swap
            // matches the service's.
            assertEquals(-1, Integer.reverseBytes(new DataInputStream(s.getInputStream()).readInt()));
            out.writeShort(Short.reverseBytes((short) DevUtil.Actions.Disconnect.ordinal()));
        }
    }

    private static Socket connectToLoopback(int port) throws Exception {
        for (int i = 0; ; i++) {
            try {
                return new Socket(InetAddress.getByName("127.0.0.1"), port);
            } catch (ConnectException notYet) {
                // Gives up on the 51st refused attempt, after about five seconds of sleeps,
                // rethrowing that refusal.
                if (i == 50) throw notYet;
                Thread.sleep(100);
            }
        }
    }
}
