/*
 * Drives a product quantity calculator dialog for an order list and writes what the user enters
 * back to the database. implementShowCalculator registers a change listener and creates an
 * anonymous GT_SWCalculator whose callbacks do the work. getCalculatorModel loads the clicked
 * product, or all checked products, into mCalcItemCollection. initialDataModel builds the
 * calculator elements from those rows. canEnterCondition validates the entered quantity, and
 * onCalculatorEntered saves. A single row saves synchronously inside one database transaction,
 * while a multiselection saves in MultiSaveAsyncTask. The mWereChanges flag, set by saves and by
 * the listener, decides whether the list is refreshed when the dialog closes or the background
 * save finishes.
 */
package com.solroren.sw.SWE.visit.order;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.SWE.binders.Preferences;
import com.solroren.sw.SWE.biz.order.Order;
import com.solroren.sw.SWE.biz.ordering.OrderRecommendedEngine;
import com.solroren.sw.SWE.biz.ordering.OutletRecommendWorksetOperations;
import com.solroren.sw.SWE.biz.ordering.ProductCache;
import com.solroren.sw.SWE.biz.product_info.ProductInfoSC;
import com.solroren.sw.SWE.biz.visit.Visit;
import com.solroren.sw.SWE.calculator.CalculatorConsts;
import com.solroren.sw.SWE.calculator.CalculatorData;
import com.solroren.sw.SWE.calculator.CalculatorElement;
import com.solroren.sw.SWE.calculator.CalculatorElementParams;
import com.solroren.sw.SWE.calculator.GT_SWCalculator;
import com.solroren.sw.SWE.calculator.GT_SWCalculatorHelper;
import com.solroren.sw.SWE.calculator.InfoList;
import com.solroren.sw.SWE.db.units.Calculator.DBCalculator;
import com.solroren.sw.SWE.db.units.DbOrderTypes;
import com.solroren.sw.SWE.db.units.Pricing.DbOutletContract;
import com.solroren.sw.corelib.compat.dialog.MessageDialog;
import com.solroren.sw.SWE.visit.distribution.db.DbDistribution;
import com.solroren.sw.SWE.visit.order.db.DBProductsOrdering;
import com.solroren.sw.SWE.visit.order.db.DbEstimateOrder;
import com.solroren.sw.SWE.visit.order.db.DbProductStocks;
import com.solroren.sw.SWE.visit.order.db.ProductCalcModel;
import com.solroren.sw.SWE.visit.order.db.ProductListModel;
import com.solroren.sw.SWE.visit.order_total.db.DBProductsOrdered;
import com.solroren.sw.SWE.visit.pricing.db.DbOutletBonuses;
import com.solroren.sw.SWE.visit.transactions.VisModelsDepHolder;
import com.solroren.sw.SWE.visit.transactions.eTransactions;
import com.solroren.sw.core.db.collection.DbBase;
import com.solroren.sw.corelib.db.collection.DbCollection;
import com.solroren.sw.corelib.db.utils.JulianDay;
import com.solroren.sw.corelib.utils.FormatterUtility;
import com.solroren.sw.db.DbEngineProvider;

import java.text.ParseException;

import ra.dbengine.CursorOrder;
import ra.dbengine.interfaces.ChangeListener;

/**
 * Passes itself to showCalculator and supplies, through getOnDismissListener, the code that runs
 * when the dialog closes. The calculator callbacks, the validation helpers and both save paths
 * share mCalculator and mCalcItemCollection, so those helpers only work after
 * implementShowCalculator has created a calculator and getCalculatorModel has loaded rows.
 */
@Deprecated
public class CalculatorHelper extends GT_SWCalculatorHelper
{
    /**
     * Used for dialogs and the recommendation engine, and cast to FragmentActivity in
     * implementShowCalculator, so it must be a FragmentActivity or showing the calculator throws
     * ClassCastException.
     */
    private final Context          mContext;
    private final Order            mOrder;
    private final Visit            mVisit;
    private final OrderListAdapter mAdapter;
    /**
     * True only for the eOrderingView transaction; saveData and the background save then write
     * nothing at all.
     */
    private final boolean          mReadOnlyMode;
    /**
     * Fixed at construction from the payform id; returned by useQuants() and used by the
     * multiselect save to pass each quantity through recalculateToQuant.
     */
    private final boolean mUseQuants;
    private final eTransactions    mTransaction;
    /**
     * Reused for every info click; setQueryParams overwrites the contract and product before each
     * cursor is opened.
     */
    private final ProductInfoSC mProductInfoSqlSrc;
    /**
     * Replaced on every implementShowCalculator call; the balance, minimum and save helpers read
     * quantity, date, distribution and facing strings from whichever calculator is current.
     */
    private GT_SWCalculator        mCalculator;
    /**
     * Public and may be null; both refresh points check for null before calling refreshList.
     */
    public GT_SWCalculator.IRefreshListCallback mRefreshCallback;
    /**
     * Created on the first getCalculatorModel call and then only updated with new ids, so
     * mCalcItemCollection keeps wrapping the same cursor order for the helper's lifetime.
     */
    private CursorOrder mCalcCursorOrder;
    /**
     * Holds one row when a single product is shown and every checked product in multiselection;
     * validation, the multiselect model and the background save all iterate it.
     */
    private DbCollection<ProductCalcModel> mCalcItemCollection;
    /**
     * True when the order's consumer unit is 0. It selects item-based rather than package-based
     * formatting and parsing everywhere below, and it is recomputed each time the calculator
     * opens.
     */
    private boolean mIsSinglePackage;
    /**
     * When true, the single-row model also shows the discounted price and the discount as
     * read-only elements.
     */
    private boolean mIsDiscountEnable = false;

    private static final double DOUBLE_ZERO         = 0.0;
    /**
     * Returned by calculateValue for keys it does not compute, and compared with a cursor column
     * in getCalculatorInfoList to choose the unit label.
     */
    private static final String STRING_ZERO_VALUE   = "0";
    public static final int     SKIP_INT_PARAM      = Integer.MAX_VALUE;

    /**
     * Compared with the visit's distribution and facing modes. TYPE_NO_CHECK omits the element and
     * skips saving it. TYPE_STOCK blanks a "-1" value and turns on the check-stock flag when
     * saving. TYPE_PRESENCE and TYPE_ABSENT pick the check and cross element types.
     */
    public static final int TYPE_PRESENCE = 0;
    public static final int TYPE_STOCK    = 1;
    public static final int TYPE_NO_CHECK = 2;
    public static final int TYPE_ABSENT   = 3;

    /**
     * Reset each time the calculator opens and set by the change listener and by every save path.
     * It is read on dismiss and in onPostExecute to decide whether the adapter is updated and the
     * list callback called; the background save writes it from its worker thread.
     */
    private boolean mWereChanges            = false;

    /**
     * Holds the most recently started multiselect save, so isSavingInProgress can report its
     * status.
     */
    private MultiSaveAsyncTask mMultiSaveAsyncTask;

    /**
     * Registered for the four tags in implementShowCalculator and unregistered on dismiss. Any
     * change to those tags while the calculator is open, including ones made by this helper's own
     * writes, marks mWereChanges.
     */
    private ChangeListener changeListener = new ChangeListener()
    {
        @Override
        public void onChanged(Object inciter)
        {
            mWereChanges = true;
        }
    };

