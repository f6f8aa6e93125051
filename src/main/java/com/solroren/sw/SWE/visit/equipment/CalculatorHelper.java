/*
 * Opens a quantity calculator for one equipment row of the adapter and writes the confirmed values
 * back to storage. implementShowCalculator builds an anonymous GT_SWCalculator. Its
 * initialDataModel picks which quantity elements to show from the row's new and concurrent flags
 * and from mIsOldPosEnhanced. Its canEnterCondition blocks entry when removed exceeds installed
 * plus initial. Its onCalculatorEntered saves installed, removed, ordered and confirmed through
 * DbPosEquipment, keyed by outlet, card and POS id. Its calculateValue derives ordered and
 * existing from the user's edits. When the dialog is dismissed, the refresh callback lets the list
 * reload.
 */
package com.solroren.sw.SWE.visit.equipment;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.binders.Preferences;
import com.solroren.sw.SWE.calculator.CalculatorConsts;
import com.solroren.sw.SWE.calculator.CalculatorData;
import com.solroren.sw.SWE.calculator.CalculatorElementParams;
import com.solroren.sw.SWE.calculator.GT_SWCalculator;
import com.solroren.sw.SWE.calculator.GT_SWCalculatorHelper;
import com.solroren.sw.corelib.compat.dialog.MessageDialog;
import com.solroren.sw.SWE.visit.equipment.db.PosEquipmentModel;
import com.solroren.sw.SWE.visit.navigation.pos.db.DbPosEquipment;

public class CalculatorHelper extends GT_SWCalculatorHelper {
    /**
     * Must be a FragmentActivity, because implementShowCalculator casts it to one before showing
     * the calculator.
     */
    private Context mContext;
    private EquipmentAdapter mAdapter;
    private long mOutletId;
    private long mOlCardId;
    private boolean mIsOldPosEnhanced;
    private GT_SWCalculator.IRefreshListCallback mRefreshListCallback;
    /**
     * Kept so that repeated failed entries reuse one warning instead of stacking new dialogs.
     */
    private MessageDialog mCantEnterDialog;

    public CalculatorHelper(Context context, EquipmentAdapter adapter, long outletId, long olCardId,
                            boolean isOldPosEnhanced, GT_SWCalculator.IRefreshListCallback refreshListCallback) {
        mAdapter = adapter;
        mContext = context;
        mIsOldPosEnhanced = isOldPosEnhanced;
        mOlCardId = olCardId;
        mOutletId = outletId;
        mRefreshListCallback = refreshListCallback;
    }

