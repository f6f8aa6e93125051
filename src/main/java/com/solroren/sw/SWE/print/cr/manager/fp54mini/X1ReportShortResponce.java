/*
 * Parses a short X-report response as eight consecutive little-endian 64-bit values, read in field
 * order.
 */
package com.solroren.sw.SWE.print.cr.manager.fp54mini;

public class X1ReportShortResponce extends Responce {

    /**
     * Only this field is scaled: the raw value is divided by 100, so 12345 becomes 123.45. The
     * other fields keep their raw integer values.
     */
    public final double cash;                          //Наличные
    public final long check;                            //Количество чеков
    public final long creditData;                       //Кредит+безнал
    public final long user1;                            //Внесение/выплата пользователя 1
    public final long user2;                            //Внесение/выплата пользователя 2
    public final long user3;                     //Внесение/выплата пользователя 3
    public final long user4;                     //Внесение/выплата пользователя 4
    public final long user5;                     //Внесение/выплата пользователя 5

    public X1ReportShortResponce(byte[] buffer) {
        super(buffer);
        // The order of these reads fixes which value lands in which field. The buffer must hold at
        // least 64 bytes.
        cash= getLong()/100.0;
        check=getLong();
        creditData=getLong();
        user1=getLong();
        user2=getLong();
        user3=getLong();
        user4=getLong();
        user5=getLong();
    }

    @Override
    public String toString() {
        return "X1ReportShort. " +
                "cash:" + cash +
                "; check:" + check +
                "; creditData:" + creditData +
                "; user1:" + user1 +
                "; user2:" + user2 +
                "; user3:" + user3 +
                "; user4:" + user4 +
                "; user5:" + user5 + ";";
    }
}