    /**
     * Stores the collaborators and derives the read-only, package and quant flags once. Only
     * mIsSinglePackage is later recomputed, at each show. The order must already have a payform,
     * because its id is read here.
     */
    public CalculatorHelper(Context context,
                            Order order,
                            Visit visit,
                            OrderListAdapter adapter,
                            eTransactions transaction,
                            GT_SWCalculator.IRefreshListCallback iRefreshListCallback,
                            boolean isDiscountEnable)
    {
        mContext = context;
        mOrder = order;
        mVisit = visit;
        mAdapter = adapter;
        mTransaction = transaction;
        mProductInfoSqlSrc = new ProductInfoSC();
        mIsSinglePackage = (mOrder.getConsumerUnit() == 0);
        mRefreshCallback = iRefreshListCallback;
        // Read-only is decided solely by the transaction type; the product-level edit flags are
        // applied later, per model, in initialDataModel.
        mReadOnlyMode = mTransaction == eTransactions.eOrderingView;
        mUseQuants = DbOrderTypes.useQuants(mOrder.getPayform().getPayformId());
        mIsDiscountEnable = isDiscountEnable;
    }

    /**
     * Returns a new listener each call. On dismiss for a position outside the multiselection, it
     * restores that row's background, refreshes the adapter and list if anything changed, and
     * unregisters the change listener. For a multiselected position the whole block is skipped; in
     * that case the background save's onPostExecute refreshes the list.
     */
    @Override
    protected DialogInterface.OnDismissListener getOnDismissListener()
    {
        return new DialogInterface.OnDismissListener()
        {
            @Override
            public void onDismiss(DialogInterface dialog)
            {
                // Uses the calculator's current position rather than the position first clicked.
                if (!mAdapter.getActivityModel()
                        .isPositionInMultiselection(mCalculator.getCurrentPosition())) {
                    mAdapter.updateBackground(mCalculator.getCurrentPosition());
                    if (mWereChanges) {
                        mAdapter.update();
                        if(mRefreshCallback != null)
                            mRefreshCallback.refreshList();
                    }
                    // The tag array must stay identical to the one registered in
                    // implementShowCalculator so that the same registration is removed.
                    DbEngineProvider.getDbEngine().unRegisterTagChangeListener(new String[]{ VisModelsDepHolder.EChangeCode.eOrderDChange.tag, "tblOutletDistribution", "tblOutletFacing", "tblProductExpirationDate"}, changeListener);
                }
            }
        };
    }

