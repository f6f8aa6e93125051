/*
 * Holds one order-list row and derives discounted prices from it. Promo, sale and contract-term
 * discounts are percents applied to productPrice parsed as a double. copy gives a shallow clone,
 * so String fields are shared rather than copied.
 */
package com.solroren.dbProviders.mainDb.SWE.visit.navigation.ordering.order;

/**
 * One product line of the order list. The promo, sale and contract-term discounts are percents;
 * 256 marks a discount that does not apply.
 */
public class OrderProductListModel implements Cloneable {
    /**
     * Compared with exact ==, so only a stored value of exactly 256 means no discount.
     */
    private static final double NO_DISCOUNT = 256;

    public int productId;
    public String productCode;
    public String barcode;
    public String productName;
    public double orderedQty;
    public boolean productIsWeight;
    public String productPrice;
    public String discount;
    public String productPriceDiscount;
    public double productStockValue;
    public boolean isBonus;
    public boolean pricingPromoStockBounded;
    public boolean stockAccounting;
    public double bonusOrderedQty;
    public String HLCode;
    public int consumerUnitId;
    public double basicUnitQtyCurr;
    public String consumerUnitShortName;
    public boolean hasContent;
    public String basicUnitName;
    public int lastSold;
    public String distribution;
    public String facing;
    public boolean distributionNecessary;
    public double recommendedQty;
    public int quantumValue;
    public boolean stockNegative;
    public double O;
    public int mAnalogState;
    public String visitsData;
    public int __rowid__;
    public String codePLU;
    public double promoDiscount;
    public double saleDiscount;
    public double contractTermDiscount;
    public int priceMode;
    public int promoActivities_Id;
    public double mProductPackageQty;
    public String placementInOutlet;
    public String specialPrice;

    public OrderProductListModel copy() {
        try {
            // The class implements Cloneable, so clone does not throw here. The catch only
            // satisfies the checked exception.
            return (OrderProductListModel) clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    /** The contract-term discount in percent, or null when there is none. */
    public Double getContractTermDiscount() {
        return contractTermDiscount == NO_DISCOUNT ? null : contractTermDiscount;
    }

    public Double getContractTermPrice() {
        return discountedPrice(contractTermDiscount);
    }

    public Double getPromoPrice() {
        return discountedPrice(promoDiscount);
    }

    public Double getSalePrice() {
        return discountedPrice(saleDiscount);
    }

    /** The placement and special price of the product, each after a space; "" when both are empty. */
    public String getElfaParam() {
        StringBuilder param = new StringBuilder();
        // Placement comes first, then special price. "A1" and null give " A1".
        for (String value : new String[]{placementInOutlet, specialPrice}) {
            if (value != null && !value.isEmpty()) {
                param.append(' ').append(value);
            }
        }
        return param.toString();
    }

    private Double discountedPrice(double discountPercent) {
        // With productPrice "200" and a discount of 15, the result is 200 * 85 / 100 = 170.0. A
        // NO_DISCOUNT percent or a null price gives null, and a non-numeric price throws
        // NumberFormatException.
        return discountPercent == NO_DISCOUNT || productPrice == null ? null
                : Double.parseDouble(productPrice) * (100 - discountPercent) / 100;
    }
}
