/*
 * Runs the per-product calculator dialog for one line of an order: it loads the product's row from
 * the database, builds the calculator fields, recomputes the dependent fields as the user types,
 * checks the entry and writes it back. implementShowCalculator starts listening for order-detail
 * changes and creates an anonymous GT_SWCalculator whose callbacks all read the shared mCalculator
 * and the order settings captured in the constructor. The dismiss listener then refreshes the list
 * if changes were seen and stops listening. On confirm, canEnterCondition must pass before
 * onCalculatorEntered hands the row to saveData, which writes everything in one database
 * transaction. For return orders, quantities, balances and sums change sign throughout.
 */
package com.solroren.sw.SWE.visit.order_total;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.widget.BaseAdapter;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.binders.Preferences;
import com.solroren.sw.SWE.biz.order.Order;
import com.solroren.sw.SWE.biz.ordering.OrderRecommendedEngine;
import com.solroren.sw.SWE.biz.ordering.OutletRecommendWorksetOperations;
import com.solroren.sw.SWE.biz.visit.Visit;
import com.solroren.sw.SWE.calculator.CalculatorConsts;
import com.solroren.sw.SWE.calculator.CalculatorData;
import com.solroren.sw.SWE.calculator.CalculatorElement;
import com.solroren.sw.SWE.calculator.CalculatorElementParams;
import com.solroren.sw.SWE.calculator.GT_SWCalculator;
import com.solroren.sw.SWE.calculator.GT_SWCalculatorHelper;
import com.solroren.sw.SWE.calculator.InfoList;
import com.solroren.sw.SWE.db.units.Calculator.DBCalculator;
import com.solroren.sw.SWE.db.units.DbCountryInfo;
import com.solroren.sw.SWE.db.units.DbOrderTypes;
import com.solroren.sw.SWE.db.units.Pricing.DbOutletContract;
import com.solroren.sw.corelib.compat.dialog.MessageDialog;
import com.solroren.sw.SWE.visit.order.db.DbProductStocks;
import com.solroren.sw.SWE.visit.order_total.db.DBProductsOrdered;
import com.solroren.sw.SWE.visit.order_total.db.ProductTotalCalcModel;
import com.solroren.sw.SWE.visit.order_total.db.ProductTotalListModel;
import com.solroren.sw.SWE.visit.pricing.db.DbOutletBonuses;
import com.solroren.sw.SWE.visit.transactions.VisModelsDepHolder;
import com.solroren.sw.SWE.visit.transactions.eTransactions;
import com.solroren.sw.core.db.collection.DbBase;
import com.solroren.sw.corelib.db.collection.DbCollection;
import com.solroren.sw.corelib.db.utils.JulianDay;
import com.solroren.sw.corelib.utils.FormatterUtility;
import com.solroren.sw.db.DbEngineProvider;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.Locale;

import ra.dbengine.CursorOrder;
import ra.dbengine.interfaces.ChangeListener;

@Deprecated
public class CalculatorHelper extends GT_SWCalculatorHelper {

    /**
     * Created on the first getCalculatorModel call and rebound to each later product, so one
     * cursor and one collection serve every row opened.
     */
    private CursorOrder mCalcCursorOrder;

    /**
     * Wraps mCalcCursorOrder; getCalculatorModel returns only its first item, so the query is
     * expected to yield the single row of the chosen product.
     */
    private DbCollection<ProductTotalCalcModel> mCalcItemCollection;
    /**
     * listener of updating tag
     */
    private ChangeListener changeListener = new ChangeListener() {

        @Override
        public void onChanged(Object inciter) {
            // Set by any eOrderDChange notification while the calculator is open; the dismiss
            // listener reads it to decide whether the list needs a refresh.
            mWereChanges = true;
        }
    };
    /**
     * Reset to false each time a calculator is shown, so it reflects only the current session.
     */
    private boolean mWereChanges = false;

    /**
     * Upper bound that getCalculatorPrice clamps the entered price to.
     */
    private static final double MAX_PRODUCT_PRICE = 9.99999999E06;

    /**
     * When price editing is on, a price below this (after rounding to cents and conversion to a
     * per-item price) blocks entry.
     */
    private static final double MIN_PRODUCT_PRICE = 0.01;

    /**
     * The discount is compared after rounding to two digits: 99.994 becomes 99.99 and passes,
     * while 99.996 becomes 100.0 and is rejected.
     */
    private static final double MAX_PRODUCT_DISCOUNT = 99.99;

    /**
     * Its items are ProductTotalListModel rows, read by position in getCalculatorModel; it is also
     * passed to the calculator.
     */
    private final BaseAdapter mAdapter;

    /**
     * Cast to FragmentActivity when the calculator is shown, so callers must pass one.
     */
    private final Context mContext;

    /**
     * Replaced on every show. The validation, balance and save helpers all read their values from
     * it, so they only mean something while a calculator exists.
     */
    private GT_SWCalculator mCalculator;

    private final Order mOrder;
    private final Visit mVisit;

    /**
     * eOrderingEdit makes promo-bounded rows read-only; eVisit turns on the
     * distribution-not-entered lock.
     */
    private final eTransactions mTransaction;

    /**
     * When true, the price element can be edited, the discount element is left out, and saveData
     * stores a base price derived from the entered price.
     */
    private final boolean mPriceEditEnabled;

    /**
     * True only when price editing is off, the order is not a return, and the payform allows a
     * predefined or a product discount.
     */
    private final boolean mIsDiscountShowing;

