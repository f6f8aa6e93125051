package com.solroren.sw.SWE.print.cr.manager.fp54mini;

/**
 * Layout read in order: a 4+4+1 header, then 5 tax entries of 2+2+20 and a 2-byte Z number. Six
 * arrays of 6 eight-byte sums and two 4-byte counts follow, 427 bytes in all.
 */
public class X1ReportResponce extends Responce {

    /**
     * These counts fix both the array sizes and how many bytes the constructor consumes. Changing
     * one shifts every field read after it.
     */
    private byte taxValCount = 5;                    /**< Количество записей о ставках НАЛОГА и ДОП. НАЛОГА */
    private byte turnOverInCount = 6;/**< Количество записей в полях ОБОРОТА В ВНЕСЕНИИ */
    private byte taxInCount = 6;            /**< Количество записей в полях НАЛОГА В ВНЕСЕНИИ */
    private byte addTaxInCount = 6;             /**< Количество записей в полях ДОП. НАЛОГА В ВНЕСЕНИИ */
    private byte turnOverOutCount = 6;     /**< Количество записей в полях ОБОРОТА В ВЫПЛАТЕ */
    private byte taxOutCount= 6;                       //Количество записей в полях НАЛОГА В ВЫПЛАТЕ
    private byte addTaxOutCount = 6;                //Количество записей в полях ДОП. НАЛОГА В ВЫПЛАТЕ

    public final long tnum;
    public final long data;
    public final byte taxF;                         // Флаги

    public final int [] taxVal;                     // Ставки НАЛОГА в процентах
    public final int [] addTaxVal;               // Ставки ДОП.НАЛОГА в процентах
    public final String [] addTaxName;         // Наименование ставок ДОП.НАЛОГА

    public final int zReportNum;             // Номер последнего Z отчета, 0 если не было ни одного
    public final double [] turnOverIn;              // Массив оборотов в копейках ВНЕСЕНИИ
    public final double [] taxIn;                   // Массив суммы НАЛОГА в копейках ВНЕСЕНИИ
    public final double [] addTaxIn;             // Массив суммы ДОП. НАЛОГА в копейках ВНЕСЕНИИ
    public final double [] turnOverOut;            // Массив оборотов в копейках ВЫПЛАТЕ
    public final double [] taxOut;                 // Массив суммы НАЛОГА в копейках ВЫПЛАТЕ
    public final double [] addTaxOut;           // Массив суммы ДОП. НАЛОГА в копейках ВЫПЛАТЕ

    public final long checksIn;           // Количество документов ВНЕСЕНИИ
    public final long checksOut;          // Количество документов ВЫПЛАТЕ

    public X1ReportResponce(byte[] buffer) {
        super(buffer);
        // Four-byte values are widened to long and keep their sign.
        tnum = getInt();
        data = getInt();
        taxF = getByte();
        taxVal = new int[taxValCount];
        addTaxVal = new int[taxValCount];
        addTaxName = new String[taxValCount];
        for(byte i=0; i<taxValCount; i++){
            // Each tax entry is interleaved as rate, additional rate, then a 20-byte name. That is
            // why all three are read per index rather than as three separate runs.
            taxVal[i]= getShort();
            addTaxVal[i]= getShort();
            addTaxName[i] = getString(20);
        }
        zReportNum= getShort();
        turnOverIn = new double[turnOverInCount];
        for(byte i=0; i<turnOverInCount; i++){
            // Raw sums are divided by 100, so 12345 becomes 123.45.
            turnOverIn[i]= getLong()/100.0;
        }
        taxIn = new double[taxInCount];
        for(byte i=0; i<taxInCount; i++){
            taxIn[i]= getLong()/100.0;
        }
        addTaxIn = new double[addTaxInCount];
        for(byte i=0; i<addTaxInCount; i++){
            addTaxIn[i]= getLong()/100.0;
        }
        turnOverOut = new double[turnOverOutCount];
        for(byte i=0; i<turnOverOutCount; i++){
            turnOverOut[i]= getLong()/100.0;
        }
        taxOut = new double[taxOutCount];
        for(byte i=0; i<taxOutCount; i++){
            taxOut[i]= getLong()/100.0;
        }
        addTaxOut = new double[addTaxOutCount];
        for(byte i=0; i<addTaxOutCount; i++){
            addTaxOut[i]= getLong()/100.0;
        }
        checksIn = getInt();
        checksOut = getInt();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // data is split as packed: year in the upper 16 bits, month in bits 8-15, day in the low
        // byte. 0x00010203 prints y:1, m:2, d:3.
        sb
                .append("X1Report: \ntnum:")
                .append(tnum)
                .append(";\ndata: y:")
                .append(data >> 16)
                .append("; m:")
                .append((byte) (data >> 8))
                .append("; d:")
                .append((byte) data)
                .append(";\ntaxF:")
                .append(taxF)
                .append(";\n");
        for(byte i=0; i<taxValCount; i++){
            sb
                    .append("taxVal:").append(taxVal[i])
                    .append("; addTaxVal:").append(addTaxVal[i])
                    .append("; addTaxName:").append(addTaxName[i])
                    .append(";\n");
        }
        sb.append("z1Num:").append(zReportNum).append(";\n");
        sb.append("turnOverIn  - ");
        for(byte i=0; i<turnOverInCount; i++){
            // %8.2f pads to eight characters with two decimals and uses the default locale's
            // decimal separator.
            sb.append("[").append(i).append("]:").append(String.format("%8.2f", turnOverIn[i])).append("; ");
        }
        sb.append("\ntaxIn       - ");
        for(byte i=0; i<taxInCount; i++){
            sb.append("[").append(i).append("]:").append(String.format("%8.2f", taxIn[i])).append("; ");
        }
        sb.append("\naddTaxIn    - ");
        for(byte i=0; i<addTaxInCount; i++){
            sb.append("[").append(i).append("]:").append(String.format("%8.2f", addTaxIn[i])).append("; ");
        }
        sb.append("\nturnOverOut - ");
        for(byte i=0; i<turnOverOutCount; i++){
            sb.append("[").append(i).append("]:").append(String.format("%8.2f", turnOverOut[i])).append("; ");
        }
        sb.append("\ntaxOut      - ");
        for(byte i=0; i<taxOutCount; i++){
            sb.append("[").append(i).append("]:").append(String.format("%8.2f", taxOut[i])).append("; ");
        }
        sb.append("\naddTaxOut   - ");
        for(byte i=0; i<addTaxOutCount; i++){
            sb.append("[").append(i).append("]:").append(String.format("%8.2f", addTaxOut[i])).append("; ");
        }
        sb.append("\nchecksIn:  ").append(checksIn).append("\nchecksOut: ").append(checksOut).append("\n");
        return sb.toString();
    }
}