    /**
     * The steps must run in this order. It resets the change flag, registers the listener, builds
     * the calculator subclass, declares which elements depend on quantity and only then shows the
     * dialog. columnKey becomes the initially selected element, and position decides between
     * single-row and multiselect behaviour.
     */
    @Override
    public void implementShowCalculator(int columnKey, int position, Object object)
    {
        final int clickedColumn = columnKey;
        final int clickedPosition = position;

        // Recomputed here so that a change to the order's consumer unit between two openings is
        // reflected in formatting and parsing.
        mIsSinglePackage = (mOrder.getConsumerUnit() == 0);
        mWereChanges = false;
        // Registered before the calculator is created, so database changes made while it is open
        // are caught; the dismiss listener removes the registration.
        DbEngineProvider.getDbEngine().registerTagChangeListener(new String[]{ VisModelsDepHolder.EChangeCode.eOrderDChange.tag, "tblOutletDistribution", "tblOutletFacing", "tblProductExpirationDate"}, changeListener);

        mCalculator = new GT_SWCalculator(mAdapter, position, null, true)
        {
            @Override
            public CalculatorData initialDataModel(Object object)
            {
                // A clicked row that belongs to the multiselection gets the aggregate model built
                // from every checked product instead of a per-product model.
                if (mAdapter.getActivityModel().isPositionInMultiselection(clickedPosition)) {
                    return initialMultiselectDataModel(object);
                }

                ProductCalcModel product = (ProductCalcModel)object;
                String productName = "";
                // The title is the optional product code followed by the full or short name,
                // depending on two preferences; with both off it is just the short name.
                if (Preferences.getObj().B_SHOW_PRODUCT_CODE.get()) {
                    productName = product.mProductCode + " ";
                }

                productName += (Preferences.getObj().B_SHOW_FULL_OR_SHORT_PRODUCT_NAME.get()) ?
                        product.mProductFullName : product.mProductShortName;

                // The second argument tells the model whether quantities are entered in packages,
                // which is the case whenever the order is not single-package.
                CalculatorData model = new CalculatorData(productName, !mIsSinglePackage, product.mProductId);

                model.setSelectedElementKey(clickedColumn);
                // Return orders never show the additional buttons.
                model.showAdditionalButtons(!mOrder.getIsReturn());

                // In a non-return visit, a product that needs distribution but still has the value
                // "-1" gets the same PARAM_CAN_NOT_EDIT flag on quantity as a product that cannot be
                // edited.
                boolean distributionNeedCheck = false;
                if(!mOrder.getIsReturn()
                        && mTransaction == eTransactions.eVisit
                        && product.mDistributionNecessary
                        && product.mDistributionValue.equals("-1"))
                    distributionNeedCheck = true;

                // Distribution and facing elements exist only in a non-return visit; each getter
                // returns null when its mode is TYPE_NO_CHECK.
                if (!mOrder.getIsReturn() && mTransaction == eTransactions.eVisit) {
                    model.addElement(getDistributionCalcElement(product));
                    model.addElement(getFacingCalculatorElement(product));
                }

                // ordered qty
                int orderedCalcElParamType = 0;
                // Allowing a leading dot is tied to package entry; single-package orders never get
                // this flag.
                if (!mIsSinglePackage) {
                    orderedCalcElParamType |= CalculatorConsts.PARAM_ALLOW_FIRST_DOT;
                }
                // block qunatity edit
                boolean denyEditQty = mTransaction == eTransactions.eOrderingEdit && product.mPricingPromoStockBounded;

                // The whole model becomes read-only when pricing forbids editing or the promo lock
                // applies; a distribution check alone only flags the quantity element.
                model.setReadOnly(!product.mPricingCanEdit|| denyEditQty);

                if (distributionNeedCheck || !product.mPricingCanEdit || denyEditQty) {
                    orderedCalcElParamType |= CalculatorConsts.PARAM_CAN_NOT_EDIT;
                }

                // Stock, ordered quantity and promo stock all pass through updateFormat with the
                // same weight flag, package size and package mode, so they display in the same
                // unit as the quantity being typed.
                double packageQty = product.mPackageQty;
                boolean isProductWeight = product.mProductIsWeight;
                String productStock = FormatterUtility.updateFormat(isProductWeight, product.mProductStockValue, packageQty, mIsSinglePackage);
                String orderedQty = FormatterUtility.updateFormat(isProductWeight, product.mOrderedDisplayQty, packageQty, mIsSinglePackage);
                String promoStock = FormatterUtility.updateFormat(isProductWeight, Double.valueOf(product.mStockSumByHLCodePromo), packageQty, mIsSinglePackage);

                model.addElement(CalculatorConsts.CALC_ELEMENT_QUANTITY, R.string.calc_info_count, CalculatorConsts.TYPE_TEXT, orderedQty,
                        new CalculatorElementParams(orderedCalcElParamType));

                // The manufacture date element is shown only with the residue limit preference. It
                // shows "-" when the product has no date, and saveData treats "-" as an
                // instruction to remove the date.
                if (Preferences.getObj().getUseResidueLimit()) {

                    String manufactureDateVal = "-";
                    if (product.mManufactureDate != null) {
                        // Stored dates are Julian day numbers, converted to a Date and formatted
                        // with the calculator's date format for display.
                        manufactureDateVal = CalculatorConsts.DATE_FORMAT.format(JulianDay.julianDayToDate(product.mManufactureDate.doubleValue()));
                    }

                    model.addElement(CalculatorConsts.CALC_ELEMENT_DATE, R.string.calc_manufacture_date,
                            CalculatorConsts.TYPE_TEXT, manufactureDateVal, new CalculatorElementParams(CalculatorConsts.PARAM_ALLOW_FIRST_DOT));
                }

                //productPrice/promoStock
                if (product.mPricingPromoStockBounded) {
                    model.addElement(CalculatorConsts.CALC_ELEMENT_STOCK_ACTION, R.string.calc_info_stock_promote,
                            CalculatorConsts.TYPE_TEXT, promoStock, new CalculatorElementParams(CalculatorConsts.PARAM_READ_ONLY));
                } else {
                    model.addElement(CalculatorConsts.CALC_ELEMENT_PRICE, R.string.calc_info_price, CalculatorConsts.TYPE_TEXT,
                            product.mProductPrice, new CalculatorElementParams(CalculatorConsts.PARAM_READ_ONLY));
                }

                //stockBalanceValue
                orderedCalcElParamType |= CalculatorConsts.PARAM_READ_ONLY;
                model.addElement(CalculatorConsts.CALC_ELEMENT_BALANCE, R.string.calc_info_balance,
                        CalculatorConsts.TYPE_TEXT, productStock, new CalculatorElementParams(orderedCalcElParamType));
                if (mIsDiscountEnable) {
                    model.addElement(CalculatorConsts.CALC_ELEMENT_PRICE_WITH_DISCOUNT, R.string.calc_info_price_with_discount, CalculatorConsts.TYPE_TEXT,
                            product.mProductPriceDiscount, new CalculatorElementParams(CalculatorConsts.PARAM_READ_ONLY));
                    model.addElement(CalculatorConsts.CALC_ELEMENT_DISCOUNT, R.string.calc_info_discount, CalculatorConsts.TYPE_TEXT,
                            product.mDiscount, new CalculatorElementParams(CalculatorConsts.PARAM_READ_ONLY));
                }

                // recommended
                model.setDefaultInfo(new CalculatorElement(CalculatorConsts.CALC_ELEMENT_RECOMMENDED_QUANTITY, R.string.calc_info_recommened,
                        CalculatorConsts.TYPE_TEXT, null, orderedCalcElParamType));

                // The estimate is shown only when the estimate preference is on, the transaction
                // is not eOrderingEdit, the order is not a return and previous orders are set to
                // be displayed.
                if(Preferences.getObj().getEnabledEstimateOrder() && mTransaction != eTransactions.eOrderingEdit && !mOrder.getIsReturn() && Preferences.getObj().B_SHOW_PREVIOUS_ORDER.get()) {

                    String estimateQty = FormatterUtility.updateFormat(isProductWeight, product.mEstimateQty, packageQty, mIsSinglePackage);
                    model.addElement(CalculatorConsts.CALC_ELEMENT_ESTIMATE, R.string.calc_info_estimate, CalculatorConsts.TYPE_TEXT,
                            estimateQty, new CalculatorElementParams());
                    if(Preferences.getObj().getCalcShowEstimateOrder()) {
                        // The recent estimate comes from ProductCache and is shown in square
                        // brackets.
                        String recentEstimateQty = FormatterUtility.updateFormat(isProductWeight, Double.valueOf(ProductCache.getRecentEstimate(product.mProductId)), packageQty, mIsSinglePackage);
                        model.addElement(CalculatorConsts.CALC_ELEMENT_ESTIMATE_LAST, R.string.calc_info_estimate_prev, CalculatorConsts.TYPE_TEXT,
                                "[" + recentEstimateQty + "]", new CalculatorElementParams(orderedCalcElParamType));
                    }
                }

                return model;
            }

            // Checks every product in mCalcItemCollection: one product for a single row, all
            // checked products in multiselection. Any promo-bound product over its promo stock
            // forces false. Any product below its minimum
            // adds a line to the message, shows the dialog and forces false.
            @Override
            public boolean canEnterCondition(Object object)
            {
                boolean canEnter = true;
                String incorrectItems = "";

                for (int i = 0; i < mCalcItemCollection.getCount(); i++) {
                    ProductCalcModel product = mCalcItemCollection.getItem(i);

                    // A product fails only when it is promo-bound and the quantity increase
                    // exceeds its promo stock; non-promo products always pass this step.
                    boolean passPromo = (product.mPricingPromoStockBounded && !passPromoBoundClause(product)) ? false : true;
                    if (!passPromo) {
                        canEnter = false;
                    }

                    // A product that fails the promo check is not checked for its minimum, so it
                    // adds no line to the message, and no dialog appears unless another product
                    // adds one.
                    if (passPromo) {
                        int requiredQty = checkMinimalOrderedQty(product);

                        if (requiredQty > 0) {
                            canEnter = false;
                            String requiredQtyStr = Integer.toString(requiredQty);

                            // In package mode the required quantity, counted in items, is
                            // converted to package text before being listed.
                            if (!mIsSinglePackage) {
                                requiredQtyStr = FormatterUtility.fromItemsToPackages(requiredQty, product.mPackageQty);
                            }

                            // Each offending product becomes an HTML line break plus name and
                            // amount, because the dialog renders its message with Html.fromHtml.
                            incorrectItems += String.format("<br>%s - %s", product.mProductShortName, requiredQtyStr);
                        }
                    }
                }
                // All failing products are gathered first, so a single dialog lists every one of
                // them.
                if (incorrectItems.length() != 0) {
                    canEnter = false;
                    showIncorrectOrderedQtyDialog(mContext, incorrectItems);
                }

                return canEnter;
            }

            // A single row is saved synchronously on the calling thread; a multiselection is
            // handed to MultiSaveAsyncTask.
            @Override
            public void onCalculatorEntered(Object object)
            {
                if (!mAdapter.getActivityModel().isPositionInMultiselection(mCalculator.getCurrentPosition())) {
                    saveData((ProductCalcModel) object);
                } else {
                    saveMultiselectData();
                }
            }

            // Scrolls the list to the position and queries either that row's product id or the
            // adapter's checked ids. It returns one ProductCalcModel for a single row and the
            // whole collection for a multiselected position, and initialDataModel casts it
            // accordingly.
            @Override
            public Object getCalculatorModel(int params)
            {
                mAdapter.scrollToPosition(params);
                String id;
                if (!mAdapter.getActivityModel().isPositionInMultiselection(params)){
                    ProductListModel product = (ProductListModel) mAdapter.getItem(params);
                    id = String.valueOf(product.mProductId);
                } else {
                    id = mAdapter.getCheckedItemIds();
                }

                // The first call creates the cursor order and the collection over it. Later calls
                // only re-run the query with new ids, so the existing collection sees the fresh
                // rows.
                if (mCalcCursorOrder == null) {
                    mCalcCursorOrder = DBProductsOrdering.createProductCalcModel(mVisit.getOutletId(), id, mOrder);
                    mCalcItemCollection = new DbCollection<>(ProductCalcModel.class,
                            DbBase.open(mCalcCursorOrder));
                } else {
                    DBProductsOrdering.updateProductCalcModel(mCalcCursorOrder, mVisit.getOutletId(), id, mOrder);
                }

                return !mAdapter.getActivityModel().isPositionInMultiselection(params) ?
                        mCalcItemCollection.getItem(0) : mCalcItemCollection;
            }

            // In multiselect mode next and previous navigation is hidden, along with the
            // additional buttons for return orders. A clicked position inside the multiselection
            // also hides the title and disables the additional buttons.
            @Override
            public void showCalculator(FragmentActivity fragmentActivity, DialogInterface.OnDismissListener dismissListener)
            {
                super.showCalculator(fragmentActivity,dismissListener);
                if (mAdapter.getActivityModel().isMultiselectMode()) {
                    mCalculator.hideNextPrevButtons();
                    if (mOrder.getIsReturn()) {
                        mCalculator.hideAdditionalButtons();
                    }
                }
                if (mAdapter.getActivityModel().isPositionInMultiselection(clickedPosition)) {
                    mCalculator.hideTitle();
                    mCalculator.enableAdditionalButtons(false);
                }
            }

            // Only balance and stock-action are computed, the two keys made dependent on quantity
            // after construction; any other key gets "0".
            @Override
            public String calculateValue(int key, Object object)
            {
                String value;
                switch (key) {
                    case CalculatorConsts.CALC_ELEMENT_BALANCE:
                        value = getProductBalanceStr((ProductCalcModel) object);
                        break;
                    case CalculatorConsts.CALC_ELEMENT_STOCK_ACTION:
                        value = getActionBalanceStr((ProductCalcModel) object);
                        break;
                    default:
                        value = STRING_ZERO_VALUE;
                        break;
                }

                return value;
            }

            // The average quantity comes from DBCalculator and is formatted the same way as the
            // other quantities for this product.
            @Override
            public String calculateAvgValue(Object object)
            {
                ProductCalcModel product = (ProductCalcModel) object;
                double average = DBCalculator.getAverageQty(product.mProductId);
                return FormatterUtility.updateFormat(product.mProductIsWeight, average, product.mPackageQty, mIsSinglePackage);
            }

            // Passes the raw distribution and facing strings to the recommendation engine together
            // with the package-mode flag.
            @Override
            public String calculateRecValue(Object obj, String distribution, String facing)
            {
                return OrderRecommendedEngine.manualRecommendedQty(((ProductCalcModel) obj).mProductId,
                        distribution, facing, !mIsSinglePackage, mContext);
            }

            @Override
            public String calculateLastValue(Object object)
            {
                ProductCalcModel product = (ProductCalcModel) object;
                double last = DBCalculator.getLastQty(product.mProductId);

                return FormatterUtility.updateFormat(product.mProductIsWeight, last, product.mPackageQty, mIsSinglePackage);
            }

            @Override
            public InfoList calculateInfoClick(Object object)
            {
                return getCalculatorInfoList((ProductCalcModel) object);
            }

            @Override
            public boolean useQuants()
            {
                return mUseQuants;
            }

            // Reads the order directly instead of the cached flag, so it reflects the consumer
            // unit at the moment it is called.
            @Override
            public boolean isSinglePackage()
            {
                return mOrder.getConsumerUnit() == 0;
            }

            // Builds a model for the whole multiselection. The title is empty, the product id is
            // 0, prev/next state is set to 0,0, and distribution and facing are built from a null
            // product, so they start blank. Quantity and date also start empty, and the background
            // save reads an empty quantity as a request to use the recommendation.
            private CalculatorData initialMultiselectDataModel(Object object)
            {
                CalculatorData model = new CalculatorData("", !mIsSinglePackage, 0);
                model.setSelectedElementKey(clickedColumn);
                model.showAdditionalButtons(!mOrder.getIsReturn());
                model.updatePrevNextButtonState(0,0);

                if (!mOrder.getIsReturn() && mTransaction == eTransactions.eVisit) {
                    model.addElement(getDistributionCalcElement(null));
                    model.addElement(getFacingCalculatorElement(null));
                }

                int orderedCalcElParamType = 0;
                if (!mIsSinglePackage) {
                    orderedCalcElParamType |= CalculatorConsts.PARAM_ALLOW_FIRST_DOT;
                }

                boolean isDistributionNecessary = false;
                boolean denyEditQty = false;
                boolean canEdit = true;
                // Combines all checked products. Any product needing distribution or being
                // promo-bound sets that flag, and any product that cannot be edited clears
                // canEdit. For three products where only the second has mPricingCanEdit false,
                // canEdit ends false.
                for (int i = 0; i < mCalcItemCollection.getCount(); i++) {
                    ProductCalcModel product = mCalcItemCollection.getItem(i);
                    if (!isDistributionNecessary) {
                        isDistributionNecessary = product.mDistributionNecessary;
                    }
                    if (!denyEditQty) {
                        denyEditQty = product.mPricingPromoStockBounded;
                    }
                    if (canEdit) {
                        canEdit = product.mPricingCanEdit;
                    }
                }

                // block input when distribution is locked
                boolean distributionCheckNeeded = false;
                // Unlike the single-row model, this does not look at a current distribution value;
                // in a non-return visit, one product needing distribution is enough to flag
                // quantity as not editable.
                if (!mOrder.getIsReturn() &&
                        mTransaction == eTransactions.eVisit &&
                        isDistributionNecessary) {
                    distributionCheckNeeded = true;
                }

                // check product quantity
                denyEditQty = mTransaction == eTransactions.eOrderingEdit && denyEditQty;
                model.setReadOnly(!canEdit || denyEditQty);

                if (distributionCheckNeeded || !canEdit || denyEditQty) {
                    orderedCalcElParamType |= CalculatorConsts.PARAM_CAN_NOT_EDIT;
                }

                model.addElement(CalculatorConsts.CALC_ELEMENT_QUANTITY, R.string.calc_info_count, CalculatorConsts.TYPE_TEXT, "",
                        new CalculatorElementParams(orderedCalcElParamType));

                if (Preferences.getObj().getUseResidueLimit()) {
                    model.addElement(CalculatorConsts.CALC_ELEMENT_DATE, R.string.calc_manufacture_date,
                            CalculatorConsts.TYPE_TEXT, "", new CalculatorElementParams(CalculatorConsts.PARAM_ALLOW_FIRST_DOT));
                }

                return model;
            }
        };

        // Balance is always recomputed from quantity. Stock-action is only added for a single
        // promo-bound row, matching the element created in initialDataModel, and the multiselect
        // check comes first so the row cast is not attempted in multiselect mode.
        mCalculator.addDepending(CalculatorConsts.CALC_ELEMENT_BALANCE, new Integer[]{ CalculatorConsts.CALC_ELEMENT_QUANTITY });
        if (!mAdapter.getActivityModel().isMultiselectMode() &&
                ((ProductCalcModel)mCalculator.getCurrentRowModel()).mPricingPromoStockBounded) {
            mCalculator.addDepending(CalculatorConsts.CALC_ELEMENT_STOCK_ACTION, new Integer[]{ CalculatorConsts.CALC_ELEMENT_QUANTITY });
        }
        // Passes this helper as the second argument, which supplies the dismiss behaviour.
        mCalculator.showCalculator((FragmentActivity) mContext, this);
    }

