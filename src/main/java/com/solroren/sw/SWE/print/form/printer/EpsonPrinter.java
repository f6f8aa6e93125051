/*
 * Drives an Epson-style printer by turning form lines into raw byte commands sent through
 * BasePrinter.print(). println dispatches on the line type. A type 6 line loads a bitmap font
 * description. A type 2 line is printed either as CP866 text with tag and enhancement commands or,
 * once a font is set, as bit-image rows built from FontDesc. The font and hdpiMode fields carry
 * state from earlier lines to later ones, so a type 6 line must come before the text lines it
 * should affect.
 */
package com.solroren.sw.SWE.print.form.printer;

import com.solroren.sw.SWE.print.form.printer.utils.FontDesc;
import com.solroren.sw.SWE.print.form.protocol.encoding.CP866;
import com.solroren.sw.logback.Log;
import com.solroren.sw.print_forms.engine.Line;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Printer for Epson
 */

public class EpsonPrinter extends BasePrinter {
    private static final String TAG = "EpsonPrinter";

    private static final boolean DEBUG = false;
    private static final boolean DEBUG_PRINT = false;

    private int debugLineCount = 0;
    private int debugPageCount = 0;

    /**
     * Sent both by initPrinter() and for line type 0, and always followed by initPrinterSpecify;
     * for line type 1 it is followed by endPrinter instead.
     */
    private byte[] initPrinter = new byte[]{
            0x1B, 0x40, // Reset
            0x1B, 0x28, 0x74, 0x03, 0x00, 0x00, 0x0E, 0x00,
            0x1B, 0x46,
            0x1B, 0x35,
    };

    /**
     * Second setup sequence, written right after initPrinter by initPrinter() and for line type 0.
     */
    private byte[] initPrinterSpecify = new byte[]{
            0x1B, 0x30, 0x1B, 0x78, 0x30, 0x0F, 0x1B, 0x50, 0x1B, 0x6C, 0x00, 0x1B, 0x51, (byte)0xB4
    };

    /**
     * Written after initPrinter when a line of type 1 arrives.
     */
    private byte[] endPrinter = new byte[]{
            0x1B, 0x30, 0x1B, 0x78, 0x30, 0x1B, 0x50
    };

    private byte[] lineFeed = new byte[]{
            0x0A
    };

    /**
     * Written between the two bit-image rows of an nql font line; encoded text lines never use it.
     */
    private byte[] lineFeed2Dots = new byte[] {
        0x0D, 0x1B, 0x4A, 0x02
    };

    /**
     * Ends every type 2 line, whether it was sent as encoded text or as font bits.
     */
    private byte[] newLine = new byte[]{
            0x0D, 0x0A
    };

    /**
     * Used for line types 4 and 5 alike.
     */
    private byte[] formFeed = new byte[]{
            0x0D, 0x0C
    };

    /**
     * Sent by end() just before the base class closes the connection.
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
     * Bitmap font for type 2 lines; while it is null, text goes out encoded as CP866 instead of as
     * bit images.
     */
    private FontDesc font;
    /**
     * Written as the third byte of every bit-image header built by getFontedBits; setHDpiMode
     * replaces it for later lines.
     */
    private byte hdpiMode = 0x03;

    public EpsonPrinter(int protocolId, String address) {
        super(protocolId, address);
    }

    /**
     * A null or empty description clears the font, which switches type 2 lines back to encoded
     * text. If the FontDesc constructor throws, the previous font stays in place, because the
     * field is assigned only after construction succeeds.
     */
    public void setFont(String fontDesc, final char defaultChar) throws Exception {
        if (fontDesc == null || fontDesc.length() == 0) {
            font = null;
        } else {
            font = new FontDesc(fontDesc, defaultChar);
        }
    }

    public void setHDpiMode(byte hdpiMode) {
        this.hdpiMode = hdpiMode;
    }

    @Override
    public void initPrinter() {
        Log.d(TAG, "Initialize printer");
        print(initPrinter);
        print(initPrinterSpecify);
    }

    /**
     * Requires that init() ran first, because super.end() disconnects the protocol that init()
     * created. deInit is written before that call so it goes out while the connection is still
     * open.
     */
    @Override
    public void end() {
        Log.d(TAG, "End printenig");
        print(deInit);
        super.end();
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
     * Types with no case here produce no output.
     */
    @Override
    public void println(Line line) {

        switch (line.type) {
            case 0: {
                print(initPrinter);
                print(initPrinterSpecify);
            }
            break;
            case 1: {
                print(initPrinter);
                print(endPrinter);
            }
            break;

            // The font description travels in line.line, and character code 63 is passed as the
            // default character. A failed load only prints a stack trace, so later lines keep
            // whatever font was set before.
            case 6: {
                //In this case set up the font given by the line
                try {
                    setFont(line.line, ((char) 63));
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            break;

            case 2: {
                // Without a font, the line's single enhancement code wraps the whole line, while
                // printLine adds commands for the inline u, b and i tags within it.
                if (font == null) {
                    printEnhancmentOn(line.enhancement);
                    printLine(line.line);
                    printEnhancmentOff(line.enhancement);
                }
                else {
                    // With a font set, the enhancement code is not used here. If rendering throws,
                    // nothing is sent for the text, but the newline below is still written.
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
     * Enhancement code 1 selects bold, 2 underline and 3 italic; any other value, including 0,
     * sends nothing. printEnhancmentOff uses the same mapping, so each on command is matched by
     * its off command.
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
     * BasePrinter.printLine uses this for the text between tags and for its tag-free fallback, so
     * all text printed without a font is CP866.
     */
    @Override
    protected byte[] getDecodedLine(String line) {
        return CP866.decode(line);
    }

    /**
     * Builds the whole line in memory and sends it with one print() call. getStringNQL returns two
     * rows for nql fonts; each row gets its own header, with lineFeed2Dots between them, while
     * other fonts produce a single row. The initial capacity is only a size hint: 10 characters at
     * font.width 12 reserve 240 bytes, doubled to 480 for nql.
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
     * Appends one bit-image block: two fixed command bytes, the mode byte, the data length as low
     * byte then high byte, then the data. For 300 bytes of bits the length bytes are 44 and 1,
     * since 300 = 1 × 256 + 44. Only the low 16 bits of the length are written.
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
