/*
 * One priced product line of the XML price reply, filled by Simple XML from the attributes of an
 * entry in Order's Items list; strict=false makes unknown attributes and elements be ignored.
 */
package com.solroren.sw.SWE.visit.navigation.ordering.real_time_pricing.model;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class Item {
    @Attribute(name = "VATRate")
    private double vATRate;

    @Attribute(name = "UnitPrice")
    private double unitPrice;

    @Attribute(name = "VATValue")
    private double vATValue;

    @Attribute(name = "BaseRowPrice")
    private double baseRowPrice;

    @Attribute(name = "NetRowPrice")
    private double netRowPrice;

    /**
     * The ProductID attribute is stored as productCode.
     */
    @Attribute(name = "ProductID")
    private String productCode;

    public double getVATRate() {
        return vATRate;
    }

    public void setVATRate(double vATRate) {
        this.vATRate = vATRate;
    }

    public double getUnitPrice() {
        return unitPrice;
    }

    public void setUnitPrice(double unitPrice) {
        this.unitPrice = unitPrice;
    }

    public double getvATValue() {
        return vATValue;
    }

    public void setvATValue(double vATValue) {
        this.vATValue = vATValue;
    }

    public double getBaseRowPrice() {
        return baseRowPrice;
    }

    public void setBaseRowPrice(double baseRowPrice) {
        this.baseRowPrice = baseRowPrice;
    }

    public double getNetRowPrice() {
        return netRowPrice;
    }

    public void setNetRowPrice(double netRowPrice) {
        this.netRowPrice = netRowPrice;
    }

    public String getProductCode() {
        return productCode;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    @Override
    public String toString() {
        // Labels productCode as productID, after its XML name.
        return "Item{" +
                "vATRate=" + vATRate +
                ", unitPrice=" + unitPrice +
                ", vATValue=" + vATValue +
                ", baseRowPrice=" + baseRowPrice +
                ", netRowPrice=" + netRowPrice +
                ", productID='" + productCode + '\'' +
                '}';
    }
}