    /**
     * Returns null when the query finds no row; otherwise it reads fixed cursor column positions
     * and pairs each with a label. A payform id equal to Integer.MAX_VALUE is replaced by
     * Long.MIN_VALUE before it is used as the query's contract parameter.
     */
    private InfoList getCalculatorInfoList(ProductCalcModel product)
    {
        InfoList infoList = null;
        long contractId = mOrder.getPayform().getPayformId();
        if(contractId == Integer.MAX_VALUE) {
            contractId = Long.MIN_VALUE;
        }
        mProductInfoSqlSrc.setQueryParams(contractId, product.mProductId);
        CursorOrder co = new CursorOrder(mProductInfoSqlSrc);

        Cursor cursor = DbEngineProvider.getDbEngine().openCursor(co);

        if (cursor.moveToFirst()) {
            infoList = new InfoList();
            String value = cursor.getString(0);
            infoList.addInfoItem(new CalculatorElement(CalculatorConsts.DOESNT_MATTER, R.string.label_full_info_product_code, CalculatorConsts.TYPE_TEXT, value));
            value = cursor.getString(13);
            infoList.addInfoItem(new CalculatorElement(CalculatorConsts.DOESNT_MATTER, R.string.label_full_info_bar_code, CalculatorConsts.TYPE_TEXT, value));
            value = cursor.getString(5) + " " + SalesWorksApplication.getContext().getString(R.string.label_volume_dal);
            infoList.addInfoItem(new CalculatorElement(CalculatorConsts.DOESNT_MATTER, R.string.label_full_info_product_volume, CalculatorConsts.TYPE_TEXT, value));

            // The unit label is the text of column 14 when column 15 equals "0"; otherwise it is
            // the localized pieces label.
            String unit = (cursor.getString(15).equals(STRING_ZERO_VALUE)) ? cursor.getString(14): SalesWorksApplication.getContext().getString(R.string.label_quantity_pieces);
            value = cursor.getString(6) + " " + unit;
            infoList.addInfoItem(new CalculatorElement(CalculatorConsts.DOESNT_MATTER, R.string.label_full_info_product_qty, CalculatorConsts.TYPE_TEXT, value));

            value = cursor.getString(17);
            infoList.addInfoItem(new CalculatorElement(CalculatorConsts.DOESNT_MATTER, R.string.label_full_info_product_price, CalculatorConsts.TYPE_TEXT, value));

            value = cursor.getString(18);
            // The quant line is added only when that column is neither null nor empty.
            if (!TextUtils.isEmpty(value)) {
                infoList.addInfoItem(new CalculatorElement(CalculatorConsts.DOESNT_MATTER, R.string.label_full_info_product_quant_qty, CalculatorConsts.TYPE_TEXT, value));
            }
        }
        // Closed on both paths, whether or not a row was found.
        cursor.close();
        return infoList;
    }

