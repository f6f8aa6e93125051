/*
 * Runs one command at a time against a device over a Bluetooth link, using a framed byte protocol.
 * cmd_do_command_all builds the command body, and takePacketOut frames it as id, little-endian
 * length, data and little-endian CRC16 and writes it. operation then polls analize, which drains
 * the link into bufferIn and cuts out CRC-checked reply packets. Reply bodies collect in
 * resultdata up to resultdatacur, and the outcome is reported through lasterror and boolerror.
 * openPort must succeed before any command, and a command issued while another is running gets
 * ERR_BUSY.
 */
package com.solroren.sw.SWE.print.cr.manager;

import android.os.SystemClock;

import com.solroren.sw.SWE.print.cr.SynchronizedBluetooth;
import com.solroren.sw.SWE.print.cr.enums.FiscalErrors;
import com.solroren.sw.SWE.print.cr.utils.ArraysHelper;
import com.solroren.sw.SWE.print.cr.utils.CRC16;
import com.solroren.sw.core.util.Hex;
import com.solroren.sw.logback.Log;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * All link and parsing state lives in instance fields, so each instance serves one device
 * connection.
 */
class MiniFP54Job {
    private static final String TAG = MiniFP54Job.class.getSimpleName();
    private static final boolean DEBUG = false;
    //errors
    public static final int ERR_NO_ERROR = 0;
    public static final int ERR_UNKNOWN = 255;
    /**
     * NAC error codes are this base plus the first reply body byte, so NAC0 with a body byte of 7
     * yields 263.
     */
    public static final int ERR_GOT_NAC0 = 256;
    public static final int ERR_GOT_NAC1 = 512;
    public static final int ERR_DATA_SEND = 101;
    public static final int ERR_WHILE_OPEN = 102;
    public static final int ERR_BUSY = 103;
    public static final int ERR_PORT_NOT_OPEN = 104;
    public static final int ERR_TIMEOUT = 105;
    public static final int ERR_PORT_ISCLOSED = 106;
    public static final int ERR_PORT_ISOPEN = 107;
    public static final int ERR_CLOSING = 108;
    public static final int ERR_PASSSYMB = 109;
    public static final int ERR_INVALID_SUB = 110;

    /**
     * Largest body length accepted from the 16-bit length field; a frame adds 5 bytes (id, two
     * length bytes, two CRC bytes), which is why the buffers are sized MAX_PACKET_SIZE + 5.
     */
    private static final int MAX_PACKET_SIZE = 16384;
    private static final int BUF_IN_SIZE = 32768;
    private static final int BUF_OUT_SIZE = MAX_PACKET_SIZE + 5;
    private static final int BUF_PACK_SIZE = MAX_PACKET_SIZE + 5;
    /**
     * resultdata holds 65536 bytes, and appendResult drops anything past that.
     */
    private static final int RES_DATA_SIZE = MAX_PACKET_SIZE * 4;
    /**
     * Once startIn passes this many consumed bytes, analize shifts the unread bytes to the front
     * of bufferIn.
     */
    private static final int SKIP_BLOCK_SIZE = 256;
    /**
     * Milliseconds operation waits without a handled packet before it gives ERR_TIMEOUT.
     */
    private static final int PACKET_TIMEOUT = 5000;
    private static final int CMD_BUF_SIZE = 250;
    /**
     * Return codes of analize; operation polls again at once only after ANAL_CRC or ANAL_LEN, each
     * of which has skipped one byte.
     */
    private static final byte ANAL_OK = 0;
    private static final byte ANAL_TOOSMALL = 1;
    private static final byte ANAL_NOTENOUGH = 2;
    private static final byte ANAL_CRC = 3;
    private static final byte ANAL_ACT = 4;
    private static final byte ANAL_LEN = 5;

    public static final byte P_REQ = 27;

    /**
     * Reply ids: ACK0, NAC0 and NAC1 end a command, ACK1 and ACK2 keep it waiting, and P_NEXT is
     * sent back after each ACK2.
     */
    private static final byte P_ACK0 = 6;
    private static final byte P_ACK1 = 22;
    private static final byte P_ACK2 = 29;
    private static final byte P_NAC0 = 21;
    private static final byte P_NAC1 = 4;
    private static final byte P_REP = 5;
    private static final byte P_NEXT = 12;
    private static final byte P_CAN = 24;

