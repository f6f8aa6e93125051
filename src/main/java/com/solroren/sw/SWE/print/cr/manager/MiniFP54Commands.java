/*
 * Builds binary request frames for the MiniFP54 device and sends them through one MiniFP54Job,
 * which MiniFP54 also reads. Each command resets the shared mycmd buffer, appends its fields low
 * byte first, and calls cmd_do_command, which passes the buffer and its filled length to the job
 * with prefix P_REQ. The checks in cmd_subcmd and setPassword report failure by setting an error
 * code on the job instead of sending anything.
 */
package com.solroren.sw.SWE.print.cr.manager;

import com.solroren.sw.SWE.print.cr.enums.ECRReports;
import com.solroren.sw.SWE.print.cr.utils.ArraysHelper;
import com.solroren.sw.logback.Log;

import java.nio.ByteBuffer;

class MiniFP54Commands {

    private static final String TAG = MiniFP54Commands.class.getSimpleName();
    private static final boolean DEBUG = false;
    private static final int DEFAULT_CASHIER = 1;
    private static final byte P_REQ = 0x1B;
    private MiniFP54Job job = new MiniFP54Job();
    /**
     * Request body under construction; mycmdptr is both the next write position and the length
     * handed to the job, and a body must fit in these 256 bytes.
     */
    public byte[] mycmd = new byte[256];
    public int mycmdptr;

    /**
     * Passwords are sent as 4-byte fields: passMainCashier with reports, passNalogovik with dated
     * reports, and passCashier on cashier registration, which getPassword and setPassword update.
     */
    private int passMainCashier = 12321;
    private int passNalogovik = 36963;
    private int passCashier = 12321;

    ///////////////////////////////////////////////////////////////////////
    /* /// Procedure Commands /// */
    ///////////////////////////////////////////////////////////////////////
    MiniFP54Job getJob() {
        return job;
    }

    void cmd_addedit(byte tax, int artno, byte group, byte type, double price, byte[] name, int namelen) {

        DEBUG("cmd_addedit");

        DEBUG("tax: " +tax + "; numart: " + artno +"; group: " + group + "; type: " + type
                +  "; price: " + price + "; name: '" + name + "'; len: " + namelen);

        cmd_clr_command();
        // Flags start at 32 + 64, add the low three bits of tax, and add 8 for a non-zero type;
        // tax 3 with type 1 gives 107.
        byte flags = (byte) 32;
        flags = (byte) (flags + 64);
        flags = (byte) (flags + (tax & 7));
        if (type != 0) {
            flags = (byte) (flags + 8);
        }

        // Body: 4-byte article number, flags, group, 4-byte price in hundredths, 8 zero bytes, a
        // 48-byte name field and 4 zero bytes, 70 bytes in all.
        cmd_addtocom(artno);
        cmd_addtocom(flags);
        cmd_addtocom(group);
        cmd_addtocom((int) (price * 100));
        cmd_addtocom((long) 0);

        // At most 47 name bytes are copied and the rest of the 48-byte field is zero-filled, so
        // the name is always followed by a zero; a 10-byte name gets 38 zeros.
        long loop = (long) namelen;
        if (loop > 47) {
            loop = 47;
        }

        cmd_addtocomex(name, (byte) loop);

        cmd_addtocomfill((byte) 0, (byte) (48 - loop));
        cmd_addtocom(0);

        cmd_do_command(P_REQ, (short) 13104);

    }

    /**
     * Uses the same command code as the range form below, but with leading byte 0 and one article
     * number.
     */
    void cmd_remove(int artno) {

        DEBUG("cmd_remove");
        cmd_clr_command();

        cmd_addtocom((byte) 0);
        cmd_addtocom(artno);
        cmd_do_command(P_REQ, (short) 13105);

    }

    void cmd_remove(int minnum, int maxnum) {

        DEBUG("cmd_remove+");
        cmd_clr_command();

        cmd_addtocom((byte) 3);
        cmd_addtocom(minnum);
        cmd_addtocom(maxnum);
        cmd_do_command(P_REQ, (short) 13105);

    }

    void cmd_salebynum(int artno, double quant, double price) {
        DEBUG("cmd_salebynum");

        cmd_clr_command();

        // Price and quantity are rounded to hundredths and thousandths: price 12.34 and quantity
        // 1.5 send 1234 and 1500.
        long priceHundredths = Math.round(price * 100);

        cmd_addtocom((byte) 4);

        cmd_addtocom((int) Math.round(quant * 1000));

        cmd_addtocom(artno);
        cmd_addtocom((int) priceHundredths);

        cmd_do_command(P_REQ, (short) 20273);
    }

