/*
 * Drives a calculator screen bound through gueei binding observables. It keeps the current
 * CalculatorData and the selected CalculatorElement in observables. Digit, dot, clean and operator
 * commands edit the selected text element in place and then call notifyChanged so bound views
 * refresh. Selecting an element switches between the keypad, date picker, price-cut-type and info
 * areas. Enter, Next and Prev first apply the pending operation, then either recommend a quantity
 * through OrderRecommendedEngine or round the quantity to quants, and finally hand the click to
 * listeners set by the host. Every CalcCommand is throttled by shared flags that a Handler
 * re-enables after a short delay.
 */
package com.solroren.sw.SWE.calculator;

import android.content.DialogInterface;
import android.os.Handler;
import android.view.View;

import com.solroren.sw.SWE.binders.Preferences;
import com.solroren.sw.SWE.biz.ordering.OrderRecommendedEngine;
import com.solroren.sw.SWE.core.Calculable;
import com.solroren.sw.SWE.visit.order.db.ProductCalcModel;
import com.solroren.sw.SWE.visit.order_total.db.ProductTotalCalcModel;
import com.solroren.sw.SWE.visit.pricing.db.PricingBonusOrderingRowModel;
import com.solroren.sw.corelib.utils.FormatterUtility;

import gueei.binding.Command;
import gueei.binding.DependentObservable;
import gueei.binding.IObservable;
import gueei.binding.Observable;
import gueei.binding.Observer;
import gueei.binding.observables.BooleanObservable;

import java.util.Collection;

/**
 * Commands create a Handler without arguments when invoked, so they must be invoked on a thread
 * that has a Looper. Host callbacks are optional, and a button whose callback is unset only does
 * its own element edit, or nothing at all.
 */
public class CalculatorViewModel {

    /**
     * Holds the whole element set. setNewDataCollection replaces it and destroys the previous set
     * first.
     */
    public final Observable<CalculatorData> Data = new Observable<>(CalculatorData.class);
    public final Observable<InfoList> InfoData = new Observable<>(InfoList.class);
    /**
     * Edit commands change the selected element in place, so the reference stays the same and they
     * must call notifyChanged for subscribers to run. Those subscribers are mCurrentFieldObserver
     * and, once set, mInfoField2Observer.
     */
    public final Observable<CalculatorElement> CurrentField = new Observable<>(CalculatorElement.class);

    /**
     * After OnChangeSelection, exactly one of the keypad, date picker and price-cut-type areas is
     * visible. OnClickInfo swaps that area with the info area.
     */
    public final BooleanObservable ButtonsAreaVisible = new BooleanObservable(true);
    public final BooleanObservable DatePickerAreaVisible = new BooleanObservable(false);
    public final BooleanObservable PriceCutTypeVisible = new BooleanObservable(false);
    public final BooleanObservable InfoAreaVisible = new BooleanObservable(false);
    public final BooleanObservable ShowAdditionalButtons = new BooleanObservable(true);
    public final BooleanObservable ShowSetupButton = new BooleanObservable(false);
    public final BooleanObservable EnableSetup = new BooleanObservable(true);
    public final BooleanObservable EnablePrev = new BooleanObservable();
    public final BooleanObservable EnableNext = new BooleanObservable();
    public final BooleanObservable EnableOperations = new BooleanObservable();
    /**
     * Copied from CalculatorData.isReadOnly in the constructor and in setNewDataCollection.
     */
    public final BooleanObservable ManualReadOnly = new BooleanObservable(false);
    public final BooleanObservable ForceDisableAvgLastRec = new BooleanObservable(false);

    /**
     * Recomputed when CurrentField or ManualReadOnly changes. It yields false while no element is
     * selected.
     */
    public final DependentObservable<Boolean> EnableAvgLastRec = new DependentObservable<Boolean> (Boolean.class, CurrentField, ManualReadOnly){
        @Override
        public Boolean calculateValue(Object... objects) throws Exception {
            // only the quantity field (108) supports avg/last/rec
            return CurrentField.get() != null
                    && CurrentField.get().getElementId() == CalculatorConsts.CALC_ELEMENT_QUANTITY
                    && !ManualReadOnly.get()
                    && !ForceDisableAvgLastRec.get();
        }
    };

