/*
 * Holds one product row of the order list, each public field filled from the result column named
 * in its Column annotation. Product_Id is the only column flagged as the id. Prices, discount,
 * distribution, facing and visit data arrive as text, while quantities and stock are doubles. copy
 * builds a new instance with every field assigned from this one, so a caller can change the copy
 * without changing the original.
 */
package com.solroren.sw.SWE.visit.navigation.ordering.order.db;

import com.solroren.sw.corelib.db.collection.Column;

public class OrderProductListModel {

    @Column(name = "Product_Id", id = true)
    public int productId;

    @Column(name = "ProductCode")
    public String productCode;

    @Column(name = "ProductName")
    public String productName;

    @Column(name = "OrderedQty")
    public double orderedQty;

    @Column(name = "IsProductWeight")
    public boolean productIsWeight;

    /**
     * Price and discount values are kept as the text the query produced, so any number formatting
     * comes from the SQL, not from this class.
     */
    @Column(name = "PricePackages")
    public String productPrice;

    @Column(name = "Discount")
    public String discount;

    @Column(name = "PriceDiscountPackages")
    public String productPriceDiscount;

    @Column(name = "ProductStock")
    public double productStockValue;

    @Column(name = "IsBonus")
    public boolean isBonus;

    @Column(name = "PricingPromoStockBounded")
    public boolean pricingPromoStockBounded;

    @Column(name = "StockAccounting")
    public boolean stockAccounting;

    @Column(name = "BonusOrderedQty")
    public double bonusOrderedQty;

    @Column(name = "ConsumerUnitId")
    public int consumerUnitId;

    @Column(name = "BasicUnitQtyCurr")
    public int basicUnitQtyCurr;

    @Column(name = "ConsumerUnitShortName")
    public String consumerUnitShortName;

    @Column(name = "HasContent")
    public boolean hasContent;

    @Column(name = "LastSold")
    public int lastSold;

    @Column(name = "Distribution")
    public String distribution;

    @Column(name = "Facing")
    public String facing;

    @Column(name = "DistributionNecessary")
    public boolean distributionNecessary;

    @Column(name = "RecommendedQty")
    public double recommendedQty;

    @Column(name = "analogState")
    public int mAnalogState;

    @Column(name = "Quant_Qty")
    public int quantumValue;

    @Column(name = "StockNegative")
    public boolean stockNegative;

    @Column(name = "SortOrder")
    public int sortOrder;

    /**
     * ProductVisits is kept as one raw string, and nothing here parses it.
     */
    @Column(name = "ProductVisits")
    public String visitsData;

    @Column(name = "O")
    public double O;

    /**
     * Copies all 28 mapped fields one by one; a field added to the class must also be added here,
     * or copies will carry its default value instead.
     */
    public OrderProductListModel copy(){
        OrderProductListModel model = new OrderProductListModel();
        model.productId = productId;
        model.productCode = productCode;
        model.productName = productName;
        model.orderedQty = orderedQty;
        model.productIsWeight = productIsWeight ;
        model.productPrice = productPrice ;
        model.discount = discount ;
        model.productPriceDiscount = productPriceDiscount ;
        model.productStockValue = productStockValue ;
        model.isBonus = isBonus ;
        model.pricingPromoStockBounded = pricingPromoStockBounded ;
        model.stockAccounting = stockAccounting ;
        model.bonusOrderedQty = bonusOrderedQty ;
        model.consumerUnitId = consumerUnitId  ;
        model.basicUnitQtyCurr = basicUnitQtyCurr  ;
        model.consumerUnitShortName = consumerUnitShortName ;
        model.hasContent = hasContent ;
        model.lastSold = lastSold ;
        model.distribution = distribution ;
        model.facing = facing ;
        model.distributionNecessary = distributionNecessary ;
        model.recommendedQty = recommendedQty ;
        model.mAnalogState = mAnalogState ;
        model.quantumValue = quantumValue ;
        model.stockNegative = stockNegative ;
        model.sortOrder = sortOrder ;
        model.visitsData = visitsData ;
        model.O = O ;
        return model;
    }
}
