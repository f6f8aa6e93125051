/*
 * Wraps a loaded outlet so that saving goes through the editor's working-copy table. getOutletNew
 * loads the base outlet and copies every field into this subclass through the parent constructor.
 * save turns the parent's filledValues into a "Column=?" list with arguments in matching
 * positions, mapping sentinel numbers to null or 0, and writes it to tblOutlets_E with
 * DbOutlet.saveOutlet. finalSave then moves that copy into tblOutlets. Both methods lock the
 * instance, so they never interleave on one object.
 */
package com.solroren.sw.SWE.outlet_editor.db;

import android.content.ContentValues;

import java.util.ArrayList;
import java.util.List;

public class Outlet extends com.solroren.sw.SWE.biz.outlet.Outlet{
    /**
     * The arguments are positional, so their order must match the parent constructor's parameter
     * list exactly.
     */
    Outlet(com.solroren.sw.SWE.biz.outlet.Outlet outlet){
        super(  outlet.getRawTransactionList(),
                outlet.getRawIsVisible(),
                outlet.getOutletId(),
                outlet.getSubTypeId(),
                outlet.getAreaId(),
                outlet.getGeographyId(),
                outlet.getName(),
                outlet.getTraidingName(),
                outlet.getDirector(),
                outlet.getAddress(),
                outlet.getDeliveryAddress(),
                outlet.getPhone(),
                outlet.getFax(),
                outlet.getEmail(),
                outlet.getAccountant(),
                outlet.getAccountantPhone(),
                outlet.getMarkManager(),
                outlet.getMarkManagerPhone(),
                outlet.getPurchManager(),
                outlet.getJuliandayOpenTime(),
                outlet.getJuliandayCloseTime(),
                outlet.getJuliandayBreakTimeFrom(),
                outlet.getJuliandayBreakTimeTo(),
                outlet.getZkpo(),
                outlet.getIpn(),
                outlet.getVatN(),
                outlet.getRR(),
                outlet.getNetworkId(),
                outlet.getSize(),
                outlet.getWHSize(),
                outlet.getVisitRateId(),
                outlet.getStockCoverDays(),
                outlet.getDeliveryDelay(),
                outlet.getCashFlowId(),
                outlet.getCode(),
                outlet.getProximity(),
                outlet.getLocation(),
                outlet.getVisitFrequency(),
                outlet.getBankCode(),
                outlet.getBankName(),
                outlet.getBankAddress(),
                outlet.getOwnerId(),
                outlet.getContractNumber(),
                outlet.getJuliandayContractDate(),
                outlet.getParentCompId(),
                outlet.getJuliandayCreationDate(),
                outlet.getCpCode(),
                outlet.getDcAllow(),
                outlet.getDistrCenter(),
                outlet.getDistrShare(),
                outlet.getDcDelivery(),
                outlet.getDcPayer(),
                outlet.getLicenseUsage(),
                outlet.getJuliandayContractDateFinish(),
                outlet.getAtId(),
                outlet.getCustId(),
                outlet.getVisitCycle(),
                outlet.getVisitFrequencyText(),
                outlet.getVisitingDay(),
                outlet.getJuliandayNextDayVisitFarmer(),
                outlet.getJuliandayNextDayVisitHunter(),
                outlet.getStatus(),
                outlet.getSyncStatus(),
                outlet.getExternalFormatId()
        );
    }

    public static Outlet getOutletNew(long outletId){
        com.solroren.sw.SWE.biz.outlet.Outlet outlet = Outlet.loadFromCursor(outletId);
        return new Outlet(outlet);
    }

    @Override
    public void finalSave(){
        synchronized (this) {
            DbOutlet.finalSaveOutlet(mOutletId);
        }
    }

    @Override
    public void save() {
        synchronized (this) {
            // Placeholders and arguments are built together in one pass, so the n-th "?" binds the
            // n-th list entry.
            ContentValues values = super.filledValues();

            StringBuilder placeHolders = new StringBuilder();

            final List<Object> valuesList = new ArrayList<>(values.size());

            prepareValues(placeHolders, values, valuesList);

            DbOutlet.saveOutlet(mOutletId, placeHolders.toString(), valuesList.toArray(new Object[valuesList.size()]));
        }
    }

    /**
     * Walks the keys once, and at each key appends "Key=?" to placeHolders and the converted value
     * to valuesList. Example: Cust_Id=-1, Network_Id=-2 and OLName="A" give "Cust_Id=?,
     * Network_Id=?, OLName=?" with "0", null and "A", in keySet order. Sentinels are matched by
     * their string form, so only an exact "-1", "-2" or "-1.0" counts.
     */
    private void prepareValues(StringBuilder placeHolders, ContentValues values, List<Object> valuesList) {
        String fieldNameSeparator = "";
        for (String entity : values.keySet()) {
            Object objectValue = values.get(entity);

            // Cust_Id is never written as null: a missing or sentinel value becomes the string
            // "0".
            if (entity.equals("Cust_Id")){
                if (objectValue == null || objectValue.toString().equals("-1")
                    || objectValue.toString().equals("-2") || objectValue.toString().equals("-1.0")) {
                    valuesList.add(String.valueOf(0));
                } else {
                    valuesList.add(objectValue);
                }
            } else if (entity.equals("ParentComp_Id")){
                // ParentComp_Id keeps only strings wrapped in braces, such as "{x}". Any other
                // value, numbers included, is stored as null.
                if (!isParentCompValueValid(objectValue)){
                    valuesList.add(null);
                } else {
                    valuesList.add(objectValue);
                }
            } else if (entity.equals("CPCode")) {
                // CPCode skips the sentinel check, so a value of "-1" is saved as given.
                valuesList.add(objectValue);
            } else {
                valuesList.add(checkForNegativeValues(objectValue));
            }

            placeHolders.append(fieldNameSeparator);
            placeHolders.append(entity);
            placeHolders.append("=");
            placeHolders.append("?");

            fieldNameSeparator = ", ";
        }
    }

    /**
     * Values that are not strings fail the instanceof check and count as invalid.
     */
    private boolean isParentCompValueValid(Object objectName) {
        boolean res = false;
        if (objectName != null && objectName instanceof String){
            String fullName = (String) objectName;
            if (fullName.startsWith("{") && fullName.endsWith("}")){
                res = true;
            }
        }
        return res;
    }

    /**
     * Returns null for null and for values whose toString is "-1", "-2" or "-1.0", and returns the
     * value itself otherwise. So 5 is saved as given and -1 clears the column.
     */
    private Object checkForNegativeValues(Object objectValue){
        return  (objectValue == null) || objectValue.toString().equals("-1") ||
                objectValue.toString().equals("-2") ||
                objectValue.toString().equals("-1.0")  ? null : objectValue;
    }
}