    /**
     * Only one of fn and sn may be non-zero, and fn must lie within -99.99 to 99.99; otherwise
     * error 110 is set and nothing is sent. The mode byte adds 64 for a non-zero fsub, 1 when fn
     * is used, and 128 for a positive amount, and fn replaces sn when sn is 0. For fn 5, sn 0 and
     * fsub 1 the byte is 193 and the amount is 500.
     */
    void cmd_subcmd(double fn, double sn, byte fsub) {
        cmd_clr_command();
        byte i = 0;

        if (fsub != 0) {
            i = 64;
        }
        if ((fn != 0) && (sn != 0)) {
            job.setLastError(110);
            job.make_error();
            return;
        }

        if (fn != 0) {
            if ((fn < -99.99) || (fn > 99.99)) {
                job.setLastError(110);
                job.make_error();
                return;
            }
            i = (byte) (i + 1);
        } else {
            fn = 0;
        }
        if (sn == 0) {
            sn = fn;
        }

        if (sn != 0) {
            if (sn > 0) {
                i = (byte) (i + 128);
            }
            cmd_addtocom(i);
            cmd_addtocom5less(Math.round(sn * 100));
            cmd_do_command(P_REQ, (short) 20275);
        }
    }

    void cmd_subtotal(double fn, double sn) {
        DEBUG("cmd_subtotal");

        cmd_subcmd(fn, sn, (byte) 1);
    }

    void cmd_openreciept() {
        DEBUG("cmd_openreciept");

        cmd_clr_command();
        cmd_addtocom((byte) 0);
        cmd_do_command(P_REQ, (short) 20280);
    }

    void cmd_closereciept() {
        DEBUG("cmd_closereciept");

        cmd_clr_command();
        cmd_do_command(P_REQ, (short) 20276);
    }

    void cmd_payreciept() {
        DEBUG("cmd_payreciept");

        cmd_clr_command();
        cmd_addtocom((byte) 0);
        cmd_addtocom5less(0);
        cmd_do_command(P_REQ, (short) 20274);
    }

    void cmd_printreports(ECRReports type) {
        DEBUG("cmd_printreports");

        cmd_clr_command();
        cmd_addtocom((byte) type.getValue());
        // The type byte is followed by the main cashier password; the overload below adds no and
        // tax as two 4-byte fields.
        cmd_addtocom(passMainCashier);
        cmd_do_command(P_REQ, (short) 20291);
    }

    void cmd_printreports(ECRReports type, int no, int tax) {
        DEBUG("cmd_printreports");

        cmd_clr_command();
        cmd_addtocom((byte) type.getValue());
        cmd_addtocom(passMainCashier);
        cmd_addtocom(no);
        cmd_addtocom(tax);
        cmd_do_command(P_REQ, (short) 20291);
    }

    void cmd_printreport_dates(byte type, short fn, short sn) {
        DEBUG("cmd_printreport_dates");
        cmd_clr_command();
        cmd_addtocom(type);
        cmd_addtocom(passNalogovik);
        cmd_addtocom(fn);
        cmd_addtocom(sn);
        cmd_do_command(P_REQ, (short) 20291);
    }

    void cmd_cashaddsub(double amount) {
        DEBUG("cmd_cashaddsub");

        cmd_clr_command();

        // The magnitude goes in hundredths as 5 bytes and the sign in the leading byte: -25.5
        // sends 128 and 2550, 10 sends 0 and 1000, and zero goes with 128.
        long amountHundredths = Math.round(Math.abs(100 * amount));

        if (amount > 0) {
            cmd_addtocom((byte) 0);
        } else {
            cmd_addtocom((byte) 128);
        }
        cmd_addtocom5less(amountHundredths);
        cmd_do_command(P_REQ, (short) 20278);
    }

    int getPassword() {
        DEBUG("getPassword");

        // Takes the first four reply bytes of table 2, row 0 as a big-endian int, the order
        // setPassword writes with putInt. On failure it returns 0 and leaves passCashier
        // unchanged.
        cmd_get_table(2, 0);
        if (job.getBoolError()) {
            byte[] my = job.getResultData();
            byte[] current = new byte[]{my[0], my[1], my[2], my[3]};
            passCashier = ByteBuffer.wrap(current).getInt();
            return passCashier;
        } else {
            return 0;
        }
    }

    void setPassword(int pass) {
        DEBUG("setPassword");
        // Zero is refused with error 109 before anything is sent; passCashier changes only after
        // the device accepts the write.
        if (pass != 0) {
            byte[] data = ByteBuffer.allocate(4).putInt(pass).array();
            cmd_set_table(2, 0, data, 4);
            if (job.getBoolError()) {
                passCashier = pass;
            }
        } else {
            job.setLastError(109);
            job.make_error();
        }
    }

    void cmd_x1report(byte what) {
        cmd_clr_command();
        cmd_addtocom(what);
        cmd_do_command(P_REQ, (short) 14128);
    }

    void cmd_x1reportshort() {
        DEBUG("cmd_x1reportshort");
        cmd_x1report((byte) 1);
    }

    ///////////////////////////////////////////////////////////////////////
    /* /// Procedure Commands /// */
    ///////////////////////////////////////////////////////////////////////
    void cmd_system_get_status(byte fl) {
        DEBUG("cmd_system_get_status");

        cmd_clr_command();
        cmd_addtocom(fl);
        cmd_do_command(P_REQ, (short) 18259);
    }