    // info button
    public final CalcCommand OnClickInfo = new CalcCommand(false) {
        @Override
        public void commandInvoke(View view, Object... args) {
            // The info list is rebuilt only when some input area is currently showing and an info
            // callback exists. The old list is cleared before the callback result replaces it.
            if ((ButtonsAreaVisible.get() || DatePickerAreaVisible.get() ||
                    PriceCutTypeVisible.get()) && mCallbackInfo != null) {
                clearInfoData();
                InfoData.set(mCallbackInfo.callback());
            }
            // date element
            if (CurrentField.get().getElementId() == CalculatorConsts.CALC_ELEMENT_DATE) {
                // The area of the selected element takes the info flag's old value. If info is
                // hidden (false), the date picker is hidden and the toggle below then shows info.
                // If info is showing (true), the picker comes back and info is hidden.
                DatePickerAreaVisible.set(InfoAreaVisible.get());
            }
            //  Price Cut Type field
            else if (CurrentField.get().getElementId() == CalculatorConsts.CALC_ELEMENT_PRICE_CUT_TYPE) {
                PriceCutTypeVisible.set(InfoAreaVisible.get());
            }
            else {
                ButtonsAreaVisible.set(InfoAreaVisible.get());
                // The setup button reappears only if the data allows it and the keypad has just
                // been made visible again.
                ShowSetupButton.set(Data.get().isShowSetupButton() && ButtonsAreaVisible.get());
            }
            // Toggled last because every branch above reads the old value.
            InfoAreaVisible.toggle();
        }
    };

    public final CalcCommand OnChangeSelection = new CalcCommand(false) {
        @Override
        public void commandInvoke(View view, Object... args)
        {
            // Each branch sets all four area flags explicitly, so no area stays visible from the
            // previously selected element.
            if (CurrentField.get().getElementId() == CalculatorConsts.CALC_ELEMENT_PRICE_CUT_TYPE) { //Fact Cost Model (Price Cut Type)
                PriceCutTypeVisible.set(true);
                DatePickerAreaVisible.set(false);
                ButtonsAreaVisible.set(false);
                ShowSetupButton.set(false);
            }
            else if (CurrentField.get().getElementId() == CalculatorConsts.CALC_ELEMENT_DATE) { //Fact Date
                // The date listener is told before the picker is shown, so it can load the
                // selected element's date.
                updateDateWidget();
                PriceCutTypeVisible.set(false);
                ButtonsAreaVisible.set(false);
                ShowSetupButton.set(false);
                DatePickerAreaVisible.set(true);
            }
            else {
                DatePickerAreaVisible.set(false);
                ButtonsAreaVisible.set(true);
                ShowSetupButton.set(false);
                PriceCutTypeVisible.set(false);
            }
            // Changing the selection always leaves the info view.
            InfoAreaVisible.set(false);
            if (CurrentField.get().getElementId() == CalculatorConsts.CALC_ELEMENT_QUANTITY) {
                // The first selection after construction skips the distribution handling.
                // mFirstInit is cleared after every invocation, and setNewDataCollection does not
                // set it back.
                if (!mFirstInit) {
                    CalculatorElement distrElement = Data.get().getElementByKey(CalculatorConsts.CALC_ELEMENT_DISTRIBUTION);
                    // Any distribution value other than "" or "-1" makes the quantity editable,
                    // even before any recommendation.
                    if (distrElement != null && !distrElement.getValue().equals("") && !distrElement.getValue().equals("-1")) {
                        unlockQuantityElement();
                    }
                    // recalculation if changed distribution
                    if (isDistributionChanged() && !isQuantityLocked()) {
                        if (!Preferences.getObj().B_IS_ORDER_RETURN.get() && (Preferences.getObj().B_DISTRIBUTION_NECESSARY.get()
                                || Preferences.getObj().B_ORDER_RECOMMENDED_FOR_ALL_PRODUCTS.get() && Preferences.getObj().B_NEED_RECOMMEND_ORDER.get())) {
                            recommendQuantity();
                            // Moving the baseline to the new value makes isDistributionChanged
                            // return false on later selections until the distribution changes
                            // again.
                            mPrevDistrValue = distrElement != null ? distrElement.getValue() : "";
                        }
                    }
                }
            }
            mFirstInit = false;
        }
    };

    /**
     * Acts only on text elements. Other element types ignore clean.
     */
    public final CalcCommand OnClickClean = new CalcCommand(false) {
        public void commandInvoke(View view, Object... args) {
            CalculatorElement element = CurrentField.get();
            if (element != null && element.getElementType() == CalculatorConsts.TYPE_TEXT) {
                element.clean();
                CurrentField.notifyChanged();
            }
        }
    };

    /**
     * Constructed with true, so the dot shares the 100 ms digit throttle instead of the 500 ms
     * command throttle.
     */
    public final CalcCommand OnClickDot = new CalcCommand(true) {
        public void commandInvoke(View view, Object... args) {
            CalculatorElement element = CurrentField.get();
            if (element != null && element.getElementType() == CalculatorConsts.TYPE_TEXT) {
                element.addDot();
                CurrentField.notifyChanged();
            }
        }
    };

    /**
     * super.commandInvoke applies the equal operator to the selected element first. The quantity
     * step and the host listener run only when a Prev listener is set. Next and Enter below follow
     * the same pattern.
     */
    public final CalcCommand OnClickPrev = new EqualOperatorCommand(){
        @Override
        public void commandInvoke(View view, Object... args) {
            super.commandInvoke(view, args);
            if (mCallbackPrev != null) {
                clickEnterNextPrev();
                mCallbackPrev.onClick(view);
            }
        }
    };

