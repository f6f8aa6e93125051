package com.solroren.sw.SWE.print.form.protocol.encoding;

import java.nio.charset.Charset;

/** Text to printer bytes in Windows code page 1251 (Cyrillic). */
public class WCP1251 {
    private static final Charset CHARSET = Charset.forName("windows-1251");

    public static byte[] decode(String text) {
        return text.getBytes(CHARSET);
    }
}
