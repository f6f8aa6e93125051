/*
 * Runs the quantity calculator for one bonus-ordering row and writes the result back to the
 * database. implementShowCalculator builds a calculator with one editable quantity element and two
 * read-only elements, product stock and bonus stock, which getProductBalance and getBonusBalance
 * recompute from the entered quantity. canEnterCondition rejects a quantity that would push a
 * balance below zero. saveData then updates the ordered line, the warehouse stock and the outlet's
 * bonus-ordered total in one transaction. The mOrderedValueChanged flag is set on save and cleared
 * on dismiss, and it decides whether the host list is rebuilt when the calculator closes.
 */
package com.solroren.sw.SWE.visit.pricing;

import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.biz.order.Order;
import com.solroren.sw.SWE.biz.visit.Visit;
import com.solroren.sw.SWE.calculator.CalculatorConsts;
import com.solroren.sw.SWE.calculator.CalculatorData;
import com.solroren.sw.SWE.calculator.CalculatorElementParams;
import com.solroren.sw.SWE.calculator.GT_SWCalculator;
import com.solroren.sw.SWE.calculator.GT_SWCalculatorHelper;
import com.solroren.sw.corelib.compat.dialog.MessageDialog;
import com.solroren.sw.SWE.visit.order.db.DbProductStocks;
import com.solroren.sw.SWE.visit.order_total.db.DBProductsOrdered;
import com.solroren.sw.SWE.visit.pricing.db.DbOutletBonuses;
import com.solroren.sw.SWE.visit.pricing.db.PricingBonusOrderingRowModel;
import com.solroren.sw.core.db.collection.DbBase;
import com.solroren.sw.corelib.utils.FormatterUtility;

public class CalculatorHelper extends GT_SWCalculatorHelper {

    /**
     * Replaced on every implementShowCalculator call; calculateValue, canEnterCondition and
     * saveData all read the entered quantity from whichever instance is current.
     */
    private GT_SWCalculator mCalculator;
    private FragmentActivity mActivity;
    private Order mOrder;
    private Visit mVisit;

    private PricingBonusOrderingAdapter mAdapter;
    private GT_SWCalculator.IRefreshListCallback mRefreshListCallback;

    /**
     * Once saveData sets this to true, it stays true until the dismiss listener refreshes the list
     * and clears it.
     */
    private boolean mOrderedValueChanged = false;

    public CalculatorHelper(FragmentActivity activity, Order order, Visit visit, PricingBonusOrderingAdapter adapter, GT_SWCalculator.IRefreshListCallback refreshListCallback) {
        mAdapter = adapter;
        mActivity = activity;
        mOrder = order;
        mVisit = visit;
        mRefreshListCallback = refreshListCallback;
    }

