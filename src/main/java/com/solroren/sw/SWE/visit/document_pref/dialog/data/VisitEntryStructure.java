/*
 * Deprecated mutable record for one visit document entry whose public fields are filled in one go
 * by init. idTransact is read as a bit set, and each has* accessor tests one of its low three
 * bits. The selected and isOrderReturn flags are not set by init and start as false.
 */
package com.solroren.sw.SWE.visit.document_pref.dialog.data;

@Deprecated
public class VisitEntryStructure {

    /**
     * The masks are independent bits, so for example idTransact 5 (1 | 4) reports an order and a
     * facing but no distribution.
     */
    private static final int FLAG_ORDER = 1;
    private static final int FLAG_DISTRIBUTION = 2;
    private static final int FLAG_FACING = 4;

    public boolean selected = false;
    public boolean isOrderReturn = false;
    public long idVisitNumber;
    public long idNumber;
    public String actionDateValue;
    public String executionDate;
    public String currencyLabel;
    public int SyncStatus;
    public int idTransact;
    public boolean isPayed;
    public double orderSum;
    public double payedAmount;
    public String vatCalcMode;
    public boolean isFullPayed;

    public final boolean hasOrder() {
        return (idTransact & FLAG_ORDER) != 0;
    }

    public final boolean hasDistribution() {
        return (idTransact & FLAG_DISTRIBUTION) != 0;
    }

    public final boolean hasFacing() {
        return (idTransact & FLAG_FACING) != 0;
    }

    /**
     * Overwrites every field except selected and isOrderReturn. The order number goes into
     * idNumber, and idTransact is stored as given, so its bits decide what the has* methods
     * return.
     */
    public void init(long orderNo, long idVisitNumber, String actionDateValue, String executionDate, String currencyLabel, int SyncStatus,
                     boolean isPayed, double orderSum, double payedAmount, String vatCalcMode, boolean isFullPayed, int idTransact) {
        this.idNumber = orderNo;
        this.idVisitNumber = idVisitNumber;
        this.actionDateValue = actionDateValue;
        this.executionDate = executionDate;
        this.currencyLabel = currencyLabel;
        this.SyncStatus = SyncStatus;
        this.isPayed = isPayed;
        this.orderSum = orderSum;
        this.payedAmount = payedAmount;
        this.vatCalcMode = vatCalcMode;
        this.isFullPayed = isFullPayed;
        this.idTransact = idTransact;
    }
}
