/*
 * Holds one spare part with each value kept as text and paired with its own show flag; being
 * Serializable, it can pass through Java serialization.
 */
package com.solroren.dbProviders.mainDb.pos.requests;

import java.io.Serializable;

public class PosSparePartModel implements Serializable {
    public int sparePartId;
    public String sparePartName;
    public String sparePartTypeName;
    public String current;
    public String voltage;
    public String power;
    public String price;
    public String quantity;
    public boolean showCurrent;
    public boolean showVoltage;
    public boolean showPower;
    public boolean showPrice;
    public boolean showQuantity;
}