    public final CalcCommand OnClickNext = new EqualOperatorCommand(){
        @Override
        public void commandInvoke(View view, Object... args) {
            super.commandInvoke(view, args);
            if (mCallbackNext != null) {
                clickEnterNextPrev();
                mCallbackNext.onClick(view);
            }
        }
    };

    public final CalcCommand OnClickEnter = new EqualOperatorCommand(){
        @Override
        public void commandInvoke(View view, Object... args) {
            super.commandInvoke(view, args);
            if (mListenerEnter != null) {
                clickEnterNextPrev();
                mListenerEnter.onClick(view);
            }
        }
    };

    /**
     * Fills the selected text element from the average callback unless the quantity is locked. An
     * empty result leaves the value unchanged.
     */
    public final CalcCommand OnClickAvg = new CalcCommand(false) {
        @Override
        public void commandInvoke(View view, Object... args) {
            CalculatorElement element = CurrentField.get();
            if(element != null && element.getElementType() == CalculatorConsts.TYPE_TEXT && mCallbackAvg != null && !isQuantityLocked()){
                String result = mCallbackAvg.callback();
                if(result.length() > 0){
                    element.setValue(result);
                    CurrentField.notifyChanged();
                }
            }
        }
    };


    /**
     * Returns true only when three things hold: distribution is required by preferences (fixed at
     * construction), the row model is a ProductCalcModel that itself requires distribution, and
     * the distribution value is "-1" or "". The value comes from the distribution element when the
     * data has one, otherwise from the row model. For example, "-1" locks the quantity and "3"
     * does not.
     */
    private boolean isQuantityLocked() {
        boolean isLocked = false;
        if (mDistributionNecessary) {
            Object rowModel = mСalculable.getCurrentRowModel();
            if (rowModel instanceof ProductCalcModel) {
                ProductCalcModel orderRowModel = (ProductCalcModel) rowModel;
                if (orderRowModel.mDistributionNecessary) {
                    String distrValue;
                    CalculatorElement calculatorElement = Data.get().getElementByKey(CalculatorConsts.CALC_ELEMENT_DISTRIBUTION);
                    if (calculatorElement != null) {
                        distrValue = calculatorElement.getValue();
                    } else {
                        distrValue = orderRowModel.mDistributionValue;
                    }
                    isLocked = (distrValue.equals("-1") || (distrValue.equals("")));
                }
            }
        }
        return isLocked;
    }

    /**
     * Applies only to the quantity element. Distribution and facing are passed as null when they
     * are "-1" or "".
     */
    public final CalcCommand OnClickRec = new CalcCommand(false) {
        @Override
        public void commandInvoke(View view, Object... args) {
            CalculatorElement element = CurrentField.get();
            if (element != null && element.getElementType() == CalculatorConsts.TYPE_TEXT) {
                if (element.getElementId() == CalculatorConsts.CALC_ELEMENT_QUANTITY && mCallbackRec != null && !isQuantityLocked()) {
                    String distrValue = getCurrentDisrtValue();
                    String facingValue = getCurrentFacingValue();
                    String result = mCallbackRec.callback(distrValue, facingValue);
                    // A non-empty result is also copied into the recommended-quantity element. A
                    // null or empty result becomes "0", so the quantity is zeroed.
                    if (result != null && result.length() > 0) {
                        CalculatorElement recommendedQtyElement = Data.get().getElementByKey(CalculatorConsts.CALC_ELEMENT_RECOMMENDED_QUANTITY);
                        if (recommendedQtyElement != null) {
                            recommendedQtyElement.setValue(result);
                        }
                    } else {
                        result = "0";
                    }
                    // Setting and notifying only on a real change avoids a redundant refresh of
                    // bound views and observers.
                    if (!element.getValue().equals(result)) {
                        element.setValue(result);
                        CurrentField.notifyChanged();
                    }
                }
            }
        }
    };

    /**
     * Same as average, using the last-value callback. A null or empty result is ignored.
     */
    public final CalcCommand OnClickLast = new CalcCommand(false) {
        @Override
        public void commandInvoke(View view, Object... args) {
            CalculatorElement element = CurrentField.get();
            if(element != null && element.getElementType() == CalculatorConsts.TYPE_TEXT && mCallbackLast != null && !isQuantityLocked()){
                String result = mCallbackLast.callback();
                if(result != null && result.length() > 0){
                    element.setValue(result);
                    CurrentField.notifyChanged();
                }
            }
        }
    };

