/*
 * Models one calculator field: its ID, label, type, parameter mask and current value string, plus
 * a small engine for chained arithmetic. Digit, dot, operator and clean calls edit the value
 * string. operate parses the value onto an operand stack, applies any pending operator first, and
 * then stores the new operator, so calculations run left to right with no precedence. Check and
 * cross fields change their value through toggle instead. mIsNewEdit marks that the next input
 * replaces the shown value, and mIsLastCommandOperator marks that the last input was an operator.
 */
package com.solroren.sw.SWE.calculator;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Stack;

public class CalculatorElement {
    private final int mLabelId;
    private final int mElementType;
    private final int mElementId;
    private final String mInfoFieldValueLabel;
    /**
     * Between calls there is at most one pending operator. When it is applied, its two operands
     * are popped and the result is pushed back.
     */
    private final Stack<Double> mOperands = new Stack<>();
    private final Stack<IOperator> mOperators = new Stack<>();
    private String mEditFieldValue;
    private Object mExtra;
    private Boolean mIsLastCommandOperator = false;
    private Boolean mIsNewEdit = true;
    private int mElementParams;

    public CalculatorElement(
            int elementId,
            int labelId,
            int elementType,
            String editFieldValue,
            String infoFieldValueLabel,
            int mask) {
        mElementId = elementId;
        mElementType = elementType;
        mLabelId = labelId;
        mElementParams = mask;
        mEditFieldValue = editFieldValue;
        mInfoFieldValueLabel = infoFieldValueLabel;
    }

    public CalculatorElement(int elementId, int labelId, int elementType, String editFieldValue, int mask) {
        this(elementId, labelId, elementType, editFieldValue, "", mask);
    }

    public CalculatorElement(int elementId, int labelId, int elementType, String infoFieldValue) {
        this(elementId, labelId, elementType, infoFieldValue, 0);
    }

    public CalculatorElement(int elementId, int labelId, int elementType, String editFieldValue, String infoFieldValueLabel) {
        this(elementId, labelId, elementType, editFieldValue, infoFieldValueLabel, 0);
    }


    public boolean isEnabled(int param) {
        return (mElementParams & param) != 0;
    }

    public boolean canEditElement() {
        return (mElementParams & CalculatorConsts.PARAM_CAN_NOT_EDIT) == 0;
    }

    public int getLabelId() {
        return mLabelId;
    }

    public int getElementType() {
        return mElementType;
    }

    public int getElementId() {
        return mElementId;
    }

    public Object getExtra() {
        return mExtra;
    }

    public void setExtra(Object mExtra) {
        this.mExtra = mExtra;
    }

    /**
     * For cross fields, "2" becomes "0" and any other value, including "1", becomes "2". For check
     * fields, "1" becomes "0" and any other value becomes "1". Other types are left unchanged. A
     * null value throws NullPointerException.
     */
    public void toggle() {
        if (mElementType == CalculatorConsts.TYPE_CROSS) {
            mEditFieldValue = mEditFieldValue.equals(CalculatorConsts.STATE_CROSSED)
                    ? CalculatorConsts.STATE_UNCHECKED : CalculatorConsts.STATE_CROSSED;
        } else if (mElementType == CalculatorConsts.TYPE_CHECK) {
            mEditFieldValue = mEditFieldValue.equals(CalculatorConsts.STATE_CHECKED)
                    ? CalculatorConsts.STATE_UNCHECKED : CalculatorConsts.STATE_CHECKED;
        }
    }

    public String getValue() {
        return mEditFieldValue;
    }

    public String getValueLabel() {
        return mInfoFieldValueLabel;
    }

    public void setValue(String val) {
        mEditFieldValue = val;
    }

    public int getElementParams() {
        return mElementParams;
    }

    public void setElementParams(int mask) {
        this.mElementParams = mask;
    }

