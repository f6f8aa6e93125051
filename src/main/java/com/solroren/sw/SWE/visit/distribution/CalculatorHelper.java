/*
 * Shows a calculator dialog for one row of a visit's distribution list and saves what the user
 * enters. When a cell is clicked, implementShowCalculator registers changeListener on four
 * database tags and builds a GT_SWCalculator subclass. That subclass loads the row's
 * DistributionCalcModel, offers price, distribution, facing, manufacture-date and estimate fields
 * as preferences and visit modes allow, and calls saveData when a value is entered. If the clicked
 * row is checked in multiselect mode, a blank calculator is shown instead and its values are
 * written to every checked item id. Dismissing the dialog restores the row background, refreshes
 * the list if mWereChanges is set, and unregisters the listener.
 */
package com.solroren.sw.SWE.visit.distribution;

import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.binders.Preferences;
import com.solroren.sw.SWE.biz.visit.Visit;
import com.solroren.sw.SWE.calculator.CalculatorConsts;
import com.solroren.sw.SWE.calculator.CalculatorData;
import com.solroren.sw.SWE.calculator.CalculatorElement;
import com.solroren.sw.SWE.calculator.CalculatorElementParams;
import com.solroren.sw.SWE.calculator.GT_SWCalculator;
import com.solroren.sw.SWE.calculator.GT_SWCalculatorHelper;
import com.solroren.sw.SWE.visit.distribution.db.DbDistribution;
import com.solroren.sw.SWE.visit.distribution.db.DistributionCalcModel;
import com.solroren.sw.SWE.visit.distribution.db.DistributionListModel;
import com.solroren.sw.SWE.visit.order.db.DBProductsOrdering;
import com.solroren.sw.SWE.visit.order.db.DbEstimateOrder;
import com.solroren.sw.SWE.visit.order_total.db.DBProductsOrdered;
import com.solroren.sw.SWE.visit.transactions.VisModelsDepHolder;
import com.solroren.sw.core.db.collection.DbBase;
import com.solroren.sw.corelib.db.collection.DbCollection;
import com.solroren.sw.corelib.db.utils.JulianDay;
import com.solroren.sw.db.DbEngineProvider;

import java.text.ParseException;
import java.util.Locale;

import ra.dbengine.CursorOrder;
import ra.dbengine.interfaces.ChangeListener;

public class CalculatorHelper extends GT_SWCalculatorHelper {

    /**
     * Starting price in the multiselect calculator; saveMultiselectData treats a price that still
     * formats to this value as "no price entered".
     */
    private static final double PRICE_DEFAULT_MULTISELECT_VALUE = 0;

    /**
     * Typing this text into the date field removes the stored manufacture date instead of parsing
     * it as a date.
     */
    private static final String DATE_DEFAULT_MULTISELECT_VALUE = "-";

    /**
     * Visit distribution and facing modes. TYPE_NO_CHECK hides the field, TYPE_STOCK shows a
     * stored "-1" as an empty field, and presence and absent get check and cross element types in
     * getElementType.
     */
    public static final int TYPE_PRESENCE = 0;
    public static final int TYPE_STOCK = 1;
    public static final int TYPE_NO_CHECK = 2;
    public static final int TYPE_ABSENT = 3;

    /**
     * Formatted with Locale.ENGLISH so the decimal separator is a dot that Double.valueOf can
     * parse back in saveData; for example a price of 3.5 becomes "3.50".
     */
    private static final String STRING_PRODUCT_PRICE_FORMAT = "%.2f";

    /**
     * Reset each time the calculator opens, set by changeListener or by an entered value, and read
     * by the dismiss listener to decide whether the list needs a refresh.
     */
    private boolean mWereChanges = false;
    /**
     * Both preference flags are read once when the helper is created, so they stay fixed for its
     * lifetime.
     */
    private boolean mUseResidueLimit = Preferences.getObj().getUseResidueLimit();
    private boolean mShowPriceCount = Preferences.getObj().getShowPriceCount();
    /**
     * True only when estimate orders are enabled and the previous-order preference is on; it adds
     * an estimate field and makes saveData write estimates.
     */
    private boolean mEnabledEstimate;
    /**
     * Replaced on every implementShowCalculator call; saveData and the dismiss listener use
     * whichever calculator is current.
     */
    private GT_SWCalculator mCalculator;