    /**
     * Remaining promo stock is the stored promo stock minus the change from the already ordered
     * quantity. With promo stock 10, product qty 4 and 6 entered, this gives 10 - (6 - 4) = 8. It
     * returns "" when the product or order is null.
     */
    private String getActionBalanceStr(ProductCalcModel product)
    {
        String formatedBalance = "";

        if (product != null && mOrder != null) {
            String cQty = mCalculator.getStringValue(CalculatorConsts.CALC_ELEMENT_QUANTITY);
            double currentQty = FormatterUtility.truncateToMaxPossible(
                    cQty, product.mProductIsWeight, product.mPackageQty, mIsSinglePackage);
            Double stockBalance = Double.valueOf(product.mStockSumByHLCodePromo) - (currentQty - product.mProductQty);
            formatedBalance = FormatterUtility.updateFormat(product.mProductIsWeight, stockBalance.doubleValue(), product.mPackageQty, mIsSinglePackage);
        }

        return formatedBalance;
    }

    /**
     * Parses the typed quantity, negates it for return orders, and formats the balance from
     * getProductBalance. For a return with 3 typed, the entered count becomes -3, so the shown
     * stock grows.
     */
    private String getProductBalanceStr(ProductCalcModel product)
    {
        String formatedBalance = "";

        if (product != null && mOrder != null) {

            String strEnteredCount = mCalculator.getStringValue(CalculatorConsts.CALC_ELEMENT_QUANTITY);
            double enteredCount = FormatterUtility.truncateToMaxPossible(strEnteredCount, product.mProductIsWeight, product.mPackageQty, mIsSinglePackage);
            
            if(mOrder.getIsReturn())
                enteredCount = -enteredCount;

            formatedBalance = FormatterUtility.updateFormat(product.mProductIsWeight, getProductBalance(product, enteredCount).doubleValue(), product.mPackageQty, mIsSinglePackage);
        }

        return formatedBalance;
    }

    /**
     * The incorrect items string is inserted into the localized message and rendered as HTML.
     */
    private void showIncorrectOrderedQtyDialog(Context context, String incorrectItems)
    {
        MessageDialog messageDialog = new MessageDialog(context,
                10000,
                Html.fromHtml(String.format(context.getString(R.string.msg_incorrect_prod_qty),incorrectItems)));
        messageDialog.show();
    }

    /**
     * Returns the minimum quantity, in whole items, that must be ordered, or 0 when the entry is
     * acceptable. Return orders and a zero entry always return 0. The minimum is lowered to what
     * free bonus stock and promo stock can cover. With minimum 12, 5 entered, bonus stock 10,
     * bonus ordered 2 and nothing yet ordered, free bonus is 10 - 7 = 3, so 8 is required. If free
     * bonus were 0, the minimum would fall to 5 and the result would be 0.
     */
    private int checkMinimalOrderedQty(ProductCalcModel product)
    {
        int restoredQty = 0;
        if (!mOrder.getIsReturn()) {
            String strEnteredCount = mCalculator.getStringValue(CalculatorConsts.CALC_ELEMENT_QUANTITY);
            double enteredCount = FormatterUtility.truncateToMaxPossible(strEnteredCount, product.mProductIsWeight, product.mPackageQty, mIsSinglePackage);
            double minimalQty = product.mMinimumAllowedQty;

            // The caps apply only when a positive minimum exceeds a positive entry; a bonus stock
            // of -1 skips the bonus cap.
            if (minimalQty > 0 && enteredCount > 0 && minimalQty > enteredCount) {
                if (product.mBonusStock != -1) {
                    double freeBonus = product.mBonusStock - getBonusOrdered(product, enteredCount);

                    if ((minimalQty - enteredCount) > freeBonus) {
                        minimalQty = enteredCount + freeBonus;
                    }
                }

                if (product.mPricingPromoStockBounded) {
                    double promoStock = Double.valueOf(product.mStockSumByHLCodePromo) + product.mProductQty - enteredCount;
                    if ((minimalQty - enteredCount) > promoStock) {
                        minimalQty = enteredCount + promoStock;
                    }
                }
            }

            if (enteredCount > 0 && minimalQty > enteredCount) {
                // The cast truncates, so a fractional minimum such as 7.6 items is reported as 7.
                restoredQty = (int) minimalQty;
            }
        }

        return restoredQty;
    }

    /**
     * Passes when the increase over the already ordered quantity does not exceed the promo stock.
     * With promo stock 3, product qty 2 and 6 entered, the increase is 4, so it fails; with 5
     * entered, the increase is 3 and it passes.
     */
    private boolean passPromoBoundClause(ProductCalcModel product)
    {
        String strEnteredCount = mCalculator.getStringValue(CalculatorConsts.CALC_ELEMENT_QUANTITY);
        double enteredCount = FormatterUtility.truncateToMaxPossible(strEnteredCount, product.mProductIsWeight, product.mPackageQty, mIsSinglePackage);
        double promoQty = enteredCount - product.mProductQty;

        return !(promoQty > Double.valueOf(product.mStockSumByHLCodePromo));
    }