    void cmd_get_table(int table, int row) {
        DEBUG("cmd_get_table");
        cmd_clr_command();
        cmd_addtocom(table);
        cmd_addtocom(row);
        cmd_do_command(P_REQ, (short) 12337);
    }

    void cmd_get_memtable(int table, int row) {
        cmd_clr_command();
        cmd_addtocom(table);
        cmd_addtocom(row);
        cmd_do_command(P_REQ, (short) 12340);
    }

    void cmd_set_table(int table, int row, byte[] data, int datalen) {
        DEBUG("cmd_set_table");
        cmd_clr_command();
        cmd_addtocom(table);
        cmd_addtocom(row);
        cmd_addtocomex(data, datalen);
        cmd_do_command(P_REQ, (short) 12336);
    }

    void cmd_newcommand() {
        cmd_clr_command();
        cmd_do_command(P_REQ, (short) 13875);
    }

    void cmd_checkstatus() {
        cmd_clr_command();
        cmd_do_command(P_REQ, (short) 18253);
    }

    void cmd_registercashier() {
        DEBUG("cmd_registercashier");

        cmd_clr_command();

        // Always registers cashier 1, using passCashier from the latest successful getPassword or
        // setPassword, or 12321 if neither has succeeded.
        cmd_addtocom((byte) DEFAULT_CASHIER);
        cmd_addtocom(passCashier);
        cmd_do_command(P_REQ, (short) 20290);
    }

    void cmd_settime(byte hrs, byte min, byte sec) {
        DEBUG("cmd_settime");

        cmd_clr_command();
        cmd_addtocom(sec);
        cmd_addtocom(min);
        cmd_addtocom(hrs);
        cmd_do_command(P_REQ, (short) 14640);
    }

    void cmd_setdate(short year, byte month, byte day) {
        DEBUG("cmd_setdate");
        cmd_clr_command();
        cmd_addtocom(day);
        cmd_addtocom(month);
        cmd_addtocom(year);
        cmd_do_command(P_REQ, (short) 14642);

    }

    void cmd_getproducts(int start, int quant) {
        cmd_clr_command();
        cmd_addtocom(start);
        cmd_addtocom(quant);
        cmd_do_command(P_REQ, (short) 13623);
    }

    ///////////////////////////////////////////////////////////////////////
    /* /// Commands /// */
    ///////////////////////////////////////////////////////////////////////
    protected void cmd_clr_command() {
        // Each builder starts here, so bytes left from the previous request are overwritten rather
        // than appended to.
        mycmdptr = 0;
    }

    protected void cmd_do_command(byte prefix, short cmd) {
        job.cmd_do_command_all(prefix, cmd, mycmd, mycmdptr);
    }

    /**
     * Copies size bytes to the write position and advances it; size 0 changes nothing.
     */
    protected void cmd_addtocomex(byte[] data, int size) {
        if (size != 0) {
            ArraysHelper.memcpy(mycmd, data, mycmdptr, 0, size);
            mycmdptr = mycmdptr + size;
        }
    }

    protected void cmd_addtocomfill(byte data, byte size) {
        if (size != 0) {
            ArraysHelper.memset(mycmd, mycmdptr, data, size);
            mycmdptr = mycmdptr + size;
        }
    }

    protected void cmd_addtocom(byte data) {
        cmd_addtocomex(new byte[]{data}, 1);

    }

    protected void cmd_addtocom(short data) {
        cmd_addtocomex(getByteArray(data), 2);
    }

    protected void cmd_addtocom(int data) {
        cmd_addtocomex(getByteArray(data), 4);
    }

    protected void cmd_addtocom(long data) {
        cmd_addtocomex(getByteArray(data), 8);
    }

    /**
     * Appends the low five bytes, low byte first: 12345 (0x3039) becomes 39 30 00 00 00, so
     * amounts must fit in 40 bits.
     */
    protected void cmd_addtocom5less(long data) {
        cmd_addtocomex(getByteArray(data), 5);
    }

    /**
     * Shared little-endian encoding for multi-byte fields: 0x1234 becomes 34 12.
     */
    protected byte[] getByteArray(short data) {
        return new byte[]{
                (byte) (data),
                (byte) (data >>> 8),
        };
    }

    protected byte[] getByteArray(int data) {
        return new byte[]{
                (byte) (data),
                (byte) (data >>> 8),
                (byte) (data >>> 16),
                (byte) (data >>> 24),
        };
    }

    protected byte[] getByteArray(long data) {
        return new byte[]{
                (byte) (data),
                (byte) (data >>> 8),
                (byte) (data >>> 16),
                (byte) (data >>> 24),
                (byte) (data >>> 32),
                (byte) (data >>> 40),
                (byte) (data >>> 48),
                (byte) (data >>> 56),
        };
    }

    private void DEBUG(String s) {
        if (DEBUG) {
            Log.d(TAG, s);
        }
    }

}
