/*
 * Serializable row model for one product line in an order, binding quantities, prices, stock
 * values, flags and descriptive texts to public fields by the column names in their @Column
 * annotations. A few fields carry no annotation and are not tied to any column. The nested
 * AnalogModel is a plain holder for an analog product, filled only through its constructor.
 */
package com.solroren.sw.SWE.visit.navigation.ordering.detail.db;

import com.solroren.sw.corelib.db.collection.Column;

import java.io.Serializable;

public class OrderProductModel implements Serializable{

    @Column(name = "OrderedQty")
    public double mOrderedQty;
    /**
     * ProductId is the only column here marked id = true.
     */
    @Column(id = true, name = "ProductId")
    public int mProductId;
    @Column(name = "ProductName")
    public String mProductName;
    @Column(name = "ProductStock")
    public double mProductStockValue;
    public String mProductUnit;
    @Column(name = "ProductCode")
    public String mProductCode;
    @Column(name = "ProductQty")
    public double mProductQty;
    /**
     * The PricePackages column is read as text, not as a number.
     */
    @Column(name = "PricePackages")
    public String mProductPrice;

    @Column(name = "Quant")
    public String mQuant;
    @Column(name = "HLCode")
    public String mHLCode;
    @Column(name = "GroupName")
    public String mGroupName;
    @Column(name = "TypeName")
    public String mTypeName;
    @Column(name = "CategoryName")
    public String mCategoryName;
    @Column(name = "Barcode")
    public String mBarcode;
    @Column(name = "LocalProductCode")
    public String mLocalProductCode;
    @Column(name = "PriceListPrice")
    public double mPriceListPrice;
    @Column(name = "ProductVolume")
    public double mProductVolume;
    @Column(name = "Distribution")
    public String mDistribution;
    @Column(name = "Facing")
    public String mFacing;
    @Column(name = "Discount")
    public String mDiscount;
    public int mLastSold;
    @Column(name="IsBonuse")
    public boolean mIsBonus;
    @Column(name="S")
    public double mS;

    @Column(name = "IsProductWeight")
    public boolean mProductIsWeight;

    /**
     * Read as an int, so a fractional VAT value cannot be held here.
     */
    @Column(name = "VAT")
    public int mProductVat;


    @Column(name="Returnable")
    public double mReturnable;

    @Column(name="OutletId")
    public long mOutletId;

    @Column(name = "HasContent")
    public boolean mHasContent;
    @Column(name = "StockNegative")
    public boolean mStockNegative ;

    @Column(name = "StockSumByHLCodePromo")
    public double mPromoStockQty;

    @Column(name = "StockAccounting")
    public boolean mStockAccounting;

    public String mUplName;

    @Column(name = "UplMinQty")
    public double mUplMinQty;

    @Column(name = "IsReturn")
    public boolean mIsReturn;


    @Column(name = "L")
    public double mL;

    @Column(name = "BonusStock")
    public double mBonusStock;

    @Column(name = "BonusOrderedQty")
    public double mBonusOrderedQty;

    @Column(name = "IsTare")
    public boolean mIsTare;

    @Column(name = "IsProductReturnable")
    public boolean mIsProductReturnable;

    @Column(name = "O")
    public double mO;

    @Column(name = "UnitWeight")
    public double mUnitWeight;

    @Column(name = "MixContent")
    public String mMixContent;

    @Column(name = "QuantQty")
    public int mQuantQty;

    @Column(name = "LastUpdateDate")
    public String mLastUpdateDate;


    @Column(name = "EstimateQty")
    public double mEstimateQty;

    /**
     * Bound to the ExpirationDate column; the boxed Double with nil = true can hold null where a
     * primitive would hold 0.
     */
    @Column(name = "ExpirationDate", nil = true)
    public Double mManufactureDate;

    @Column(name = "RecommendedProductPrice")
    public double mRecommendedProductPrice;

    @Column(name = "PricingPromoStockBounded")
    public boolean mPromoStockBounded;


    @Column(name="ConsumerUnitId")
    public int mConsumerUnitId;

    @Column(name="BasicUnitQtyCurr")
    public double mBasicUnitQtyCurr;

    public int mServiceBit;

    @Column(name = "DiscountWithoutPromo")
    public String mDiscountWithoutPromo;
    @Column(name = "WholesalePrice")
    public double mWholesalePrice;
    @Column(name = "BrandName")
    public String mBrandName;
    @Column(name = "OppositeProductName")
    public String mOppositeProductName;
    @Column(name = "ProductPackageQty")
    public double mProductPackageQty;
    @Column(name = "CodePLU")
    public String mCodePLU;

    // Analogs

    static public class  AnalogModel {

        /**
         * Holds one analog product with no column annotations, so its values come only from the
         * constructor.
         */
        public int mProductAnalog_Id;
        public String mProductAnalogName;
        public boolean mProductAnalogIsWeight;
        public double mAnalogQtyAsAnalog;
        public double mAnalogQtyAsProduct;
        /**
         * An int here, while the outer model's mBasicUnitQtyCurr is a double.
         */
        public int    mBasicUnitQtyCurr;
        public String mConsumerUnitShortName;
        public double mProductAnalogStock;
        public double mProductAnalogPrice;
        public int mConsumerUnitId;
        public double mProductAnalogPriceDiscount;

        /**
         * Copies each argument into the field of the same name, in the declared order; because
         * several doubles sit next to each other, swapped arguments compile without error and land
         * in the wrong fields.
         */
        public AnalogModel(int mProductAnalog_Id,
                    String mProductAnalogName,
                    boolean mProductAnalogIsWeight,
                    double mAnalogQtyAsAnalog,
                    double mAnalogQtyAsProduct,
                    int mBasicUnitQtyCurr,
                    String mConsumerUnitShortName,
                    double mProductAnalogStock,
                    double mProductAnalogPrice,
                    int mConsumerUnitId,
                    double productAnalogPriceDiscount) {
            this.mProductAnalog_Id = mProductAnalog_Id;
            this.mProductAnalogName = mProductAnalogName;
            this.mProductAnalogIsWeight = mProductAnalogIsWeight;
            this.mAnalogQtyAsAnalog = mAnalogQtyAsAnalog;
            this.mAnalogQtyAsProduct = mAnalogQtyAsProduct;
            this.mBasicUnitQtyCurr = mBasicUnitQtyCurr;
            this.mConsumerUnitShortName = mConsumerUnitShortName;
            this.mProductAnalogStock = mProductAnalogStock;
            this.mProductAnalogPrice = mProductAnalogPrice;
            this.mConsumerUnitId = mConsumerUnitId;
            this.mProductAnalogPriceDiscount = productAnalogPriceDiscount;

        }

    }
}