    /**
     * Any dismissal, whether or not values were entered, calls the refresh callback if one was
     * given.
     */
    @Override
    protected DialogInterface.OnDismissListener getOnDismissListener() {
        return new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (mRefreshListCallback != null) {
                    mRefreshListCallback.refreshList();
                }
            }
        };
    }

    /**
     * clickedColumn becomes the calculator's selected element, so the calculator opens focused on
     * the tapped quantity.
     */
    @Override
    protected void implementShowCalculator(final int clickedColumn, final int clickedPosition,
                                           Object secondAdapter) {
        GT_SWCalculator swCalculator = new GT_SWCalculator(mAdapter, clickedPosition,
                false) {
            @Override
            public CalculatorData initialDataModel(Object model) {
                PosEquipmentModel currentRowModel = (PosEquipmentModel) model;
                CalculatorElementParams elParamReadOnly = new CalculatorElementParams(CalculatorConsts.PARAM_READ_ONLY);
                CalculatorData calcDataModel = new CalculatorData(
                        currentRowModel.mPosName);
                calcDataModel.setSelectedElementKey(clickedColumn);
                // The setup button is shown only when B_APPLY_POS_CHANGES is off and the
                // classification type is not 1.
                calcDataModel.showSetupButton(!Preferences.getObj().B_APPLY_POS_CHANGES
                        .get().booleanValue()
                        && Preferences.getObj().I_POS_CLASSIFICATION_TYPE.get().intValue() != 1);

                boolean enableSetupBtn = true;
                // New and concurrent rows still see the setup button when it is shown, but it is
                // disabled for them.
                if (currentRowModel.mIsNew || currentRowModel.mIsConcurrent) {
                    enableSetupBtn = false;
                }
                calcDataModel.enableSetupButton(enableSetupBtn);

                // New rows get no quantity elements at all, so their calculator holds only the POS
                // name.
                if (!currentRowModel.mIsNew) {
                    calcDataModel.addElement(CalculatorConsts.CALC_ELEMENT_INSTALLED,
                            R.string.label_pos_setup_full,
                            CalculatorConsts.TYPE_TEXT, currentRowModel.mInstalledQTY,
                            null);

                    if (mIsOldPosEnhanced)
                        calcDataModel
                                .addElement(CalculatorConsts.CALC_ELEMENT_REMOVED,
                                        R.string.label_pos_removed_full,
                                        CalculatorConsts.TYPE_TEXT, currentRowModel.mRemovedQTY,
                                        null);

                    // Concurrent rows have no ordered element, so nothing is ordered for them.
                    if (!currentRowModel.mIsConcurrent) {
                        calcDataModel.addElement(CalculatorConsts.CALC_ELEMENT_ORDERED,
                                R.string.label_pos_ordered_full,
                                CalculatorConsts.TYPE_TEXT, currentRowModel.mOrderedQTY,
                                null);
                    }

                    if (mIsOldPosEnhanced) {
                        calcDataModel.addElement(CalculatorConsts.CALC_ELEMENT_CONFIRMED,
                                R.string.label_pos_confirmed_full,
                                CalculatorConsts.TYPE_TEXT, currentRowModel.mConfirmedQTY,
                                null);

                        // Existing is read-only: its value comes from calculateValue, driven by
                        // the dependencies registered below.
                        calcDataModel
                                .addElement(CalculatorConsts.CALC_ELEMENT_EXISTING_INFO,
                                        R.string.label_pos_existing_full,
                                        CalculatorConsts.TYPE_TEXT, currentRowModel.mCurrentQTY,
                                        elParamReadOnly);
                    }
                }
                return calcDataModel;
            }

            @Override
            public boolean canEnterCondition(Object modelRow) {
                PosEquipmentModel currRowModel = (PosEquipmentModel) modelRow;
                // Integer.valueOf throws NumberFormatException if mInitialQTY is not an integer
                // string. Example: initial 3 and installed 2 give a limit of 5, so removed 5
                // passes and removed 6 shows the warning and refuses entry.
                int initialQty = Integer.valueOf(currRowModel.mInitialQTY);
                int installQTY = getDoubleValue(CalculatorConsts.CALC_ELEMENT_INSTALLED).intValue()
                        + initialQty;
                int removedQTY = getDoubleValue(CalculatorConsts.CALC_ELEMENT_REMOVED).intValue();

                boolean result = removedQTY <= installQTY;
                if (!result) {
                    showCantEnterDialog();
                }

                return result;
            }

            @Override
            public void onCalculatorEntered(Object collectionItem) {
                // A null item saves nothing.
                if (collectionItem == null)
                    return;

                PosEquipmentModel row = (PosEquipmentModel) collectionItem;

                // All four values are read as strings and passed on together, so entry saves every
                // quantity, not only the edited one.
                String installed = getStringValue(CalculatorConsts.CALC_ELEMENT_INSTALLED);
                String removed = getStringValue(CalculatorConsts.CALC_ELEMENT_REMOVED);
                String ordered = getStringValue(CalculatorConsts.CALC_ELEMENT_ORDERED);
                String confirmed = getStringValue(CalculatorConsts.CALC_ELEMENT_CONFIRMED);
                DbPosEquipment.setItemData(mOutletId, mOlCardId, row.mPosId,
                        null, installed, removed, ordered, confirmed, null);
            }

            @Override
            public Object getCalculatorModel(int position) {
                return mAdapter.getItem(position);
            }

            // Values are truncated to int and then clamped at 0. Ordered example: initial ordered
            // 4, installed changed from 2 to 5, gives 4 + 2 − 5 = 1; installed 7 would give −1,
            // shown as 0. Existing example: initial 10, installed +3 and removed +1 give 12. Any
            // other cell yields "0".
            @Override
            public String calculateValue(int cellNum, Object modelRow) {
                int returnedValue = 0;
                switch (cellNum) {
                    case CalculatorConsts.CALC_ELEMENT_ORDERED:
                        returnedValue = (int) (getInitialValue(cellNum)
                                + getInitialValue(cellNum, CalculatorConsts.CALC_ELEMENT_INSTALLED)
                                - getCurrentValue(cellNum, CalculatorConsts.CALC_ELEMENT_INSTALLED));
                        break;
                    case CalculatorConsts.CALC_ELEMENT_EXISTING_INFO:
                        double installedDiff = getCurrentValue(cellNum, CalculatorConsts.CALC_ELEMENT_INSTALLED)
                                - getInitialValue(cellNum, CalculatorConsts.CALC_ELEMENT_INSTALLED);
                        double removedDiff = getCurrentValue(cellNum, CalculatorConsts.CALC_ELEMENT_REMOVED)
                                - getInitialValue(cellNum, CalculatorConsts.CALC_ELEMENT_REMOVED);
                        returnedValue = (int) (getInitialValue(cellNum) + installedDiff - removedDiff);
                        break;
                }

                if (returnedValue < 0) {
                    returnedValue = 0;
                }

                return String.valueOf(returnedValue);
            }
        };

        // Only in enhanced mode are these links registered: ordered is recalculated from
        // installed, and existing from both installed and removed.
        if (mIsOldPosEnhanced) {
            swCalculator.addDepending(CalculatorConsts.CALC_ELEMENT_ORDERED,
                    new Integer[]{CalculatorConsts.CALC_ELEMENT_INSTALLED});
            swCalculator.addDepending(CalculatorConsts.CALC_ELEMENT_EXISTING_INFO,
                    new Integer[]{CalculatorConsts.CALC_ELEMENT_INSTALLED, CalculatorConsts.CALC_ELEMENT_REMOVED});
        }

        // Throws ClassCastException if the context is not a FragmentActivity; this helper is
        // passed as the calculator's helper.
        swCalculator.showCalculator((FragmentActivity) mContext, this);
    }

    /**
     * A new warning is created only when none exists or the last one has closed; otherwise the
     * open one stays.
     */
    private void showCantEnterDialog() {
        if (mCantEnterDialog == null || !mCantEnterDialog.isShowing()) {
            mCantEnterDialog = new MessageDialog(mContext,
                    10000,
                    R.string.msg_cant_remove_equipment);
            mCantEnterDialog.show();
        }
    }
}