    /**
     * Bytes from startIn up to endIn have been received but not yet parsed.
     */
    private byte[] bufferIn = new byte[BUF_IN_SIZE];
    private byte[] packetInBUF = new byte[BUF_PACK_SIZE];
    /**
     * packetInREADY marks a parsed packet waiting in packetInBUF, and packetInGiven lets analize
     * parse a new one; destroyPacketIn flips both back.
     */
    private boolean packetInREADY = false;
    private boolean packetInGiven = false;
    private byte packetInID;
    private int packetInLEN;
    /**
     * Reply bodies, minus their subid bytes, appended in arrival order; resultdatacur counts the
     * valid bytes and is reset on each open, close and command.
     */
    public byte[] resultdata = new byte[RES_DATA_SIZE];
    public int resultdatacur;

    private boolean portIsOpen = false;
    private SynchronizedBluetooth bluetooth;
    private int lasterror;
    private boolean boolerror;

    private int startIn = 0, endIn = 0;
    private int startOut = 0, endOut = 0;

    /**
     * Held true for the whole command so that a call made meanwhile gets ERR_BUSY.
     */
    private AtomicBoolean commandInProgress = new AtomicBoolean(false);

    public MiniFP54Job() {
        bluetooth = new SynchronizedBluetooth();
    }

    /**
     * Reports through lasterror and boolerror rather than a return value; for example, opening a
     * port that is already open leaves ERR_PORT_ISOPEN.
     */
    public void openPort(String macAddress) {
        resultdatacur = 0;
        lasterror = openPortEx(macAddress);
        make_error();
    }

    public void closePort() {
        resultdatacur = 0;
        lasterror = closePortEx();
        make_error();
    }

    public boolean isConnected() {
        return portIsOpen;
    }

    public void cmd_do_command_all(byte commandID, short subid, byte[] stuff, int stuffLen) {
        // The body is built in a 250-byte buffer, so stuffLen plus the two subid bytes must fit in
        // it.
        byte[] packet = new byte[CMD_BUF_SIZE];

        if (portIsOpen) {
            if (!commandInProgress.get()) {
                resultdatacur = 0;
                packetInGiven = true;
                commandInProgress.set(true);
                lasterror = ERR_NO_ERROR;
                int offset = 0;
                // A nonzero subid goes first, big-endian: subid 0x0102 with 3 payload bytes gives
                // the body 01 02 p0 p1 p2 and offset 2. A zero subid adds no bytes, and replies
                // are then not checked for one.
                if (subid != 0) {
                    packet[0] = (byte) (subid >>> 8);
                    packet[1] = (byte) subid;
                    offset = 2;
                }
                if (stuffLen != 0) {
                    ArraysHelper.memcpy(packet, stuff, offset, 0, stuffLen);
                }
                if (lasterror == ERR_NO_ERROR) {
                    takePacketOut(packet, stuffLen + offset, commandID);
                }
                if (lasterror == ERR_NO_ERROR) {
                    operation(subid);
                }
                // Cleared on every way out of operation, the timeout included.
                commandInProgress.set(false);
            } else {
                lasterror = ERR_BUSY;
            }
        } else {
            lasterror = ERR_PORT_NOT_OPEN;
        }
        make_error();
        // Logs a description whenever the final code differs from the success code.
        if(lasterror != FiscalErrors.NO_ERROR.getErrorCode())
            Log.e(TAG, FiscalErrors.getErrorDescription(lasterror));

    }

