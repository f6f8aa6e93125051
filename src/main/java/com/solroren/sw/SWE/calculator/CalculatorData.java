/*
 * Holds the state of one calculator window: a title, a list of editable elements, a separate list
 * of read-only info elements, an optional default info element, and flags for the prev/next, setup
 * and extra buttons. addElement sends each new element to one of the two lists based on its
 * read-only flag. getElementByKey searches the editable list first, then the info list, then the
 * default info element. The selected element ID is turned into a position within the editable
 * list. destroy sets the lists to null, so no other method should be called after it.
 */
package com.solroren.sw.SWE.calculator;

public class CalculatorData {

    private final int mProductId;
    private String mTitle;
    private ElementsList mElements;
    private ElementsList mInfoElements;
    /**
     * Set only by setDefaultInfo. getElementByKey checks it last, after both lists.
     */
    private CalculatorElement mInfo = null;
    private boolean mEnablePrev = true;
    private boolean mEnableNext = true;
    private boolean mShowAdditionalButtons = false;
    private boolean mShowSetupButton = false;
    private boolean mEnabledSetupButton = true;
    /**
     * The single-argument constructor sets this to false and the product ID to 0.
     */
    private final boolean mUsePackage;
    /**
     * -1 means nothing is selected. getSelectedElementPosition then returns 0, the same as when
     * the first element is selected.
     */
    private int mSelectedElementId = -1;
    private boolean mReadOnly = false;

    public CalculatorData(String calculatorLabel) {
        this(calculatorLabel, false, 0);
    }

    public CalculatorData(String calculatorLabel, boolean usePackage, int productId) {
        mTitle = calculatorLabel;
        mUsePackage = usePackage;
        mProductId = productId;
        mElements = new ElementsList();
        mInfoElements = new ElementsList();
    }

    public void addElement(int elementId, int labelId, int fieldType, String editFieldValue,
                           String infoFieldValueLabel, CalculatorElementParams calculatorElementParams) {
        // Null params count as editable with a mask of 0. A read-only element keeps the info label
        // but gets a mask of 0. An editable element keeps its mask but gets an empty label.
        boolean isReadOnly = calculatorElementParams != null && calculatorElementParams.isEnabled(CalculatorConsts.PARAM_READ_ONLY);
        if (isReadOnly) {
            mInfoElements.addElement(new CalculatorElement(elementId, labelId, fieldType, editFieldValue, infoFieldValueLabel));
        } else {
            addElement(new CalculatorElement(elementId, labelId, fieldType, editFieldValue,
                    calculatorElementParams != null ? calculatorElementParams.getParams() : 0));
        }
    }

    public void addElement(int elementId, int labelId, int fieldType, String editFieldValue,
                           CalculatorElementParams calculatorElementParams) {
        addElement(elementId, labelId, fieldType, editFieldValue, "", calculatorElementParams);
    }

    public void addElement(CalculatorElement el) {
        mElements.addElement(el);
    }

    public void setDefaultInfo(CalculatorElement info) {
        mInfo = info;
    }

    public ElementsList getInfoElements() {
        return mInfoElements;
    }

    /**
     * Sets the value of the second info element (index 1) only if there are at least two.
     * Otherwise it does nothing.
     */
    public void updateInfoValue2(String value) {
        if (mInfoElements.size() > 1) {
            CalculatorElement info2 = mInfoElements.getItem(1);
            info2.setValue(value);
        }
    }

    public void setReadOnly(boolean isReadOnly) {
        mReadOnly = isReadOnly;
    }

    public boolean isReadOnly() {
        return mReadOnly;
    }

    public String getTitle() {
        return mTitle;
    }

    /**
     * If the same ID appears in more than one place, the editable element is returned first. The
     * result is null when no match is found.
     */
    public CalculatorElement getElementByKey(int elementId) {
        CalculatorElement res = mElements.getElementById(elementId);
        if (res == null) {
            res = mInfoElements.getElementById(elementId);
            if (res == null && mInfo != null) {
                if (mInfo.getElementId() == elementId) {
                    res = mInfo;
                } else {
                    res = null;
                }
            }
        }
        return res;
    }

    public CalculatorElement getElementByPosition(int position) {
        return mElements.getItem(position);
    }

    public int getElementsListSize() {
        return mElements.size();
    }

    public boolean isPrevEnabled() {
        return mEnablePrev;
    }

    public boolean isNextEnabled() {
        return mEnableNext;
    }

    /**
     * currentID is a zero-based position and last is the element count. For example, with last 5:
     * currentID 0 disables only prev, 4 disables only next, and 2 enables both. With last 0 or 1,
     * both are disabled.
     */
    public void updatePrevNextButtonState(int currentID, int last) {
        if (last <= 1) {
            setNextEnabled(false);
            setPrevEnabled(false);
        } else if (currentID == 0) {
            setPrevEnabled(false);
            setNextEnabled(true);
        } else if (currentID + 1 == last) {
            setPrevEnabled(true);
            setNextEnabled(false);
        } else {
            setPrevEnabled(true);
            setNextEnabled(true);
        }
    }

    private void setNextEnabled(boolean isEnabled) {
        mEnableNext = isEnabled;
    }

    private void setPrevEnabled(boolean isEnabled) {
        mEnablePrev = isEnabled;
    }

    /**
     * Afterwards, any call that reaches mElements or mInfoElements throws NullPointerException.
     */
    public void destroy() {
        mTitle = null;
        mElements.destroy();
        mElements = null;
        mInfoElements.destroy();
        mInfoElements = null;
        mInfo = null;
    }

    public void setSelectedElementKey(int selectedElementKey) {
        mSelectedElementId = selectedElementKey;
    }

    /**
     * Scans the list in order and stops at the first element whose ID matches the selected ID. If
     * there is no match, it returns 0.
     */
    public int getSelectedElementPosition() {
        int position = 0;
        CalculatorElement el;
        int i, size = mElements.size();
        for (i = 0; i < size; i++) {
            el = mElements.getItem(i);
            if (el.getElementId() == mSelectedElementId) {
                position = i;
                break;
            }
        }
        return position;
    }

    public void showSetupButton(boolean isShow) {
        mShowSetupButton = isShow;
    }

    public boolean isShowSetupButton() {
        return mShowSetupButton;
    }

    public void enableSetupButton(boolean isEnabled) {
        mEnabledSetupButton = isEnabled;
    }

    public boolean enabledSetupButton() {
        return mEnabledSetupButton;
    }

    public void showAdditionalButtons(boolean value) {
        mShowAdditionalButtons = value;
    }

    public boolean isShowAdditionalButtons() {
        return mShowAdditionalButtons;
    }

    public boolean usePackage() {
        return mUsePackage;
    }

    public int getProductId() {
        return mProductId;
    }
}