    public void addNumber(int newNumber) {

        if (!canEditElement()) return;

        // The first digit after a clean or an operator starts again from "0", and the check below
        // then replaces that "0".
        if (mIsNewEdit) {
            mEditFieldValue = "0";
            mIsNewEdit = false;
        }
        mIsLastCommandOperator = false;

        String temp = mEditFieldValue;

        int indexDot = temp.indexOf(".");

        if (indexDot > 0 && (temp.length() - indexDot) > CalculatorConsts.MAX_LENGHT_AFTER_DOT) {
            return;
        }

        if (temp.length() >= CalculatorConsts.MAX_LENGHT_BEFORE_DOT && indexDot == -1) {
            return;
        }

        // This keeps a leading zero from staying in place. For example, "0" followed by 5 gives
        // "5", not "05".
        if (temp.equals("0") && ((temp.indexOf(".")) < 0)) {
            mEditFieldValue = Integer.toString(newNumber);
        } else {
            mEditFieldValue = temp + newNumber;
        }
    }

    /**
     * Example: with "5" shown, operate(+) pushes 5 and stores +. Typing 3 shows "3". operate(*)
     * then pushes 3, applies 5+3, shows "8", keeps 8 on the stack and stores *.
     */
    public void operate(IOperator operator) {

        if (!canEditElement()) return;

        // An empty value or a lone "." cannot be parsed as a number, and date and price-cut fields
        // are not used for arithmetic.
        if (mEditFieldValue.equals("") || mEditFieldValue.equals(".")
                || mElementId == CalculatorConsts.CALC_ELEMENT_DATE
                || mElementId == CalculatorConsts.CALC_ELEMENT_PRICE_CUT_TYPE) {
            return;
        }
        // Pressing two operators in a row replaces the pending operator instead of pushing the
        // same value a second time.
        if (!mIsLastCommandOperator) {
            mOperands.push(Double.parseDouble(mEditFieldValue));
            mIsLastCommandOperator = true;
        } else if (!mOperators.empty()) {
            mOperators.pop();
        }
        while (!mOperators.empty()) {
            IOperator prevOperator = mOperators.peek();
            double result;
            double val2 = mOperands.pop();
            double val1 = mOperands.pop();
            // A null operator gives a result of 0.
            if (prevOperator == null) {
                result = 0;
            } else {
                result = prevOperator.calculate(val1, val2);
            }
            if ((mElementParams & CalculatorConsts.PARAM_NOT_ALLOW_NEGATIVE_NUMBER) == CalculatorConsts.PARAM_NOT_ALLOW_NEGATIVE_NUMBER && 0.0 > result) {
                result = 0.0;
            }
            // Locales that use a decimal comma produce a value like "2,5". The comma is changed to
            // a dot so that Double.parseDouble can read it on the next call. Grouping is turned
            // off so that no separators reach the parse.
            NumberFormat format = new DecimalFormat();
            format.setGroupingUsed(false);
            mEditFieldValue = format.format(result);
            mEditFieldValue = mEditFieldValue.replace(',', '.');
            mOperands.push(result);
            mOperators.pop(); // Delete the applied operator
            mIsNewEdit = true;
        }
        mOperators.push(operator);
        mIsNewEdit = true;
    }

    public void clean() {

        if (!canEditElement()) return;

        // Also clears both stacks, so any pending operator and operand are lost.
        mEditFieldValue = mElementId == CalculatorConsts.CALC_ELEMENT_DATE ? "-" : "0";
        mOperands.clear();
        mOperators.clear();
        mIsNewEdit = true;
        mIsLastCommandOperator = false;
    }

    /**
     * The cases are checked in this order. On a new edit with PARAM_ALLOW_FIRST_DOT, the value
     * becomes ".". Exactly "0.0" becomes "0.". Otherwise a dot is added only if the value has none
     * and is not a new edit, so a new edit without the flag is ignored.
     */
    public void addDot() {

        if (!canEditElement()) return;

        String temp = mEditFieldValue;
        boolean isFirstDotEnabled = isEnabled(CalculatorConsts.PARAM_ALLOW_FIRST_DOT);

        if (mIsNewEdit && isFirstDotEnabled) {
            mEditFieldValue = ".";
            mIsNewEdit = false;
        } else if (temp.equals("0.0")) {
            mEditFieldValue = "0.";
            mIsNewEdit = false;
        } else if ((temp.indexOf(".") < 0) && !mIsNewEdit) {
            mEditFieldValue = temp + ".";
        }
    }
}
