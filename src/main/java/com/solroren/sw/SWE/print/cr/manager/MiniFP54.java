/*
 * Drives the MiniFP54 fiscal printer by turning each ManagerBase call into MiniFP54Commands
 * requests. It reads the outcome from the MiniFP54Job that the command builder owns, so both
 * objects share one job. Each device result is job.getBoolError(), which this code treats as true
 * on success, and getLastError and getErrorDescription describe the most recent request. Reports,
 * cash operations and openFiscalReceipt first call cancelIfOpen; sale, subTotal and
 * closeFiscalReceipt do not, and leave the device state as it is.
 */
package com.solroren.sw.SWE.print.cr.manager;

import com.solroren.sw.SWE.print.cr.enums.ECRReports;
import com.solroren.sw.SWE.print.cr.enums.FiscalErrors;
import com.solroren.sw.SWE.print.cr.manager.fp54mini.X1ReportResponce;
import com.solroren.sw.SWE.print.cr.manager.fp54mini.X1ReportShortResponce;
import com.solroren.sw.SWE.print.cr.utils.ArraysHelper;
import com.solroren.sw.logback.Log;

import java.nio.ByteBuffer;

class MiniFP54 extends ManagerBase {

    private static final String TAG = MiniFP54.class.getSimpleName();
    private MiniFP54Commands cmd;
    private MiniFP54Job job;
    /**
     * Holds the converted article name: up to 255 characters plus the terminating zero that
     * convert writes, which is why sale caps the length at 255.
     */
    byte[] tempbuf = new byte[256];
    String csErr;

    public MiniFP54() {
        cmd = new MiniFP54Commands();
        // The job must come from cmd so that the results read here belong to the requests cmd
        // sends.
        job = cmd.getJob();
    }

    @Override
    public boolean getReport(ECRReports type) {
        cancelIfOpen();
        cmd.cmd_x1report((byte) type.getValue());
        // On success the reply is decoded only for logging; the command's outcome is returned
        // either way.
        if (job.getBoolError()) {
            X1ReportResponce response = new X1ReportResponce(getRecievedData());
            Log.d(MiniFP54.class.getCanonicalName(), response.toString());
        }
        return job.getBoolError();
    }

    @Override
    public boolean sale(int num, int tax, String name, double price, double quant, double sd, double ds) {
        String tag = TAG;
        int iNo;
        int len;

        Log.d(tag, "artN: " + num + "; taxType: " + tax + "; name:'" + name + "'; price:" + price + "; quantity:"
                + quant + "; discPercent:" + sd + "; discPrice:" + ds);

        // Article number 0x80001 passes through unchanged. Any other number keeps its low 19 bits,
        // and a result of 0 becomes 0x80000: 0x80005 becomes 5, and 0x80000 stays 0x80000.
        if ((num == 0x80001)) {
            iNo = 0x80001;
        } else {
            iNo = num & 0x7FFFF;
            if (iNo == 0)
                iNo = 0x80000;
        }

        // conversion according to Windows-1251
        len = name.length();
        if (len > 255) {
            len = 255;
        }
        // cmd_addedit keeps at most 47 of these bytes, so longer names are cut again when the
        // article is programmed.
        convert(name, tempbuf, len);

        // programming
        programmingArticle((byte) tax, iNo, (byte) 0, (byte) 1, 0, tempbuf, len);
        // The article was just programmed with group 0, type 1 and price 0; the real price goes
        // only into the sale request below.
        Log.d(tag, "programmingArticle: " + job.getBoolError());
        if (!job.getBoolError()) {
            Log.d(tag, "programmingArticle: " + FiscalErrors.getByCode(job.getLastError()));
        }

        // The sale is sent only if programming succeeded, and the returned flag is then the sale's
        // outcome; otherwise it reports the programming failure.
        if (job.getBoolError()) {
            // Use cancelReciept? Test expirience.
            sale(iNo, price, quant);
        }

        return job.getBoolError();
    }

    @Override
    public boolean sale(int num, double price, double quant) {
        // Arguments are reordered into the number, quantity, price order that saleArticle and
        // cmd_salebynum expect.
        saleArticle(num, quant, price);
        Log.d(TAG, "saleArticle: " + job.getBoolError());
        return job.getBoolError();
    }