    /**
     * Moves the ordered amount into the installed amount. Each value is truncated to int and
     * clamped to 0..99999, and the sum is capped at 99999. For example, installed "12.7" plus
     * ordered "5" gives 12 + 5 = "17". Installed 99999 plus ordered 10 stays 99999, and an ordered
     * value of -3 counts as 0.
     */
    public final CalcCommand OnClickSetup = new CalcCommand(false) {
        @Override
        public void commandInvoke(View view, Object... args) {
            CalculatorElement currElement = Data.get().getElementByKey(CalculatorConsts.CALC_ELEMENT_INSTALLED);
            CalculatorElement setupElement = Data.get().getElementByKey(CalculatorConsts.CALC_ELEMENT_ORDERED);
            if (currElement != null && setupElement != null) {
                double currValue = Double.parseDouble(currElement.getValue());
                double setupValue = Double.parseDouble(setupElement.getValue());

                int value = (int) currValue;
                int currAmount = Math.min(Math.max(value, 0), 99999);
                int sum = currAmount;

                value = (int) setupValue;
                int setupAmount = Math.min(Math.max(value, 0), 99999);
                sum += setupAmount;

                int cappedSum = Math.min(sum, 99999);
                // The ordered element is cleaned after the move. Data, not CurrentField, is
                // notified because two elements changed.
                currElement.setValue(String.valueOf(cappedSum));
                setupElement.clean();
                Data.notifyChanged();
            }
        }
    };


    /**
     * Each digit command carries its digit. All ten share one 100 ms throttle flag, so a fast
     * second digit within that window is dropped.
     */
    public final NumberCommand OnClickNumber0 = new NumberCommand(0);
    public final NumberCommand OnClickNumber1 = new NumberCommand(1);
    public final NumberCommand OnClickNumber2 = new NumberCommand(2);
    public final NumberCommand OnClickNumber3 = new NumberCommand(3);
    public final NumberCommand OnClickNumber4 = new NumberCommand(4);
    public final NumberCommand OnClickNumber5 = new NumberCommand(5);
    public final NumberCommand OnClickNumber6 = new NumberCommand(6);
    public final NumberCommand OnClickNumber7 = new NumberCommand(7);
    public final NumberCommand OnClickNumber8 = new NumberCommand(8);
    public final NumberCommand OnClickNumber9 = new NumberCommand(9);

    /**
     * The two operands are supplied by CalculatorElement.operate. These objects only define the
     * arithmetic.
     */
    public final OperatorCommand OnClickMultiply = new OperatorCommand(new IOperator() {
        public double calculate(double operandA, double operandB) {
            return operandA * operandB;
        }
    });

    public final OperatorCommand OnClickDivide = new OperatorCommand(new IOperator() {
        public double calculate(double operandA, double operandB) {
            // A zero divisor yields 0 rather than infinity or NaN.
            return operandB != 0 ? operandA / operandB : 0;
        }
    });

    public final OperatorCommand OnClickPlus = new OperatorCommand(new IOperator() {
        public double calculate(double operandA, double operandB) {
            return operandA + operandB;
        }
    });

    public final OperatorCommand OnClickMinus = new OperatorCommand(new IOperator() {
        public double calculate(double operandA, double operandB) {
            return operandA - operandB;
        }
    });

    public final OperatorCommand OnClickCalc = new OperatorCommand(new IOperator() {
        public double calculate(double operandA, double operandB) {
            // Returns the first operand unchanged, ignoring the second.
            return operandA;
        }
    });

    /**
     * The listener is called with a null dialog, so it must not use that argument.
     */
    public void updateDateWidget() {
        if (mOnDataPickerShowListiner != null) {
            mOnDataPickerShowListiner.onShow(null);
        }
    }

    /**
     * Host callbacks set through the public setters. Each stays null until its setter is called.
     */
    private View.OnClickListener mListenerEnter = null;
    private View.OnClickListener mCallbackNext = null;
    private View.OnClickListener mCallbackPrev = null;
    private IOnClickCallback mCallbackAvg = null;
    private IOnClickCallback mCallbackLast = null;
    private IOnClickRecCallback mCallbackRec = null;
    private IOnClickInfoCallback mCallbackInfo = null;
    private IOnClickCallback mCallbackInfoUpdate = null;
    private DialogInterface.OnShowListener mOnDataPickerShowListiner = null;
    /**
     * Subscribed to CurrentField only by setOnInfoFieldCallback. Its own notifyChanged re-enters
     * it, but the second pass sees the same value and stops, which prevents an endless loop.
     */
    private Observer mInfoField2Observer = new Observer() {
        private String mPreviousValue = "";
        @Override
        public void onPropertyChanged(IObservable<?> iObservable, Collection<Object> collection) {
            if (mCallbackInfoUpdate != null) {
                String value = mCallbackInfoUpdate.callback();

                    if ((value != null) && (!value.equals(mPreviousValue))) {
                        mPreviousValue = value;
                        Data.get().updateInfoValue2(value);
                        CurrentField.notifyChanged();
                    }
            }
        }
    };
    /**
     * Sets mIsDisrtChanged when the distribution element's value differs from the last value this
     * observer saw. Its baseline starts as "", so the first notify of a loaded value "5" also sets
     * the flag. isDistributionChanged then filters that case against mPrevDistrValue.
     */
    private Observer mCurrentFieldObserver = new Observer() {
        private String mPrevValue = "";
        @Override
        public void onPropertyChanged(IObservable<?> iObservable, Collection<Object> collection) {
            CalculatorElement calcElement = CurrentField.get();
            if ((calcElement.getElementId() == CalculatorConsts.CALC_ELEMENT_DISTRIBUTION) && (!calcElement.getValue().equals(mPrevValue))) {
                mPrevValue = calcElement.getValue();
                mIsDisrtChanged = true;
            }
        }
    };