    private final FragmentActivity mActivity;
    private final Visit mVisit;
    private final DistributionListAdapter mAdapter;

    /**
     * Created lazily by the first getCalculatorModel call and then rebound to each new product, so
     * one cursor and one collection serve every row the calculator visits.
     */
    private CursorOrder mCalcCursorOrder;
    private DbCollection<DistributionCalcModel> mCalcItemCollection;

    /**
     * May be null; refreshList is called only when it is set.
     */
    public GT_SWCalculator.IRefreshListCallback mRefreshCallback;

    /**
     * Listener to track data changes
     */
    private ChangeListener changeListener = new ChangeListener() {
        @Override
        public void onChanged(Object inciter) {
            // Any change under one of the registered tags while the calculator is open counts as a
            // change, even one the calculator did not make itself.
            mWereChanges = true;
        }
    };

    public CalculatorHelper(FragmentActivity activity, Visit visit, DistributionListAdapter adapter,
                            GT_SWCalculator.IRefreshListCallback callback) {
        mActivity = activity;
        mVisit = visit;
        mAdapter = adapter;
        mRefreshCallback = callback;
        mEnabledEstimate = Preferences.getObj().getEnabledEstimateOrder()
                && Preferences.getObj().B_SHOW_PREVIOUS_ORDER.get();
    }

