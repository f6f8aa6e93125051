/*
 * Holds the filter and sort state of an order product list and carries it across Android parcels.
 * Setters store each criterion, and the product and alternative-classification info models are
 * replaced by empty ones when given null. resetFilter clears the filter criteria but keeps the
 * sort choices and the product model. The five sort setters each clear every sort field first, so
 * through them at most one sort is active. writeToParcel and the Parcel constructor must write and
 * read fields in exactly the same order: strings carry an int presence flag, sort types travel as
 * bytes, and the UPL map is flattened to one delimited string.
 */
package com.solroren.sw.SWE.visit.navigation.ordering.order.db;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.solroren.sw.SWE.biz.ordering.ProductCache;
import com.solroren.sw.SWE.visit.navigation.ordering.product_filter.ProductTreeListModel;
import com.solroren.sw.corelib.compat.filter.sort.eSortType;
import com.solroren.sw.corelib.outlets.MultiSelectValue;
import com.solroren.sw.corelib.ui.toolbar.filter.adapters.AltClassificationFiltersTreeAdapter;
import com.solroren.sw.corelib.ui.toolbar.filter.adapters.ProductFiltersTreeAdapter;

import java.util.HashMap;

public class OrderListFilters implements Parcelable {

    /**
     * Separates a UPL map key from its value inside one entry of the string built by
     * getStringUpls. initUplFilters splits on it with String.split, which takes a regex, but these
     * characters match literally.
     */
    private static final String ITEM_SEPARATOR = "%:%";
    /**
     * Ends each flattened UPL entry, so one entry under key 0 with value abc becomes 0%:%abc%;%.
     */
    private static final String ITEMS_SEPARATOR = "%;%";

    private ProductFiltersTreeAdapter.ProductInfoModel mProductInfo;
    private AltClassificationFiltersTreeAdapter.AltClassificationInfoModel mAltClassificationInfo;
    private int mSubCategoryId = 0;
    private MultiSelectValue mBrandId;
    private int mUnit = 0;
    private boolean mNonZeroStock = false;
    private boolean mShowOrderedProducts = false;
    private boolean mShowRecommendedProducts = false;
    private boolean mIsQuantityFilerEnabled = false;
    private boolean mIsStockFilerEnabled = false;
    private boolean mUnmarkedDistribution = false;
    private boolean mDiscountOverused = false;
    private boolean mNegativeStocks = false;
    private String mSearchText;
    private String mLastSoldFilter = null;
    private String mCustomFilter = null;
    private String mFavoritesFilter = null;
    private ProductTreeListModel mProductModel;
    /**
     * Holds UPL filter text keyed by id. setUpl and getUpl only use key 0, while the Parcel
     * constructor restores whatever keys were written.
     */
    private HashMap<Long, String> mUplFilters = new HashMap<>();
    private String mRulesFilterExpression = null;
    /**
     * Five sort fields, where eOff means no sort on that column. Each sort setter below clears all
     * five before storing its own value.
     */
    private eSortType mUplSortType = eSortType.eOff;
    private eSortType mProductSortType = eSortType.eOff;
    private eSortType mProductCodeSortType = eSortType.eOff;
    private eSortType mRecommendedOrderSortType = eSortType.eOff;
    private eSortType mStockOrderSortType = eSortType.eOff;

    /**
     * Starts with empty info models so that resetFilter can call clearData on them without a null
     * check.
     */
    public OrderListFilters() {

        mProductInfo = new ProductFiltersTreeAdapter.ProductInfoModel();
        mAltClassificationInfo = new AltClassificationFiltersTreeAdapter.AltClassificationInfoModel();

        // When the product cache asks for UPL sort order, the list starts sorted ascending by UPL.
        // setUplSortType also clears the other four sorts, which are already eOff at this point.
        if(ProductCache.useUPLSortBySortOrder()) {
            setUplSortType(eSortType.eAsc);
        }
    }

    /**
     * Clears the filter criteria but keeps the sort fields, the product model and the quantity and
     * stock filter flags, so the chosen ordering survives a reset. Only the UPL entry under key 0
     * is removed, and other keys restored from a parcel stay.
     */
    public void resetFilter(long uplId) {
        mProductInfo.clearData();
        mAltClassificationInfo.clearData();
        mSubCategoryId = 0;
        mBrandId = null;
        mUnit = 0;
        mUplFilters.remove(0L);
        mShowOrderedProducts = false;
        mShowRecommendedProducts = false;
        mSearchText = null;
        mDiscountOverused = false;
        mUnmarkedDistribution = false;
        mNonZeroStock = false;
        mNegativeStocks = false;
        mLastSoldFilter = null;
        mCustomFilter = null;
        mFavoritesFilter = null;
        mRulesFilterExpression = null;
    }

