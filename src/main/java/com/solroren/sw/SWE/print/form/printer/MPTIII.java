/*
 * Prints form lines on a printer that is set up by a single init sequence and takes text encoded
 * with WCP1251. println switches on the line type. Type 6 loads a FontDesc, and type 2 prints its
 * text either as encoded bytes with tag and enhancement commands or, once a font is loaded, as one
 * or two bit-image rows. The other types emit fixed byte sequences. The font and hdpiMode fields
 * carry state between lines; hdpiMode has no setter here, so it keeps its initial value.
 */
package com.solroren.sw.SWE.print.form.printer;

import com.solroren.sw.SWE.print.form.printer.utils.FontDesc;
import com.solroren.sw.SWE.print.form.protocol.encoding.WCP1251;
import com.solroren.sw.logback.Log;
import com.solroren.sw.print_forms.engine.Line;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class MPTIII extends BasePrinter {
    private static final String TAG = "MPTIII";

    private static final boolean DEBUG = false;
    private static final boolean DEBUG_PRINT = false;

    private int debugLineCount = 0;
    private int debugPageCount = 0;

    /**
     * The only setup sequence for this printer, sent by initPrinter(), for line type 0, and in
     * front of endPrinter for type 1.
     */
    private byte[] initPrinter = new byte[]{
            0x1B, 0x40, 0x1B, 0x74, 0x06, 0x1B, 0x25, 0x01
    };

    private byte[] endPrinter = new byte[]{
            0x1B, 0x30, 0x1B, 0x78, 0x30, 0x1B, 0x50
    };

    private byte[] lineFeed = new byte[]{
            0x0A
    };

    /**
     * Used only between the two rows of an nql font line.
     */
    private byte[] lineFeed2Dots = new byte[] {
            0x0D, 0x1B, 0x4A, 0x02
    };

    private byte[] newLine = new byte[]{
            0x0D, 0x0A
    };

    /**
     * Sent for line types 4 and 5 alike.
     */
    private byte[] formFeed = new byte[]{
            0x0D, 0x0C

    };

    /**
     * The last bytes written by end() before the base class disconnects.
     */
    private byte[] deInit = new byte[]{
            0x1B, 0x40
    };

    private byte[] underlineOn = new byte[]{
            0x1B, 0x2D, 0x01
    };

    private byte[] underlineOff = new byte[]{
            0x1B, 0x2D, 0x00
    };

    private byte[] boldOn = new byte[]{
            0x1B, 0x47
    };

    private byte[] boldOff = new byte[]{
            0x1B, 0x48
    };

    private byte[] italicOn = new byte[]{
            0x1B, 0x34
    };

    private byte[] italicOff = new byte[]{
            0x1B, 0x35
    };

    /**
     * Null until a type 6 line supplies a description; while null, text lines are encoded with
     * WCP1251.
     */
    private FontDesc font;
    /**
     * The third byte of every bit-image header; fixed here because this class offers no way to
     * change it.
     */
    private byte hdpiMode = 0x03;

    public MPTIII(int protocolId, String address) {
        super(protocolId, address);
    }

    @Override
    public void initPrinter() {
        Log.d(TAG, "Initialize printer");
        print(initPrinter);
    }

    /**
     * Needs init() to have run, since super.end() disconnects the protocol it created. deInit is
     * written first so it is sent before the disconnect.
     */
    @Override
    public void end() {
        Log.d(TAG, "End printenig");
        print(deInit);
        super.end();
    }

    /**
     * Null or empty input clears the font. An exception from the FontDesc constructor leaves the
     * previous font in place and propagates to the caller.
     */
    public void setFont(String fontDesc, final char defaultChar) throws Exception {
        if (fontDesc == null || fontDesc.length() == 0) {
            font = null;
        } else {
            font = new FontDesc(fontDesc, defaultChar);
        }
    }

    @Override
    public byte[] getUnderlineOn() {
        return underlineOn;
    }

    @Override
    public byte[] getUnderlineOff() {
        return underlineOff;
    }

    @Override
    public byte[] getBoldOn() {
        return boldOn;
    }

    @Override
    public byte[] getBoldOff() {
        return boldOff;
    }

    @Override
    public byte[] getItalicOn() {
        return italicOn;
    }

    @Override
    public byte[] getItalicOff() {
        return italicOff;
    }

    /**
     * Type 2 is the only case that prints form text, and its newline is sent even when font
     * rendering fails. Types without a case are ignored.
     */
    @Override
    public void println(Line line) {

        switch (line.type) {
            case 0: {
                print(initPrinter);
            }
            break;
            case 1: {
                print(initPrinter);
                print(endPrinter);
            }
            break;

            case 6: {
                //In this case set up the font given by the line
                try {
                    // Character code 63 is passed as the default character. A load error is only
                    // printed as a stack trace, and the earlier font remains.
                    setFont(line.line, ((char) 63));
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            break;

            case 2: {
                // Enhancement commands surround the whole line only on the encoded-text path;
                // printLine adds inline tag commands within it.
                if (font == null) {
                    printEnhancmentOn(line.enhancement);
                    printLine(line.line);
                    printEnhancmentOff(line.enhancement);
                }
                else {
                    try {
                        printFontedLine(line.line);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                print(newLine);
            }
            break;

            case 3: {
                print(lineFeed);
            }
            break;

            case 4: {
                print(formFeed);
            }
            break;

            case 5: {
                print(formFeed);
            }
            break;
        }
    }

    /**
     * Enhancement code 1 selects bold, 2 underline and 3 italic; other codes add nothing, and
     * printEnhancmentOff mirrors this mapping.
     */
    private void printEnhancmentOn(int enhancement) {
        switch (enhancement) {
            case 1: {
                print(boldOn);
            }
            break;

            case 2: {
                print(underlineOn);
            }
            break;

            case 3: {
                print(italicOn);
            }
            break;
        }
    }

    private void printEnhancmentOff(int enhancement) {
        switch (enhancement) {
            case 1: {
                print(boldOff);
            }
            break;


            case 2: {
                print(underlineOff);
            }
            break;

            case 3: {
                print(italicOff);
            }
            break;
        }
    }

    /**
     * Supplies the byte encoding that BasePrinter.printLine uses for text between tags and for its
     * tag-free fallback.
     */
    @Override
    protected byte[] getDecodedLine(String line) {
        return WCP1251.decode(line);
    }

    /**
     * For nql fonts, each of the two rows from getStringNQL is framed by getFontedBits, with
     * lineFeed2Dots between them. The bytes are collected and sent in one print() call. Capacity
     * is only a hint: 8 characters at font.width 16 reserve 128 bytes, or 256 for nql.
     */
    private void printFontedLine(String line) throws IOException {
        ByteArrayOutputStream fontedStream;
        byte[] byteLine;

        if (font.type == FontDesc.Type.nql){
            fontedStream = new ByteArrayOutputStream(line.length() * font.width * 2);

            byte lines[][] = font.getStringNQL(line);

            getFontedBits(fontedStream, hdpiMode, lines[0]);
            fontedStream.write(lineFeed2Dots);
            getFontedBits(fontedStream, hdpiMode, lines[1]);
        }
        else {
            fontedStream = new ByteArrayOutputStream(line.length() * font.width);
            final byte[] bits = font.getString(line);
            getFontedBits(fontedStream, hdpiMode, bits);
        }

        byteLine = fontedStream.toByteArray();
        print(byteLine);
        fontedStream.close();
    }

    /**
     * The header is two fixed bytes, the mode, then the length split into low and high bytes. For
     * example, 520 bytes of bits give 8 and 2, since 520 = 2 × 256 + 8. Lengths above 65535 keep
     * only their low 16 bits in the header.
     */
    private void getFontedBits(ByteArrayOutputStream stream, byte hdpiMode, byte[] bits) throws IOException {
        final int len = bits.length;
        stream.write((byte) (0x1B));
        stream.write((byte) (0x2A));
        stream.write(hdpiMode);
        stream.write((byte) (len));
        stream.write((byte) (len >> 8));
        stream.write(bits);
    }
}