    /**
     * Returns null when the visit's distribution mode is TYPE_NO_CHECK. The value is blank for a
     * null model, for an item in the multiselection, or for a "-1" value in stock mode; otherwise
     * the stored distribution value is used.
     */
    private CalculatorElement getDistributionCalcElement(ProductCalcModel model)
    {
        CalculatorElement element = null;
        int distributionType = mVisit.getDistributionMode();

        if (distributionType != TYPE_NO_CHECK) {
            boolean checkStock = distributionType == TYPE_STOCK;
            boolean emptyInfoValue = model == null
                    || mAdapter.getActivityModel().isItemInMultiselection(model.mProductId)
                    || (checkStock && "-1".equals(model.mDistributionValue));
            String value = (emptyInfoValue) ? "" : model.mDistributionValue;
            element = new CalculatorElement(CalculatorConsts.CALC_ELEMENT_DISTRIBUTION, R.string.label_distribution_product_distribution,
                                            getElementType(distributionType), value);
        }

        return element;
    }

    private CalculatorElement getFacingCalculatorElement(ProductCalcModel model)
    {
        CalculatorElement element = null;
        // Facing is forced to TYPE_NO_CHECK for return orders and when the installed-column
        // preference is off; otherwise the visit's facing mode is used.
        int facingType = (!(mOrder.getIsReturn() || !Preferences.getObj().I_INSTALLED_COL_SHOW.get())) ? mVisit.getFacingMode() : TYPE_NO_CHECK;

        if (facingType != TYPE_NO_CHECK) {
            boolean checkStock = facingType == TYPE_STOCK;
            boolean emptyInfoValue = model == null
                    || mAdapter.getActivityModel().isItemInMultiselection(model.mProductId)
                    || (checkStock && "-1".equals(model.mFacingValue));
            String value = (emptyInfoValue) ? "" : model.mFacingValue;
            element = new CalculatorElement(CalculatorConsts.CALC_ELEMENT_FACING, R.string.label_distribution_product_facing,
                                            getElementType(facingType), value);
        }

        return element;
    }

    /**
     * Stock left after the entry: stock + already ordered - entered. With stock 50, 4 already
     * ordered and 10 entered, the result is 44. If the entry equals the displayed ordered
     * quantity, or the product has no stock accounting, the stored stock is returned unchanged. A
     * returnable tare product counts the entry as 0, and for returns the ordered quantity is
     * negated to match the negative entry.
     */
    private Double getProductBalance(ProductCalcModel product, double enteredCount)
    {
        Double stockBalance = (double) 0;

        if (mOrder != null && product != null) {
            if (product.mOrderedDisplayQty != enteredCount && product.mStockAccounting) {
                if (product.mIsReturnable && product.mProductIsTare) {
                    enteredCount = (double) 0;
                }

                Double currentOrdered = product.mProductQty;
                if (mOrder.getIsReturn()) {
                    currentOrdered = -currentOrdered;
                }

                stockBalance = product.mProductStockValue
                        + currentOrdered - enteredCount;
            } else {
                stockBalance = product.mProductStockValue;
            }
        }

        return stockBalance;
    }

    /**
     * Bonus already ordered plus the change from the displayed ordered quantity. With 2 bonus
     * ordered, 0 displayed and 5 entered, it returns 7. A returnable tare product counts the entry
     * as 0, and an unchanged entry returns the stored bonus quantity.
     */
    private Double getBonusOrdered(ProductCalcModel product, double enteredCount)
    {
        Double bonusOrdered = (double) 0;

        if (mOrder != null && product != null) {
            if (product.mOrderedDisplayQty != enteredCount) {
                if (product.mIsReturnable && product.mProductIsTare) {
                    enteredCount = 0;
                }
                bonusOrdered = product.mBonusOrderedQty + enteredCount - product.mOrderedDisplayQty;
            } else {
                bonusOrdered = product.mBonusOrderedQty;
            }
        }

        return bonusOrdered;
    }

    /**
     * Writes one product inside a single database transaction and does nothing for a null product
     * or in read-only mode. If anything throws before setTransactionSuccessful, that call is
     * skipped and endTransaction runs from the finally block.
     */
    private void saveData(ProductCalcModel product)
    {
        if (product != null && !mReadOnlyMode) {
            try {
                DbBase.beginTransaction();
                String strEnteredCount = mCalculator.getStringValue(CalculatorConsts.CALC_ELEMENT_QUANTITY);
                double enteredCount = FormatterUtility.truncateToMaxPossible(strEnteredCount, product.mProductIsWeight, product.mPackageQty, mIsSinglePackage);

                // Returns are stored as negative quantities, so the entry is negated before it is
                // compared with the displayed ordered quantity.
                if (mOrder.getIsReturn()) {
                    enteredCount = -enteredCount;
                }

                int productId = product.mProductId;

                // save after recommendation rounding if needed
                CalculatorElement recommendEl = mCalculator.getElementByKey(CalculatorConsts.CALC_ELEMENT_RECOMMENDED_QUANTITY);
                if (recommendEl != null) {
                    String value = recommendEl.getValue();
                    if (value != null) {
                        Double recom = FormatterUtility.truncateToMaxPossible(value, product.mProductIsWeight, product.mPackageQty, mIsSinglePackage);
                        OutletRecommendWorksetOperations.setProductQty(mOrder.getOrderNo(), productId, recom);
                    }
                }

                // Order rows, warehouse stock and bonuses are touched only when the entry differs
                // from the displayed ordered quantity.
                if (enteredCount != product.mOrderedDisplayQty) {

                    mWereChanges = true;

                    // Any non-zero entry, including a negative return quantity, creates or updates
                    // the order row; exactly zero deletes it.
                    if (Math.abs(enteredCount) > 0) {

                        int val = 0;
                        double stockQty = enteredCount;

                        // For a returnable tare product the truncated count goes into the integer
                        // argument and the stock quantity argument is 0, the same case in which
                        // getProductBalance ignores the entry.
                        if (product.mProductIsTare && product.mIsReturnable) {
                            val = (int) enteredCount;
                            stockQty = 0;
                        }

                        if (DBProductsOrdered.isProductOrdered(mOrder.getOrderNo(), productId)) {
                            DBProductsOrdered.updateProductOrdering(mOrder.getOrderNo(), productId, null, null, null, val, stockQty, (double) product.mProductVat, 0, true);
                        } else {
                            DBProductsOrdered.createProductOrdering(mOrder.getOrderNo(), productId, product.mRealPrice, null, product.mRealPrice, val, stockQty, (double) product.mProductVat, 0, true);
                        }
                    } else if (enteredCount == 0) {
                        DBProductsOrdered.deleteProductOrdering(mOrder.getOrderNo(), productId, true);
                    }
                    // Warehouse stock is updated after the order row changes, in the create,
                    // update and delete cases alike.
                    updateWarehouseStock(product, enteredCount);

                    // Only bonus products bound to promo stock adjust pricing bonus stock, by the
                    // difference between the new and the old quantity.
                    if (product.mIsBonuse && product.mPricingPromoStockBounded) {
                        DbOutletContract.pricingBonusStockChange(productId, enteredCount - product.mOrderedDisplayQty);
                    }

                    DbOutletBonuses.updateBonusOrderedItem(mVisit.getOutletId(), product.mProductId, getBonusOrdered(product, enteredCount));
                }
                // An empty date string leaves the stored date alone, "-" removes it, and anything
                // else is parsed. A parse failure is only logged, and no date is written.
                if (Preferences.getObj().getUseResidueLimit()) {
                    String manufactureDate = mCalculator.getStringValue(CalculatorConsts.CALC_ELEMENT_DATE);

                    if (!manufactureDate.equals("")){
                        mWereChanges = true;
                        if (manufactureDate.equals("-")) {
                            DBProductsOrdered.removeManufactureDate(mVisit.getOlCardId(), String.valueOf(productId));
                        } else {
                            Double manufactureDateValue = null;
                            try {
                                manufactureDateValue = JulianDay.dateToJulianDay(
                                        CalculatorConsts.DATE_FORMAT.parse(manufactureDate));
                            } catch (ParseException e) {
                                Log.e("Calculator", "Date format error");
                            }
                            if (manufactureDateValue != null) {
                                DBProductsOrdering.saveManufactureDate(mVisit.getOlCardId(), String.valueOf(productId), manufactureDateValue);
                            }
                        }
                    }
                }

                // Distribution, facing and estimate are saved only during a visit.
                if (mTransaction == eTransactions.eVisit) {


                    String strDistribution = mCalculator.getStringValue(CalculatorConsts.CALC_ELEMENT_DISTRIBUTION);
                    String strFacing = mCalculator.getStringValue(CalculatorConsts.CALC_ELEMENT_FACING);
                    String estimated = mCalculator.getStringValue(CalculatorConsts.CALC_ELEMENT_ESTIMATE);

                    int distributionType = mVisit.getDistributionMode();
                    boolean emptyValue = strDistribution.equals("");
                    long outletId = mVisit.getOlCardId();

                    // Distribution is written only when its mode is not TYPE_NO_CHECK, the field
                    // is not empty and the value differs from the stored one.
                    if (distributionType != TYPE_NO_CHECK
                            && !emptyValue
                            && !strDistribution.equals(product.mDistributionValue)) {
                        boolean checkStock = distributionType == TYPE_STOCK;
                        // The final flag is true only in package mode with stock-type
                        // distribution; the same rule applies to facing.
                        DbDistribution.setDistribution(outletId, String.valueOf(product.mProductId), strDistribution, null, !mIsSinglePackage && checkStock);
                        Log.i("SAVE", "disrt: " + strDistribution + " price: 0.0");
                        mWereChanges = true;
                    }


                    int facingType = mVisit.getFacingMode();
                    // Facing uses the installed-column preference and its own mode, mirroring the
                    // conditions under which the element was shown.
                    boolean isShowFacing = (Preferences.getObj().I_INSTALLED_COL_SHOW.get() && (facingType != TYPE_NO_CHECK));
                    if (isShowFacing && !strFacing.equals("") && (!strFacing.equals(product.mFacingValue))) {
                        boolean checkStock = (facingType == TYPE_STOCK);

                        DbDistribution.setFacing(outletId, String.valueOf(product.mProductId), strFacing, null, !mIsSinglePackage && checkStock);
                        Log.i("SAVE", "facing: " + strFacing + " price: 0.0");
                        mWereChanges = true;
                    }

                    // The estimate is written whenever the preference is on and the string differs
                    // from the stored estimate quantity.
                    if (Preferences.getObj().getEnabledEstimateOrder()
                            && !estimated.equals(product.mEstimateQty)) {
                        double qty = FormatterUtility.truncateToMaxPossible(estimated, product.mProductIsWeight, product.mPackageQty, mIsSinglePackage);
                        DbEstimateOrder.set(String.valueOf(productId), String.valueOf(qty));
                    }
                }

                DbBase.setTransactionSuccessful();
            } finally {
                DbBase.endTransaction();
            }
        }
    }