    /**
     * Polls analize in a busy loop. The 5000 ms limit restarts after each ACK1, ACK2 or unknown
     * packet, so a multi-part reply runs as long as packets keep arriving.
     */
    private void operation(int subid) {
        long tick = getTickCount();
        while (true) {
            int k = analize();
            // The deadline is checked after each poll, so a packet parsed in the same pass in
            // which the deadline passes is not handled.
            if (getTickCount() - tick > PACKET_TIMEOUT) {
                lasterror = ERR_TIMEOUT;
                return;
            }
            if (k == ANAL_CRC || k == ANAL_LEN)
                continue;
            int offset = 0;
            if (subid != 0) {
                byte byte0 = packetInBUF[0];
                byte byte1 = packetInBUF[1];
                int subids = (short) (((byte0 & 0xFF) << 8) + (byte1 & 0xFF));
                // A reply whose first two bytes are neither the sent subid nor 17746 is discarded;
                // the check reads packetInBUF even when no new packet is ready.
                if (subids != 17746 && subids != subid) {
                    destroyPacketIn();
                }
                offset += 2;
            }

            if (packetInREADY) {
                switch (packetInID) {
                    case P_NAC0:
                        Log.d(TAG, "P_NAC0");
                        // For example, NAC0 with body byte 0x07 gives 256 + 7 = 263; the body is
                        // still kept in resultdata.
                        lasterror = ERR_GOT_NAC0 + (packetInBUF[offset] & 0xFF);
                        appendResult(offset);
                        destroyPacketIn();
                        return;
                    case P_NAC1:
                        Log.d(TAG, "P_NAC1");
                        lasterror = ERR_GOT_NAC1 + (packetInBUF[offset] & 0xFF);
                        appendResult(offset);
                        destroyPacketIn();
                        return;
                    case P_ACK0:
                        Log.d(TAG, "P_ACK0");
                        appendResult(offset);
                        destroyPacketIn();
                        return;
                    case P_ACK1:
                        Log.d(TAG, "P_ACK1");
                        // ACK1 keeps no data; it only restarts the timeout.
                        destroyPacketIn();
                        tick = getTickCount();
                        break;
                    case P_ACK2:
                        Log.d(TAG, "P_ACK2");

                        // ACK2 carries one part of a longer reply: its body is kept, and P_NEXT
                        // with an empty body asks for the next part.
                        appendResult(offset);
                        destroyPacketIn();
                        takePacketOut(null, 0, P_NEXT);
                        tick = getTickCount();
                        break;
                    default:
                        destroyPacketIn();
                        tick = getTickCount();
                        break;
                }
            }
        }
    }


    /**
     * Copies the body after offset onto the end of resultdata, clamped to the free space:
     * packetInLEN 10 with offset 2 appends 8 bytes, or fewer if resultdata is nearly full.
     */
    private void appendResult(int offset) {
        if (packetInLEN > offset) {
            int len = Math.min(packetInLEN - offset, resultdata.length - resultdatacur);
            if (len > 0) {
                ArraysHelper.memcpy(resultdata, packetInBUF, resultdatacur, offset, len);
                resultdatacur += len;
            }
        }
    }

    /**
     * The CRC covers the first 3 + dataLen bytes, so a 5-byte body yields a 10-byte frame. data
     * may be null when dataLen is 0.
     */
    private void takePacketOut(byte[] data, int dataLen, byte packetId) {
        byte[] packetOut = new byte[BUF_OUT_SIZE];
        byte[] tempWrite = new byte[BUF_PACK_SIZE];

        if (dataLen != 0) {
            ArraysHelper.memcpy(tempWrite, data, dataLen);
        }
        packetOut[0] = packetId;
        packetOut[1] = (byte) (dataLen);
        packetOut[2] = (byte) (dataLen >>> 8);
        if (dataLen != 0) {
            ArraysHelper.memcpy(packetOut, tempWrite, 3, 0, dataLen);
        }
        int crc = CRC16.crc16(packetOut, 3 + dataLen);
        packetOut[3 + dataLen] = (byte) crc;
        packetOut[3 + dataLen + 1] = (byte) (crc >>> 8);
        startOut = 0;

        endOut = 3 + dataLen + 2;
        // Only the filled part of the frame is written, not the whole buffer.
        byte[] temp = new byte[endOut];
        ArraysHelper.memcpy(temp, packetOut, endOut);
        bluetooth.write(temp);

        DEBUG("write: " + Hex.toHexString(packetOut, endOut - startOut));

    }