    /**
     * A null argument is replaced by an empty model, which keeps the field non-null for
     * resetFilter's clearData call.
     */
    public void setProductInfo(ProductFiltersTreeAdapter.ProductInfoModel productInfo) {
        mProductInfo = productInfo == null ? new ProductFiltersTreeAdapter.ProductInfoModel() : productInfo;
    }

    public ProductFiltersTreeAdapter.ProductInfoModel getProductInfo() {
        return mProductInfo;
    }

    /**
     * Null becomes an empty model, for the same clearData reason as setProductInfo.
     */
    public void setAltClassificationInfo(AltClassificationFiltersTreeAdapter.AltClassificationInfoModel altClassificationInfo) {
        mAltClassificationInfo = altClassificationInfo == null ? new AltClassificationFiltersTreeAdapter.AltClassificationInfoModel() : altClassificationInfo;
    }

    public AltClassificationFiltersTreeAdapter.AltClassificationInfoModel getAltClassificationInfo() {
        return mAltClassificationInfo;
    }

    public ProductTreeListModel getProductModel() {
        return mProductModel;
    }

    public void setProductModel(ProductTreeListModel productModel) {
        mProductModel = productModel;
    }

    public void setSubCategory(int subCategory) {
        mSubCategoryId = subCategory;
    }

    public int getSubCategory() {
        return mSubCategoryId;
    }

    /**
     * The reference is stored as given, so later changes the caller makes to the same object are
     * seen here. resetFilter sets it back to null.
     */
    public void setBrand(MultiSelectValue brand) {
        mBrandId = brand;
    }

    public MultiSelectValue getBrand() {
        return mBrandId;
    }

    public void setUnit(int unit) {
        mUnit = unit;
    }

    public int getUnit() {
        return mUnit;
    }

    /** uplId is ignored; a single UPL filter is kept under key 0. */
    public void setUpl(long uplId, String upl) {
        // TextUtils.isEmpty treats both null and "" as empty, so such text removes the entry
        // instead of storing it. getUpl then returns null rather than an empty string, and
        // writeToParcel omits the entry.
        if (TextUtils.isEmpty(upl)) {
            mUplFilters.remove(0L);
        } else  {
            mUplFilters.put(0L, upl);
        }
    }

    /** uplId is ignored; a single UPL filter is kept under key 0. */
    public String getUpl(long uplId) {
        return mUplFilters.get(0L);
    }

    public String getRulesFilterExpression() {
        return mRulesFilterExpression;
    }

    public void setRulesFilterExpression(String ruleFilterExpression) {
        mRulesFilterExpression = ruleFilterExpression;
    }

    public void setNonZeroStock(boolean nonZeroStock) {
        mNonZeroStock = nonZeroStock;
    }

    public boolean getNonZeroStock() {
        return mNonZeroStock;
    }

    public void setUnmarkedDistribution(boolean unmarkedDistribution) {
        mUnmarkedDistribution = unmarkedDistribution;
    }

    public boolean getUnmarkedDistribution() {
        return mUnmarkedDistribution;
    }

    public void setOrderedProducts(boolean orderedProducts) {
        mShowOrderedProducts = orderedProducts;
    }

    public boolean getOrderedProducts() {
        return mShowOrderedProducts;
    }

    public void setShowRecommendedProducts(boolean showRecommendedProducts) {
        mShowRecommendedProducts = showRecommendedProducts;
    }

    public boolean getShowRecommendedProducts() {
        return mShowRecommendedProducts;
    }

    public void setSearchText(String searchText) {
        mSearchText = searchText;
    }

    public String getSearchText() {
        return mSearchText;
    }

    /**
     * Clears every sort first, so choosing a UPL sort turns off, for example, an active
     * product-code sort.
     */
    public void setUplSortType(eSortType UplSortType) {
        resetSort();
        mUplSortType = UplSortType;
    }

    public eSortType getUplSortType() {
        return mUplSortType;
    }

    public void setProductSortType(eSortType productSortType) {
        resetSort();
        mProductSortType = productSortType;
    }

    public eSortType getProductSortType() {
        return mProductSortType;
    }

    public void setProductCodeSortType(eSortType productCodeSortType) {
        resetSort();
        mProductCodeSortType = productCodeSortType;
    }

    public eSortType getRecommededOrderSortType() {
        return mRecommendedOrderSortType;
    }

    public void setRecommededOrderSortType(eSortType productRecommendedSortType) {
        resetSort();
        mRecommendedOrderSortType = productRecommendedSortType;
    }

    public eSortType getProductCodeSortType() {
        return mProductCodeSortType;
    }

    public void setStockOrderSortType(eSortType productStockSortType) {
        resetSort();
        mStockOrderSortType = productStockSortType;
    }

    public eSortType getStockOrderSortType() {
        return mStockOrderSortType;
    }