    /**
     * Reads the calculator values on the calling thread and passes them in a fixed order: 0
     * quantity, 1 date, 2 distribution, 3 facing. Fields that do not apply are passed as "", and
     * doInBackground depends on this order.
     */
    private void saveMultiselectData()
    {
        mMultiSaveAsyncTask = new MultiSaveAsyncTask();
        mMultiSaveAsyncTask.execute(new String[] {
                mCalculator.getStringValue(CalculatorConsts.CALC_ELEMENT_QUANTITY),
                Preferences.getObj().getUseResidueLimit() ? mCalculator.getStringValue(CalculatorConsts.CALC_ELEMENT_DATE) : "",
                (mTransaction == eTransactions.eVisit) ? mCalculator.getStringValue(CalculatorConsts.CALC_ELEMENT_DISTRIBUTION) : "",
                (mTransaction == eTransactions.eVisit) ? mCalculator.getStringValue(CalculatorConsts.CALC_ELEMENT_FACING) : ""
        });
    }

    /**
     * Saves every checked product in one transaction on a background thread, shows a progress
     * dialog while it runs, and refreshes the list afterwards if anything changed.
     */
    class MultiSaveAsyncTask extends AsyncTask<String, Integer, Void>
    {
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            mAdapter.getActivityModel().showSaveMultiSelectDataDialog();
        }