    /**
     * Wraps every calculator button with per-command switches and a shared throttle.
     */
    public abstract class CalcCommand extends Command {

        /**
         * Number-command block time in milliseconds.
         */
        private static final int STOP_NUMBER_INVOKE_DURATION = 100;

        /**
         * Block time in milliseconds for all other commands.
         */
        private static final int STOP_COMMAND_INVOKE_DURATION = 500;
        private boolean mIsNumberCommand = false;

        /**
         * Set by disableCommandDelay. When true, the command runs without blocking later
         * invocations.
         */
        public boolean mDisableDelay = false;

        /**
         * Set by disableListeners. When true, Invoke does nothing, and no method of this class
         * sets it back.
         */
        public boolean mDisableListeners = false;

        public CalcCommand(boolean isNumberCommand)
        {
            mIsNumberCommand = isNumberCommand;
        }

        @Override
        public final void Invoke(View view, Object... args) {
            // The flag is a field of the outer instance, shared by every command of the same kind.
            // Pressing 5 blocks all digits and the dot for 100 ms, and pressing Plus blocks every
            // other command, Enter included, for 500 ms.
            if((mIsNumberCommand ? mCanNumberInvoke : mCanCommnadInvoke) && !mDisableListeners){
                commandInvoke(view, args);
                // Blocking happens after commandInvoke, so an exception thrown there leaves the
                // flag unchanged.
                if (!mDisableDelay)
                {
                    blockInvoke(mIsNumberCommand);
                }
            }
        }

        private void blockInvoke(boolean isNumberCommand)
        {
            if(isNumberCommand){
                blockNumberInvoke();
            } else {
                blockCommandInvoke();
            }
        }