    /**
     * True if quantities are entered in single items,
     * false if packages are used
     */
    private final boolean mIsSinglePackage;

    /**
     * Looked up once per payform and returned from the calculator's useQuants callback.
     */
    private final boolean mUseQuants;

    /**
     * Reads the order, payform and preference flags once. Later changes to them are not reflected
     * in these fields, although the isSinglePackage callback re-reads the consumer unit.
     */
    public CalculatorHelper(Context context, Order order, Visit visitPerformer, BaseAdapter adapter,
                            eTransactions transaction, GT_SWCalculator.IRefreshListCallback refreshCallback) {
        super();
        mContext = context;
        mOrder = order;
        mVisit = visitPerformer;
        mAdapter = adapter;
        mTransaction = transaction;
        mPriceEditEnabled = DBProductsOrdered.priceEditEnabled();
        mIsDiscountShowing = !mPriceEditEnabled && !mOrder.getIsReturn()
                && (mOrder.getPayform().getAllowPredefinedDiscount() || mOrder.getPayform().getIsProductDiscount());
        // A consumer unit of 0 means quantities are typed as single items; otherwise typed values
        // are packages and are converted with mPackageQty.
        mIsSinglePackage = mOrder.getConsumerUnit() == 0;
        this.mRefreshCallback = refreshCallback;
        mUseQuants = DbOrderTypes.useQuants(mOrder.getPayform().getPayformId());
    }