    /**
     * Returns ANAL_ACT without parsing while a parsed packet is still unhandled, ANAL_TOOSMALL
     * below the 5-byte minimum frame, and ANAL_NOTENOUGH until the whole frame has arrived.
     */
    private byte analize() {
        readFromPort();

        if (startIn >= SKIP_BLOCK_SIZE) {
            if (endIn != startIn) {
                ArraysHelper.memcpy(bufferIn, bufferIn, startIn, endIn - startIn);
            }
            endIn -= startIn;
            startIn = 0;
        }
        if (packetInGiven) {
            int needBytes = endIn - startIn;
            if (needBytes > 4) {
                byte packetID = bufferIn[startIn];
                int packetLEN = (bufferIn[startIn + 1] & 0xFF) + ((bufferIn[startIn + 2] & 0xFF) << 8);
                // A length this large means startIn is not at a frame start, so one byte is
                // skipped to search for the next frame.
                if (packetLEN > MAX_PACKET_SIZE) {
                    startIn++;
                    return ANAL_LEN;
                } else if (packetLEN > (needBytes - 5)) {
                    return ANAL_NOTENOUGH;
                }
                byte[] packetCRC = new byte[3 + packetLEN];
                ArraysHelper.memcpy(packetInBUF, bufferIn, startIn + 3, packetLEN);
                ArraysHelper.memcpy(packetCRC, bufferIn, startIn, 3 + packetLEN);
                int crc = CRC16.crc16(packetCRC, packetCRC.length);
                // The CRC is stored low byte first, as in takePacketOut, and a mismatch also skips
                // one byte to resync.
                if (crc == ((bufferIn[startIn + packetLEN + 3] & 0xFF) + ((bufferIn[startIn + packetLEN + 4] & 0xFF) << 8))) {
                    packetInID = packetID;
                    packetInLEN = packetLEN;
                    if (packetLEN > 0) {
                        ArraysHelper.memcpy(packetInBUF, bufferIn, startIn + 3, packetLEN);
                    }
                    // Consumes the frame and stops further parsing until destroyPacketIn is
                    // called.
                    startIn = startIn + packetLEN + 5;
                    packetInGiven = false;
                    packetInREADY = true;
                    DEBUG("analize: " + Hex.toHexString(packetInBUF, packetLEN));
                    return ANAL_OK;
                } else {
                    startIn++;
                    return ANAL_CRC;
                }
            } else {
                return ANAL_TOOSMALL;
            }
        }
        return ANAL_ACT;
    }

    //PORT
    private int openPortEx(String macAddress) {
        // Connects only from the closed state; a repeated open returns ERR_PORT_ISOPEN without
        // reconnecting.
        if (!portIsOpen) {
            if (bluetooth.connect(macAddress)) {
                portIsOpen = true;
                return ERR_NO_ERROR;
            } else {
                return ERR_WHILE_OPEN;
            }
        } else {
            return ERR_PORT_ISOPEN;
        }
    }

    private int closePortEx() {
        if (portIsOpen) {
            // If disconnect fails, portIsOpen stays true, so the port still counts as open.
            if (bluetooth.disconnect()) {
                portIsOpen = false;
                return ERR_NO_ERROR;
            } else {
                return ERR_CLOSING;
            }
        } else {
            return ERR_PORT_ISCLOSED;
        }
    }

    private void destroyPacketIn() {
        packetInREADY = false;
        packetInGiven = true;
    }

    /**
     * Reads one byte at a time until available reports zero or a read returns zero.
     */
    private void readFromPort() {
        byte[] buffer = new byte[1];
        int read;
        do {
            read = 0;
            if (bluetooth.available() != 0) {
                read = bluetooth.readByte(buffer);
                gotTheByte(buffer[0]);
            }
        } while (read != 0);
    }

    private void gotTheByte(byte b) {
        bufferIn[endIn] = b;
        // Once bufferIn is full, endIn stays at the last index and each further byte overwrites
        // that slot.
        if (endIn != BUF_IN_SIZE - 1) {
            endIn++;
        }
    }

    private void DEBUG(String s) {
        if (DEBUG) {
            Log.d(TAG, s);
        }
    }

    private long getTickCount() {
        return SystemClock.elapsedRealtime();
    }

    public void make_error() {
        // boolerror is true exactly when lasterror equals ERR_NO_ERROR.
        boolerror = (lasterror == ERR_NO_ERROR);
    }

    public int getLastError() {
        return lasterror;
    }

    public void setLastError(int errcode) {
        lasterror = errcode;
    }

    public boolean getBoolError() {
        return boolerror;
    }

    public void setBoolError(boolean berror) {
        boolerror = berror;
    }

    /**
     * Returns the field's array itself; only the first getResultDataCur bytes belong to the last
     * command.
     */
    public byte[] getResultData() {
        return resultdata;
    }

    public int getResultDataCur() {
        return resultdatacur;
    }
}