    @Override
    protected DialogInterface.OnDismissListener getOnDismissListener() {
        return new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // Uses the calculator's current position, which can differ from the clicked row
                // after the user moves between rows.
                mAdapter.updateBackground(mCalculator.getCurrentPosition());
                if (mWereChanges && mRefreshCallback != null) {
                    mRefreshCallback.refreshList();
                }
                // The tag list matches the one registered in implementShowCalculator, so each show
                // and dismiss registers and unregisters the same listener.
                DbEngineProvider.getDbEngine().unRegisterTagChangeListener(
                        new String[]{
                                VisModelsDepHolder.EChangeCode.eOrderDChange.tag,
                                "tblOutletDistribution",
                                "tblOutletFacing",
                                "tblProductExpirationDate"
                        }, changeListener);
            }
        };
    }

    @Override
    public void implementShowCalculator(final int clickedColumn, final int clickedPosition, Object data) {
        // Cleared before the listener is registered, so only changes from this session count.
        mWereChanges = false;
        DbEngineProvider.getDbEngine().registerTagChangeListener(
                new String[]{
                        VisModelsDepHolder.EChangeCode.eOrderDChange.tag,
                        "tblOutletDistribution",
                        "tblOutletFacing",
                        "tblProductExpirationDate"
                }, changeListener);

        // The anonymous subclass captures clickedColumn and clickedPosition; the multiselect
        // checks in initialDataModel and showCalculator use the clicked row, not the current one.
        mCalculator = new GT_SWCalculator(mAdapter, clickedPosition) {
            // Initial data for the first show of the calculator
            @Override
            public CalculatorData initialDataModel(Object currentRowModel) {
                DistributionCalcModel model = (DistributionCalcModel) currentRowModel;
                CalculatorData dataModel;
                String strPrice;
                // Multiselect data is used only when the clicked row itself is checked; an
                // unchecked row gets the normal single-row calculator even in multiselect mode.
                if (mAdapter.isInMultiselectMode() && mAdapter.getCheckedItemPositions().get(clickedPosition)) {
                    dataModel = initMultiselectCalculator();
                } else {
                    dataModel = new CalculatorData(model.mName);
                    dataModel.setSelectedElementKey(clickedColumn);

                    if (mShowPriceCount) {
                        // The same price element key gets either a quantity or a price label,
                        // depending on B_SHOW_QTY_ON_DISTRIBUTION.
                        strPrice = String.format(Locale.ENGLISH, STRING_PRODUCT_PRICE_FORMAT, model.mPrice);
                        dataModel.addElement(CalculatorConsts.CALC_ELEMENT_PRICE, Preferences.getObj().B_SHOW_QTY_ON_DISTRIBUTION.get() ? R.string.label_distribution_product_quantity : R.string.label_distribution_product_price, CalculatorConsts.TYPE_TEXT, strPrice, null);
                    }
                    // getDistributionCalcElement returns null when the visit's distribution mode
                    // is TYPE_NO_CHECK.
                    dataModel.addElement(getDistributionCalcElement(model.mDistributionValue));
                    dataModel.addElement(getFacingCalculatorElement(model.mIsConcurrent, model.mFacingValue));

                    if (mUseResidueLimit) {
                        // A Julian day of zero means no date and shows an empty field; any other
                        // value is converted to a date and formatted with DATE_FORMAT.
                        dataModel.addElement(CalculatorConsts.CALC_ELEMENT_DATE, R.string.calc_manufacture_date, CalculatorConsts.TYPE_TEXT,
                                (model.mManufactureDate).doubleValue() == 0 ? "" : CalculatorConsts.DATE_FORMAT.format(JulianDay.julianDayToDate(model.mManufactureDate.doubleValue())),
                                new CalculatorElementParams(CalculatorConsts.PARAM_ALLOW_FIRST_DOT));
                    }
                    if (mEnabledEstimate)
                        dataModel.addElement(CalculatorConsts.CALC_ELEMENT_ESTIMATE, R.string.label_distribution_product_estimate,
                                CalculatorConsts.TYPE_TEXT, String.valueOf(model.mEstimate), null);
                }
                return dataModel;
            }

            @Override
            public void onCalculatorEntered(Object obj) {
                // saveData reads the entered values from mCalculator and compares them with this
                // model to decide what to write.
                DistributionCalcModel model = (DistributionCalcModel) obj;
                saveData(model);
                mWereChanges = true;
            }

            @Override
            public Object getCalculatorModel(int position) {
                // Scrolls the list so the row being edited stays visible while the user moves
                // between rows.
                mAdapter.scrollToPosition(position);

                DistributionListModel lModel = mAdapter.getItem(position);

                final int productId = lModel.mProductId;

                // The first call opens a cursor for the visit's outlet card and this product;
                // later calls only rebind the same cursor, and getItem(0) then returns that
                // product's single row.
                if (mCalcCursorOrder == null) {
                    mCalcCursorOrder = DbDistribution.createDistributionCalcModel(mVisit.getOlCardId(), productId);
                    mCalcItemCollection = new DbCollection<>(DistributionCalcModel.class, DbBase.open(mCalcCursorOrder));
                } else {
                    DbDistribution.updateDistributionCalcModel(mCalcCursorOrder, mVisit.getOlCardId(), productId);
                }

                return mCalcItemCollection.getItem(0);
            }

            @Override
            public void showCalculator(FragmentActivity activity, DialogInterface.OnDismissListener listener) {
                super.showCalculator(activity, listener);

                // Extra buttons are hidden in any multiselect mode, but the title is hidden only
                // when the clicked row is checked, because the multiselect calculator has an empty
                // title.
                if (mAdapter.isInMultiselectMode()) {
                    mCalculator.hideAdditionalButtons();
                }
                if (mAdapter.isInMultiselectMode() && mAdapter.getCheckedItemPositions().get(clickedPosition)) {
                    mCalculator.hideTitle();
                }
            }

            private CalculatorData initMultiselectCalculator() {
                // The empty title reflects that the values apply to several rows at once.
                CalculatorData dataModel = new CalculatorData("");
                dataModel.updatePrevNextButtonState(0, 0);
                dataModel.setSelectedElementKey(clickedColumn);

                String strPrice;

                if (mShowPriceCount) {
                    strPrice = String.format(Locale.ENGLISH, STRING_PRODUCT_PRICE_FORMAT, PRICE_DEFAULT_MULTISELECT_VALUE);
                    dataModel.addElement(CalculatorConsts.CALC_ELEMENT_PRICE, Preferences.getObj().B_SHOW_QTY_ON_DISTRIBUTION.get() ? R.string.label_distribution_product_quantity : R.string.label_distribution_product_price, CalculatorConsts.TYPE_TEXT, strPrice, null);
                }
                // Fields start empty. Passing 0 as concurrentId keeps the facing field visible
                // whenever the facing mode allows it, and no estimate field is offered in
                // multiselect.
                dataModel.addElement(getDistributionCalcElement(""));
                dataModel.addElement(getFacingCalculatorElement(0, ""));
                if (mUseResidueLimit) {
                    dataModel.addElement(CalculatorConsts.CALC_ELEMENT_DATE, R.string.calc_manufacture_date, CalculatorConsts.TYPE_TEXT, "", new CalculatorElementParams(CalculatorConsts.PARAM_ALLOW_FIRST_DOT));
                }
                return dataModel;
            }
        };

        // The helper itself is passed as the dismiss listener for the dialog.
        mCalculator.showCalculator(mActivity, this);
    }

    /**
     * Creates calculator distribution element
     */
    private CalculatorElement getDistributionCalcElement(String distribution) {
        // Returns null when distribution is not checked for this visit.
        CalculatorElement element = null;
        int distributionMode = mVisit.getDistributionMode();
        if (distributionMode != TYPE_NO_CHECK) {
            // In stock mode a stored "-1" is shown as an empty field, while in other modes "-1" is
            // kept; for example stock mode with "-1" gives "", and presence mode with "-1" gives
            // "-1".
            String value = distributionMode == TYPE_STOCK && "-1".equals(distribution) ? "" : distribution;
            element = new CalculatorElement(CalculatorConsts.CALC_ELEMENT_DISTRIBUTION, R.string.label_distribution_product_distribution, getElementType(distributionMode), value);
        }
        return element;
    }

    /**
     * Creates calculator facing element. For concurrent products no input
     * field for Facing is shown
     *
     * @param concurrentId non-zero if the product is concurrent
     */
    private CalculatorElement getFacingCalculatorElement(int concurrentId, String facingValue) {
        CalculatorElement element = null;
        int facingMode = mVisit.getFacingMode();
        // No facing field is built for concurrent products (non-zero concurrentId) or when facing
        // is not checked.
        if (facingMode != TYPE_NO_CHECK && concurrentId == 0) {
            String value = facingMode == TYPE_STOCK && "-1".equals(facingValue) ? "" : facingValue;
            element = new CalculatorElement(CalculatorConsts.CALC_ELEMENT_FACING, R.string.label_distribution_product_facing, getElementType(facingMode), value);
        }
        return element;
    }

    /**
     * Saves data
     */
    private void saveData(DistributionCalcModel model) {
        // Uses the current position, so after moving to an unchecked row the single-row path is
        // taken even in multiselect mode.
        if (mAdapter.isInMultiselectMode() && mAdapter.getCheckedItemPositions().get(mCalculator.getCurrentPosition())) {
            saveMultiselectData();
        } else {


            String distrVal = mCalculator.getStringValue(CalculatorConsts.CALC_ELEMENT_DISTRIBUTION);
            String facingVal = mCalculator.getStringValue(CalculatorConsts.CALC_ELEMENT_FACING);
            String price = mCalculator.getStringValue(CalculatorConsts.CALC_ELEMENT_PRICE);
            // A missing or empty price field, such as when mShowPriceCount is off, falls back to
            // the model's own price, formatted the same way as the displayed value.
            if (price == null || price.equals(""))
                price = String.format(Locale.ENGLISH, STRING_PRODUCT_PRICE_FORMAT, model.mPrice);

            // A changed price writes both distribution and facing with the new price, turning
            // empty fields into "0". With an unchanged price, only non-empty fields that differ
            // from the stored values are written.
            if (!Double.valueOf(price).equals(model.mPrice)) {
                if (distrVal.equals(""))
                    distrVal = "0";
                if (facingVal.equals(""))
                    facingVal = "0";

                DbDistribution.setDistribution(
                        mVisit.getOlCardId(),
                        String.valueOf(model.mProductId),
                        distrVal,
                        price,
                        false);
                DbDistribution.setFacing(
                        mVisit.getOlCardId(),
                        String.valueOf(model.mProductId),
                        facingVal,
                        price,
                        false);
            } else {
                // Empty fields or unchanged values are skipped, so opening and entering without
                // edits writes nothing.
                if (!distrVal.equals("") && !distrVal.equals(model.mDistributionValue)) {
                    DbDistribution.setDistribution(
                            mVisit.getOlCardId(),
                            String.valueOf(model.mProductId),
                            distrVal,
                            price,
                            false);
                }
                if (!facingVal.equals("") && !facingVal.equals(model.mFacingValue)) {
                    DbDistribution.setFacing(
                            mVisit.getOlCardId(),
                            String.valueOf(model.mProductId),
                            facingVal,
                            price,
                            false);
                }

            }


            if (mUseResidueLimit) {
                String valueDateString = mCalculator.getStringValue(CalculatorConsts.CALC_ELEMENT_DATE);
                // An empty date keeps the stored date and "-" removes it. Any other text is parsed
                // with DATE_FORMAT; a parse failure is only logged and saves nothing.
                if (!valueDateString.equals("")) {
                    if (valueDateString.equals(DATE_DEFAULT_MULTISELECT_VALUE)) {
                        DBProductsOrdered.removeManufactureDate(mVisit.getOlCardId(), String.valueOf(model.mProductId));
                    } else {
                        Double valueDate = null;
                        try {
                            valueDate = JulianDay.dateToJulianDay(CalculatorConsts.DATE_FORMAT.parse(valueDateString));
                        } catch (ParseException e) {
                            Log.e("Calculator", "Date format error");
                        }
                        if (valueDate != null)
                            DBProductsOrdering.saveManufactureDate(mVisit.getOlCardId(), String.valueOf(model.mProductId), valueDate);
                    }
                }
            }
            if (mEnabledEstimate) {
                final String estimateValue = mCalculator.getStringValue(CalculatorConsts.CALC_ELEMENT_ESTIMATE);
                // The estimate is compared as a number, so "5" and a stored 5.0 count as equal and
                // are not written again.
                if (!estimateValue.equals("") && !Double.valueOf(estimateValue).equals(model.mEstimate))
                    DbEstimateOrder.set(String.valueOf(model.mProductId), estimateValue);
            }
        }
    }

    private void saveMultiselectData() {
        String distrVal = mCalculator.getStringValue(CalculatorConsts.CALC_ELEMENT_DISTRIBUTION);
        String facingVal = mCalculator.getStringValue(CalculatorConsts.CALC_ELEMENT_FACING);
        String price = mCalculator.getStringValue(CalculatorConsts.CALC_ELEMENT_PRICE);

        // Any price text other than the formatted default (for example "0.00") counts as an
        // entered price. In that case empty distribution and facing become the string "null", and
        // both are written for all checked ids with that price.
        if (!price.equals(String.format(Locale.ENGLISH, STRING_PRODUCT_PRICE_FORMAT, PRICE_DEFAULT_MULTISELECT_VALUE))) {
            if (distrVal.equals(""))
                distrVal = "null";
            if (facingVal.equals(""))
                facingVal = "null";

            DbDistribution.setDistribution(
                    mVisit.getOlCardId(),
                    mAdapter.getCheckedItemIds(),
                    distrVal,
                    price,
                    false);
            DbDistribution.setFacing(
                    mVisit.getOlCardId(),
                    mAdapter.getCheckedItemIds(),
                    facingVal,
                    price,
                    false);
        } else {
            // Without a new price, only non-empty fields are written, each with a null price,
            // across all checked ids.
            if (!distrVal.equals("")) {
                DbDistribution.setDistribution(
                        mVisit.getOlCardId(),
                        mAdapter.getCheckedItemIds(),
                        distrVal,
                        null,
                        false);
            }
            if (!facingVal.equals("")) {
                DbDistribution.setFacing(
                        mVisit.getOlCardId(),
                        mAdapter.getCheckedItemIds(),
                        facingVal,
                        null,
                        false);
            }
        }
        // Applies the same date rules as the single-row path to every checked id at once.
        if (mUseResidueLimit) {

            String valueDateString = mCalculator.getStringValue(CalculatorConsts.CALC_ELEMENT_DATE);
            if (!valueDateString.equals("")) {
                if (valueDateString.equals(DATE_DEFAULT_MULTISELECT_VALUE)) {
                    DBProductsOrdered.removeManufactureDate(mVisit.getOlCardId(), mAdapter.getCheckedItemIds());
                } else {
                    Double valueDate = null;
                    try {
                        valueDate = JulianDay.dateToJulianDay(CalculatorConsts.DATE_FORMAT.parse(valueDateString));
                    } catch (ParseException e) {
                        Log.e("Calculator", "Date format error");
                    }
                    if (valueDate != null)
                        DBProductsOrdering.saveManufactureDate(mVisit.getOlCardId(), mAdapter.getCheckedItemIds(), valueDate);
                }
            }
        }
    }


    private int getElementType(int type) {
        // Presence and absent modes each get their own element type. Every other mode uses TYPE_TEXT.
        return ((type == TYPE_PRESENCE) ? CalculatorConsts.TYPE_CHECK : ((type == TYPE_ABSENT) ? CalculatorConsts.TYPE_CROSS : CalculatorConsts.TYPE_TEXT));
    }
}
