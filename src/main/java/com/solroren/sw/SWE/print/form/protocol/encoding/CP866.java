package com.solroren.sw.SWE.print.form.protocol.encoding;

import java.nio.charset.Charset;

/** Text to printer bytes in code page 866 (DOS Cyrillic). */
public class CP866 {
    private static final Charset CHARSET = Charset.forName("IBM866");

    public static byte[] decode(String text) {
        return text.getBytes(CHARSET);
    }
}