        private void blockCommandInvoke()
        {
            mCanCommnadInvoke = false;
            // Handler() binds to the calling thread's Looper, and the runnable resets the shared
            // flag there after the delay.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mCanCommnadInvoke = true;
                }
            }, STOP_COMMAND_INVOKE_DURATION);
        }

        private void blockNumberInvoke()
        {
            mCanNumberInvoke = false;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mCanNumberInvoke = true;
                }
            }, STOP_NUMBER_INVOKE_DURATION);
        }

        public abstract void commandInvoke(View v, Object... args);
    }

    public class NumberCommand extends CalcCommand {

        private int mNumber;

        public NumberCommand(int number)
        {
            super(true);
            mNumber = number;
        }

        /**
         * Appends the digit only to text elements, then notifies because the element changed in
         * place.
         */
        public void commandInvoke(View v, Object... args){
            CalculatorElement element = CurrentField.get();
            if ( element != null && element.getElementType() ==  CalculatorConsts.TYPE_TEXT){
                element.addNumber(mNumber);
                CurrentField.notifyChanged();
            }
        }
    }

    public class OperatorCommand extends CalcCommand {
        private IOperator mOperator;

        public OperatorCommand(IOperator operator){
            super(false);
            mOperator = operator;
        }

        /**
         * Passes its operator to the selected text element.
         */
        public void commandInvoke(View v, Object... args){
            CalculatorElement element = CurrentField.get();
            if ( element != null && element.getElementType() == CalculatorConsts.TYPE_TEXT){
                element.operate(mOperator);
                CurrentField.notifyChanged();
            }
        }
    }

    /**
     * The operator returns the second operand. Prev, Next and Enter use it to finish the pending
     * operation.
     */
    public class EqualOperatorCommand extends OperatorCommand{
        EqualOperatorCommand() {
            super(new IOperator() {
                public double calculate(double operandA, double operandB) {
                    return operandB;
                }
            });
        }
    }

    /**
     * Throttle flags read by every CalcCommand. See Invoke.
     */
    private boolean mCanNumberInvoke = true;
    private boolean mCanCommnadInvoke = true;

    /**
     * True only until the first OnChangeSelection finishes.
     */
    private boolean mFirstInit = true;
    /**
     * Distribution value used as the baseline for isDistributionChanged. It is reset on
     * construction, on a new data set and after a recommendation on selection.
     */
    private String mPrevDistrValue = "";
    private boolean mIsDisrtChanged = false;
    /**
     * Computed once in the constructor from preferences. Later preference changes are not seen by
     * isQuantityLocked.
     */
    private boolean mDistributionNecessary = false;
    /**
     * Both are read only by recalculateToQuant for order line and order total row models.
     */
    private boolean mUseQuants = false;
    private boolean mIsSinglePackage = false;
    private final Calculable mСalculable;

    /**
     * Data is set before the distribution element is read for the baseline. The CurrentField
     * observer is subscribed here, while the info-field observer waits for its setter.
     */
    public CalculatorViewModel(CalculatorData calculatorData, Calculable calculable,
                               boolean useQuants, boolean isSinglePackage,
                               boolean enableOperations){
        Data.set(calculatorData);
        CurrentField.subscribe(mCurrentFieldObserver);
        EnablePrev.set(calculatorData.isPrevEnabled());
        EnableNext.set(calculatorData.isNextEnabled());
        EnableOperations.set(enableOperations);
        ManualReadOnly.set(calculatorData.isReadOnly());
        mDistributionNecessary = Preferences.getObj().B_DISTRIBUTION_NECESSARY.get() && !Preferences.getObj().B_IS_ORDER_RETURN.get();
        mСalculable = calculable;
        // save previous Distribution Value (for recalculation)
        CalculatorElement distrElement = Data.get().getElementByKey(CalculatorConsts.CALC_ELEMENT_DISTRIBUTION);
        if (distrElement != null) {
            mPrevDistrValue = distrElement.getValue();
            mIsDisrtChanged = false;
        }
        mUseQuants = useQuants;
        mIsSinglePackage = isSinglePackage;
    }

    /**
     * Silences every command this class exposes. After this, Invoke returns without doing
     * anything.
     */
    public void disableListeners()
    {
        OnClickInfo                   .mDisableListeners = true;
        OnChangeSelection             .mDisableListeners = true;
        OnClickClean                  .mDisableListeners = true;
        OnClickDot                    .mDisableListeners = true;
        OnClickPrev                   .mDisableListeners = true;
        OnClickNext                   .mDisableListeners = true;
        OnClickEnter                  .mDisableListeners = true;
        OnClickAvg                    .mDisableListeners = true;
        OnClickRec                    .mDisableListeners = true;
        OnClickLast                   .mDisableListeners = true;
        OnClickSetup                  .mDisableListeners = true;
        OnClickNumber0                .mDisableListeners = true;
        OnClickNumber1                .mDisableListeners = true;
        OnClickNumber2                .mDisableListeners = true;
        OnClickNumber3                .mDisableListeners = true;
        OnClickNumber4                .mDisableListeners = true;
        OnClickNumber5                .mDisableListeners = true;
        OnClickNumber6                .mDisableListeners = true;
        OnClickNumber7                .mDisableListeners = true;
        OnClickNumber8                .mDisableListeners = true;
        OnClickNumber9                .mDisableListeners = true;
        OnClickMultiply               .mDisableListeners = true;
        OnClickDivide                 .mDisableListeners = true;
        OnClickPlus                   .mDisableListeners = true;
        OnClickMinus                  .mDisableListeners = true;
        OnClickCalc                   .mDisableListeners = true;
    }

    /**
     * Removes the throttle from every exposed command, so repeated presses are all processed.
     */
    public void disableCommandDelay()
    {
        OnClickInfo                   .mDisableDelay = true;
        OnChangeSelection             .mDisableDelay = true;
        OnClickClean                  .mDisableDelay = true;
        OnClickDot                    .mDisableDelay = true;
        OnClickPrev                   .mDisableDelay = true;
        OnClickNext                   .mDisableDelay = true;
        OnClickEnter                  .mDisableDelay = true;
        OnClickAvg                    .mDisableDelay = true;
        OnClickRec                    .mDisableDelay = true;
        OnClickLast                   .mDisableDelay = true;
        OnClickSetup                  .mDisableDelay = true;
        OnClickNumber0                .mDisableDelay = true;
        OnClickNumber1                .mDisableDelay = true;
        OnClickNumber2                .mDisableDelay = true;
        OnClickNumber3                .mDisableDelay = true;
        OnClickNumber4                .mDisableDelay = true;
        OnClickNumber5                .mDisableDelay = true;
        OnClickNumber6                .mDisableDelay = true;
        OnClickNumber7                .mDisableDelay = true;
        OnClickNumber8                .mDisableDelay = true;
        OnClickNumber9                .mDisableDelay = true;
        OnClickMultiply               .mDisableDelay = true;
        OnClickDivide                 .mDisableDelay = true;
        OnClickPlus                   .mDisableDelay = true;
        OnClickMinus                  .mDisableDelay = true;
        OnClickCalc                   .mDisableDelay = true;
    }

    public CalculatorData getNewData(){
        return Data.get();
    }

    /**
     * ShowAdditionalButtons simply takes the argument's value.
     */
    public void setInfoButtonPositionAsBottom(boolean ignoreSetupButton)
    {
        ShowAdditionalButtons.set(ignoreSetupButton ? true : false);
    }

    public void showSetupBottom(boolean show)
    {
        ShowSetupButton.set(show);
    }

    public void enableSetupBottom(boolean enable) {
        EnableSetup.set(enable);
    }

    public void setOnEnterClickListener(View.OnClickListener listener) {
        mListenerEnter = listener;
    }

    public void setOnNextClickListener(View.OnClickListener listener) {
        mCallbackNext = listener;
    }

    public void setOnPrevClickListener(View.OnClickListener listener) {
        mCallbackPrev = listener;
    }

    public void setOnAvgClickCallback(IOnClickCallback callback) {
        mCallbackAvg = callback;
    }

    public void setOnLastClickCallback(IOnClickCallback callback){
        mCallbackLast = callback;
    }

    public void setOnRecClickCallback(IOnClickRecCallback callback){
        mCallbackRec = callback;
    }

    public void setOnInfoClickCallback(IOnClickInfoCallback callback){
        mCallbackInfo = callback;
    }

    /**
     * Each call subscribes the info observer to CurrentField.
     */
    public void setOnInfoFieldCallback(IOnClickCallback callback) {
        mCallbackInfoUpdate = callback;
        CurrentField.subscribe(mInfoField2Observer);
    }

    public void setOnDataPickerShowListiner(DialogInterface.OnShowListener listiner) {
        mOnDataPickerShowListiner = listiner;
    }

    /**
     * The old data is destroyed before the new set is bound. EnableOperations and mFirstInit are
     * left as they were, while the distribution baseline and changed flag are reset.
     */
    public void setNewDataCollection(CalculatorData newCalcData) {
        clearData();
        Data.set(newCalcData);
        EnablePrev.set(newCalcData.isPrevEnabled());
        EnableNext.set(newCalcData.isNextEnabled());
        ManualReadOnly.set(newCalcData.isReadOnly());
        // save previous Distribution Value (for recalculation)
        CalculatorElement distrElement = Data.get().getElementByKey(CalculatorConsts.CALC_ELEMENT_DISTRIBUTION);
        if (distrElement != null) {
            mPrevDistrValue = distrElement.getValue();
            mIsDisrtChanged = false;
        }
    }

    /**
     * Releases the data set and clears the info list.
     */
    public void destroy(){
        clearData();
        clearInfoData();
    }

    private void clearInfoData()
    {
        InfoList infoData = InfoData.get();
        if(infoData != null) {
            infoData.clear();
        }
    }

    private void clearData() {
        CalculatorData oldCalculatorData = Data.get();
        if (oldCalculatorData != null) {
            oldCalculatorData.destroy();
        }
    }

    /**
     * Апдейт количества
     */
    private void recommendQuantity() {
        // Distribution and facing are passed as null when absent, "-1" or "". A null result from
        // the engine leaves everything unchanged.
        CalculatorData calcData = Data.get();
        CalculatorElement quantityElement = calcData.getElementByKey(CalculatorConsts.CALC_ELEMENT_QUANTITY);
        CalculatorElement distrElement = calcData.getElementByKey(CalculatorConsts.CALC_ELEMENT_DISTRIBUTION);
        CalculatorElement facingElement = calcData.getElementByKey(CalculatorConsts.CALC_ELEMENT_FACING);

        String distrValue = getPreparedValue(distrElement);
        String facingValue = getPreparedValue(facingElement);

        if (quantityElement != null) {
            String oldQtyValue = quantityElement.getValue();
            String recommenedQty = OrderRecommendedEngine.autoRecommendedQty(calcData.getProductId(),
                    distrValue, facingValue, calcData.usePackage(),
                    null);
            if (recommenedQty != null) {
                // The recommended-quantity element always receives the result. The quantity is
                // overwritten and notified only when the value differs.
                CalculatorElement recommendedQtyElement = Data.get().getElementByKey(CalculatorConsts.CALC_ELEMENT_RECOMMENDED_QUANTITY);
                if (recommendedQtyElement != null) {
                    recommendedQtyElement.setValue(recommenedQty);
                }
                if (!recommenedQty.equals(oldQtyValue)) {
                    quantityElement.setValue(recommenedQty);
                    CurrentField.notifyChanged();
                }
            }
        }
    }

    private void clickEnterNextPrev() {
        // Reads the element selected at click time.
        int currentCalcElementId = CurrentField.get().getElementId();
        // Recommendation happens only when leaving the distribution or facing field with a changed
        // distribution and an unlocked quantity, under the same preference gate as on selection.
        // For example, changing distribution from "" to "4" and pressing Next on that field
        // recommends, while pressing Next on the quantity field rounds to quants instead.
        if (isDistributionChanged() && !isQuantityLocked() &&
                ((currentCalcElementId == CalculatorConsts.CALC_ELEMENT_DISTRIBUTION) || (currentCalcElementId == CalculatorConsts.CALC_ELEMENT_FACING)) &&
                !Preferences.getObj().B_IS_ORDER_RETURN.get() && (Preferences.getObj().B_DISTRIBUTION_NECESSARY.get() ||
                    (Preferences.getObj().B_ORDER_RECOMMENDED_FOR_ALL_PRODUCTS.get() && Preferences.getObj().B_NEED_RECOMMEND_ORDER.get()))) {
            recommendQuantity();
        } else {
            // recalculationToQuant
             recalculateToQuant();
        }
    }

    /**
     * Writes back and notifies even when the rounded value equals the old one.
     */
    private void recalculateToQuant() {
        CalculatorElement quantityElement = Data.get().getElementByKey(CalculatorConsts.CALC_ELEMENT_QUANTITY);
        if (quantityElement != null) {
            String recalcValue = recalculateToQuant(quantityElement.getValue());
            quantityElement.setValue(recalcValue);
            CurrentField.notifyChanged();
        }
    }

    /**
     * The row model type decides the rounding. For a bonus row, rounding uses the static IS_QUANT
     * flag and truncates the result to int, so 12.9 becomes "12". For order line and total rows,
     * rounding runs only when quants are enabled. Any other row model returns the input unchanged.
     */
    private String recalculateToQuant(String inputValue) {
        String quantQty = inputValue;
        Object rowModel = mСalculable.getCurrentRowModel();

        // Pricing bonus row model

        if (rowModel instanceof PricingBonusOrderingRowModel) {
            PricingBonusOrderingRowModel bonusRowModel = (PricingBonusOrderingRowModel) rowModel;

            if (PricingBonusOrderingRowModel.IS_QUANT) {
                double recalculated = FormatterUtility.recalculateToQuant(Double.valueOf(inputValue), bonusRowModel.mQuantQTY, Preferences.getObj().I_QUANT_THRESHOLD.get());
                int newValue = (int) recalculated;
                quantQty = String.valueOf(newValue);
            }
        }
        // Order line item row model
        else if (rowModel instanceof ProductCalcModel) {
            ProductCalcModel orderedRowModel = (ProductCalcModel) rowModel;
            if (mUseQuants) {
                quantQty =  FormatterUtility.recalculateToQuant(inputValue, orderedRowModel.mQuantQTY, Preferences.getObj().I_QUANT_THRESHOLD.get(), orderedRowModel.mPackageQty, mIsSinglePackage, orderedRowModel.mProductIsWeight);
            }
        }
        // Order total row model
        else if (rowModel instanceof ProductTotalCalcModel) {
            ProductTotalCalcModel orderedRowModel = (ProductTotalCalcModel) rowModel;
            if (mUseQuants) {
                quantQty = FormatterUtility.recalculateToQuant(inputValue, orderedRowModel.mQuantQTY, Preferences.getObj().I_QUANT_THRESHOLD.get(), orderedRowModel.mPackageQty, mIsSinglePackage, orderedRowModel.mProductIsWeight);
            }
        }
        return quantQty;
    }

    /**
     * Returns false when the current data has no element 102; the flag is set only while 102 is
     * the current field.
     */
    private boolean isDistributionChanged() {
        // The flag from mCurrentFieldObserver gates the check. The actual answer compares the
        // current value with the saved baseline, so editing back to the original value reports no
        // change.
        boolean changed = false;
        if (mIsDisrtChanged) {
            CalculatorData calcData = Data.get();
            CalculatorElement distrElement = calcData.getElementByKey(CalculatorConsts.CALC_ELEMENT_DISTRIBUTION);
            changed = distrElement != null && !mPrevDistrValue.equals(distrElement.getValue());
        }
        return changed;
    }

    /**
     * Returns null for a missing element, "-1" or "", and otherwise returns the raw value. These
     * are the forms the recommendation engine receives.
     */
    private String getPreparedValue(CalculatorElement calcElement) {
        String value = null;
        if (calcElement != null) {
            value = calcElement.getValue();
            if (value.equals("-1") || value.equals("")) {
                value = null;
            }
        }
        return value;
    }

    /**
     * XOR flips bit 0x100 of the element parameters. The canEditElement guard restricts the flip
     * to the non-editable state, so calling this again on an editable element changes nothing.
     */
    private void unlockQuantityElement() {
        CalculatorElement quantityElement = Data.get().getElementByKey(CalculatorConsts.CALC_ELEMENT_QUANTITY);
        if (quantityElement != null) {
            if (!quantityElement.canEditElement()) {
                quantityElement.setElementParams(quantityElement.getElementParams() ^ 0x100);
            }
        }
    }

    /**
     * Same rule as getPreparedValue for the distribution element. Used for the recommendation
     * callback.
     */
    private String getCurrentDisrtValue() {
        String disrtValue = null;
        CalculatorElement calculatorElement = Data.get().getElementByKey(CalculatorConsts.CALC_ELEMENT_DISTRIBUTION);

        if (calculatorElement != null && (!calculatorElement.getValue().equals("-1")
                && !calculatorElement.getValue().equals(""))) {
            disrtValue = calculatorElement.getValue();
        }
        return disrtValue;
    }
    /**
     * Same rule for the facing element. null means absent, "-1" or "".
     */
    private String getCurrentFacingValue() {
        String facingValue = null;
        CalculatorElement calculatorElement = Data.get().getElementByKey(CalculatorConsts.CALC_ELEMENT_FACING);

        if (calculatorElement != null && (!calculatorElement.getValue().equals("-1")
                && !calculatorElement.getValue().equals(""))) {
            facingValue = calculatorElement.getValue();
        }
        return facingValue;
    }
}