    @Override
    protected DialogInterface.OnDismissListener getOnDismissListener() {
        return new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // The list is rebuilt only when a save changed a quantity, and clearing the flag
                // afterwards lets the next calculator session start fresh.
                if (mOrderedValueChanged) {
                    mRefreshListCallback.refreshList();
                    mOrderedValueChanged = false;
                }
            }
        };
    }

    @Override
    public void implementShowCalculator(int clickedColumn, int position, Object object) {
        mCalculator = new GT_SWCalculator(mAdapter, position, false) {

            private MessageDialog mCantEnterDialog;

            @Override
            public void onCalculatorEntered(Object rowModel) {
                saveData((PricingBonusOrderingRowModel) rowModel);
            }

            @Override
            public CalculatorData initialDataModel(Object rowModel) {
                PricingBonusOrderingRowModel model = (PricingBonusOrderingRowModel) rowModel;
                CalculatorData calcDataModel = new CalculatorData(model.mProductName);
                // Only the quantity element is editable; the two balance elements get
                // PARAM_READ_ONLY and start from the row's stored stock values, all shown as whole
                // numbers by updateFormat.
                calcDataModel.addElement(CalculatorConsts.CALC_ELEMENT_QUANTITY, R.string.calc_info_count, CalculatorConsts.TYPE_TEXT, PricingBonusOrderingAdapter.updateFormat(model.mOrderedQtyFld), null);
                calcDataModel.addElement(CalculatorConsts.CALC_ELEMENT_STOCK_BONUS, R.string.calc_info_balance_bonus, CalculatorConsts.TYPE_TEXT, PricingBonusOrderingAdapter.updateFormat(model.mBonusStockQtyFld), new CalculatorElementParams(CalculatorConsts.PARAM_READ_ONLY));
                calcDataModel.addElement(CalculatorConsts.CALC_ELEMENT_STOCK, R.string.calc_info_balance, CalculatorConsts.TYPE_TEXT, PricingBonusOrderingAdapter.updateFormat(model.mStockQtyFld), new CalculatorElementParams(CalculatorConsts.PARAM_READ_ONLY));
                return calcDataModel;
            }

            @Override
            public Object getCalculatorModel(int position) {
                return mAdapter.getItem(position);
            }

            @Override
            public String calculateValue(int valueId, Object rowModel) {

                // truncateToMaxPossible normalises the raw text using the row's weight flag, the
                // package quantity and whether the order's consumer unit is zero, exactly as
                // canEnterCondition and saveData do, so preview, validation and save agree on one
                // number.
                String sValue = mCalculator.getStringValue(CalculatorConsts.CALC_ELEMENT_QUANTITY);
                double dEnteredQty = FormatterUtility.truncateToMaxPossible(sValue, ((PricingBonusOrderingRowModel) rowModel).mProductIsWeight, ((PricingBonusOrderingRowModel) rowModel).mPackageQtyFld, mOrder.getConsumerUnit() == 0);
                String text;
                switch (valueId) {
                    case CalculatorConsts.CALC_ELEMENT_STOCK_BONUS:
                        text = PricingBonusOrderingAdapter.updateFormat(getBonusBalance((PricingBonusOrderingRowModel) rowModel, dEnteredQty));
                        break;
                    case CalculatorConsts.CALC_ELEMENT_STOCK:
                        text = PricingBonusOrderingAdapter.updateFormat(getProductBalance((PricingBonusOrderingRowModel) rowModel, dEnteredQty));
                        break;
                    default:
                        text = "0";
                }
                return text;

            }

            @Override
            public boolean canEnterCondition(Object rowModel) {
                // canEnter is never changed, so the result is simply the inverse of bError.
                boolean canEnter = true;
                boolean bError = false;
                String errorMessage = "";

                String sValue = mCalculator.getStringValue(CalculatorConsts.CALC_ELEMENT_QUANTITY);
                double dEnteredQty = FormatterUtility.truncateToMaxPossible(sValue, ((PricingBonusOrderingRowModel) rowModel).mProductIsWeight, ((PricingBonusOrderingRowModel) rowModel).mPackageQtyFld, mOrder.getConsumerUnit() == 0);
                if (!checkStockNegative((PricingBonusOrderingRowModel) rowModel, dEnteredQty)) {
                    bError = true;
                    errorMessage = mActivity.getString(R.string.msg_stock_negative);
                }

                if (bError) {
                    showCantEnterDialog(errorMessage);
                }

                return bError ? false : canEnter;
            }

            @Override
            public boolean useQuants() {
                return super.useQuants();
            }

            // No new dialog is built while the previous one is still showing, so repeated rejected
            // entries do not stack dialogs.
            private void showCantEnterDialog(String message) {
                if (mCantEnterDialog == null || !mCantEnterDialog.isShowing()) {
                    mCantEnterDialog = new MessageDialog(mActivity, 10000, message);
                    mCantEnterDialog.show();
                }
            }
        };
        // Registers both balance elements as depending on the quantity element; calculateValue
        // handles exactly these two ids and returns "0" for any other.
        mCalculator.addDepending(CalculatorConsts.CALC_ELEMENT_STOCK, new Integer[] {CalculatorConsts.CALC_ELEMENT_QUANTITY});
        mCalculator.addDepending(CalculatorConsts.CALC_ELEMENT_STOCK_BONUS, new Integer[] {CalculatorConsts.CALC_ELEMENT_QUANTITY});
        mCalculator.showCalculator(mActivity, this);
    }

    private void saveData(PricingBonusOrderingRowModel rowModel) {
        if (rowModel != null) {
            String sValue = mCalculator.getStringValue(CalculatorConsts.CALC_ELEMENT_QUANTITY);
            double dEnteredQty = FormatterUtility.truncateToMaxPossible(sValue, rowModel.mProductIsWeight, rowModel.mPackageQtyFld, mOrder.getConsumerUnit() == 0);
            double olQtyValue = rowModel.mOrderedQtyFld;
            // The flag is sticky: once a change has been seen in this session it stays true, so a
            // later entry equal to the stored quantity still goes through the writes below.
            mOrderedValueChanged = mOrderedValueChanged ? mOrderedValueChanged : (dEnteredQty != olQtyValue);
            if (mOrderedValueChanged) {
                // The three writes share one transaction; if any of them throws,
                // setTransactionSuccessful is skipped and endTransaction in the finally block ends
                // the transaction without marking it successful.
                try {
                    DbBase.beginTransaction();

                    // All three steps compute from rowModel.mOrderedQtyFld, the quantity before
                    // this save, which none of them modifies in memory.
                    updateOrderedQty(rowModel, dEnteredQty);
                    updateWarehouseStock(rowModel, dEnteredQty);
                    updateBonusOrdered(rowModel, dEnteredQty);

                    DbBase.setTransactionSuccessful();
                } finally {
                    DbBase.endTransaction();
                }
            }
        }
    }

    /**
     * Returns 0 when the order or the row is missing. When the entered count differs from the
     * stored one and the row tracks stock, the old ordered quantity goes back to stock and the new
     * one is taken out, with returnable tare counting as zero: stock 10, ordered 2, entered 5
     * gives 10 + 2 - 5 = 7, or 12 for returnable tare. Otherwise the stored stock is returned.
     */
    private Double getProductBalance(PricingBonusOrderingRowModel rowModel, double enteredCount) {
        Double balance = 0.0;
        if (mOrder != null && rowModel != null) {
            boolean wasChangedValue = rowModel.mOrderedQtyFld !=  enteredCount;
            if (wasChangedValue && rowModel.mStockAccountingFld) {
                double qtyToCount = rowModel.mIsReturnableFld && rowModel.mIsTareFld ?
                        0 : enteredCount;
                balance = rowModel.mStockQtyFld + rowModel.mOrderedQtyFld - qtyToCount;
            } else {
                balance = rowModel.mStockQtyFld;
            }
        }
        return balance;
    }

    /**
     * Gives the bonus stock left after the entered count; for example, bonus stock 20 with a
     * projected bonus-ordered total of 11 leaves 9.
     */
    private Double getBonusBalance(PricingBonusOrderingRowModel rowModel, double enteredCount) {
        return rowModel.mBonusStockQtyFld - getBonusOrdered(rowModel, enteredCount);
    }

    /**
     * Projects the bonus-ordered total by swapping the stored ordered quantity for the entered
     * one: bonus ordered 8, ordered 2, entered 5 gives 8 + 5 - 2 = 11, or 6 for returnable tare,
     * which counts as zero. An unchanged count returns the stored total, and a null row returns 0.
     */
    private Double getBonusOrdered(PricingBonusOrderingRowModel rowModel, double enteredCount) {
        Double bonusOrdered = 0.0;
        if (rowModel != null) {
            boolean wasChangedValue = rowModel.mOrderedQtyFld !=  enteredCount;
            if (wasChangedValue) {
                double qtyToCount = rowModel.mIsReturnableFld && rowModel.mIsTareFld ?
                        0 : enteredCount;
                bonusOrdered = rowModel.mBonusOrderedQtyFld + qtyToCount - rowModel.mOrderedQtyFld;
            } else {
                bonusOrdered = rowModel.mBonusOrderedQtyFld;
            }
        }
        return bonusOrdered;
    }

    /**
     * Returns false, meaning the entry must be rejected, when the bonus balance would go negative,
     * or when the row tracks stock, negative stock is not allowed and the product balance would go
     * negative. Because && binds tighter than ||, the bonus check applies whatever the stock flags
     * are.
     */
    private boolean checkStockNegative(PricingBonusOrderingRowModel rowModel, double enteredCount) {
            return  (rowModel.mStockAccountingFld
                    && !rowModel.mStockNegativeFld
                    && getProductBalance(rowModel, enteredCount) < 0
                    || getBonusBalance(rowModel, enteredCount) < 0) ? false : true;
    }

    private void updateOrderedQty(PricingBonusOrderingRowModel rowModel, double dEnteredQty) {
        int productId = rowModel.mProductId;

        // A positive quantity updates or creates the ordered line, zero deletes it, and a negative
        // quantity writes nothing here.
        if (dEnteredQty > 0) {

            int isReturnable = 0;
            double productQty = 0;

            // For returnable tare, the quantity goes into the returnable count, cast to int so any
            // fraction is dropped, and product quantity stays 0. Other rows put the whole quantity
            // into product quantity and leave the returnable count at 0.
            if (rowModel.mIsTareFld && rowModel.mIsReturnableFld) {
                isReturnable = (int) dEnteredQty;
            } else {
                productQty = dEnteredQty;
            }

            if (DBProductsOrdered.isProductOrdered(mOrder.getOrderNo(), productId)) {
                DBProductsOrdered.updateProductOrdering(mOrder.getOrderNo(), productId,
                        rowModel.mBonusPriceFld, null, rowModel.mBonusPriceFld,
                        isReturnable, productQty, rowModel.mBonusVatFld, 0, true);
            } else {
                DBProductsOrdered.createProductOrdering(mOrder.getOrderNo(), productId,
                        rowModel.mBonusPriceFld, null, rowModel.mBonusPriceFld,
                        isReturnable, productQty, rowModel.mBonusVatFld, 0, true);
            }
        } else if (dEnteredQty == 0) {
            DBProductsOrdered.deleteProductOrdering(mOrder.getOrderNo(), productId, true);
        }
    }

    private void updateWarehouseStock(PricingBonusOrderingRowModel rowModel, double dEnteredQty) {
        int productId = rowModel.mProductId;
        // The stored stock becomes the same balance the calculator previewed, computed from the
        // row's pre-save ordered quantity.
        double newStockValue = getProductBalance(rowModel, dEnteredQty);
        String warehouseId = mOrder.getWarehouseId();

        DbProductStocks.updateIfNeeded(newStockValue, productId, warehouseId);
    }

    private void updateBonusOrdered(PricingBonusOrderingRowModel rowModel, double dEnteredQty) {
        // The product id doubles as the bonus id when updating the outlet's bonus-ordered total.
        int bonusId = rowModel.mProductId;
        double newBonusOrdered = getBonusOrdered(rowModel, dEnteredQty);
        long outletId = mVisit.getOutletId();
        DbOutletBonuses.updateBonusOrderedItem(outletId, bonusId, newBonusOrdered);
    }
}