    @Override
    public boolean getTaxType(int[] taxNo) {

        // Always reports success with tax type 0; a non-null array needs at least one element or
        // the write throws.
        if (taxNo != null) {
            taxNo[0] = 0;
        }
        return true;
    }

    @Override
    public boolean cashAdd(double sum) {
        // cancelIfOpen's result is not checked; the returned flag reflects only the cash command.
        cancelIfOpen();
        cmd.cmd_cashaddsub(sum);
        return job.getBoolError();
    }

    @Override
    public boolean cashSub(double sum) {
        cancelIfOpen();
        // Withdrawals reuse the deposit request with a negated amount, which cmd_cashaddsub turns
        // into its sign byte.
        cmd.cmd_cashaddsub(-sum);
        return job.getBoolError();
    }

    @Override
    public double cashOnHand() {
        double sum = 0;
        cancelIfOpen();
        cmd.cmd_x1reportshort();
        // This is the getReport request with selector 1; the cash field is read only on success,
        // otherwise 0 is returned.
        if (job.getBoolError()) {
            X1ReportShortResponce response = new X1ReportShortResponce(getRecievedData());
            sum = response.cash;
            Log.d(MiniFP54.class.getCanonicalName(), response.toString());
        }

        // Dividing by 100 turns the cash field into currency units: 12345 returns 123.45.
        return sum / 100;
    }

    @Override
    public boolean cancelReceipt() {
        return cancelIfOpen();
    }

    @Override
    public boolean closeFiscalReceipt() {
        // Closing sends the payment request, which cmd_payreciept fills with a zero amount.
        cmd.cmd_payreciept();
        return job.getBoolError();
    }

    @Override
    public boolean connect(String port) {
        job.openPort(port);
        return job.getBoolError();
    }

    @Override
    public boolean disconnect() {
        job.closePort();
        return job.getBoolError();
    }

    @Override
    public String getErrorDescription() {
        return FiscalErrors.getErrorDescription(job.getLastError());
    }

    @Override
    public int getLastError() {
        return job.getLastError();
    }

    @Override
    public boolean getVAT(long record, double[] VAT) {
        // Reads table 2, row 0 from memory, copies two reply bytes into a 2-byte buffer (the
        // helper is given 12 and 2) and reads them as a big-endian short, ByteBuffer's default
        // order. It then divides by 100: bytes 0x07 0xD0 give 2000, so VAT[0] becomes 20.0. VAT
        // needs at least one element and is written even when the read failed.
        cmd.cmd_get_memtable(2, 0);
        ByteBuffer buffer = ByteBuffer.allocate(2);
        ArraysHelper.memcpy(buffer.array(), job.getResultData(), 12, 2);
        VAT[0] = (double) buffer.getShort() / 100;
        return job.getBoolError();
    }

    @Override
    public boolean isConnected() {
        return job.isConnected();
    }

    @Override
    public boolean openFiscalReceipt() {
        cancelIfOpen();
        cmd.cmd_openreciept();
        return job.getBoolError();
    }

    @Override
    public boolean performFPReport(
            int day1, int month1, int year1, int day2, int month2, int year2) {

        cancelIfOpen();

        short d1;
        short d2;

        // Each date becomes (day-1) + ((month-1) + year*12) * 31, counting 31 days in every month.
        // Day 5, month 3, year 24 gives 4 + 290 * 31 = 8994. The result is narrowed to a short, so
        // only values up to 32767 survive intact.
        d1 =
                (short) (((short) day1 - 1)
                        + (((short) month1 - 1) + ((short) year1 * 12)) * 31);

        d2 =
                (short) (((short) day2 - 1)
                        + (((short) month2 - 1) + ((short) year2 * 12)) * 31);

        // Report type 16 is sent under the passNalogovik password, not the main cashier one.
        cmd.cmd_printreport_dates((byte) 16, d1, d2);

        return job.getBoolError();
    }

    @Override
    public boolean performReport(ECRReports type) {
        cancelIfOpen();
        cmd.cmd_printreports(type);
        return job.getBoolError();
    }

    @Override
    public boolean performReport(ECRReports type, int day, int month) {
        cancelIfOpen();
        // day and month go out as the two extra 4-byte fields that follow the main cashier
        // password.
        cmd.cmd_printreports(type, day, month);
        return job.getBoolError();
    }

