/*
 * Base for parsing a device response byte array. The constructor wraps the array, and each
 * protected getter reads the next field from one shared position, so subclasses must call the
 * getters in the exact order and sizes of the response layout. Numbers are read little-endian, and
 * text is decoded byte by byte through convert.
 */
package com.solroren.sw.SWE.print.cr.manager.fp54mini;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public abstract class Responce {

    /**
     * Every getter advances this position. Reading past the end of the array throws
     * BufferUnderflowException.
     */
    private ByteBuffer mBuffer;

    public Responce(byte[] buffer) {
        mBuffer = ByteBuffer.wrap(buffer);
    }

    /**
     * Reads exactly size bytes, padding included, and does no trimming.
     */
    protected String getString(int size){
        byte[] buf = new byte[size];
        mBuffer.get(buf, 0, size);
        return convert(buf, size);
    }
    protected long getLong(){
        byte[] buf = new byte[8];
        mBuffer.get(buf, 0, 8);
        return ByteBuffer.wrap(buf).order(ByteOrder.LITTLE_ENDIAN).getLong();
    }
    protected int getInt(){
        byte[] buf = new byte[4];
        mBuffer.get(buf, 0, 4);
        return ByteBuffer.wrap(buf).order(ByteOrder.LITTLE_ENDIAN).getInt();
    }
    /**
     * The 16-bit value is sign-extended, so the bytes 0xFF 0xFF give -1, not 65535.
     */
    protected int getShort(){
        byte[] buf = new byte[2];
        mBuffer.get(buf, 0, 2);
        return ByteBuffer.wrap(buf).order(ByteOrder.LITTLE_ENDIAN).getShort();
    }
    protected byte getByte(){
        byte[] buf = new byte[1];
        mBuffer.get(buf, 0, 1);
        return ByteBuffer.wrap(buf).order(ByteOrder.LITTLE_ENDIAN).get();
    }

    // Decodes single-byte Cyrillic text (Windows-1251 with Ukrainian letters)
    protected String convert(byte[] cas, int len){
        StringBuilder sb = new StringBuilder(len);
        char  let;
        for (int i = 0; i < len; i++) {
            // Non-negative bytes keep their char code. Other bytes not matched below get 848 added
            // to their unsigned value, so -64 gives 192+848=1040.
            if (cas[i]>=0) {
                let=(char) (cas[i]);
            } else {
                if (cas[i]==-77){
                    let ='\u0456';
                }else if (cas[i]==-78){
                    let ='\u0406';
                }else if (cas[i]==-65){
                    let ='\u0457';
                }else if (cas[i]==-81){
                    let ='\u0407';
                }else if (cas[i]==-70){
                    let ='\u0454';
                }else if (cas[i]==-86){
                    let ='\u0404';
                }else if (cas[i]==-76){
                    let ='\u0491';
                }else if (cas[i]==-91){
                    let ='\u0490';
                }else let=(char)((cas[i] & 0xFF)+848);
            }
            sb.append(let);
        }
        return sb.toString();
    }
}