        @Override
        protected Void doInBackground(String... values)
        {
            if (!mReadOnlyMode) {
                try {
                    DbBase.beginTransaction();

                    // The auto-pack preparation and the performMultiselectAutoPack call after the
                    // product loop run inside the same transaction as the product writes.
                    DBProductsOrdered.AutoPackSupport.prepareMultiselectAutoPack(mOrder.getOrderNo());

                    String strEnteredCount = values[0];
                    String strDistribution = values[2];
                    String strFacing = values[3];
                    double enteredCount;

                    boolean useDistributionCalc = Preferences.getObj().B_DISTRIBUTION_NECESSARY.get();
                    boolean recommendForAll =  Preferences.getObj().B_ORDER_RECOMMENDED_FOR_ALL_PRODUCTS.get();
                    boolean needRecommendBeDisplayed =  Preferences.getObj().B_NEED_RECOMMEND_ORDER.get();

                    // Products are written when a quantity was typed, or when a usable
                    // distribution value lets a recommended quantity be computed. That needs a
                    // checked distribution mode, a value that does not lock quantity, a non-return
                    // order, and either the distribution preference or both recommendation
                    // preferences.
                    if (!strEnteredCount.equals("")
                            || (mVisit.getDistributionMode() != TYPE_NO_CHECK
                            && !strDistribution.equals("")
                            && !isQuantityLocked(strDistribution)
                            && !mOrder.getIsReturn()
                            && (useDistributionCalc || (recommendForAll && needRecommendBeDisplayed)))) {


                        mWereChanges = true;


                        for (int i = 0; i < mCalcItemCollection.getCount(); i++) {
                            ProductCalcModel product = mCalcItemCollection.getItem(i);
                            // Reset for every product, because an empty entry is replaced by that
                            // product's own recommended quantity.
                            strEnteredCount = values[0];
                            if (strEnteredCount.equals("")) {
                                // A blank facing is passed as null. A null recommendation skips
                                // the product entirely.
                                strEnteredCount = OrderRecommendedEngine.autoRecommendedQty(product.mProductId, strDistribution,
                                        strFacing.equals("") ? null : strFacing, !mIsSinglePackage, mContext);
                            }
                            if (strEnteredCount != null) {
                                if (mUseQuants) {
                                    // With quants, the entry is recalculated against the product's
                                    // quant size and the threshold preference before parsing.
                                    strEnteredCount = FormatterUtility.recalculateToQuant(strEnteredCount, product.mQuantQTY,
                                            Preferences.getObj().I_QUANT_THRESHOLD.get(),
                                            product.mPackageQty, mIsSinglePackage, product.mProductIsWeight);
                                }
                                enteredCount = FormatterUtility.truncateToMaxPossible(
                                        strEnteredCount, product.mProductIsWeight, product.mPackageQty, mIsSinglePackage);

                                if (mOrder.getIsReturn()) {
                                    enteredCount = -enteredCount;
                                }
                                int productId = product.mProductId;

                                // Same write rules as saveData, but with false as the last
                                // argument; mWereChanges was already set before the loop.
                                if (enteredCount != product.mOrderedDisplayQty) {

                                    if (Math.abs(enteredCount) > 0) {

                                        int val = 0;
                                        double stockQty = enteredCount;

                                        if (product.mProductIsTare && product.mIsReturnable) {
                                            val = (int) enteredCount;
                                            stockQty = 0;
                                        }

                                        if (DBProductsOrdered.isProductOrdered(mOrder.getOrderNo(), productId)) {
                                            DBProductsOrdered.updateProductOrdering(mOrder.getOrderNo(), productId, null, null, null, val, stockQty, (double) product.mProductVat, 0, false);
                                        } else {
                                            DBProductsOrdered.createProductOrdering(mOrder.getOrderNo(), productId, product.mRealPrice, null, product.mRealPrice, val, stockQty, (double) product.mProductVat, 0, false);
                                        }
                                    } else if (enteredCount == 0) {
                                        DBProductsOrdered.deleteProductOrdering(mOrder.getOrderNo(), productId, false);
                                    }
                                    updateWarehouseStock(product, enteredCount);

                                    if (product.mIsBonuse && product.mPricingPromoStockBounded) {
                                        DbOutletContract.pricingBonusStockChange(productId, enteredCount - product.mOrderedDisplayQty);
                                    }
                                    DbOutletBonuses.updateBonusOrderedItem(mVisit.getOutletId(), product.mProductId, getBonusOrdered(product, enteredCount));

                                    // Progress is reported only for products whose quantity
                                    // changed, using the loop index against the checked-item
                                    // count.
                                    publishProgress(i, mAdapter.getCheckedItemsCount());
                                }
                            }
                        }
                    }

                    DBProductsOrdered.AutoPackSupport.performMultiselectAutoPack(mOrder.getOrderNo());

                    if (Preferences.getObj().getUseResidueLimit()) {
                        String manufactureDate = values[1];

                        if (!manufactureDate.equals("")){
                            mWereChanges = true;
                            if (manufactureDate.equals("-")) {
                                // The date is removed or saved for all checked ids at once, using
                                // the same "", "-" and parse rules as saveData.
                                DBProductsOrdered.removeManufactureDate(mVisit.getOlCardId(), mAdapter.getCheckedItemIds());
                            } else {
                                Double manufactureDateValue = null;
                                try {
                                    manufactureDateValue = JulianDay.dateToJulianDay(
                                            CalculatorConsts.DATE_FORMAT.parse(manufactureDate));
                                } catch (ParseException e) {
                                    Log.e("Calculator", "Date format error");
                                }
                                if (manufactureDateValue != null) {
                                    DBProductsOrdering.saveManufactureDate(mVisit.getOlCardId(), mAdapter.getCheckedItemIds(), manufactureDateValue);
                                }
                            }
                        }
                    }

                    if (mTransaction == eTransactions.eVisit) {

                        int distributionType = mVisit.getDistributionMode();

                        // Distribution is written for all checked ids whenever the field is not
                        // empty, without comparing it with stored values.
                        if (distributionType != TYPE_NO_CHECK &&
                                !strDistribution.equals("")){
                            mWereChanges = true;
                            boolean checkStock = (distributionType == TYPE_STOCK);
                            DbDistribution.setDistribution(mVisit.getOlCardId(), mAdapter.getCheckedItemIds(), strDistribution, null, !mIsSinglePackage && checkStock);
                        }


                        int facingType = mVisit.getFacingMode();
                        boolean isShowFacing = (Preferences.getObj().I_INSTALLED_COL_SHOW.get() && facingType != TYPE_NO_CHECK);
                        if (isShowFacing && !strFacing.equals("")) {
                            mWereChanges = true;
                            boolean checkStock = (facingType == TYPE_STOCK);
                            DbDistribution.setFacing(mVisit.getOlCardId(), mAdapter.getCheckedItemIds(), strFacing, null, !mIsSinglePackage && checkStock);
                        }
                    }

                    DbBase.setTransactionSuccessful();
                } finally {
                    DbBase.endTransaction();
                }
            }

            return null;
        }

        /**
         * Returns true only when the distribution preference is on, the order is not a return, at
         * least one checked product needs distribution, and the value is "-1" or empty. Any other
         * value returns false right away.
         */
        private boolean isQuantityLocked(String strDistribution)
        {
            boolean quantityLocked = false;

            if (Preferences.getObj().B_DISTRIBUTION_NECESSARY.get()
                    && !mOrder.getIsReturn()) {

                boolean isDistributionNecessary = false;
                for (int i = 0; i < mCalcItemCollection.getCount(); i++) {
                    ProductCalcModel product = mCalcItemCollection.getItem(i);
                    isDistributionNecessary = product.mDistributionNecessary;
                    if (isDistributionNecessary){
                        break;
                    }
                }
                if (isDistributionNecessary) {
                    if (strDistribution.equals("-1") || strDistribution.equals("")) {
                        quantityLocked = true;
                    } else {
                        return false;
                    }
                }
            }

            return quantityLocked;
        }

        /**
         * Converts the index and the total to a percentage; index 3 of 8 gives 37.5, truncated to
         * 37.
         */
        @Override
        protected void onProgressUpdate(Integer... values)
        {
            int progress = (int)( ((float)values[0] / (float)values[1]) * 100);
            mAdapter.getActivityModel().updateSaveMultiSelectDataDialog(progress);
            super.onProgressUpdate(values);
        }

        /**
         * Runs after the background work: it hides the progress dialog and refreshes the adapter
         * and list if any save set mWereChanges.
         */
        @Override
        protected void onPostExecute(Void v)
        {
            super.onPostExecute(v);
            mAdapter.getActivityModel().hideSaveMultiSelectDataDialog();
            if(mWereChanges) {
                mAdapter.update();
                if(mRefreshCallback != null)
                    mRefreshCallback.refreshList();
            }
        }
    }

    /**
     * Computes the new balance with the same rules as the displayed balance and passes it with the
     * order's warehouse id; updateIfNeeded decides whether to write it.
     */
    private void updateWarehouseStock(ProductCalcModel product, double enteredCount)
    {
        double newStockValue = getProductBalance(product, enteredCount);
        DbProductStocks.updateIfNeeded(newStockValue, product.mProductId, mOrder.getWarehouseId());
    }

    /**
     * TYPE_PRESENCE maps to TYPE_CHECK, TYPE_ABSENT to TYPE_CROSS, and every other mode to
     * TYPE_TEXT.
     */
    private int getElementType(int typeId)
    {
        int elementType = (typeId == TYPE_PRESENCE) ? CalculatorConsts.TYPE_CHECK : CalculatorConsts.TYPE_TEXT;
        elementType = (typeId == TYPE_ABSENT) ? CalculatorConsts.TYPE_CROSS : elementType;

        return elementType;
    }

    /**
     * False when no multiselect save has started, and when the last one is still pending or has
     * finished; true only while it is running.
     */
    public boolean isSavingInProgress() {
        return (mMultiSaveAsyncTask != null) && (mMultiSaveAsyncTask.getStatus() == AsyncTask.Status.RUNNING);
    }
}