    @Override
    public boolean subTotal(double fn, double sn) {
        // If both fn and sn are zero, cmd_subcmd sends nothing and the flag still holds the
        // previous request's outcome.
        cmd.cmd_subtotal(fn, sn);
        return job.getBoolError();
    }

    /**
     * Asks for status with flag 0 and closes the receipt if the first reply byte has bit 0x20 or
     * 0x40 set. A byte of 0x21 triggers the close; 0x01 does not.
     */
    public boolean cancelIfOpen() {
        cmd.cmd_system_get_status((byte) 0);
        if (job.getBoolError()) {

            int rep = (short) (job.getResultData()[0] & 0xFF);

            if ((rep & 0x60) != 0) // 0x20+0x40
            {
                cmd.cmd_closereciept();
            }
        }
        // re-read the cashier password and register the cashier
        if (job.getBoolError()) {
            // getPassword must run first because cmd_registercashier sends the passCashier value
            // it stores. If the status or close step failed, neither call runs.
            cmd.getPassword();
            cmd.cmd_registercashier();
        }

        return job.getBoolError();
    }

    private boolean saleArticle(int artnum, double quant, double price) {

        cmd.cmd_salebynum(artnum, quant, price);

        return job.getBoolError();
    }

    private boolean programmingArticle(byte tax, int artno, byte group,
                                       byte type, double price, byte[] name, int namelen) {

        cmd.cmd_addedit(tax, artno, group, type, price, name, namelen);

        return job.getBoolError();
    }

    private boolean getInfo(int table, int number) {
        cmd.cmd_get_table(table, number);
        return job.getBoolError();
    }

    private boolean setInfo(int table, int number, byte[] data, byte datalen) {
        cmd.cmd_set_table(table, number, data, datalen);
        return job.getBoolError();
    }

    private String getLastErrorDescription() {
        return (FiscalErrors.getByCode(job.getLastError())).getValue();
    }

    private int getLastErrorCode() {
        return job.getLastError();
    }

    private int Get_RecievedSize() {
        return job.getResultDataCur();
    }

    private byte[] getRecievedData() {
        return job.getResultData();
    }

    private boolean cmdCheckStatus() {
        cmd.cmd_checkstatus();
        return job.getBoolError();
    }

    private boolean cmdRegisterCashier() {
        cmd.cmd_registercashier();
        return job.getBoolError();
    }

    private boolean cmdNewCommand() {
        cmd.cmd_newcommand();
        return job.getBoolError();
    }

    private String getOperatorPassword() {
        return String.valueOf(0);
    }

    private void setOperatorPassword(String pass) {
        // The text must parse as an int or parseInt throws; setPassword refuses 0 with error 109.
        int n = Integer.parseInt(pass);
        cmd.setPassword(n);
    }

    /**
     * Converts up to length characters into single bytes and writes a zero after them, so bytes
     * needs length + 1 slots. Characters below 128 are copied as is and the listed ones map to
     * fixed bytes. Others from 1025 to 1151 become c - 848 (1040 gives 192), and every remaining
     * character becomes a space, 32.
     */
    private void convert(String inStr, byte[] bytes, int length) {
        char c;
        byte b = 0;
        char rus[] = inStr.toCharArray();

        int i;
        for (i = 0; (rus.length > i) && (i < length); i++) {
            c = rus[i];
            if (c >= 128) {
                b = 32;
                switch (c) {
                    case 1110:
                        b = (byte) -77;
                        break;

                    case 1030:
                        b = (byte) -78;
                        break;

                    case 1111:
                        b = (byte) -65;
                        break;

                    case 1031:
                        b = (byte) -81;
                        break;

                    case 1108:
                        b = (byte) -70;
                        break;

                    case 1028:
                        b = (byte) -86;
                        break;

                    case 1169:
                        b = (byte) -76;
                        break;

                    case 1168:
                        b = (byte) -91;
                        break;

                    case 1025:
                        b = (byte) -88;
                        break;

                    case 1105:
                        b = (byte) -72;
                        break;

                    default:
                        if ((c > 1024) && (c < 1152)) {
                            b = (byte) (c - 848);
                        }
                        break;
                }
            } else {
                b = (byte) c;
            }
            bytes[i] = b;
        }
        bytes[i] = 0;
    }
}
