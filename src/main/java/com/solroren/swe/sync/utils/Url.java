package com.solroren.swe.sync.utils;

import com.solroren.swe.sync.transport.enums.Protocols;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

/**
 * A sync server address: http(s)://host[:port]/path (protocol HTTPS) or tcp://host[:port] and
 * tls://host[:port] (protocol TCP). An address without a scheme is taken as https://.
 */
public class Url implements Serializable {
    private final String addr;
    private final Protocols protocol;
    private final String host;
    private final int port;

    public Url(String url) throws URISyntaxException, MalformedURLException {
        String s = url.trim();
        if (!s.contains("://"))
            s = "https://" + s;
        URI uri = new URI(s);
        String scheme = uri.getScheme().toLowerCase();
        if (scheme.equals("tcp") || scheme.equals("tls"))
            protocol = Protocols.TCP;
        else {
            new URL(s); // http and https only; anything else is malformed
            protocol = Protocols.fromStr(scheme);
        }
        if (protocol == null || uri.getHost() == null)
            throw new MalformedURLException("Incorrect address: " + url);
        addr = s;
        host = uri.getHost();
        port = uri.getPort();
    }

    public Protocols getProtocol() {
        return protocol;
    }

    public String getHost() {
        return host;
    }

    /**
     * @return the port, or -1 when the address names none
     */
    public int getPort() {
        return port;
    }

    @Override
    public String toString() {
        return addr;
    }
}