    /**
     * Refreshes first and then unregisters. Unregistering needs the same changeListener instance
     * and tag that implementShowCalculator registered, or the listener would keep firing after the
     * dialog is gone.
     */
    @Override
    protected DialogInterface.OnDismissListener getOnDismissListener() {
        return new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                // update view on changes
                if (mWereChanges && (mRefreshCallback != null)) {
                    // Refreshes only if an eOrderDChange notification arrived while the dialog was
                    // open.
                    mRefreshCallback.refreshList();
                }
                // stop listening changes
                DbEngineProvider.getDbEngine().unRegisterTagChangeListener(
                        new String[] {VisModelsDepHolder.EChangeCode.eOrderDChange.tag}, changeListener);
            }
        };
    }

    /**
     * Registers the listener before building the calculator. The element dependencies are added
     * afterwards because they depend on the current row model, which is read from the new
     * calculator.
     */
    @Override
    public void implementShowCalculator(final int idColumn, int rowPosition, Object extraParams) {
        // Clears changes left over from an earlier session before listening again.
        mWereChanges = false;
        // listen changes
        DbEngineProvider.getDbEngine().registerTagChangeListener(
                new String[] {VisModelsDepHolder.EChangeCode.eOrderDChange.tag}, changeListener);

        mCalculator = new GT_SWCalculator(mAdapter, Integer.valueOf(rowPosition)) {
            @Override
            public CalculatorData initialDataModel(Object rowModel) {
                // rowModel is the object returned by getCalculatorModel for this row.
                ProductTotalCalcModel productCalcModel = (ProductTotalCalcModel) rowModel;
                CalculatorData calcDataModel = new CalculatorData(productCalcModel.mProductShortName);

                int elementParamFlags = 0;
                // PARAM_ALLOW_FIRST_DOT is added only in package mode and is carried into the
                // quantity, returnable and balance elements.
                if (!mIsSinglePackage) {
                    elementParamFlags |= CalculatorConsts.PARAM_ALLOW_FIRST_DOT;
                }
                // While an existing ordering is being edited, a row bounded by promo stock is
                // locked.
                boolean isPromoStockReadOnly = mTransaction == eTransactions.eOrderingEdit
                        && productCalcModel.mPromoStockBounded;
                // In a visit for a non-return order, a product whose distribution has not been
                // entered cannot be edited. This lock goes only into canNotEditFlag, not into
                // setReadOnly.
                boolean isDistributionNecessaryAndNotEntered = !mOrder.getIsReturn()
                        && mTransaction == eTransactions.eVisit && productCalcModel.mDistributionNotEntered;
                calcDataModel.setReadOnly(isPromoStockReadOnly || !productCalcModel.mCanEdit);
                // Collects all three lock conditions into a single flag, which is applied to the
                // quantity, returnable and balance elements.
                int canNotEditFlag = (productCalcModel.mCanEdit && !isPromoStockReadOnly && !isDistributionNecessaryAndNotEntered) ? 0
                        : CalculatorConsts.PARAM_CAN_NOT_EDIT;
                // add "Qty" element
                String qty = FormatterUtility
                        .updateFormat(productCalcModel.mProductIsWeight,
                                productCalcModel.mOrderCountValue + productCalcModel.mIsReturnable,
                                productCalcModel.mPackageQty, mIsSinglePackage);
                // The quantity shown is the ordered count plus the returnable count; for example,
                // 5 ordered and 2 returnable shows 7, and saveData subtracts 2 again for tare
                // products.
                calcDataModel.addElement(CalculatorConsts.CALC_ELEMENT_QUANTITY, R.string.calc_info_count, CalculatorConsts.TYPE_TEXT, qty,
                        new CalculatorElementParams(elementParamFlags | canNotEditFlag));

                // Only tare products get a returnable field: three decimals for weight products
                // and whole numbers otherwise.
                if (productCalcModel.mIsTare) {
                    String returnable = String
                            .format(Locale.ENGLISH, productCalcModel.mProductIsWeight ? "%.3f" : "%.0f",
                                    Double.valueOf(productCalcModel.mIsReturnable));
                    calcDataModel.addElement(CalculatorConsts.CALC_ELEMENT_RETURN, R.string.calc_info_returnable, CalculatorConsts.TYPE_TEXT, returnable,
                            new CalculatorElementParams(elementParamFlags | canNotEditFlag));
                }

                // add "Discount" element if discount may be modified
                if (!mPriceEditEnabled && !mOrder.getIsReturn()) {
                    // The discount field appears only in discount usage mode 0; in other modes,
                    // calculateInfoClick shows the model's stored discount instead.
                    if (mIsDiscountShowing) {
                        if (Preferences.getObj().I_DISCOUNT_USAGE_MODE.get().intValue() == 0) {
                            String discount = String.format(Locale.ENGLISH, "%.2f",
                                    Double.valueOf(productCalcModel.mProductDiscountValue));
                            // Passing null params leaves the discount editable; when
                            // mCanEditDiscount is false it is locked.
                            calcDataModel.addElement(CalculatorConsts.CALC_ELEMENT_DISCOUNT, R.string.label_order_total_discount, CalculatorConsts.TYPE_TEXT, discount,
                                    productCalcModel.mCanEditDiscount ? null
                                            : new CalculatorElementParams(CalculatorConsts.PARAM_CAN_NOT_EDIT));
                        }
                    }
                }

                // Promo-bounded rows show the remaining promo stock instead of the price,
                // read-only; getActionBalanceStr recomputes it when the quantity changes.
                if (productCalcModel.mPromoStockBounded) {
                    String stockPromote = FormatterUtility
                            .updateFormat(productCalcModel.mProductIsWeight,
                                    productCalcModel.mPromoStockQty, productCalcModel.mPackageQty, mIsSinglePackage);
                    // add "Action" element
                    calcDataModel.addElement(CalculatorConsts.CALC_ELEMENT_STOCK_ACTION, R.string.calc_info_stock_promote, CalculatorConsts.TYPE_TEXT, stockPromote,
                            new CalculatorElementParams(CalculatorConsts.PARAM_READ_ONLY));
                } else {
                    // add "Price" element
                    calcDataModel.addElement(CalculatorConsts.CALC_ELEMENT_PRICE, R.string.calc_info_price, CalculatorConsts.TYPE_TEXT, productCalcModel.mOrderPrice,
                            " " + DbCountryInfo.getCurrencyName(),
                            new CalculatorElementParams(mPriceEditEnabled ? 0 : CalculatorConsts.PARAM_READ_ONLY));
                }

                // The manufacture date is stored as a Julian day and shown formatted, with "-"
                // when absent. In saveData, a value that fails to parse removes the stored date.
                if (Preferences.getObj().getUseResidueLimit()) {
                    calcDataModel.addElement(CalculatorConsts.CALC_ELEMENT_DATE, R.string.calc_manufacture_date, CalculatorConsts.TYPE_TEXT,
                            productCalcModel.mManufactureDate == null ? "-" : CalculatorConsts.DATE_FORMAT
                                    .format(JulianDay.julianDayToDate(productCalcModel.mManufactureDate.doubleValue())),
                            new CalculatorElementParams(CalculatorConsts.PARAM_ALLOW_FIRST_DOT));
                }

                // From here on the flags also carry PARAM_READ_ONLY, so the balance field and the
                // recommended-quantity info are display-only.
                elementParamFlags |= CalculatorConsts.PARAM_READ_ONLY;
                // add "Balance" element
                String balance = FormatterUtility.updateFormat(productCalcModel.mProductIsWeight,
                        productCalcModel.mProductStockValue, productCalcModel.mPackageQty, mIsSinglePackage);
                // Starts as the stored stock; calculateValue later replaces it with the balance
                // after the entered quantity.
                calcDataModel.addElement(CalculatorConsts.CALC_ELEMENT_BALANCE, R.string.calc_info_balance, CalculatorConsts.TYPE_TEXT, balance,
                        new CalculatorElementParams(elementParamFlags | canNotEditFlag));

                // add "Recommended quantity" element to info
                calcDataModel.setDefaultInfo(new CalculatorElement(CalculatorConsts.CALC_ELEMENT_RECOMMENDED_QUANTITY,
                        R.string.calc_info_recommened, CalculatorConsts.TYPE_TEXT,
                        null, "", elementParamFlags | canNotEditFlag));

                // The additional buttons are hidden for return orders.
                calcDataModel.showAdditionalButtons(!mOrder.getIsReturn());

                // Preselects the element for the column the user tapped.
                calcDataModel.setSelectedElementKey(idColumn);
                return calcDataModel;
            }

            @Override
            public boolean canEnterCondition(Object rowModel) {
                ProductTotalCalcModel productCalcModel = (ProductTotalCalcModel) rowModel;

                // Runs the checks in order and skips the rest after the first failure, so at most
                // one message dialog is shown per attempt.
                boolean canEnter = true;
                if (mPriceEditEnabled) {
                    // The price has already been rounded to cents and converted to a per-item
                    // price when in package mode.
                    if (getCalculatorPrice(productCalcModel) < MIN_PRODUCT_PRICE) {
                        canEnter = false;
                        showIncorrectProdPriceDialog();
                    }
                }
                if (canEnter) {
                    // A negative stock or bonus balance and an exceeded promo bound share the same
                    // message.
                    if (!checkStockNegative(productCalcModel) ||
                            !checkPromoBound(productCalcModel)) {
                        canEnter = false;
                        showStockNegativeDialog();
                    }
                }
                if (canEnter) {
                    double prodDiscount = mCalculator
                            .getDoubleValue(CalculatorConsts.CALC_ELEMENT_DISCOUNT);
                    prodDiscount = Math.round(prodDiscount * 100) / 100d;
                    if (prodDiscount > MAX_PRODUCT_DISCOUNT) {
                        canEnter = false;
                        showIncorrectProdDiscountDialog();
                    }
                }
                if (canEnter) {
                    // A positive result is the item quantity the user must reach; zero means the
                    // quantity is acceptable.
                    int minOrderedQty = checkMinimalOrderedQty(productCalcModel);
                    if (minOrderedQty > 0) {
                        canEnter = false;
                        // show incorrect product qty dialog
                        String qtyString;
                        if (mIsSinglePackage) {
                            qtyString = Integer.toString(minOrderedQty);
                        } else {
                            // In package mode the needed quantity is converted back to packages so
                            // the message matches the units the user typed.
                            qtyString = FormatterUtility.fromItemsToPackages(minOrderedQty, productCalcModel.mPackageQty);
                        }
                        showIncorrectOrderedQtyDialog(qtyString);

                    }
                }
                return canEnter;
            }

            @Override
            public void onCalculatorEntered(Object rowModel) {
                ProductTotalCalcModel productCalcModel = (ProductTotalCalcModel) rowModel;
                saveData(productCalcModel);
            }

            @Override
            public Object getCalculatorModel(int rowPosition) {
                // Maps the adapter row to its product id, which is the key for the calculator's
                // database row.
                ProductTotalListModel productListModel = (ProductTotalListModel) CalculatorHelper.this.mAdapter
                        .getItem(rowPosition);
                int productId = productListModel.mProductId;

                // The first call runs the query; later calls rebind the existing cursor to the new
                // product instead of opening another collection.
                if (mCalcCursorOrder == null) {
                    mCalcCursorOrder = DBProductsOrdered.createProductTotalCalcModel(
                            mOrder.getOrderNo(), productId);

                    mCalcItemCollection = new DbCollection<ProductTotalCalcModel>(
                            ProductTotalCalcModel.class,
                            DbBase.open(mCalcCursorOrder));

                } else {
                    DBProductsOrdered.updateProductTotalCalcModel(mCalcCursorOrder,
                            mOrder.getOrderNo(),
                            productId);
                }

                return mCalcItemCollection.getItem(0);
            }

            @Override
            public String calculateValue(
                    int elementKey,
                    Object rowModel) {

                String value;
                ProductTotalCalcModel productCalcModel = (ProductTotalCalcModel) rowModel;
                // Only the three dependent elements are recomputed here; any other key yields "0".
                switch (elementKey) {

                    case CalculatorConsts.CALC_ELEMENT_STOCK_ACTION: // Action
                        value = getActionBalanceStr(productCalcModel);
                        break;
                    case CalculatorConsts.CALC_ELEMENT_PRICE: // Price
                        // Always shown with two decimals, whatever the payform's price precision.
                        value = String.format(Locale.ENGLISH, "%.2f",
                                getCurrentVatPrice(productCalcModel));
                        break;
                    case CalculatorConsts.CALC_ELEMENT_BALANCE: // Balance
                        value = FormatterUtility.updateFormat(productCalcModel.mProductIsWeight,
                                getProductBalance(productCalcModel), productCalcModel.mPackageQty,
                                mIsSinglePackage);
                        break;
                    default:
                        value = "0";
                        break;
                }

                return value;
            }

            @Override
            public String calculateAvgValue(Object rowModel) {
                ProductTotalCalcModel productCalcModel = (ProductTotalCalcModel) rowModel;
                // The average and last quantities come from the database in items and are
                // formatted as items or packages, like the other fields.
                double average = DBCalculator.getAverageQty(productCalcModel.mProductId);
                return FormatterUtility.updateFormat(productCalcModel.mProductIsWeight, average, productCalcModel.mPackageQty, mIsSinglePackage);
            }

            @Override
            public String calculateRecValue(Object rowModel, String distributionVal, String availFacing) {
                ProductTotalCalcModel productCalcModel = (ProductTotalCalcModel) rowModel;
                // recommended quantity
                return OrderRecommendedEngine.manualRecommendedQty(productCalcModel.mProductId, null, null,
                        !mIsSinglePackage, CalculatorHelper.this.mContext);
            }

            @Override
            public String calculateLastValue(Object rowModel) {
                ProductTotalCalcModel productCalcModel = (ProductTotalCalcModel) rowModel;
                double last = DBCalculator.getLastQty(productCalcModel.mProductId);
                return FormatterUtility.updateFormat(productCalcModel.mProductIsWeight, last, productCalcModel.mPackageQty, mIsSinglePackage);
            }

            @Override
            public String calculateInfoField(Object rowModel) {
                ProductTotalCalcModel productCalcModel = (ProductTotalCalcModel) rowModel;
                return FormatterUtility.updateFormat(productCalcModel.mProductIsWeight,
                        getProductBalance(productCalcModel),
                        productCalcModel.mPackageQty, mIsSinglePackage);
            }

            @Override
            public InfoList calculateInfoClick(Object rowModel) {
                InfoList infoList = new InfoList();
                ProductTotalCalcModel productCalcModel = (ProductTotalCalcModel) rowModel;

                double qty;
                // Single-item mode reads the numbers directly; package mode converts the typed
                // strings to items using the package size before subtracting the returnable
                // amount.
                if (mIsSinglePackage) {
                    // In case when exist only pcs we may get qty directly from calculator
                    double qtyOrdered = mCalculator.getDoubleValue(CalculatorConsts.CALC_ELEMENT_QUANTITY);
                    double qtyReturned = mCalculator.getDoubleValue(CalculatorConsts.CALC_ELEMENT_RETURN);
                    qty = qtyOrdered - qtyReturned;
                } else {
                    // With packages we should multiply packages by contents
                    double qtyOrdered = FormatterUtility.fromPackagesToItems(mCalculator.getStringValue(CalculatorConsts.CALC_ELEMENT_QUANTITY), productCalcModel.mPackageQty, productCalcModel.mProductIsWeight);
                    double qtyReturned = FormatterUtility.fromPackagesToItems(mCalculator.getStringValue(CalculatorConsts.CALC_ELEMENT_RETURN), productCalcModel.mPackageQty, productCalcModel.mProductIsWeight);
                    qty = qtyOrdered - qtyReturned;
                }

                double price;

                // Uses the typed price when it can be edited, otherwise the VAT price after
                // discounts.
                if (mPriceEditEnabled) {
                    price = getCalculatorPrice(productCalcModel);
                } else {
                    price = getCurrentVatPrice(productCalcModel);
                }

                // Sum is rounded to price precision first, then to 2 digits
                double sum = uRound(uRound(price * qty, mOrder.getPayform().getPricePrecision()), 2);
                // For a return order the sum should be negative
                if (mOrder.getIsReturn()) {
                    // The sum of a return order is shown as negative.
                    sum = -sum;
                }
                String sumValue = String.format(Locale.ENGLISH, "%.2f", sum);
                CalculatorElement calculatorElement = new CalculatorElement(
                        CalculatorConsts.DOESNT_MATTER,
                        R.string.calc_info_sum, CalculatorConsts.TYPE_TEXT,
                        sumValue);
                infoList.addInfoItem(calculatorElement);

                if (!mOrder.getIsReturn()) {
                    // The discount appears in the info list either when the discount field is
                    // shown or in any non-zero usage mode; the value comes from the model in those
                    // modes and from the field in mode 0.
                    if (mIsDiscountShowing || (Preferences.getObj().I_DISCOUNT_USAGE_MODE.get().intValue() != 0)) {
                        String discount;
                        if (Preferences.getObj().I_DISCOUNT_USAGE_MODE.get().intValue() != 0) {
                            discount = String
                                    .format(Locale.ENGLISH, "%.2f", productCalcModel.mProductDiscountValue);
                        } else {
                            discount = mCalculator
                                    .getStringValue(CalculatorConsts.CALC_ELEMENT_DISCOUNT);
                        }
                        calculatorElement = new CalculatorElement(
                                CalculatorConsts.DOESNT_MATTER,
                                R.string.calc_info_discount,
                                CalculatorConsts.TYPE_TEXT, discount);
                        infoList.addInfoItem(calculatorElement);
                    }
                }

                return infoList;
            }

            @Override
            public boolean useQuants() {
                // Set once in the constructor from the payform.
                return mUseQuants;
            }

            @Override
            public boolean isSinglePackage() {
                // Re-reads the order rather than using mIsSinglePackage.
                return (mOrder.getConsumerUnit() == 0);
            }
        };

        // The balance is recomputed whenever the quantity changes.
        mCalculator.addDepending(CalculatorConsts.CALC_ELEMENT_BALANCE, new Integer[]{CalculatorConsts.CALC_ELEMENT_QUANTITY});

        // A promo-bounded row recomputes its remaining promo stock from the quantity. Otherwise
        // the price depends on the discount, but only when the discount field exists (shown and
        // mode 0).
        if (((ProductTotalCalcModel) mCalculator.getCurrentRowModel()).mPromoStockBounded) {
            mCalculator.addDepending(CalculatorConsts.CALC_ELEMENT_STOCK_ACTION, new Integer[]{CalculatorConsts.CALC_ELEMENT_QUANTITY});
        } else {
            if (mIsDiscountShowing) {
                if (Preferences.getObj().I_DISCOUNT_USAGE_MODE.get().intValue() == 0) {
                    mCalculator.addDepending(CalculatorConsts.CALC_ELEMENT_PRICE, new Integer[]{CalculatorConsts.CALC_ELEMENT_DISCOUNT});
                }
            }
        }

        // Passes this helper to the calculator; getOnDismissListener is presumably how the dismiss
        // listener gets attached.
        mCalculator.showCalculator((FragmentActivity) mContext, this);
    }

    /**
     * Assigned in the constructor; it may be null, in which case dismissing never refreshes.
     */
    public GT_SWCalculator.IRefreshListCallback mRefreshCallback;

    /**
     * Every write happens inside one transaction. endTransaction runs in finally, so an exception
     * skips setTransactionSuccessful; a null model writes nothing.
     */
    private void saveData(ProductTotalCalcModel productCalcModel) {
        if (null != productCalcModel) {
            try {
                DbBase.beginTransaction();

                String qtyStr = mCalculator
                        .getStringValue(CalculatorConsts.CALC_ELEMENT_QUANTITY);

                // Converts the typed quantity to items, limited by truncateToMaxPossible.
                double qty = FormatterUtility.truncateToMaxPossible(qtyStr, productCalcModel.mProductIsWeight,
                        productCalcModel.mPackageQty, mIsSinglePackage);

                double returnable = FormatterUtility
                                .truncateToMaxPossible(mCalculator
                                                .getStringValue(CalculatorConsts.CALC_ELEMENT_RETURN),
                                        productCalcModel.mProductIsWeight, productCalcModel.mPackageQty, mIsSinglePackage);

                // For a return order all quantities must be negative
                if (mOrder.getIsReturn()) {
                    qty = -qty;
                    returnable = -returnable;
                }

                // A recommended value that has been computed is also saved to the outlet
                // recommendation workset, converted the same way as the quantity.
                CalculatorElement recElement = mCalculator
                        .getElementByKey(CalculatorConsts.CALC_ELEMENT_RECOMMENDED_QUANTITY);
                if (recElement != null) {
                    qtyStr = recElement.getValue();
                    if (qtyStr != null) {
                        Double recQty = FormatterUtility.truncateToMaxPossible(qtyStr, productCalcModel.mProductIsWeight,
                                productCalcModel.mPackageQty, mIsSinglePackage);
                        OutletRecommendWorksetOperations.setProductQty(mOrder.getOrderNo(), productCalcModel.mProductId, recQty);
                    }
                }

                Double bprice = null;
                Double discount = null;

                // Gross price back to base price: 12.00 with 20% VAT gives 12.00 / 1.2 = 10.0,
                // kept to nine decimals. Price and discount stay null when their fields are not in
                // use.
                if (mPriceEditEnabled) {
                    bprice = getCalculatorPrice(productCalcModel);
                    // Use 9 digits after dot to calculate the base price
                    bprice /= (1 + productCalcModel.mProductVatValue / 100);
                    bprice = (double) Math.round(bprice * 1000000000) / 1000000000;
                }
                int isReturnable = 0;
                // For tare products the stored quantity excludes the returnable part (7 − 2 = 5),
                // and the returnable count is truncated to an int.
                double quantity = qty;
                if (productCalcModel.mIsTare) {
                    quantity = qty - returnable;
                    isReturnable = (int) returnable;
                }

                if (mIsDiscountShowing) {
                    if (Preferences.getObj().I_DISCOUNT_USAGE_MODE.get().intValue() == 0) {
                        discount = FormatterUtility.getDouble(
                                mCalculator.getStringValue(CalculatorConsts.CALC_ELEMENT_DISCOUNT));
                    }
                }

                DBProductsOrdered.updateProductOrdering(mOrder.getOrderNo(),
                        productCalcModel.mProductId,
                        null, discount, bprice, isReturnable, quantity, null, 0, true);

                // The manufacture date is saved or removed per outlet card and product, only when
                // the residue-limit preference is on.
                if (Preferences.getObj().getUseResidueLimit()) {
                    Double mDate = null;
                    try {
                        mDate = JulianDay.dateToJulianDay(CalculatorConsts.DATE_FORMAT.parse(mCalculator.getStringValue(CalculatorConsts.CALC_ELEMENT_DATE)));
                    } catch (ParseException e) {
                        Log.e("Calculator", "Date format error");
                    }

                    if (mDate != null) {
                        DBProductsOrdered.saveManufactureDate(mVisit.getOlCardId(), String.valueOf(productCalcModel.mProductId), mDate);
                    } else {
                        DBProductsOrdered.removeManufactureDate(mVisit.getOlCardId(), String.valueOf(productCalcModel.mProductId));
                    }
                }

                // The previous count gets the same sign flip, so a return's earlier quantity is
                // added back correctly.
                double prevOrderCount = productCalcModel.mOrderCountValue;
                if (mOrder.getIsReturn()) {
                    prevOrderCount = -prevOrderCount;
                }
                // New stock = stock − new qty + returnable + previous count; for example, stock
                // 10, previously 4 ordered, now 6 ordered, 0 returnable gives 8.
                updateWarehouseStock(
                        productCalcModel,
                        productCalcModel.mProductStockValue - qty + returnable + prevOrderCount);

                if (!mOrder.getIsReturn()) {
                    // Promo-bounded bonus stock changes by the difference from the previous count,
                    // e.g. 6 − 4 = 2.
                    if (productCalcModel.mIsBonus && productCalcModel.mPromoStockBounded) {
                        DbOutletContract.pricingBonusStockChange(productCalcModel.mProductId,
                                (qty - prevOrderCount));
                    }
                }
                if (!mOrder.getIsReturn()) {
                    // The ordered bonus amount is based on the quantity net of returnables.
                    DbOutletBonuses.updateBonusOrderedItem(
                            mVisit.getOutletId(),
                            productCalcModel.mProductId,
                            getBonusOrdered(productCalcModel, qty - returnable));
                }
                DbBase.setTransactionSuccessful();
            } finally {
                DbBase.endTransaction();
            }
        }
    }

    /**
     * Writes to the order's warehouse for this product through DbProductStocks.updateIfNeeded.
     */
    private void updateWarehouseStock(final ProductTotalCalcModel productItem, double newStockVal) {
        DbProductStocks.updateIfNeeded(newStockVal, productItem.mProductId, mOrder.getWarehouseId());
    }

    /**
     * Rounds the typed price to cents and, in package mode, divides it by the package size and
     * rounds to the payform precision, so 12.00 for a package of 6 at precision 2 becomes 2.00.
     * The result is then capped at MAX_PRODUCT_PRICE.
     */
    private double getCalculatorPrice(ProductTotalCalcModel productCalcModel) {
        double result = mCalculator.getDoubleValue(CalculatorConsts.CALC_ELEMENT_PRICE);
        result = Math.round(result * 100) / 100d;
        if (!mIsSinglePackage) {
            double ratio = Math.pow(10, mOrder.getPayform().getPricePrecision());
            result = Math.round(result * ratio / productCalcModel.mPackageQty) / ratio;
        }

        if (result > MAX_PRODUCT_PRICE) {
            result = MAX_PRODUCT_PRICE;
        }
        return result;
    }

    private void showIncorrectProdPriceDialog()
    {
        MessageDialog dlg = new MessageDialog(mContext, 10000,
                R.string.msg_incorrect_prod_price);
        dlg.show();
    }


    /**
     * Returns true when both checks pass. A stock-accounted product that may not go negative fails
     * if its balance drops below zero; an active bonus (mBonusStock not -1) fails if its bonus
     * balance drops below zero.
     */
    private boolean checkStockNegative(ProductTotalCalcModel productCalcModel) {
        String qtyStr = mCalculator.getStringValue(CalculatorConsts.CALC_ELEMENT_QUANTITY);
        double qty = FormatterUtility.truncateToMaxPossible(qtyStr, productCalcModel.mProductIsWeight,
                productCalcModel.mPackageQty, mIsSinglePackage);

        return !(productCalcModel.mStockAccounting
                && !productCalcModel.mStockNegative
                && getProductBalance(productCalcModel) < 0)
                && !(productCalcModel.mBonusStock != -1 && getBonusBalance(productCalcModel, qty) < 0);
    }

    /**
     * Returns 0 before a calculator exists and the stored stock for products without stock
     * accounting. Otherwise, for example, stock 10, previously 4, now 6 entered and 1 returnable
     * gives 10 − 6 + 1 + 4 = 9; a null quantity string counts as 0 in single-item mode.
     */
    private Double getProductBalance(ProductTotalCalcModel productCalcModel) {
        if (null == mCalculator)
            return 0.0;

        String qtyStr = mCalculator.getStringValue(CalculatorConsts.CALC_ELEMENT_QUANTITY);
        double qty = 0.0;
        if (mIsSinglePackage) {
            qty = (null == qtyStr ? 0.0 : Double.valueOf(qtyStr));
        } else {
            qty = FormatterUtility.fromPackagesToItems(qtyStr, productCalcModel.mPackageQty, productCalcModel.mProductIsWeight);
        }
        double returnable = mIsSinglePackage ? mCalculator.getDoubleValue(CalculatorConsts.CALC_ELEMENT_RETURN)
                : FormatterUtility.fromPackagesToItems(mCalculator.getStringValue(CalculatorConsts.CALC_ELEMENT_RETURN), productCalcModel.mPackageQty, productCalcModel.mProductIsWeight);
        double prevOrderCount = productCalcModel.mOrderCountValue;
        if (mOrder.getIsReturn()) {
            qty = -qty;
            returnable = -returnable;
            prevOrderCount = -prevOrderCount;
        }

        return ((productCalcModel.mStockAccounting) ? productCalcModel.mProductStockValue - qty
                + returnable + prevOrderCount
                : productCalcModel.mProductStockValue);
    }

    /**
     * Remaining bonus = bonus stock − bonus ordered after the entered quantity.
     */
    private Double getBonusBalance(ProductTotalCalcModel productCalcModel, double qty) {
        return productCalcModel.mBonusStock - getBonusOrdered(productCalcModel, qty);
    }

    /**
     * An unchanged quantity keeps the stored bonus-ordered value. Otherwise it is adjusted by the
     * difference: stored 3, previous 2, new 5 gives 6. A returnable tare counts as quantity 0, so
     * the previous count is only subtracted.
     */
    private Double getBonusOrdered(ProductTotalCalcModel productCalcModel, double qty) {
        Double bonusOrdered = 0.0;
        if (mOrder != null && productCalcModel != null) {
            if (productCalcModel.mOrderCountValue != qty) {
                double quantity = qty;
                if (productCalcModel.mIsReturnableBool && productCalcModel.mIsTare) {
                    quantity = 0;
                }
                bonusOrdered = productCalcModel.mBonusOrderedQty + quantity - productCalcModel.mOrderCountValue;
            } else {
                bonusOrdered = productCalcModel.mBonusOrderedQty;
            }
        }

        return bonusOrdered;
    }

    /**
     * The increase over the previous count may not exceed the promo stock: promo 4, previously 2,
     * now 7 is an increase of 5 > 4, so it fails.
     */
    private boolean checkPromoBound(ProductTotalCalcModel productCalcModel) {
        boolean isAllowed = true;
        if (productCalcModel.mPromoStockBounded) {
            String qtyStr = mCalculator.getStringValue(CalculatorConsts.CALC_ELEMENT_QUANTITY);
            double qty = FormatterUtility.truncateToMaxPossible(qtyStr, productCalcModel.mProductIsWeight,
                    productCalcModel.mPackageQty, mIsSinglePackage);
            if (productCalcModel != null
                    && qty - productCalcModel.mOrderCountValue > productCalcModel.mPromoStockQty) {
                isAllowed = false;
            }
        }
        return isAllowed;
    }

    private void showStockNegativeDialog() {
        MessageDialog dlg = new MessageDialog(mContext, 10000,
                R.string.msg_stock_negative);
        dlg.show();
    }

    private void showIncorrectProdDiscountDialog() {
        MessageDialog dlg = new MessageDialog(mContext, 10000,
                R.string.msg_incorrect_prod_discount);
        dlg.show();
    }

    /**
     * Checks minimal ordered qty
     *
     * @param productCalcModel product calculator model
     * @return integer qty to be ordered to reach minimal level
     * or zero if qty is correct
     */
    private int checkMinimalOrderedQty(ProductTotalCalcModel productCalcModel) {
        // Return orders are never held to a minimum quantity.
        if (mOrder.getIsReturn()) {
            return 0;
        }

        String qtyStr = mCalculator.getStringValue(CalculatorConsts.CALC_ELEMENT_QUANTITY);
        double qty = FormatterUtility.truncateToMaxPossible(qtyStr, productCalcModel.mProductIsWeight,
                productCalcModel.mPackageQty, mIsSinglePackage);
        double correctQty = productCalcModel.mMinimumAllowedQty;

        // Only a positive entry below a positive minimum is adjusted; the minimum is then lowered
        // by each limit so the user is never asked for more than is available.
        if ((correctQty > 0) && (qty > 0) && (correctQty > qty)) {
            // Minimal qty to be ordered is bounded by 1) product balance 2) qty fulfilled by bonuses
            // 3) qty to be ordered by action

            // 1) Bounded by product balance
            if (productCalcModel.mStockAccounting && !productCalcModel.mStockNegative) {
                // For example, minimum 10, entered 4, balance 3: 10 − 4 > 3, so the target becomes
                // 7.
                double prodBalance = getProductBalance(productCalcModel);
                if (correctQty - qty > prodBalance) {
                    correctQty = qty + prodBalance;
                }
            }

            // 2) Bounded by qty fulfilled with bonuses
            if (productCalcModel.mBonusStock != -1.0) { // -1 means bonus not active
                // The bonus limit applies only when a bonus is active (mBonusStock not -1).
                double bonusBalance = getBonusBalance(productCalcModel, qty);
                if (correctQty - qty > bonusBalance) {
                    correctQty = qty + bonusBalance;
                }
            }

            // 3) Bounded by qty to be ordered by action
            if (productCalcModel.mPromoStockBounded) {
                // The promo room left is promo stock + previous count − entered quantity, matching
                // the limit in checkPromoBound.
                double promoBalance = productCalcModel.mPromoStockQty + productCalcModel.mOrderCountValue - qty;
                if (correctQty - qty > promoBalance) {
                    correctQty = qty + promoBalance;
                }
            }
        }

        // Returns the target truncated to an int, or 0 when the limits brought it down to the
        // entered quantity or below.
        if ((qty > 0) && (correctQty > qty)) {
            return (int) correctQty;
        } else {
            return 0;
        }
    }

    private void showIncorrectOrderedQtyDialog(String correctQty) {
        // The needed quantity, already formatted as items or packages, is placed into the
        // localized message.
        MessageDialog dlg = new MessageDialog(mContext, 10000, String.format(mContext.getString(R.string.msg_incorrect_prod_qty), correctQty));
        dlg.show();
    }

    /**
     * Returns the promo stock left after the entered quantity
     *
     * @param productCalcModel product calculator model
     * @return formatted remaining promo stock
     */
    private String getActionBalanceStr(ProductTotalCalcModel productCalcModel) {
        // Returns an empty string when there is no order or no row.
        if (mOrder == null || productCalcModel == null) {
            return "";
        }
        String qtyStr = mCalculator.getStringValue(CalculatorConsts.CALC_ELEMENT_QUANTITY);
        double qty = FormatterUtility.truncateToMaxPossible(qtyStr, productCalcModel.mProductIsWeight,
                productCalcModel.mPackageQty, mIsSinglePackage);
        // Promo 5, previously 2, now 4 entered gives 5 − (4 − 2) = 3 remaining.
        final Double balance = productCalcModel.mPromoStockQty -
                (qty - productCalcModel.mOrderCountValue);
        return FormatterUtility.updateFormat(productCalcModel.mProductIsWeight, balance, productCalcModel.mPackageQty, mIsSinglePackage);
    }

    private double getCurrentVatPrice(ProductTotalCalcModel productCalcModel) {
        double result = 0.0;
        int round = mOrder.getPayform().getPricePrecision();
        // In non-zero usage modes the discount comes from the model; in mode 0 it comes from the
        // calculator's discount field.
        double productDiscount = (Preferences.getObj().I_DISCOUNT_USAGE_MODE.get().intValue() != 0) ?
                productCalcModel.mProductDiscountValue :
                mCalculator.getDoubleValue(CalculatorConsts.CALC_ELEMENT_DISCOUNT).doubleValue();
        // Price with VAT is rounded first, then discounts are applied
        double priceVat = uRound(
                productCalcModel.mOrderBasePriceValue * (1 + productCalcModel.mProductVatValue / 100),
                round);
        // Base 10 with 20% VAT at precision 2 gives 12.00; with a 10% product discount and a 5%
        // order discount, 12 × 90 × 95 / 10000 = 10.26.
        result = uRound(priceVat *
                        (100 - productDiscount) *
                        (100 - productCalcModel.mOrderDiscountValue) / 10000,
                round);

        return result;
    }

    /**
     * BigDecimal(double) keeps the exact binary value, so half-up rounding applies to that value
     * rather than to the decimal that was printed.
     */
    private double uRound(double unRounded, int round) {
        BigDecimal rounded = new BigDecimal(unRounded).setScale(round,
                BigDecimal.ROUND_HALF_UP);
        return rounded.doubleValue();
    }
}