    public void setDiscountOverused(boolean discountOverused) {
        this.mDiscountOverused = discountOverused;
    }

    public boolean getDiscountOverused() {
        return mDiscountOverused;
    }

    public String getLastSoldFilter() {

        return mLastSoldFilter;
    }

    public void setLastSoldFilter(String lastSoldFilter) {

        mLastSoldFilter = lastSoldFilter;
    }


    public String getCustomFilter() {
        return mCustomFilter;
    }

    public String getFavoritesFilter() {
        return mFavoritesFilter;
    }

    public void setCustomFilter(String customFilter) {
        mCustomFilter = customFilter;
    }

    public void setFavoritesFilter(String favoritesFilter) {

        mFavoritesFilter = favoritesFilter;
    }

    public void setNegativeStock(boolean negativeStocks) {
        mNegativeStocks = negativeStocks;
    }

    public boolean getNegativeStock() {
        return mNegativeStocks;
    }

    /**
     * Sets all five sort fields to eOff, after which isSortTypeChosen returns false.
     */
    public void resetSort() {
        mProductCodeSortType = eSortType.eOff;
        mUplSortType = eSortType.eOff;
        mProductSortType = eSortType.eOff;
        mRecommendedOrderSortType = eSortType.eOff;
        mStockOrderSortType = eSortType.eOff;
    }

    /**
     * Returns true when any of the five sort fields is not eOff. Through the setters only one can
     * be on at a time, but a parcel can restore several.
     */
    public boolean isSortTypeChosen() {
        return mProductCodeSortType != eSortType.eOff || mUplSortType != eSortType.eOff || mProductSortType != eSortType.eOff || mRecommendedOrderSortType != eSortType.eOff || mStockOrderSortType != eSortType.eOff;
    }

    /**
     * Creator that Parcelable requires; createFromParcel delegates to the Parcel constructor
     * below.
     */
    public static final Parcelable.Creator<OrderListFilters> CREATOR
            = new Parcelable.Creator<OrderListFilters>() {

        @Override
        public OrderListFilters createFromParcel(Parcel in) {
            return new OrderListFilters(in);
        }

        @Override
        public OrderListFilters[] newArray(int size) {
            return new OrderListFilters[size];
        }
    };

