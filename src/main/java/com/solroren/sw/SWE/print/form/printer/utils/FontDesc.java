package com.solroren.sw.SWE.print.form.printer.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Bitmap font for 9-pin graphics printing, read from a print form's font description: the first
 * line "draft WIDTH" or "nql WIDTH", then one line per glyph: the character followed by the hex
 * bytes of its columns (one byte of 8 dots per column; nql: WIDTH upper-row bytes, then WIDTH
 * lower-row bytes). A character without a glyph prints as the default character, or blank.
 */
public class FontDesc {

    public enum Type { draft, nql }

    public final Type type;
    public final int width;
    private final Map<Character, byte[]> mGlyphs = new HashMap<>();
    private final byte[] mDefault;

    public FontDesc(String desc, char defaultChar) throws Exception {
        String[] lines = desc.split("\r?\n");
        String[] head = lines[0].trim().split("\\s+");
        type = Type.valueOf(head[0]);
        width = Integer.parseInt(head[1]);
        int size = type == Type.nql ? width * 2 : width;
        for (int i = 1; i < lines.length; i++) {
            String l = lines[i];
            if (l.isEmpty()) continue;
            String hex = l.substring(1).trim();
            if (hex.length() != size * 2) throw new Exception("glyph '" + l.charAt(0) + "': " + size + " bytes expected");
            byte[] g = new byte[size];
            for (int b = 0; b < size; b++) g[b] = (byte) Integer.parseInt(hex.substring(b * 2, b * 2 + 2), 16);
            mGlyphs.put(l.charAt(0), g);
        }
        byte[] d = mGlyphs.get(defaultChar);
        mDefault = d != null ? d : new byte[size];
    }

    private byte[] glyph(char c) {
        byte[] g = mGlyphs.get(c);
        return g != null ? g : mDefault;
    }

    /** Columns of a draft line. */
    public byte[] getString(String text) {
        byte[] out = new byte[text.length() * width];
        for (int i = 0; i < text.length(); i++) System.arraycopy(glyph(text.charAt(i)), 0, out, i * width, width);
        return out;
    }

    /** Columns of an nql line: [0] upper row, [1] lower row. */
    public byte[][] getStringNQL(String text) {
        byte[][] out = new byte[2][text.length() * width];
        for (int i = 0; i < text.length(); i++) {
            byte[] g = glyph(text.charAt(i));
            System.arraycopy(g, 0, out[0], i * width, width);
            System.arraycopy(g, width, out[1], i * width, width);
        }
        return out;
    }
}