    /**
     * Reads fields in the same order writeToParcel wrote them. A change on either side must be
     * mirrored on the other, or every later field is read from the wrong position. Each boolean
     * flag is one byte, and any non-zero value means true.
     */
    public OrderListFilters(Parcel in) {
        mProductInfo = in.readParcelable(ProductFiltersTreeAdapter.ProductInfoModel.class.getClassLoader());
        mProductModel = in.readParcelable(ProductTreeListModel.class.getClassLoader());
        mAltClassificationInfo = in.readParcelable(AltClassificationFiltersTreeAdapter.AltClassificationInfoModel.class.getClassLoader());
        mSubCategoryId = in.readInt();
        mBrandId = in.readParcelable(MultiSelectValue.class.getClassLoader());
        mUnit = in.readInt();
        mNonZeroStock = in.readByte() != 0;
        mShowOrderedProducts = in.readByte() != 0;
        mShowRecommendedProducts = in.readByte() != 0;

        mIsQuantityFilerEnabled = in.readByte() != 0;
        mIsStockFilerEnabled = in.readByte() != 0;
        mUnmarkedDistribution = in.readByte() != 0;
        mDiscountOverused = in.readByte() != 0;
        mNegativeStocks = in.readByte() != 0;

        // A positive int flag means a string follows. A zero flag leaves the field at its null
        // initializer.
        if (in.readInt() > 0) {
            mLastSoldFilter = in.readString(); // read last sold filter
        }

        if (in.readInt() > 0) {
            mCustomFilter = in.readString(); // read custom filter
        }

        if (in.readInt() > 0) {
            mFavoritesFilter = in.readString(); // read favorites filter
        }

        if (in.readInt() > 0) {
            mSearchText = in.readString(); // read search text
        }

        if (in.readInt() > 0) {
            mRulesFilterExpression = in.readString(); // read rule filter expression
        }

        //Упорядочивание по UPL
        mUplSortType = byteToSort(in.readByte());
        //Упорядочивание по Product
        mProductSortType = byteToSort(in.readByte());
        //Упорядочивание по коду
        mProductCodeSortType = byteToSort(in.readByte());
        //Упорядочивание по рекомендованному заказу
        mRecommendedOrderSortType = byteToSort(in.readByte());
        //Упорядочивание по стоку
        mStockOrderSortType = byteToSort(in.readByte());

        // The UPL map comes last and is read only when its flag is set. Otherwise it stays the
        // empty map from its initializer.
        if (in.readInt() > 0) {
            initUplFilters(in.readString()); // read UPL filters
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The three Parcelable fields come first, in the order the Parcel constructor reads them
        // back.
        dest.writeParcelable(mProductInfo, flags);
        dest.writeParcelable(mProductModel, flags);
        dest.writeParcelable(mAltClassificationInfo, flags);

        dest.writeInt(mSubCategoryId);
        dest.writeParcelable(mBrandId, flags);
        dest.writeInt(mUnit);
        dest.writeByte((byte) (mNonZeroStock ? 1 : 0));
        dest.writeByte((byte) (mShowOrderedProducts ? 1 : 0));
        dest.writeByte((byte) (mShowRecommendedProducts ? 1 : 0));
        dest.writeByte((byte) (mIsQuantityFilerEnabled ? 1 : 0));
        dest.writeByte((byte) (mIsStockFilerEnabled ? 1 : 0));
        dest.writeByte((byte) (mUnmarkedDistribution ? 1 : 0));
        dest.writeByte((byte) (mDiscountOverused ? 1 : 0));
        dest.writeByte((byte) (mNegativeStocks ? 1 : 0));

        // each string is preceded by a presence flag so null survives the round trip
        if (mLastSoldFilter != null) {
            dest.writeInt(1);
            dest.writeString(mLastSoldFilter); // write last sold filter
        } else {
            dest.writeInt(0);
        }

        if (mCustomFilter != null) {
            dest.writeInt(1);
            dest.writeString(mCustomFilter); // write custom filter
        } else {
            dest.writeInt(0);
        }

        if (mFavoritesFilter != null) {
            dest.writeInt(1);
            dest.writeString(mFavoritesFilter); // write favorites filter
        } else {
            dest.writeInt(0);
        }

        if (mSearchText != null) {
            dest.writeInt(1);
            dest.writeString(mSearchText); // write search text
        } else {
            dest.writeInt(0);
        }

        if (mRulesFilterExpression != null) {
            dest.writeInt(1);
            dest.writeString(mRulesFilterExpression); // write rules expression
        } else {
            dest.writeInt(0);
        }

        // Each sort type is encoded by sortToByte as 0, 1 or 2 and decoded again by byteToSort.
        dest.writeByte(sortToByte(mUplSortType));
        dest.writeByte(sortToByte(mProductSortType));
        dest.writeByte(sortToByte(mProductCodeSortType));
        dest.writeByte(sortToByte(mRecommendedOrderSortType));
        dest.writeByte(sortToByte(mStockOrderSortType));

        // An empty map gives an empty string, which is written as just the 0 flag so the reader
        // skips initUplFilters.
        String upls = getStringUpls();
        if (!upls.isEmpty()) {
            dest.writeInt(1);
            dest.writeString(upls); // write UPL filters
        } else {
            dest.writeInt(0);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Concatenates key, ITEM_SEPARATOR, value and ITEMS_SEPARATOR for each entry, in HashMap
     * iteration order, which is not fixed. A map holding 0 to abc and 5 to x gives
     * 0%:%abc%;%5%:%x%;% or the reverse; initUplFilters does not depend on the order.
     */
    private String getStringUpls() {
        String result = "";
        for (Long key : mUplFilters.keySet()) {
            result += new StringBuilder(Long.toString(key)).append(ITEM_SEPARATOR).append(mUplFilters.get(key)).append(ITEMS_SEPARATOR).toString();
        }

        return result;
    }

    /**
     * Splitting on ITEMS_SEPARATOR drops the trailing empty piece, so 0%:%abc%;% yields the single
     * entry 0%:%abc, which then splits into key 0 and value abc. Each key must parse as a long and
     * each entry must contain ITEM_SEPARATOR, otherwise parseLong or the el[1] access throws.
     */
    private void initUplFilters(String upls) {
        String[] mapElements = upls.split(ITEMS_SEPARATOR);
        for (String mapElement : mapElements) {
            String[] el = mapElement.split(ITEM_SEPARATOR);
            mUplFilters.put(Long.parseLong(el[0]), el[1]);
        }
    }

    /**
     * Maps 1 to eAsc and 2 to eDesc. Zero and any other byte give eOff.
     */
    private eSortType byteToSort(byte value) {
        eSortType sortType = eSortType.eOff;
        if (value == 1) {
            sortType = eSortType.eAsc;
        } else if (value == 2) {
            sortType = eSortType.eDesc;
        }
        return sortType;
    }

    /**
     * Inverse of byteToSort: eAsc gives 1, eDesc gives 2, and eOff or any other value gives 0.
     */
    private byte sortToByte(eSortType sortType) {
        byte value = 0;
        if (sortType == eSortType.eAsc) {
            value = 1;
        } else if (sortType == eSortType.eDesc) {
            value = 2;
        }
        return value;
    }
}
